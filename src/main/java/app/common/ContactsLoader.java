/*
 * Turns a gzip-compressed contacts response into a ContactsBean and reports the outcome to the
 * caller's Handler. loadContacts does all its work in a BackgroundTask run by TaskExecutor. It
 * inflates the bytes, parses the JSON through parseContactsBean, then either saves the bean to the
 * contacts database, forwards the server message, or schedules a delayed retry. The static
 * sFirstRetry flag is shared by all calls and decides whether a state of 10021 is retried or
 * forwarded.
 */
package app.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;

import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.text.time.TimeUtils;
import async.task.BackgroundTask;
import async.task.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

public class ContactsLoader {
    /**
     * Handler message codes. loadContacts sends MSG_SYNC_SUCCESS after a saved insert,
     * MSG_SYNC_ERROR with the server msg in obj for other states, and MSG_SYNC_RETRY, with no
     * payload, once the delay ends.
     */
    public static final int MSG_SYNC_SUCCESS = 100;
    public static final int MSG_SYNC_FAILED = 101;
    public static final int MSG_SYNC_ERROR = 102;
    public static final int MSG_SYNC_RETRY = 103;
    public static final int MSG_SYNC_TIMEOUT = 104;

    private static final int BUFFER_SIZE = 1024;
    /**
     * 8000 ms, that is 8 seconds, waited before MSG_SYNC_RETRY is sent.
     */
    private static final int RETRY_DELAY_MS = 8000;
    public static final int STATE_OK = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_PENDING = 3;
    public static final int STATE_EXPIRED = 4;
    /**
     * Only the retry thread changes this, from true to false, and nothing in this class sets it
     * back. Once one retry has fired, every later 10021 state in the process goes straight to the
     * handler.
     */
    public static boolean sFirstRetry = true;

    /**
     * Dismisses the progress dialog before parsing, so the dialog closes whether or not parsing
     * works. Any exception yields null, including a null result from parseObject, which fails at
     * getState() and lands in the catch.
     */
    private static ContactsBean parseContactsBean(String jsonString) {
        ProgressDialogHelper.dismissProgress();
        ContactsBean contactsBean;
        try {
            //将String转换为javabean
            contactsBean = JsonParser.parseObject(jsonString, ContactsBean
                    .class);
            AppLogger.debug("10021接口返回的state= " + contactsBean.getState() + " ; msg: " + contactsBean.getMsg());
            return contactsBean;
        } catch (Exception e) {

        }
        return null;
    }

    public static void loadContacts(final Activity activity,
                                    final Handler handler,
                                    final byte[] data,
                                    final int userId) {
        BackgroundTask asynLoadContactsTask = new BackgroundTask("asynLoadContactsTask") {
            @Override
            public void doTask(Object argument) {
                try {
                    // A read may fill less than the buffer, so only the k bytes returned are
                    // written. The loop ends when read returns -1 at the end of the inflated
                    // stream.
                    GZIPInputStream gis = new GZIPInputStream(new
                            ByteArrayInputStream
                            (data));
                    // 转String流
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] line = new byte[BUFFER_SIZE];
                    int k = 0;
                    while ((k = gis.read(line, 0, BUFFER_SIZE)) != -1) {
                        bos.write(line, 0, k);
                    }
                    byte[] bytes = bos.toByteArray();
                    bos.close();
                    gis.close();
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    String jsonString = new String(bytes);
                    ContactsBean contactsBean = parseContactsBean(jsonString);
                    // A parse failure ends the task quietly, with no handler message and no toast.
                    if (contactsBean == null)
                        return;

                    Message message = Message.obtain();
                    int state = contactsBean.getState();
                    String msg = contactsBean.getMsg();
                    message.obj = msg;
                    // Prepared as MSG_SYNC_ERROR with the server msg as obj; it is sent only from
                    // the non-OK branches.
                    message.what = MSG_SYNC_ERROR;
                    if (state == STATE_OK) {
                        try {
                            contactsBean.setUserId(userId);
                            long flag = ContactsDBHelper.getInstance(activity).insetContactsBean(contactsBean);
                            // A result of -1 counts as a failed insert: no success message is sent
                            // and the refresh date is not stored.
                            if (flag != -1) {
                                handler.sendEmptyMessage(MSG_SYNC_SUCCESS);
                                // Success is posted before the date is saved, so a handler that
                                // reacts at once may still read the previous date.
                                SPreferenceUtil.getInstance(activity, 2).setString
                                        (AppConstants.PREF_REFRESH_CONTACTS_TIME, TimeUtils.formatMillis(System.currentTimeMillis(),
                                                "yyyy-MM-dd"));
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(activity, activity
                                            .getString(R.string.toast_parsing_data_exception));
                                }
                            });
                        }
                    } else if (state == Integer.valueOf("10021")) {
                        if (!sFirstRetry) {
                            handler.sendMessage(message);
                        } else {
                            // 首次收到10021时，延迟8秒后再主动刷新一次
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(RETRY_DELAY_MS);
                                        AppLogger.debug("已经sleep 8s,再次主动刷新通讯录");
                                        sFirstRetry = false;
                                        handler.sendEmptyMessage(MSG_SYNC_RETRY);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    } else {
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(activity, activity
                                    .getString(R.string.toast_parsing_data_exception));
                        }
                    });
                }
            }
        };
        TaskExecutor.getExecutor().execute(asynLoadContactsTask);
    }
}

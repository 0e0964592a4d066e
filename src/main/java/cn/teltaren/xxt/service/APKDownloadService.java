/*
 * Downloads a file named in a start intent and then installs or opens it, with one background task
 * per distinct URL. Each start request records its URL under its start id, sets the shared
 * fileName and creates a DownloadAPKTask. The task opens the output file and a progress
 * notification on the main thread, streams the HTTP body on a worker thread, then launches an
 * install intent or an open intent. The task then removes its record and calls stopSelf with its
 * start id. A STOPSERVICE broadcast stops the service at any time.
 */
package cn.teltaren.xxt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import common.app.base.util.log.AppLogger;
import app.common.NotificationChannelHelper;
import app.common.storage.AppCacheDirUtil;
import app.navigation.IntentHelper;
import app.ui.UiUtil;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.config.ModuleBroadcastAction;
import cn.teltaren.xxt.preference.SPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载apk服务
 */

public class APKDownloadService extends Service {
    private static final String TAG = "APKDownloadService";

    private Context mContext;
    /**
     * Set by onStartCommand just before a task is created; the task's onPreExecute runs inside
     * execute(), so it reads this value right away.
     */
    private String fileName;//文件名
    /**
     * Maps each start id to its download URL; onStartCommand scans it to reject a URL already
     * being downloaded, and onPostExecute removes the entry.
     */
    private HashMap<Integer, String> taskRecord = new HashMap<>();
    /**
     * Holds only the most recently started task, which is the one onDestroy cancels.
     */
    private DownloadAPKTask task;
    /**
     * Becomes true only in onPostExecute, when the URL's last path segment contains ".apk"; it
     * selects the install or open wording and intent.
     */
    private boolean isAPkFile;//是否是apk文件

    public APKDownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.log("APKDownloadService", "APKDownloadService 服务已启动");
        // Registers the receiver so that a STOPSERVICE broadcast through the manager returned by
        // UiUtil.getBroadcastManager stops the whole service.
        mContext = this;
        UpdateDataReceiver updateDataReceiver = new UpdateDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //停止服务广播
        intentFilter.addAction(ModuleBroadcastAction.STOPSERVICE);
        UiUtil.getBroadcastManager(this).registerReceiver(updateDataReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.log("APKDownloadService","APKDownloadService 服务已关闭");
        // cancel(true) interrupts the worker thread of the latest task if it is running.
        task.cancel(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String downloadUrl = intent.getStringExtra("downloadUrl");
        String apkName = intent.getStringExtra("apkName");
        int from = intent.getIntExtra("from",0);
        String mimeType = intent.getStringExtra("mimeType");
        //构造文件名称
        if(from == 0){
            // apkName is passed as the Content-Disposition argument of URLUtil.guessFileName, so a
            // disposition-style value can set the name; any other "from" value uses the fixed name
            // "downloadfile".
            fileName = URLUtil.guessFileName(downloadUrl, apkName, mimeType);//解析文件名
        }else {
            fileName = "downloadfile";
        }
        AppLogger.log(TAG, "onStartCommand: downloadUrl:" + downloadUrl + ", fileName: " + fileName + ",mimeType: " + mimeType);
        // Duplicate check compares whole URL strings; a match only shows a toast and starts
        // nothing.
        for (Integer key : taskRecord.keySet()) {
            if (taskRecord.get(key).equals(downloadUrl)) {
                ToastUtil.show(mContext, "正在下载" + fileName + ",请稍候");
                return START_NOT_STICKY;//重复请求无需重启服务，粘性重启会传入空intent
            }
        }
        // The record is added before execute so that a second request for the same URL, arriving
        // while this one runs, is rejected.
        taskRecord.put(startId, downloadUrl);
        task = new DownloadAPKTask(downloadUrl,apkName, startId);
        task.execute();
        // START_REDELIVER_INTENT makes the system resend this intent if the process dies before
        // stopSelf(startId) is called for it.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Lifecycle: onPreExecute opens the file and posts the notification; doInBackground downloads;
     * onProgressUpdate redraws the notification; onPostExecute acts on the result and releases the
     * start id.
     */
    private class DownloadAPKTask extends AsyncTask<Void, Integer, Boolean> {
        private static final String TAG = "DownloadAPKTask";

        private String downloadUrl;//下载链接地址
        /**
         * Filled from Content-Length, which HttpURLConnection reports as -1 when the server sends
         * none.
         */
        private long apkSize = 0;//新版本apk大小

        private NotificationManager notificationManager;
        private Notification notification;
        private RemoteViews remoteViews;

        private FileOutputStream outputStream;//文件输出流
        /**
         * Bytes written so far; when above zero, downloadAPK resumes from here with a Range
         * header.
         */
        private int downloadSize = 0;//已下载的大小
        private String savePath;//文件存储路径
        private File apkFile;//下载下来的文件
        /**
         * Gates doInBackground; stays false when any step of onPreExecute throws.
         */
        private boolean initialize = false;//任务是否初始化

        /**
         * The service start id, reused as the notification id and as the argument to stopSelf.
         */
        private int taskId;//任务Id
        private Intent intent;
        private PendingIntent pendingIntent;


        public DownloadAPKTask(String url, String apkName, int taskId) {
            this.downloadUrl = url;
            this.taskId = taskId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Public Downloads when external storage is available, otherwise the app's private
                // files directory; an existing file is deleted first so writing starts from an
                // empty file.
                if(AppCacheDirUtil.isExternalStorageAvailable()){
                    apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                    if(apkFile.exists()){
                        apkFile.delete();
                    }
                    outputStream = new FileOutputStream(apkFile);
                } else {
                    apkFile = mContext.getFileStreamPath(fileName);//默认存储到此应用独占的存储空间下，外部无法读取
                    if(apkFile.exists()){
                        apkFile.delete();//删除已经存在的文件
                    }
                    //此方法打开的文件输出流只有此应用具有其读写权限
                    //其读写模式为MODE_PRIVATE
                    outputStream = openFileOutput(fileName,Context.MODE_PRIVATE);
                }
                if (outputStream == null) {
                    initialize = false;
                }
                // Must run after apkFile is assigned, because the notification's click intent is
                // built from it.
                prepareNotification(taskId);
                ToastUtil.show(mContext, "正在下载" + fileName);
                initialize = true;
            } catch (Exception e) {
                initialize = false;
                AppLogger.log(TAG, "下载" + fileName + "初始化错误");
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!initialize) return false;
            try {
                // This local shadows the field; downloadAPK returns apkSize only when the file on
                // disk has exactly that length, otherwise -1 or an exception.
                long downloadSize = downloadAPK();
                notificationManager.cancel(taskId);
                if (downloadSize == apkSize) {
                    return true;
                }
            } catch (Exception e) {
                AppLogger.log(TAG, "下载出现" + fileName + "出现异常 ");
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                ToastUtil.show(mContext, fileName + "下载完毕,文件存放路径: " + apkFile.getPath());
                String result = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                if(result.contains(".apk")){
                    isAPkFile = true;
                    // Records in preferences that a package was downloaded, together with its
                    // size.
                    SPreferenceUtil preferenceUtil = SPreferenceUtil.getInstance(mContext, 0);
                    preferenceUtil.setBoolean("IS_DOWNLOADED", true);
                    preferenceUtil.setLong("NEW_APK_SIZE", apkSize);
                    installApk(apkFile);//安装apk文件
                }else {
                    intent = IntentHelper.createFileOpenIntent(mContext,apkFile.getPath());
                    startActivity(intent);
                }
            } else {
                ToastUtil.show(mContext, fileName + "下载失败，请检查网络连接后重试");
            }
            // stopSelf(taskId) stops the service only if taskId is the newest start id, so a later
            // request keeps the service alive.
            taskRecord.remove(taskId);
            stopSelf(taskId);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (remoteViews == null) return;
            remoteViews.setProgressBar(R.id.progress_download, (int) apkSize, downloadSize, false);
            // values[0] is a percentage, or -1 to show that the download failed.
            if (values[0] == -1) {
                remoteViews.setTextViewText(R.id.progress_info, "网络异常," + fileName + " 下载失败");
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else{
                remoteViews.setTextViewText(R.id.progress_info, "正在下载 :" + fileName + "，当前进度：" + values[0] + "%");
            }
            notification.contentView = remoteViews;
            // At 100% the notification becomes auto-cancel with sound, and its text asks the user
            // to tap to install or view.
            if (values[0] == 100) {
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_SOUND;
                remoteViews.setTextViewText(R.id.progress_info, fileName + "已下载完成,请点击" + ((isAPkFile)?"安装":"查看"));
            }
            notificationManager.notify(taskId, notification);
        }

        /**
         * 下载安装包
         */
        private long downloadAPK() throws Exception {
            // Plain substring test on the URL; both branches call the same openConnection.
            boolean isHttps = downloadUrl.contains("https://");//是否是https地址
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(downloadUrl);
                if(isHttps){
                    connection = (HttpsURLConnection) url.openConnection();
                }else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                connection.setRequestProperty("User-Agent", "PacificHttpClient");
                // "identity" asks for an uncompressed body, so Content-Length matches the bytes
                // written and the final length check can hold.
                connection.setRequestProperty("Accept-Encoding", "identity");
                if (downloadSize > 0) {
                    connection.setRequestProperty("RANGE", "bytes=" + downloadSize + "-");
                }
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(20 * 1000);
                apkSize = connection.getContentLength();
                // Only 404 is rejected here; for other error statuses HttpURLConnection throws
                // from getInputStream.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new Exception("fail!");
                }
                inputStream = connection.getInputStream();

                byte[] buffer = new byte[4096];
                int length = 0;
                int preProgress = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                    downloadSize += length;
                    // preProgress rises by 3 per publish rather than jumping to the current value;
                    // with apkSize 200000 and 4096-byte reads, progress 2, 4 and 6 are published
                    // as the threshold moves through 3, 6 and 9.
                    int progress = (int) ((double) downloadSize / apkSize * 100);
                    if (progress >= preProgress || progress == 100) {
                        preProgress += 3;
                        publishProgress(progress);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                publishProgress(-1);
                throw ex;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                // The stream is set to null after closing, so this task cannot write to it again.
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                }
            }
            // Final completeness check: a file whose length differs from Content-Length is
            // reported as failed.
            if(apkFile.exists() && apkFile.length() == apkSize){
                return apkSize;
            }else {
                publishProgress(-1);
                return -1;
            }
        }

        private void installApk(File apkFile) {
            if (apkFile == null) return;
            if (!apkFile.exists()) return;
            Intent intent = IntentHelper.createApkInstallIntentFromFile(mContext,apkFile);
            // Needed because the activity is started from a service context, which has no task of
            // its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//由服务启动界面
            mContext.startActivity(intent);
        }

        /**
         * Builds the initial 0% RemoteViews and the click intent; isAPkFile is read as currently
         * set, since it only changes when a download finishes.
         */
        private void prepareNotification(int taskId) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            remoteViews = new RemoteViews(getPackageName(), R.layout.download_apk);
            remoteViews.setProgressBar(R.id.progress_download, 100, 0, false);
            remoteViews.setTextViewText(R.id.progress_info, "正在下载 :" + fileName + "，进度:0%");
            if(isAPkFile){//apk文件，点击直接安装
                intent = IntentHelper.createApkInstallIntentFromFile(mContext,apkFile);
            }else {//其他文件，点击打开
                intent = IntentHelper.createFileOpenIntent(mContext,apkFile.getPath());
            }
            pendingIntent = PendingIntent.getActivity(APKDownloadService.this, 0, intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NotificationChannelHelper.createChannel("down_apk_notice", "下载通知",
                    NotificationManager.IMPORTANCE_DEFAULT, notificationManager));
            builder.setSmallIcon(R.drawable.jx_alpha_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.jx_ic_launcher))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContent(remoteViews)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // Kept in a field because onProgressUpdate mutates its contentView, flags and defaults
            // and re-posts it under the same id.
            notification = builder.build();
            notificationManager.notify(taskId, notification);

        }
    }


    private class UpdateDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ModuleBroadcastAction.STOPSERVICE)) {
                // stopSelf() with no id stops the service whatever start requests are still
                // outstanding.
                stopSelf();
            }
        }
    }
}

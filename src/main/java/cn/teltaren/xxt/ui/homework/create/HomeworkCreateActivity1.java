/*
 * Lets a teacher compose and publish a homework: text of at most 300 characters, up to three
 * images, one voice recording, target classes, a subject, a hand-in time and a send type.
 * initComponent asks the server for the subject and class lists, and the replies come back through
 * onGetResult, which routes on cmd and fills the pickers from stored preferences. On submit,
 * onClick validates the input and submitDialog asks for confirmation. Images then upload one at a
 * time through sendPic and handler message 9, followed by the first recording through sendVideo
 * and message 8, and finally sendHomeWork posts everything. A successful post stores the chosen
 * subject and classes, deletes the compressed temp files, and either returns the homework id to
 * the caller or writes a message record and a session row to the local database.
 */
package cn.teltaren.xxt.ui.homework.create;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.core.lib.common.screen.AppVersionUtil;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.image.DrawableConverter;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.ui.UiUtil;
import app.common.storage.AppCacheDirUtil;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.text2.TextHelper;
import app.text.time.TimeUtils;

import cn.teltaren.ssp.xxtUitl.audio.AudioCallback;
import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.xxt.ClassItem;
import cn.teltaren.xxt.adapter.DymicImageAdapter;
import cn.teltaren.xxt.adapter.HomeworkVideoAdapter;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.DymicBean;
import cn.teltaren.xxt.bean.GroupBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.MsgHomeWorkList;
import cn.teltaren.xxt.bean.MsgHomeWorkResult;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.http.media.voice.VoiceSendRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.DatePickerActivity;
import cn.teltaren.xxt.ui.homework.HomeworkListActivity;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.SelectSendTypePopupWindow;

import cn.teltaren.xxt.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeworkCreateActivity1 extends BaseActivity implements View.OnClickListener, ResultCallback, AudioCallback, CompoundButton.OnCheckedChangeListener, TextWatcher, EasyPermissions.PermissionCallbacks {
    /**
     * Permission set passed to EasyPermissions by requestRecordPermission. Only the audio
     * recording permission is requested.
     */
    protected static String[] perms = {"android.permission.RECORD_AUDIO"};
    private static final int CODE_REQUEST_ALBUM = 500;
    /**
     * Besides being a request code, this value is compared with the "from_type" intent extra. When
     * they match, the class is fixed by the caller and the stored class choice is not restored.
     */
    private static final int CODE_REQUEST_CAMERA = 100;
    private static final int CODE_SELECT_CLASS = 200;
    private static final int CODE_SELECT_SUBJECT = 300;
    private static final int CODE_SELECT_DATE = 400;
    /**
     * A handler message code, not an activity request code. It shares the number 101 with the
     * picked-images case in onActivityResult, but the two arrive by separate paths (handler versus
     * activity result), so they do not collide.
     */
    protected final static int FAIL_UPLOAD_FILE = 101;
    /**
     * Up to three classes are shown directly as these check boxes. refreshClassUI puts each class
     * id in a box's tag, and onCheckedChanged reads it back.
     */
    private CheckBox grade_1, grade_2, grade_3;
    private LinearLayout grade_layout;
    /**
     * Up to three subjects are shown as these radio buttons. The tag holds the subject id, which
     * the group listener set up in refreshSubjectUI copies into selectSubjectId.
     */
    private RadioButton subject_1, subject_2, subject_3;
    private RadioGroup subject_radioGroup;

    private TextView sendContentSize;
    private TextView choose_subject, choose_grade, choose_time_btn;
    /**
     * Request code for the password screen opened by gotoPasswordActivity. It is widened to int
     * when compared in onActivityResult.
     */
    private static final byte PASSWORD = 110;

    /**
     * Character limit that afterTextChanged enforces by trimming and that setLeftCount shows as
     * "remaining/300".
     */
    private final static int MAX_COUNT = 300;
    private LinearLayout ll_voice;
    private AudioUtility mAudioUtility;
    private EditText homework_content;
    private AnimationDrawable mRecAudioImgAnim;
    private AnimationDrawable mAudioBtnSmallLeft;
    private AnimationDrawable mAudioBtnAnimRight;

    private View mRecAudioDialog;
    private ImageView mRecAudioDialogImg;
    private TextView mRecAudioDialogTxt;
    private ScrollView mScrollView;
    private TextView mRecAudioDialogLength;

    /**
     * Image records (original and thumb URLs) returned by the image upload server, in upload
     * order. They are sent with the homework post, and submitDialog clears them before each new
     * submit.
     */
    private List<Image> picSelect = new ArrayList<Image>();
    /**
     * Kept next to selected_class_ids. After a successful post the names are stored in
     * preferences, and on the next load refreshClassUI matches stored names against class names to
     * restore the selection.
     */
    private ArraySet<String> selected_class_names = new ArraySet<>();
    /**
     * Number of images handed to sendPic so far in the current chain. It is incremented before
     * each upload, so it is the 1-based number shown in the progress text, and handler message 9
     * compares it with picUrlList.size() to decide whether more images remain.
     */
    private int picIndex = 0;
    /**
     * Local recordings produced by onRecordStop, each holding a file and a duration in ms. The
     * submit chain uploads only the first entry, and onClick refuses to submit when there is more
     * than one.
     */
    private List<DymicBean> videoFileList = new ArrayList<DymicBean>();
    /**
     * Audio records returned by a successful voice upload. They are sent with the homework post.
     */
    private List<Audio> videoSelect = new ArrayList<Audio>();
    /**
     * True while a recording is in progress. It is toggled by each touch on the record image and
     * keeps the once-a-second counter (handler message 3) rescheduling itself.
     */
    private boolean isAudioBtnTouch = false;
    private String content;
    /**
     * 0 means app message plus SMS and 1 means app message only, matching the popup labels set in
     * onClick. The value is passed straight to PostHomework.
     */
    private int msgSendType = 0;
    String userName = null;
    String uName = null;
    private List<ClassItem> subjectItems;
    private List<ClassItem> classItems;
    private String classIds;
    /**
     * Must stay a numeric string because sendHomeWork parses it with Integer.valueOf. A
     * non-numeric id would throw there. The value "0" also makes insertHomeWorkMessage label the
     * subject as "其他".
     */
    private String selectSubjectId = "0";
    /**
     * Hand-in time in epoch milliseconds. It starts from initHandInHomeWorkDate, is replaced by
     * the date picker result, and onClick refuses to submit when it is zero or less.
     */
    private long handInDate;
    private String className;
    private SelectSendTypePopupWindow mSendTypeWindow;
    private TextView mTvSendType;
    /**
     * Local paths of the chosen images. The picker result in onActivityResult replaces the whole
     * list rather than appending to it.
     */
    public ArrayList<String> picUrlList = new ArrayList<String>();
    private int from;
    private HomeworkVideoAdapter vidoeAdapter;
    /**
     * Seconds shown on the recording panel. It is reset to 0 by showSendVoice and by the stop tap,
     * and raised by handler message 3.
     */
    private int audiolength = 0;
    private MessageRecordBean messageRecordBean = null;
    private String sessionId;
    private String mChatName;
    private String mChatType;
    private String senderId;
    private String groupJson;
    private long homeWorkId;
    private String selectSubject = "其他";
    /**
     * Preferences instance 2 stores the last used subject name and class names. checkPasswordState
     * reads instance 1 separately.
     */
    private SPreferenceUtil preferenceUtil;
    private ArraySet<String> selected_class_ids = new ArraySet<>();
    /**
     * Duration of the most recent recording in ms (seconds times 1000). sendVideo uses it when the
     * server reply has no positive duration.
     */
    private int caogaodurtion;
    private NoScrollGridView image_gridview;
    private NoScrollGridView video_gridview;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the activity, and its messages can touch views. Messages: 3 is the recording tick, 8 posts
     * the homework, 9 moves to the next upload, 10 refreshes the image grid, and FAIL_UPLOAD_FILE
     * ends a failed image chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // Each tick adds one second and, while recording, schedules the next tick 1000
                    // ms later. For example, a 4-second recording shows 1″, 2″, 3″, 4″. Once
                    // isAudioBtnTouch turns false the pending tick still runs once but does not
                    // reschedule.
                    audiolength = audiolength + 1;
                    mRecAudioDialogLength.setText(audiolength + "″");
                    if (isAudioBtnTouch) {
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        handler.sendMessageDelayed(message, 1000);
                    }
                    break;
                case 8:
                    // Only sendVideo's finally block sends this message, so the post goes out
                    // whether or not the voice upload succeeded. After a failed upload,
                    // videoSelect simply lacks that recording.
                    sendHomeWork();
                    break;
                case 9:
                    // Sent after each successful image upload. With three images, sendPic raises
                    // picIndex to 1, 2 and 3. After the third success 3 equals the list size, so
                    // the chain moves on to the first recording if there is one, or posts
                    // directly.
                    if(picIndex==picUrlList.size()){
                        if (videoFileList.size() > 0) {
                            sendVideo(videoFileList.get(0).getFilePaht().getPath());
                        }else{
                            picIndex =0;
                            sendHomeWork();
                        }
                    }else {
                        sendPic(picUrlList.get(picIndex));
                    }
                    break;
                case 10:
                    // Rebuilds the grid adapter from the current picUrlList after the picker
                    // returns, and hides the grid when no image is left.
                    if (picUrlList.size() > 0) {
                        image_gridview.setVisibility(View.VISIBLE);
                        DymicImageAdapter adapter = new DymicImageAdapter(HomeworkCreateActivity1.this, picUrlList, image_gridview);
                        image_gridview.setAdapter(adapter);
                    } else {
                        image_gridview.setVisibility(View.GONE);
                    }
                    break;

                // Sent by sendPic on a non-success state or on a failed request. Resetting
                // picIndex means the next submit restarts the chain from the first image.
                // picSelect is cleared by the next submit.
                case FAIL_UPLOAD_FILE:
                    picIndex = 0;
                    ProgressDialogHelper.dismissProgress();
                    ToastUtil.showToast(mContext, "上传图片失败，请稍后重试...");
                    break;
            }
        }
    };
    /**
     * Compressed copies made by sendPic. deleteTempFile removes them only after a successful post.
     */
    private ArrayList<File> tempFiles = new ArrayList<>();

    /**
     * Both branches add one, so the result is simply the number of UTF-16 chars, and rounding a
     * whole number changes nothing. For example, "作业abc" gives 5.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            if (tmp > 0) {
                len++;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    /**
     * Runs only when the stored "OPEN_PWD" flag is on and the user type is 1. Inside a 5-minute
     * window after the "PWS_DT" time it shows the remaining wait and closes the screen; otherwise
     * it opens the password screen. For example, 120 s after that time the toast shows 300 - 120 =
     * 180 seconds.
     */
    private void checkPasswordState() {
        long newTime = System.currentTimeMillis();


        SPreferenceUtil spu1 = SPreferenceUtil
                .getInstance(this, 1);
        long oldTime = spu1.getLong("PWS_DT", 0);
        boolean passwordhasOpen = spu1.getBoolean(
                "OPEN_PWD", false);
        if (passwordhasOpen && role.getUserType() == 1) {
            // A stored time of 0 means no time was recorded, so the window check is skipped and
            // the password screen opens.
            if ((newTime - oldTime) < 5 * 60 * 1000 && oldTime != 0) {
                ToastUtil.showToast(this,
                        "由于你之前连续输错3次，请等" + (300 - ((newTime - oldTime) / 1000))
                                + "秒后在试！");
                finish();
            } else {
                gotoPasswordActivity();
            }

        }
    }

    /**
     * The result of each delete is ignored, so a file that is already gone is skipped silently.
     */
    private void deleteTempFile() {
        for (File f : tempFiles) {
            f.delete();
        }
    }

    private long getInputCount() {
        return calculateLength(homework_content.getText().toString());
    }

    /**
     * Starts the password screen 200 ms later on a new handler. Its answer returns through
     * onActivityResult under the PASSWORD request code.
     */
    private void gotoPasswordActivity() {
        Handler hand = new Handler();
        Runnable run = new Runnable() {

            @Override
            public void run() {
                ActivityNavigator.startActivityForResult(HomeworkCreateActivity1.this, ActivityNames
                        .enterPasswordActivity, PASSWORD);
            }
        };
        hand.postDelayed(run, 200);


    }


    /**
     * 初始化动画
     */
    private void initAnim() {
        // The activity is registered as the AudioCallback, so the onRecord* and onPlay* methods
        // below are called by this AudioUtility. The record panel is inflated and added to
        // ll_voice here, so initView must already have set ll_voice, which findWidgets ensures by
        // calling initView first.
        mAudioUtility = new AudioUtility(this, this);
        mRecAudioImgAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.chat_record_audio_dialog_anim);
        mAudioBtnSmallLeft = (AnimationDrawable) getResources().getDrawable(R.drawable.chat_audio_playing_left_anim);
        mAudioBtnAnimRight = (AnimationDrawable) getResources().getDrawable(R.drawable.chat_audio_playing_right_anim);
        mRecAudioDialog = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
        mRecAudioDialogImg = (ImageView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_img);
        mRecAudioDialogTxt = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_dialog_txt);
        mRecAudioDialogLength = (TextView) mRecAudioDialog.findViewById(R.id.record_audio_length);
        mRecAudioDialog.setVisibility(View.VISIBLE);
        ll_voice.addView(mRecAudioDialog);
        // Each ACTION_DOWN toggles recording: the first tap starts it and schedules the seconds
        // tick, and the next tap stops it. Returning false leaves the event unconsumed for other
        // handlers.
        mRecAudioDialogImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        AppVersionUtil.hideKeyboard(HomeworkCreateActivity1.this);
                        if (!isAudioBtnTouch) {
                            mAudioUtility.startRecord();
                            isAudioBtnTouch = true;
                            mRecAudioDialogTxt.setText(R.string.record_audio_dialog_stop);
                            mRecAudioDialogLength.setText(audiolength + "″");
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            handler.sendMessageDelayed(message, 1000);
                        } else {
                            audiolength = 0;
                            mAudioUtility.stopRecord();
                            isAudioBtnTouch = false;
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 初始化作业截止时间
     */
    private void initHandInHomeWorkDate() {
        // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so week - 1 == 5 is Friday,
        // which moves the default to Monday (+3 days). Every other day moves to the next day.
        // Because Calendar is lenient, a day past the month's end rolls over; for example, Friday
        // the 30th of a 30-day month becomes day 33, which is the 3rd of the next month.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int day;
        if (week - 1 == 5) {//周五提交作业 下周默认选周一
            day = calendar.get(Calendar.DAY_OF_MONTH) + 3;
        } else {
            day = calendar.get(Calendar.DAY_OF_MONTH) + 1;
        }

        // This set call changes only the date, hour and minute to 08:00. Seconds and milliseconds
        // keep their values from the current time.
        calendar.set(year, month, day, 8, 0);

        handInDate = calendar.getTimeInMillis();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // Reads from and className, so the class label is fixed to the intent's class only when
        // getIntentData has already stored them.
        sendContentSize = (TextView) findViewById(R.id.send_sms_word_count);

        ((ImageView) findViewById(R.id.iv_voice_add)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_remind_add)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_pic_add)).setOnClickListener(this);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        mScrollView = (ScrollView) findViewById(R.id.scrollView1);
        grade_layout = (LinearLayout) findViewById(R.id.grade_layout);

        subject_radioGroup = (RadioGroup) findViewById(R.id.subject_radioGroup);

        choose_time_btn = (TextView) findViewById(R.id.choose_time_btn);

        homework_content = (EditText) findViewById(R.id.homework_content);

        homework_content.addTextChangedListener(this);
        homework_content.setHint("请输入作业内容，不少于10个字");
        subject_1 = (RadioButton) findViewById(R.id.subject_1);
        subject_1.setOnClickListener(this);
        subject_2 = (RadioButton) findViewById(R.id.subject_2);
        subject_2.setOnClickListener(this);
        subject_3 = (RadioButton) findViewById(R.id.subject_3);
        subject_3.setOnClickListener(this);


        grade_1 = (CheckBox) findViewById(R.id.grade_1);
        grade_1.setOnCheckedChangeListener(this);
        grade_2 = (CheckBox) findViewById(R.id.grade_2);
        grade_2.setOnCheckedChangeListener(this);
        grade_3 = (CheckBox) findViewById(R.id.grade_3);
        grade_3.setOnCheckedChangeListener(this);

        TextView finishBtn = (TextView) findView(R.id.tv_common_right1);
        finishBtn.setOnClickListener(this);

        choose_subject = (TextView) findViewById(R.id.choose_subject);
        choose_subject.setOnClickListener(this);
        choose_grade = (TextView) findViewById(R.id.choose_grade);
        // When the caller supplies the class, the class label is disabled and its click listener
        // removed, so the class picker cannot be opened.
        if (from == CODE_REQUEST_CAMERA) {
            choose_grade.setEnabled(false);
            choose_grade.setOnClickListener(null);
            choose_grade.setText(className);
        } else {
            choose_grade.setText("选择班级");
            choose_grade.setEnabled(true);
            choose_grade.setOnClickListener(this);
        }
        image_gridview = (NoScrollGridView) findViewById(R.id.image_gridview);
        video_gridview = (NoScrollGridView) findViewById(R.id.video_gridview);
        mTvSendType = (TextView) findViewById(R.id.tv_sendtype);
        TextView tvGotoHistory = (TextView) findViewById(R.id.tv_goto_history);
        tvGotoHistory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvGotoHistory.getPaint().setAntiAlias(true);
        mTvSendType.setOnClickListener(this);
        tvGotoHistory.setOnClickListener(this);

        findViewById(R.id.ll_sendtype_layout).setVisibility(View.VISIBLE);
        choose_subject.setText("选择科目");
    }

    /**
     * Fired by the three class check boxes, including when refreshClassUI checks one in code. The
     * ArraySets keep a single entry when the same id or name is added again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String classId = (String) buttonView.getTag();
        String className = buttonView.getText().toString();
        if (isChecked) {
            this.selected_class_ids.add(classId);
            this.selected_class_names.add(className);
        } else {
            this.selected_class_ids.remove(classId);
            this.selected_class_names.remove(className);
        }

    }

    /**
     * The listener is removed while trimming so that its own deletes do not call it again. Each
     * pass deletes the character just before the cursor. For example, a paste that brings the text
     * to 305 characters with the cursor at its end takes five passes to remove the last five
     * pasted characters.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        int selectionStart = homework_content.getSelectionStart();
        int selectionEnd = homework_content.getSelectionEnd();
        homework_content.removeTextChangedListener(this);
        while (calculateLength(editable.toString()) > MAX_COUNT) {
            editable.delete(selectionStart - 1, selectionEnd);
            selectionStart--;
            selectionEnd--;
        }
        homework_content.setSelection(selectionStart);
        homework_content.addTextChangedListener(this);
        setLeftCount();
    }

    /**
     * Shows a loading dialog that the first onGetResult reply dismisses. checkPasswordState may
     * call finish, but the view setup below still runs.
     */
    @Override
    protected void findWidgets() {
        ProgressDialogHelper.showProgress(this, "正在加载数据");
        userName = role.getUsername();
        uName = userName;
        checkPasswordState();

        initView();
        initAnim();
        subjectItems = new ArrayList<ClassItem>();
        classItems = new ArrayList<ClassItem>();
        preferenceUtil = SPreferenceUtil.getInstance(this, 2);
    }

    /**
     * The class id arrives as an int and is stored as a string, so it matches the string ids that
     * the class list and check box tags use.
     */
    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        from = intent.getIntExtra("from_type", 0);
        if (from == CODE_REQUEST_CAMERA) {
            className = intent.getStringExtra("selected_class_name");
            int classId = intent.getIntExtra("selected_class_id", 0);
            this.selected_class_ids.add(classId + "");
            this.selected_class_names.add(this.className);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.createativity_layout;
    }

    /**
     * Both list requests report to onGetResult with this activity as the callback; the cmd field
     * tells the subject reply and the class reply apart.
     */
    @Override
    protected void initComponent() {
        rightTvTitleBar("布置作业", "发布");
        HomeWorkRequestApi.getInstance().getSubject(this, 0, this);
        HomeWorkRequestApi.getInstance().getSubjectCorrespondingForClass(this, 0, 0, this);
        initHandInHomeWorkDate();
        choose_time_btn.setText(TimeUtils.formatMillis(handInDate, "yyyy-MM-dd HH:mm"));
    }

    /**
     * Every branch runs only on RESULT_OK. A cancelled picker therefore leaves the current
     * selection untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // The picker was given the current list in onClick, so the returned list
                    // already includes the earlier images and can replace the old one.
                    picUrlList = data.getStringArrayListExtra("selected_images");
                    handler.sendEmptyMessage(10);
                    break;
                case PASSWORD:
                    if (data != null) {
                        String selectResult = data.getStringExtra("content");
                        // Only the "content" value from the password screen matters: "200" closes
                        // this screen and "100" keeps it open. Any other value, or a missing
                        // extra, leaves the screen as it is.
                        if (selectResult.equals("100")) {
                            return;
                        } else if (selectResult.equals("200")) {
                            finish();
                        }
                    }
                    break;
                case CODE_SELECT_CLASS://选择班级
                    if (data != null) {
                        ArrayList<String> classIds = data.getStringArrayListExtra("selected_classes_id");
                        ArrayList<String> classNames = data.getStringArrayListExtra("selected_classes");
                        // The picker's choice replaces both sets instead of merging into them.
                        // classItems is also updated, so reopening the picker shows the same
                        // checks.
                        this.selected_class_names = new ArraySet<>(classNames);
                        this.selected_class_ids = new ArraySet<>(classIds);
                        String str = listToString(classNames);
                        classItems = data.getParcelableArrayListExtra("java_bean");
                        choose_grade.setText(str);
                    }
                    break;
                case CODE_SELECT_SUBJECT://选择科目
                    if (data != null) {
                        ClassItem selectSubject = data.getParcelableExtra("selected_subject");
                        this.selectSubject = selectSubject.getName();
                        this.selectSubjectId = selectSubject.getId();
                        this.choose_subject.setText(this.selectSubject);
                        // Keeps the checked flags on subjectItems in line with the chosen id, so
                        // the subject picker reopens with only that subject marked.
                        for (ClassItem subjectItem : subjectItems) {
                            if (this.selectSubjectId.equals(subjectItem.getId())) {
                                subjectItem.setChecked(true);
                            } else {
                                subjectItem.setChecked(false);
                            }
                        }
                    }
                    break;
                case CODE_SELECT_DATE://选择时间
                    if (data != null) {
                        // If the extra is missing, the hand-in time falls back to the current
                        // time.
                        handInDate = data.getLongExtra("selected_date", System.currentTimeMillis());
                        choose_time_btn.setText(TimeUtils.formatMillis(handInDate, "yyyy-MM-dd HH:mm"));
                    }
                    break;

            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * A settings dialog appears only when the permission is permanently denied. After an ordinary
     * denial nothing happens until the user taps the voice button again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(getString(R.string.refused_tip, "录音")).build().show();
        }
    }

    /**
     * The annotation makes EasyPermissions call this method again once request 102 is granted, so
     * showSendVoice runs then; onPermissionsGranted itself is empty.
     */
    @AfterPermissionGranted(102)
    private void requestRecordPermission() {
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.request_record), 102, perms);
        } else {
            showSendVoice();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_pic_add) {
            // The picker is started with a maximum of 3 and the current paths, so the picked
            // images never go past three.
            if(picUrlList.size()>=3){
                ToastUtil.showToast(mContext, "最多只能选择3张图片,长按可以删除添加的图片");
            }else {
                IntentHelper.pickPicturesWithForm(HomeworkCreateActivity1.this, 3, picUrlList, null, 0, "");
            }
        } else if (viewId == R.id.iv_voice_add) {
            requestRecordPermission();
        } else if (viewId == R.id.iv_remind_add) {
            Bundle data = new Bundle();
            data.putLong("selected_date", handInDate);
            IntentHelper.startActivityForResultWithBundle(this, DatePickerActivity.class, CODE_SELECT_DATE, data);
        } else if (viewId == R.id.choose_subject) {
            Bundle subjectData = new Bundle();
            subjectData.putString("selected_subject", this.selectSubject);
            subjectData.putParcelableArrayList("java_bean", (ArrayList<? extends Parcelable>) subjectItems);
            IntentHelper.startActivityForResultWithBundle(this, SelectSubjectActivity.class, CODE_SELECT_SUBJECT, subjectData);
        } else if (viewId == R.id.choose_grade) {
            Bundle classData = new Bundle();
            classData.putParcelableArrayList("java_bean", (ArrayList<? extends Parcelable>) classItems);
            IntentHelper.startActivityForResultWithBundle(this, MoreClassActivity.class, CODE_SELECT_CLASS, classData);
        } else if (viewId == R.id.tv_common_right1) {

            AppVersionUtil.hideKeyboard(this);
            content = homework_content.getText().toString();
            // Checks run in this order: some text, an image or a recording must be present; the
            // trimmed text must have at least 10 characters (this applies even when media is
            // attached); a class must be chosen; a hand-in time must be set; there may be at most
            // 3 images and at most 1 recording. Only then is the confirm dialog shown.
            if (TextHelper.isBlank(content) == false || picUrlList.size()!=0 || videoFileList.size()!=0) {
                if(content.trim().length() <10){
                    ToastUtil.showToast(this, "请输入作业内容，不少于10个字");
                }else {
                    if (selected_class_ids.size() == 0) {
                        ToastUtil.showToast(mContext, "请选择班级！");
                    } else {
                        if (handInDate <= 0) {
                            ToastUtil.showToast(mContext, "请选择作业时间！");
                        } else {
                            if(picUrlList.size()> 3){
                                ToastUtil.showToast(mContext,"最多只能选择3张图片,长按可以删除添加的图片");
                            }
                            else {
                                if(videoFileList.size()>1){
                                    ToastUtil.showToast(mContext,"最多只能上传一段语音,长按可以删除添加的语音");
                                }else {
                                    submitDialog();
                                }
                            }
                        }
                    }
                }
            } else {
                ToastUtil.showToast(this, "请输入作业内容");
            }
        } else if (viewId == R.id.tv_sendtype) {//发送方式
            // The popup is built once and reused. It receives the current send type each time it
            // is shown.
            if (mSendTypeWindow == null) {
                mSendTypeWindow = new SelectSendTypePopupWindow(HomeworkCreateActivity1.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSendTypeWindow.dismiss();
                        int buttonId = v.getId();
                        if (buttonId == R.id.btn_name1) {
                            msgSendType = 0;
                            mTvSendType.setText("同时发送APP消息和短信");
                        } else if (buttonId == R.id.btn_name2) {
                            msgSendType = 1;
                            mTvSendType.setText("仅发送APP消息");
                        }
                    }
                });
            }
            mSendTypeWindow.showPopupWindows(v, msgSendType);
        } else if (viewId == R.id.tv_goto_history) {
            IntentHelper.startActivityOfClass(HomeworkCreateActivity1.this, HomeworkListActivity.class);
        }
    }

    private void submitDialog() {
        // On confirm, the previous upload results are cleared and the chain starts with the first
        // image if any, otherwise with the first recording, otherwise with a direct post.
        DialogHelper
                .showUpdateDialog(
                        2,
                        this,
                        "",
                        "老师，确定发作业吗？",
                        "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.dismissCurrent();
                                picSelect.clear();
                                videoSelect.clear();
                                if (picUrlList.size() > 0) {
                                    sendPic(picUrlList.get(0));
                                } else if (videoFileList.size() > 0) {
                                    sendVideo(videoFileList.get(0).getFilePaht().getPath());
                                } else {
                                    sendHomeWork();
                                }
                            }
                        }, "取消");
    }

    /**
     * The upload URL is built from the area abbreviation, user id and user type. Whatever the
     * outcome, the callback ends by sending handler message 8, which posts the homework.
     */
    private void sendVideo(String url) {
        ProgressDialogHelper.showProgress(this, "正在上传语音");
        VoiceSendRequestApi.getInstance().audioSendMobile(this, URLHelper.SENDVOICE_URL + "/" + role.getAreaAbb() + "/" + role.getUserId() + "/" + role.getUserType(), new File(url), new ResultCallback() {
            @Override
            public void onGetResult(String requestUrl, String cmd, JSONObject json, int status) {
                try {
                    int state = -1;
                    if (json != null && !json.isNull("state")) {
                        state = json.getInt("state");
                    }
                    AppLogger.print(new Object[]{"HomeworkCreateActivity", "语音返回数据==" + json.toString()});
                    // Only state 1 counts as success. A missing "state" leaves it at -1 and is
                    // reported as a failure.
                    if (state == 1) {
                        Audio audio = new Audio();
                        String voiceUrl = json.getString("audio");
                        int duration = json.getInt("duration");
                        // When the server reports no positive duration, the locally measured
                        // caogaodurtion (ms) is used instead.
                        if (duration > 0) {
                            audio.setDuration(duration);
                        } else {
                            audio.setDuration(caogaodurtion);
                        }
                        audio.setUrl(voiceUrl);
                        HomeworkCreateActivity1.this.videoSelect.add(audio);
                        ToastUtil.showToast(getApplicationContext(), "语音上传成功");
                        List<Audio> audios = new ArrayList<Audio>();
                        audios.add(audio);

                    } else {
                        ToastUtil.showToast(getApplicationContext(), "语音上传失败");
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(getApplicationContext(), "语音上传失败");
                } finally {
                    ProgressDialogHelper.dismissProgress();
                    handler.sendEmptyMessage(8);
                }
            }
        });
    }

    /**
     * 发布作业
     */
    private void sendHomeWork() {
        // Resets picIndex so a later retry starts counting again. picSelect and videoSelect still
        // hold earlier uploads until the next submit clears them.
        picIndex = 0;//清零图片上传索引
        // The class ids are joined as "id1,id2" by listToString. selectSubjectId is parsed to int
        // here, so it must hold digits.
        ProgressDialogHelper.showProgress(mContext, "正在发布作业...");
        classIds = listToString(this.selected_class_ids);
        HomeWorkRequestApi.getInstance().PostHomework(this, 1, 1, Integer.valueOf(selectSubjectId), classIds, handInDate, content, 1, "作业短信提示", uName, 4, 0, picSelect, videoSelect, msgSendType, this);
    }

    /**
     * Arrays.toString gives "[a, b]", and removing the brackets and every space gives "a,b".
     * Spaces inside an item are removed too, so "Class 1" becomes "Class1", and an empty
     * collection gives "".
     */
    private String listToString(Collection<String> classList) {
        return Arrays.toString(classList.toArray()).replace("[", "").replace("]", "").replace(" ", "");
    }

    /**
     * 发布图片请求
     */
    private void sendPic(String imagePath) {
        // picIndex is raised before the upload so the progress text is 1-based. Each compressed
        // file is kept in tempFiles for deletion after a successful post.
        picIndex++;
        ProgressDialogHelper.showProgress(this, "正在上传第"+picIndex+"张图片，请稍候...");
        File f = DrawableConverter.compressImage(this, imagePath);
        tempFiles.add(f);
        ImageSendRequestApi.getInstance().imageSendMobile(this, "homework", role.getAreaAbb(), role.getUserId() + "",
                role.getUserType() + "", f, new ResultCallback() {
                    @Override
                    public void onGetResult(String tag, String retCode, JSONObject json,
                                            int status) {
                        // A non-zero status or a null reply also ends the chain with
                        // FAIL_UPLOAD_FILE.
                        if (status == 0 && json != null) {
                            // A reply without "state", "original" or "thumb" counts as a failed
                            // upload.
                            try {
                                if (json.getInt("state") == 1) {
                                    Image img = new Image();
                                    img.setOriginal(json.getString("original"));
                                    img.setThumb(json.getString("thumb"));
                                    picSelect.add(img);
                                    handler.sendEmptyMessage(9);
                                } else {
                                    handler.sendEmptyMessage(101);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(101);
                            }
                            AppLogger.print(new Object[]{"HomeworkCreateActivity", "图片返回数据==" + json.toString()});
                        } else {
                            handler.sendEmptyMessage(101);
                        }
                    }
                });
    }

    /**
     * Every reply dismisses the progress dialog first. Nested work only runs for status 0 with a
     * body: state 1 branches on cmd, and any other state falls to the failure toasts.
     */
    @Override
    public void onGetResult(String url, String cmd, JSONObject response, int status) {
        ProgressDialogHelper.dismissProgress();

        if (status == 0 && response != null) {
            try {
                int state = response.getInt("state");
                switch (state) {//1 表示成功
                    case 1:
                        // Switches on the cmd. This needs cmd to be non-null, because a
                        // String switch on null throws, and here the exception is only logged.
                        switch (cmd) {
                            case "100615":
                                //获取科目
                                subjectItems = JsonParser.parseList(response, ClassItem.class);
                                // When the subject list is empty, the subject is fixed to "其他"
                                // with id "0", and the label is disabled and stripped of its
                                // drawables, so the picker cannot be opened.
                                if (subjectItems.size() > 0) {
                                    refreshSubjectUI(subjectItems);
                                } else {
                                    choose_subject.setEnabled(false);
                                    choose_subject.setVisibility(View.VISIBLE);
                                    selectSubjectId = "0";
                                    choose_subject.setText("其他");
                                    choose_subject.setCompoundDrawables(null, null, null, null);
                                }
                                break;
                            case "100616":
                                //获取班级
                                classItems = JsonParser.parseList(response, ClassItem.class);
                                refreshClassUI(classItems);
                                break;
                            case "10069":
                                // items holds one entry per target group returned by the post.
                                // Only the first id goes back to a caller whose from_type matched;
                                // otherwise every item becomes a local message record.
                                MsgHomeWorkResult result1 = JsonParser.fromJson(response.toString(), MsgHomeWorkResult.class);
                                List<MsgHomeWorkList> items = result1.getItems();
                                ToastUtil.showToast(HomeworkCreateActivity1.this, "发送作业成功！");
                                //发送作业成功后删除临时文件
                                deleteTempFile();
                                //保存科目和班级
                                this.preferenceUtil.setString("selected_subject", this.selectSubject);
                                this.preferenceUtil.setStringSet("selected_homework_class", this.selected_class_names);
                                // The preferences are written before this branch, so both paths
                                // restore this subject and these classes on the next screen.
                                if (from == CODE_REQUEST_CAMERA) {
                                    Intent intent = getIntent();
                                    intent.putExtra("content", content);
                                    intent.putExtra("subject", this.selectSubject);
                                    intent.putExtra("homeWorkId", items.get(0).getId());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {//更新会话与消息
                                    insertHomeWorkMessage(items);
                                    finish();
                                }
                                break;
                        }
                        break;
                    default:
                        // For the post cmd, any non-success state clears picSelect and shows the
                        // server's "msg" only for state 102. Non-success replies for any other cmd
                        // except "100629", including the two list requests, show the post-failure
                        // toast.
                        if ("10069".equals(cmd)) {
                            picSelect.clear();
                            if (state == 102) {
                                ToastUtil.showToast(mContext, response.getString("msg"));
                            }
                        } else if ("100629".equals(cmd)) {
                            ToastUtil.showToast(mContext, "获取班级数据失败");
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "发送作业失败");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A non-zero status or a null response is shown as a network error, whatever the cmd.
            ToastUtil.showToast(mContext, getString(R.string.toast_no_network));
        }
    }

    /**
     * With 0 classes the label shows "暂无班级" and does nothing when tapped, with 1 to 3 classes the
     * check boxes are shown, and with more the picker label is used. In the last two cases the
     * last used classes are restored by name unless the class came from the intent.
     */
    private void refreshClassUI(List<ClassItem> classListItem) {
        //从sp中获取上次发送作业选择的班级
        Set<String> selectedSubjects = preferenceUtil.getStringSet("selected_homework_class", null);
        int classSize = classListItem.size();
        if (classSize == 0) {
            grade_layout.setVisibility(View.GONE);
            choose_grade.setVisibility(View.VISIBLE);
            choose_grade.setText("暂无班级");
            choose_grade.setOnClickListener(null);
        } else if (classSize <= 3) {
            grade_layout.setVisibility(View.VISIBLE);
            choose_grade.setVisibility(View.GONE);
            ArrayList<CheckBox> RadioButtons = new ArrayList<>();
            RadioButtons.add(grade_1);
            RadioButtons.add(grade_2);
            RadioButtons.add(grade_3);
            for (int j = 0; j < classSize; j++) {
                ClassItem subjectItem = classListItem.get(j);
                String name = subjectItem.getName();
                String id = subjectItem.getId();
                CheckBox radioButton = RadioButtons.get(j);
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setText(name);
                radioButton.setTag(id);
                // setChecked(true) also fires onCheckedChanged, which adds the same id and name.
                // The explicit adds here leave single entries because the sets drop duplicates.
                if (selectedSubjects != null && from != CODE_REQUEST_CAMERA && selectedSubjects.contains(name)) {
                    radioButton.setChecked(true);
                    subjectItem.setChecked(true);
                    this.selected_class_ids.add(subjectItem.getId());
                    this.selected_class_names.add(name);
                }

            }
        } else {
            grade_layout.setVisibility(View.GONE);
            choose_grade.setVisibility(View.VISIBLE);
            // The label shows every stored name, even one missing from the current list, but only
            // names that are found add their ids.
            if (selectedSubjects != null && from != CODE_REQUEST_CAMERA) {
                String str = listToString(selectedSubjects);
                choose_grade.setText(str);
                for (int j = 0; j < classSize; j++) {
                    ClassItem subjectItem = classListItem.get(j);
                    String name = subjectItem.getName();
                    if (selectedSubjects.contains(name)) {
                        subjectItem.setChecked(true);
                        this.selected_class_ids.add(subjectItem.getId());
                        this.selected_class_names.add(name);
                    }
                }
            }
        }
    }

    /**
     * More than 3 subjects use the picker label, and 3 or fewer use the radio group. In both cases
     * the stored subject name is matched by name to restore selectSubjectId.
     */
    private void refreshSubjectUI(List<ClassItem> subjectListItem) {
        //从sp中获取上次发送作业选择的科目
        String selectedSubject = preferenceUtil.getString("selected_subject", "");
        // selectSubject takes the stored value even when it matches no subject, so the stored name
        // stays in use until the user picks another.
        this.selectSubject = selectedSubject;
        int subjectSize = subjectListItem.size();
        if (subjectSize > 3) {
            choose_subject.setVisibility(View.VISIBLE);
            subject_radioGroup.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(selectedSubject)) {
                choose_subject.setText(selectedSubject);
                for (int j = 0; j < subjectSize; j++) {
                    ClassItem subjectItem = subjectListItem.get(j);
                    if (selectedSubject.equals(subjectItem.getName())) {
                        subjectItem.setChecked(true);
                        selectSubjectId = subjectItem.getId();
                    }
                }
            }
        } else {
            choose_subject.setVisibility(View.GONE);
            subject_radioGroup.setVisibility(View.VISIBLE);
            ArrayList<RadioButton> RadioButtons = new ArrayList<>();
            RadioButtons.add(subject_1);
            RadioButtons.add(subject_2);
            RadioButtons.add(subject_3);
            for (int j = 0; j < subjectSize; j++) {
                ClassItem subjectItem = subjectListItem.get(j);
                String name = subjectItem.getName();
                String id = subjectItem.getId();
                RadioButton radioButton = RadioButtons.get(j);
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setText(name);
                radioButton.setTag(id);
                //上次选择的科目被打勾
                if (!TextUtils.isEmpty(selectedSubject) && selectedSubject.equals(name)) {
                    radioButton.setChecked(true);
                    subjectItem.setChecked(true);
                    selectSubjectId = subjectItem.getId();
                }
            }
            // The listener is attached after the restored button is checked, so that restore does
            // not pass through it; selectSubjectId was already set directly in the loop above.
            subject_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                    for (RadioButton radioButton : RadioButtons) {
                        if (i == radioButton.getId()) {
                            selectSubjectId = (String) radioButton.getTag();
                            selectSubject = radioButton.getText().toString();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Playback callbacks refresh vidoeAdapter, which exists only after onRecordStop has built it.
     */
    @Override
    public void onPlayCompletion() {
        mAudioBtnSmallLeft.stop();
        mAudioBtnAnimRight.stop();
        vidoeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStart() {
        vidoeAdapter.notifyDataSetChanged();
    }

    /**
     * The error toast is rebuilt on each error with the error text before it is shown.
     */
    @Override
    public void onRecordError() {
        setVoice2TextViewGone();
        mRecAudioImgAnim.stop();
        mRecAudioDialog.setVisibility(View.GONE);
        intiRecToast(R.string.record_audio_dialog_error);
        mRecAudioShortToast.show();
    }

    @Override
    public void onRecordPrepare() {
        mRecAudioDialog.setVisibility(View.VISIBLE);
        mRecAudioDialogImg.setImageResource(R.drawable.record_audio_start00);
        mRecAudioDialogTxt.setText(R.string.record_audio_dialog_prepare);
    }

    @Override
    public void onRecordStart() {
        mRecAudioDialog.setVisibility(View.VISIBLE);
        mRecAudioDialogImg.setImageDrawable(mRecAudioImgAnim);
        mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
        mRecAudioImgAnim.start();
    }

    /**
     * url is a file name relative to the record directory. The file is added only if it exists,
     * and a new adapter is built each time so the grid shows the whole list.
     */
    @Override
    public void onRecordStop(String url, int audioLength) {
        mRecAudioImgAnim.stop();
        setVoice2TextViewGone();
        mRecAudioDialog.setVisibility(View.GONE);
        File ff = new File(AppCacheDirUtil.getRecordDir(this) + File.separator + url);
        if (ff.exists()) {
            DymicBean videoData = new DymicBean();
            // audioLength arrives in seconds and is stored in ms; for example, 7 s becomes 7000.
            caogaodurtion = audioLength * 1000;
            videoData.setDuration(caogaodurtion);
            videoData.setFilePaht(ff);
            videoFileList.add(videoData);
            vidoeAdapter = new HomeworkVideoAdapter(getApplication(), videoFileList);
            video_gridview.setAdapter(vidoeAdapter);
            if (videoFileList.size() > 0) {
                video_gridview.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtil.showToast(getApplication(), "录音失败，请重试");
        }
    }

    @Override
    public void onRecordTooShort() {
        mRecAudioImgAnim.stop();
        setVoice2TextViewGone();
        mRecAudioDialog.setVisibility(View.GONE);
        ToastUtil.showToastRes(mContext, R.string.record_audio_dialog_too_short);
    }

    private Toast mRecAudioShortToast;

    /**
     * Remaining characters are MAX_COUNT minus the count, so 12 characters show "288/300". Empty
     * text shows "0/300".
     */
    private void setLeftCount() {
        if ("".equals(homework_content.getText().toString())) {
            sendContentSize.setText("0/" + MAX_COUNT);
        } else {
            sendContentSize.setText(String.valueOf(MAX_COUNT - getInputCount()) + "/" + MAX_COUNT);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Scrolls to the bottom at once and again 10 ms later, then adds a 200 px offset.
     */
    private void setVoice2TextViewGone() {

        Handler hand = new Handler();
        Runnable run = new Runnable() {

            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        };
        hand.postDelayed(run, 10);
        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        mScrollView.scrollBy(0, 200);
    }

    private void setVoice2TextViewVisible() {

        Handler hand = new Handler();
        Runnable run = new Runnable() {

            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);

            }
        };
        hand.postDelayed(run, 10);
        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        mScrollView.scrollBy(0, 200);
    }

    /**
     * Only one recording is allowed. Otherwise it resets the seconds counter and shows the record
     * panel ready for the first tap.
     */
    private void showSendVoice() {
        if(videoFileList.size()>=1){
            ToastUtil.showToast(mContext,"只能发送一段语音,长按可以删除语音！");
        }else {
            audiolength = 0;
            setVoice2TextViewVisible();// 显示
            mRecAudioDialogImg.setImageResource(R.drawable.record_animate_02);
            mRecAudioDialogLength.setText(audiolength + "″");

            ll_voice.setVisibility(View.VISIBLE);
            mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
            mRecAudioDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument is used as the string resource for the toast text, shown next to the "too
     * short" image in a centred short toast.
     */
    private void intiRecToast(int layout) {
        View view = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
        ImageView img = (ImageView) view.findViewById(R.id.record_audio_dialog_img);
        TextView txt = (TextView) view.findViewById(R.id.record_audio_dialog_txt);
        img.setImageResource(R.drawable.record_audio_too_short);
        txt.setText(layout);

        mRecAudioShortToast = new Toast(getApplicationContext());
        mRecAudioShortToast.setGravity(Gravity.CENTER, 0, 0);
        mRecAudioShortToast.setDuration(Toast.LENGTH_SHORT);
        mRecAudioShortToast.setView(view);
    }

    /**
     * Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied and re-runs the method annotated with request code 102.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * For each returned group, this sets the shared fields sessionId, mChatName and the others
     * before calling updateMessageAndSessions, because updateSession reads sessionId and mChatName
     * from those fields rather than from the record. Each session id is the group id followed by
     * "-20".
     */
    private void insertHomeWorkMessage(List<MsgHomeWorkList> homeWorkListList) {
        if (homeWorkListList != null && homeWorkListList.size() > 0) {
            for (int i = 0; i < homeWorkListList.size(); i++) {
                MsgHomeWorkList homeWorkList = homeWorkListList.get(i);
                //写入消息记录,更新会话
                sessionId = homeWorkList.getGroupId() + "-20";
                homeWorkId = homeWorkList.getId();
                mChatName = homeWorkList.getName();
                senderId = role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId();
                mChatType = "gChat";
                GroupBean groupBean = new GroupBean(homeWorkList.getGroupId(), homeWorkList.getName(), homeWorkList.getThumb(), 20);
                groupJson = JsonParser.toJson(groupBean);
                if (this.selectSubjectId.equals("0")) {
                    this.selectSubject = "其他";
                }

                messageRecordBean = MessageRecordBean.getHomeWorkMessageRecord(mContext,
                        sessionId,
                        mChatType,
                        senderId,
                        content,
                        selectSubject,
                        homeWorkId,
                        JsonParser.fromJson(groupJson, GroupBean.class));

                updateMessageAndSessions(messageRecordBean);
            }
        }
    }
    /**
     * 保存/更新消息记录到本地数据库
     */
    private void updateMessage(final MessageRecordBean msg) {
        // A database failure is only logged, and the session update still runs afterwards.
        try {
            MessageRecordDBHelper.getInstance(mContext).saveOrUpdate(msg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存/更新消息记录并更新会话
     */
    private void updateMessageAndSessions(final MessageRecordBean msg) {
        // The message is saved first, then the session is rebuilt from the same record.
        updateMessage(msg);
        updateSession(msg);

    }

    /***
     * 更新消息列表
     */
    private void updateSession(MessageRecordBean msg) {
        // An existing session for sessionId is refreshed from the record, or a new one is built
        // from it. The name is then set from mChatName, and after saving, a broadcast tells other
        // screens that sessions changed.
        try {
            SessionBean session = SessionDBHelper.getInstance(mContext).queryNewSessionById(
                    sessionId);
            if (session == null) {
                session = (new SessionBean()).transToSessionBean(msg);
            } else {
                session = session.transToSessionBean(msg);
            }
            session.setSessionName(mChatName);
            SessionDBHelper.getInstance(mContext).saveOrUpdate(session);//更新消息列表表
            UiUtil.sendSessionUpdateBroadcast(mContext);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

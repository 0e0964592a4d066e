/*
 * Lets the user write a text post of at most 250 counted characters, with optional images and
 * recorded audio clips, and publish it. The send button in onClick uploads the first audio clip,
 * or the images one at a time, or publishes straight away. Each server reply arrives in
 * onGetResult, which posts a message to handler. Handler case 1 starts the next upload or calls
 * publish, and the publish reply leads to case 2, which syncs to the class album and/or growth
 * tree or finishes. The flags uploadType and audioUploadType, the counter sentImageCount and the
 * static list selectedImages are shared across these steps, and package-name checks pick the
 * circle labels and publish arguments.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.ChatViewPagerAdapter;
import cn.teltaren.xxt.adapter.ImageGridAdapter;
import cn.teltaren.xxt.adapter.RecordAudioAdapter;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.AudioBean;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.DymicBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.http.msg.MsgRequestApi;
import cn.teltaren.xxt.request.upload.audio.AudioUploadClient;
import cn.teltaren.xxt.request.upload.image.UploadClient;
import cn.teltaren.xxt.ui.circle.GDSelectClassesActivity;
import cn.teltaren.xxt.ui.pic.MainImageActivity;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.AudioStatusCallback;
import cn.teltaren.xxt.util.ContactsGroupUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.utils.audio.AudioPlayer;
import cn.teltaren.xxt.utils.file.AppUtils;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import com.chinaMobile.MobileAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for text edits, clicks, layout changes, grid clicks, network
 * replies and audio status, so every callback reads and writes the same fields below.
 */
public class CreateDyamicActivity extends XXTBaseActivity implements
        TextWatcher, OnClickListener, OnLayoutChangeListener,
        OnItemClickListener, ResultCallback, AudioStatusCallback {
    /**
     * Upper limit enforced by afterTextChanged and used by updateWordCount to show the remaining
     * count, both measured with countChars.
     */
    private static final int MAX_TEXT_LENGTH = 250;

    /**
     * Camera result code; the result carries a bitmap under the extra "data", which
     * onActivityResult writes to a JPEG file.
     */
    private static final int CAMERA_REQUEST = 1;
    /**
     * Class-selection result code; the result carries "type", "classIds" and "classNames", which
     * set circleType and classIdsBuilder.
     */
    private static final int REQUEST_SELECT_CLASSES = 111;
    /**
     * Gallery result code whose "image_urls" array replaces selectedImages and refreshes the
     * existing adapter.
     */
    public static final int REQUEST_GALLERY_IMAGES = 110;
    private static final int MAX_IMAGES = 9;
    private static final int REQUEST_UNUSED = 101;
    /**
     * Result code whose "tagId" extra replaces tagId, later sent by syncToGrowthTree.
     */
    private static final int REQUEST_TAG = 99;
    /**
     * Handler message that rebuilds the image grid adapter from selectedImages; onResume and the
     * camera result post it.
     */
    private static final int REFRESH_MSG = 105;
    /**
     * Gallery result code whose "urls" list replaces selectedImages and also adds each path to
     * tempFiles.
     */
    private static final byte REQUEST_GALLERY_URLS = 5;// 图片
    /**
     * Static, so the selection outlives one instance; onResume can refill it from
     * ContactsGroupUtil, and onDestroy clears it.
     */
    public static List<Image> selectedImages = new ArrayList<Image>();
    /**
     * Checked in the handler before the switch, so it rebuilds the grid like REFRESH_MSG and then
     * returns early.
     */
    static int IMAGE_REFRESH = 4097;

    private EditText contentEdit;
    private ImageView btnBack;
    private NoScrollGridView recordGridView;
    NoScrollGridView imageGridView;
    boolean sending = false;
    /**
     * Server results (original and thumb) of successful image uploads, in upload order; publish
     * sends them, and both sync methods reuse them.
     */
    List<Image> uploadedImages = new ArrayList<Image>();
    /**
     * Recorded clips waiting to be uploaded; handler case 1 removes the head after each successful
     * audio upload.
     */
    List<DymicBean> recordBeans;

    /**
     * Page indicators for the emoji pager, updated by MyOnPageChanger.
     */
    private ArrayList<View> dots;
    private List<GridView> gridViews;
    /**
     * Emoji picker state, filled in onCreate from the ChatPublicUtil getters.
     */
    private int stateInt2 = 0;
    private int stateInt1 = 0;
    private String stateText;
    private TextView wordCount;

    /**
     * Caret range saved in afterTextChanged so overflow can be cut just before the caret.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Set to 0 by uploadImage so onGetResult can recognise an image reply; publish sets it to 1.
     */
    private int uploadType = -1; // -1,未上传,0,上传中,1上传成功
    /**
     * Same role for audio: uploadAudio sets 0, and the audio reply branch and publish set 1.
     */
    private int audioUploadType = -1;
    /**
     * Number of image uploads started; it is also the index of the next image in selectedImages,
     * and handler case 0 decrements it so a retry resends the same image.
     */
    int sentImageCount = 0;
    int sentAudioCount = 0;
    ImageGridAdapter imageAdapter = null;
    /**
     * Uploaded audio URL and duration pairs, filled from audio replies and passed to publish.
     */
    List<Audio> audios = new ArrayList<Audio>();
    /**
     * Files for images picked from the gallery or taken with the camera; handler case 0 drops one
     * entry when an upload fails, and deleteTempFiles deletes them all.
     */
    private ArrayList<File> tempFiles = new ArrayList<File>();
    /**
     * Id of the published post from the "10042" reply, passed to syncToGrowthTree.
     */
    private long dynamicId;
    /**
     * Overwritten from the role's class id in syncPhotosToClass outside the guangdong package.
     */
    int classId;
    /**
     * Read from the intent only in the guangdong package; it is sent as the class by publish and
     * by syncPhotosToClass.
     */
    private int gdClassId;
    String gdClassName;
    private ImageView emojiButton;
    private ImageView chatImageButton;

    private ChatViewPagerAdapter pagerAdapter;

    private Button recordButton;
    private AnimationDrawable recordAnim;
    private AnimationDrawable leftPlayAnim;
    private AnimationDrawable rightPlayAnim;
    private View recordDialog;
    private ImageView recordDialogImg;
    private TextView recordDialogTxt;

    private File recordFile;
    private Toast toast;
    AudioPlayer audioPlayer;

    TextView circleName;
    private TextView circleNames;
    Role currentUser;
    Context mContext;

    /**
     * Circle label lists: the index the user picks plus one becomes circleType, so the first label
     * is type 1 and the second type 2.
     */
    String[] typeNamesAll = { "校园动态", "班级动态", "教师动态" };
    String[] typeNamesParent = { "校园动态", "班级动态" };
    String[] typeNamesSys = { "校园动态", "班级动态" };
    String[] classOnlyNames = { "班级动态" };
    String[] circleTypeNames;
    /**
     * Defaults to 1; the circle dialog, the intent extra "circleId", user-type rules in initViews
     * or the class-selection result can change it.
     */
    int circleType = 1;
    private int defaultType = 1;
    /**
     * Passed only by the guangdong publish branch.
     */
    int syncType = 2;
    private LinearLayout llSysnPic, llCircle;
    private LinearLayout sysClassLayout;
    /**
     * Only one of cbCampus, cbGrowth and cbEmoticon can be checked at a time, as set up in
     * initCheckListeners.
     */
    CheckBox cbCampus, cbGrowth;
    private CheckBox cbEmoticon;
    ClassList classList;
    TextView tvClass;
    /**
     * Filled from the class-selection result; classIdsBuilder holds the ids comma-joined and is
     * sent by every publish branch.
     */
    List<Integer> classIds;
    List<String> classNames;
    StringBuilder classIdsBuilder = new StringBuilder();
    private LinearLayout createLayout;
    SelectPicPopupWindow popupWindow;
    private View includeLayout;

    RelativeLayout emojiLayout; // 表情选择控件

    /**
     * Built in publish from the checked boxes and sent by syncClassList.
     */
    private String classIdParam = "";

    /**
     * Replaces selectedImages with the paths held by ContactsGroupUtil when it has any; otherwise
     * the current selection is kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContactsGroupUtil.getSelectedPaths() != null
                && ContactsGroupUtil.getSelectedPaths().size() > 0) {
            if (selectedImages != null) {
                selectedImages.clear();
            } else {
                selectedImages = new ArrayList<Image>();
            }
            for (String str : ContactsGroupUtil.getSelectedPaths()) {
                Image image = new Image();
                image.setFilePath(str);
                selectedImages.add(image);
            }
        }
        // Posted on every resume so the grid always matches selectedImages, even when they came
        // from another screen.
        handler.sendEmptyMessage(REFRESH_MSG);
    }

    /**
     * The order matters: the emoji helper must fill gridViews and stateInt1 before initViews
     * builds the pager. initViews must also assign btnBack, llCircle, recordButton and the
     * checkboxes before the listener and record setup methods use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_dynamic_activty);
        // keyboardThreshold is a third of the screen height, for example 640 px on a 1920 px
        // screen; onLayoutChange compares layout shifts against it.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyboardThreshold = screenHeight / 3;

        contentEdit = (EditText) findViewById(R.id.et_content);

        //表情复原
        ChatPublicUtil emojiEditText = new ChatPublicUtil();
        // The helper receives the current field values, and its results are read back through its
        // getters below, since passing fields as arguments cannot change them.
        emojiEditText.initGridView(this, contentEdit, gridViews, stateInt2, stateInt1, stateText);
        contentEdit = emojiEditText.getEditText();
        gridViews = emojiEditText.getmLists();
        stateInt2 = emojiEditText.getNumber();
        stateInt1 = emojiEditText.getOldPosition();
        stateText = emojiEditText.getPossition();

        // The gd extras exist only for the guangdong package, so they are read there before
        // initViews.
        if (pkName.equals("cn.teltaren.xxt.guangdong")) {
            initGuangdongExtras();
        }
        initViews();
        initRecordViews();
        initClickListeners();
        initCheckListeners();
        initImageGrid();
    }

    /**
     * getExtras() must be non-null for this package; a missing "gdClassId" key yields 0 from
     * Bundle.getInt.
     */
    private void initGuangdongExtras() {
        gdClassId = getIntent().getExtras().getInt("gdClassId");
        gdClassName = getIntent().getExtras().getString("gdClassName");
    }

    /**
     * Posts IMAGE_REFRESH so the adapter is built when the handler runs. A tap opens the preview
     * screen with every selected file path and the tapped position as the start index.
     */
    private void initImageGrid() {
        handler.sendEmptyMessage(IMAGE_REFRESH);
        imageGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v,
                    int position, long id) {
                String[] urlArr = new String[selectedImages.size()];
                int index = 0;
                for (Image image : selectedImages) {
                    urlArr[index++] = image.getFilePath();
                }
                Navigator.open(mContext, PrefKeys.IMAGE_PREVIEW, "image_index", position, "image_urls", urlArr);
            }
        });
    }

    /**
     * Checking any one box unchecks the other two. Those uncheck calls fire the other listeners
     * with false, which do nothing, so there is no cascade.
     */
    private void initCheckListeners() {
        cbCampus.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    cbEmoticon.setChecked(false);
                    cbGrowth.setChecked(false);
                }
            }
        });

        cbGrowth.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    cbCampus.setChecked(false);
                    cbEmoticon.setChecked(false);
                }
            }
        });

        cbEmoticon.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    cbCampus.setChecked(false);
                    cbGrowth.setChecked(false);
                }
            }
        });
    }

    /**
     * Only back and circle are set here; initViews wires the send, emoji, image and record
     * buttons.
     */
    private void initClickListeners() {
        btnBack.setOnClickListener(this);

        llCircle.setOnClickListener(this);
    }

    /**
     * Would route grid taps to onItemClick, which opens the same preview as the listener set in
     * initImageGrid.
     */
    private void setItemClickListener() {
        imageGridView.setOnItemClickListener(this);
    }

    /**
     * Looks up the views and sets the circle label and circleType from the package name and user
     * type. The zhejiang/teacher block at the end overrides the label set earlier for those
     * packages.
     */
    private void initViews() {

        mContext = this;
        currentUser = BaseApplication.getRole();
        circleNames = (TextView) this.findViewById(R.id.et_circle_names);
        llCircle = (LinearLayout) findViewById(R.id.ll_circle);
        circleName = (TextView) findViewById(R.id.et_circle_name);
        llSysnPic = (LinearLayout) findViewById(R.id.ll_sysn_pic);

        cbCampus = (CheckBox) findViewById(R.id.cb_xc);
        cbGrowth = (CheckBox) findViewById(R.id.cb_czs);
        tvClass = (TextView) findViewById(R.id.tv_class);
        createLayout = (LinearLayout) findViewById(R.id.ll_create_dynamic);
        includeLayout = findViewById(R.id.include_layout);
        sysClassLayout = (LinearLayout) findViewById(R.id.ll_sys_class_clumb);
        cbEmoticon = (CheckBox) findViewById(R.id.cb_bq);
        // This check uses the config's package name rather than pkName. User type 1 sees the full
        // label list and types 2 and 3 the parent list, and in both cases the first label is
        // shown.
        if ("cn.teltaren.xxt".equals(BaseApplication.getConfig().getPkName())) {
            llCircle.setVisibility(View.VISIBLE);
            if (currentUser.getUserType() == 1) {
                circleName.setText(typeNamesAll[0]);
            } else if (currentUser.getUserType() == 2
                    || currentUser.getUserType() == 3) {
                circleName.setText(typeNamesParent[0]);

            }
        }
        if ("cn.teltaren.xxt.guangdong".equals(pkName)) {
            llSysnPic.setVisibility(View.VISIBLE);
            llSysnPic.setVisibility(View.VISIBLE);
            cbEmoticon.setVisibility(View.VISIBLE);
        } else {
            llSysnPic.setVisibility(View.GONE);
        }
        // The intent extra "circleId" is a string. A missing or non-numeric value makes parseInt
        // throw and leaves circleType unchanged, 1 by default, while "2" selects the class-only
        // label. User types 2 and 3 are then forced to type 2 whatever the extra said.
        if ("com.kuaike.app".equals(pkName)
                || "cn.qtong.xxt.shandong".equals(pkName)
                || "cn.teltaren.xxt.hebei".equals(pkName)) {
             try {
                 circleType = Integer.parseInt(getIntent().getStringExtra("circleId"));
             }
             catch (Exception e) {
             }
            findViewById(R.id.ll_circle).setVisibility(View.VISIBLE);
            if (circleType == 2) {
                circleName.setText(classOnlyNames[0]);
            } else if (circleType == 1) {
                circleName.setText(typeNamesSys[0]);
            }
             if (currentUser.getUserType() == 2 || currentUser.getUserType() ==
             3) {
             circleName.setText(classOnlyNames[0]);
             circleType = 2;
             }
        }
        // 浙江，新增 教师端
        if ("cn.teltaren.xxt.zhejiang".equals(pkName)
                || pkName.equals("cn.teltaren.xxt.android.teacher")) {
            circleName.setText("校圈动态");
            findViewById(R.id.ll_circle).setVisibility(View.VISIBLE);
        }

        wordCount = (TextView) findViewById(R.id.send_sms_word_count);
        findViewById(R.id.dyamic_btn).setOnClickListener(this);
        recordGridView = (NoScrollGridView) findViewById(R.id.video_gridview);
        imageGridView = (NoScrollGridView) findViewById(R.id.image_gridview);
        // Places the caret at the end of any restored text before the watcher is attached.
        contentEdit.setSelection(contentEdit.length());
        contentEdit.addTextChangedListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ChatViewPagerAdapter(this, gridViews);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        viewPager.setAdapter(pagerAdapter);

        recordBeans = new ArrayList<DymicBean>();
        dots = new ArrayList<View>();
        dots.add(findViewById(R.id.dot_0));
        dots.add(findViewById(R.id.dot_1));
        dots.add(findViewById(R.id.dot_2));
        dots.add(findViewById(R.id.dot_3));

        // MyOnPageChanger gets the dots and the starting page from the emoji helper so the
        // indicator follows page swipes.
        viewPager.setOnPageChangeListener(new MyOnPageChanger(dots, stateInt1));

        emojiLayout = (RelativeLayout) findViewById(R.id.viewPager_Relativelayout);
        emojiButton = (ImageView) findViewById(R.id.btn_chat_add_emoji);
        emojiButton.setOnClickListener(this);

        chatImageButton = (ImageView) findViewById(R.id.chat_btn_image);
        // The image button is hidden while the include layout is shown; onLayoutChange can hide or
        // show that layout later.
        chatImageButton.setVisibility(View.GONE);
        includeLayout.setVisibility(View.VISIBLE);
        chatImageButton.setOnClickListener(this);

        recordButton = (Button) findViewById(R.id.btn_chat_record);
        recordButton.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        // Sets circleType by user type for these packages: types 2 and 3 get the class circle (2),
        // type 1 the school circle (1).
        if ("cn.teltaren.xxt.zhejiang".equals(pkName)
                || "cn.teltaren.xxt.android.teacher".equals(pkName)) {
            if (currentUser.getUserType() == 2 || currentUser.getUserType() == 3) {
                circleName.setText(classOnlyNames[0]);
                circleType = 2;
            }
            if (currentUser.getUserType() == 1) {
                circleName.setText("校圈动态");
                circleType = 1;
            }
        }
    }

    /**
     * The record dialog is added straight to the WindowManager as a non-focusable, non-touchable
     * overlay that starts invisible. The onRecord callbacks show and hide it, and onDestroy must
     * remove it.
     */
    private void initRecordViews() {
        audioPlayer = new AudioPlayer(this, this);
        recordAnim = (AnimationDrawable) getResources().getDrawable(
                R.anim.chat_record_audio_dialog_anim);
        leftPlayAnim = (AnimationDrawable) getResources().getDrawable(
                R.anim.chat_audio_playing_left_anim);
        rightPlayAnim = (AnimationDrawable) getResources().getDrawable(
                R.anim.chat_audio_playing_right_anim);
        recordDialog = LayoutInflater.from(this).inflate(
                R.layout.chat_record_audio_dialog, null);
        recordDialogImg = (ImageView) recordDialog
                .findViewById(R.id.record_audio_dialog_img);
        recordDialogTxt = (TextView) recordDialog
                .findViewById(R.id.record_audio_dialog_txt);
        recordDialog.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lay = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.addView(recordDialog, lay);

        // Returning false leaves the touch unconsumed, so the button's normal click handling still
        // runs.
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private void toggleEmoji() {
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
        } else {
            emojiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Publishing needs non-empty text. Setting both flags to 1 first means later replies are no
     * longer treated as upload replies. Every branch sends the text, uploadedImages, audios and
     * classIdsBuilder, and the reply comes back to onGetResult with cmd "10042".
     */
    final void publish() {
        if ("".equals(contentEdit.getText().toString())) {
            Toast.makeText(this, "请输入动态文字", Toast.LENGTH_SHORT).show();
        } else {
            uploadType = 1;
            audioUploadType = 1;

            // 广东
            if (this.getPackageName().equals("cn.teltaren.xxt.guangdong")) {
                if (cbEmoticon.isChecked()) {
                    classIdParam+="3";
                }
                if (cbGrowth.isChecked()) {
                    classIdParam+=",4";
                }
                if (cbCampus.isChecked()) {
                    classIdParam+=",5";
                }

                // syncClassList sends the class-sync request; its reply also arrives in
                // onGetResult.
                if (pkName.equals("cn.teltaren.xxt.guangdong")) {
                    syncClassList();
                    MobileAgent.onEvent(this, "user_class_sync");
                } else if ("teltaren.xxt.gz".equals(BaseApplication.getConfig()
                        .getPkName())) {
                    MobileAgent.onEvent(this, "user_class_sync");
                }

                DialogUtil.showProgressDialog(this,
                        "正在发表动态说说，请稍候...");
                DialogUtil.setDialogCancelable(true);

                // This branch publishes with a fixed circle type of 2, syncType and the class id
                // from the intent.
                ApiClient.getInstance(mContext).publishDynamic(contentEdit.getText().toString(),
                        2,
                        syncType, 0L,
                        gdClassId, uploadedImages, audios, classIdsBuilder.toString(), this);
            }
            else if ("cn.teltaren.xxt".equals(BaseApplication.getConfig()
                    .getPkName())) {
                DialogUtil.showProgressDialog(this, "正在发表动态说说，请稍候...");
                DialogUtil.setDialogCancelable(true);
                ApiClient.getInstance(mContext).publishDynamic(contentEdit.getText().toString(),
                        circleType, 0, 0L, 0, uploadedImages, audios, classIdsBuilder.toString(), this);
            }
            else if ("com.kuaike.app".equals(pkName)
                    || "cn.qtong.xxt.shandong".equals(pkName)
                    || "cn.teltaren.xxt.hebei".equals(pkName)) {
                DialogUtil.showProgressDialog(this, "正在发表动态说说，请稍候...");
                DialogUtil.setDialogCancelable(true);
                ApiClient.getInstance(mContext).publishDynamic(contentEdit.getText().toString(),
                        circleType, 0, 0L, 0, uploadedImages, audios, classIdsBuilder.toString(), this);
            }
            // 浙江
            else if ("cn.teltaren.xxt.zhejiang".equals(pkName)
                    || pkName.equals("cn.teltaren.xxt.android.teacher")) {
                DialogUtil.showProgressDialog(this, "正在发表动态说说，请稍候...");
                DialogUtil.setDialogCancelable(true);
                ApiClient.getInstance(mContext).publishDynamic(contentEdit.getText().toString(),
                        circleType, 0, 0L, 0, uploadedImages, audios, classIdsBuilder.toString(), this);
            }
            // 其它地区
            else {
                DialogUtil.showProgressDialog(this, "正在发表动态说说，请稍候...");
                DialogUtil.setDialogCancelable(true);
                // Packages not matched above always publish with circle type 1.
                ApiClient.getInstance(mContext).publishDynamic(contentEdit.getText().toString(), 1, 0, 0L, 0, uploadedImages, audios, classIdsBuilder.toString(), this);
            }
        }
    }

    /**
     * Sets uploadType to 0 so onGetResult recognises the reply. The counter is increased before
     * sending, so the progress text is 1-based, for example "1" for the first image. The gz
     * package uploads under "image/jxq", all others under "jxq".
     */
    private void uploadImage(File file) {
        uploadType = 0;
        sentImageCount++;
        DialogUtil.showProgressDialog(this, "正在发送第" + sentImageCount
                + "张图片，请稍候...");
        if (pkName.equals("teltaren.xxt.gz")) {
            UploadClient.getInstance(mContext).uploadImage("image/jxq",
                    currentUser.getAreaAbb(), currentUser.getUserId() + "",
                    currentUser.getUserType() + "", file, this);
        } else {
            UploadClient.getInstance(mContext).uploadImage("jxq",
                    currentUser.getAreaAbb(), currentUser.getUserId() + "",
                    currentUser.getUserType() + "", file, this);
        }
    }

    /**
     * The target path is FILE_SERVER_URL + "/audio/" + area + "/" + userId + "/" + userType. For
     * example, area "ab", user 42 and type 1 give ".../audio/ab/42/1".
     */
    final void uploadAudio(File file) {
        audioUploadType = 0;
        sentAudioCount++;
        DialogUtil.showProgressDialog(this, "正在发送音频文件，请稍候...");
        DialogUtil.setDialogCancelable(true);

        String url = ApiConfig.FILE_SERVER_URL + "/audio/"
                + currentUser.getAreaAbb() + "/" + currentUser.getUserId()
                + "/" + currentUser.getUserType();
        AudioUploadClient.getInstance(mContext).uploadAudio(url, file, this);
    }

    /**
     * Handles back, record, emoji, image picker, send and circle selection, matching on view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            KeyboardUtility.closeKeyboard(this);
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.btn_chat_record) {
            KeyboardUtility.closeKeyboard(this);
            if (emojiLayout.getVisibility() == View.VISIBLE) {
                emojiLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_chat_add_emoji) {
            KeyboardUtility.closeKeyboard(this);
            toggleEmoji();
        } else if (id == R.id.chat_btn_image) {
            if (emojiLayout.getVisibility() == View.VISIBLE) {
                emojiLayout.setVisibility(View.GONE);
            }
            // Blocks the picker once nine images are selected.
            if (selectedImages.size() >= 9) {
                Toast.makeText(this, "上传图片张数不能超过9张", Toast.LENGTH_SHORT).show();
            } else {
                KeyboardUtility.closeKeyboard(this);
                // popupListener only dismisses the popup.
                popupWindow = new SelectPicPopupWindow(this, popupListener);
                popupWindow.showAtLocation((View) findViewById(R.id.ll_create_dynamic),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (id == R.id.dyamic_btn) {
            // Trimmed text must be non-empty and must pass the application's sensitive-word check
            // before anything is uploaded.
            if (!"".equals(contentEdit.getText().toString().trim())) {
                KeyboardUtility.closeKeyboard(this);
                if (((BaseApplication) getApplication()).isContainSensitive(btnBack,
                        contentEdit.getText().toString().trim())) {
                    return;
                }
                // These packages also need a circle label before sending.
                if ("com.kuaike.app".equals(pkName)
                        || "cn.qtong.xxt.shandong".equals(pkName)
                        || "cn.teltaren.xxt.zhejiang".equals(pkName)
                        || "cn.teltaren.xxt.hebei".equals(pkName)
                        || "cn.teltaren.xxt.android.teacher".equals(pkName)) {
                    if(StringUtil.isEmpty(circleName.getText().toString().trim())){
                        Toast.makeText(this, "请选择发布到的圈子", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Audio clips are uploaded before images. Images resume from index sentImageCount,
                // so after a failed image a second tap resends that image, and with nothing to
                // upload the post is published directly.
                if (recordBeans.size() > 0) {
                    uploadAudio(recordBeans.get(0).getFilePaht());
                } else if (selectedImages.size() > 0
                        && selectedImages.size() > sentImageCount) {
                    uploadImage(new File(selectedImages.get(sentImageCount)
                            .getFilePath()));
                } else {
                    publish();
                }

            } else {
                Toast.makeText(this, "请输入动态内容", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.home_school_back) {
            finish();
        } else if (id == R.id.ll_circle) {
            // zhejiang and teacher open the class picker, handled under REQUEST_SELECT_CLASSES;
            // other packages choose from a dialog.
            String confPkName = BaseApplication.getConfig().getPkName();
            if ("cn.teltaren.xxt.zhejiang".equals(confPkName)
                    || "cn.teltaren.xxt.android.teacher".equals(confPkName)) {
                ActivityNavigator.startForResult(this,
                        GDSelectClassesActivity.class,
                        REQUEST_SELECT_CLASSES, null);
            } else {
                AlertDialog.Builder chooseBuilder = new AlertDialog.Builder(this);
                if (currentUser.getUserType() == 1) {
                    // The preselected row is circleType minus 1, clamped to the list, so type 3
                    // with the two-item parent list selects row 1.
                    int checked = circleType - 1;
                    if (checked < 0) {
                        checked = 0;
                    } else if (checked > typeNamesAll.length - 1) {
                        checked = typeNamesAll.length - 1;
                    }
                    chooseBuilder.setSingleChoiceItems(typeNamesAll, checked,

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    circleName.setText(typeNamesAll[which]);
                                    // The row index plus one gives the type, so row 0 is type 1.
                                    circleType = which + 1;
                                }
                            });
                } else if (currentUser.getUserType() == 2
                        || currentUser.getUserType() == 3) {
                    int checked = circleType - 1;
                    if (checked < 0) {
                        checked = 0;
                    } else if (checked > typeNamesParent.length - 1) {
                        checked = typeNamesParent.length - 1;
                    }
                    chooseBuilder.setSingleChoiceItems(typeNamesParent,
                            checked, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    circleName.setText(typeNamesParent[which]);
                                    circleType = which + 1;

                                }
                            });
                }
                // For these packages this second setSingleChoiceItems call replaces the list set
                // above. Type 1 users get the sys list, and everyone else gets the class-only
                // list, fixed at type 2.
                if ("com.kuaike.app".equals(pkName)
                        || "cn.qtong.xxt.shandong".equals(pkName)
                        || "cn.teltaren.xxt.zhejiang".equals(pkName)
                        || "cn.teltaren.xxt.hebei".equals(pkName)
                        || "cn.teltaren.xxt.android.teacher".equals(pkName)) {

                    if (currentUser.getUserType() == 1) {
                        int checked = circleType - 1;
                        if (checked < 0) {
                            checked = 0;
                        } else if (checked > typeNamesSys.length - 1) {
                            checked = typeNamesSys.length - 1;
                        }
                        chooseBuilder.setSingleChoiceItems(typeNamesSys,
                                checked, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {//弹窗按钮的点击方法
                                        dialog.dismiss();
                                        circleName.setText(typeNamesSys[which]);
                                        circleType = which + 1;

                                    }
                                });
                    } else {

                        chooseBuilder.setSingleChoiceItems(classOnlyNames, 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        circleName.setText(classOnlyNames[which]);
                                        circleType = 2;

                                    }
                                });
                    }

                }
                chooseBuilder.show();
            }
        }
    }

    /**
     * Deletes every tracked temp file; the boolean result of delete is ignored.
     */
    private void deleteTempFiles() {
        for (File file : tempFiles) {
            file.delete();
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Each request code then updates selectedImages,
     * tagId or the class and circle fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // An empty or missing "urls" list leaves the current selection untouched.
        if (requestCode == REQUEST_GALLERY_URLS) {
            if (data != null
                    && data.getStringArrayListExtra("urls") != null
                    && data.getStringArrayListExtra("urls").size() > 0) {
                // clear
                selectedImages.clear();
                // refresh
                ArrayList<String> temp = data.getStringArrayListExtra("urls");
                if (temp != null && temp.size() > 0) {
                    // 广东
                    if ("cn.teltaren.xxt.guangdong".equals(this.getPackageName())) {
                        llSysnPic.setVisibility(View.VISIBLE);
                        sysClassLayout.setVisibility(View.VISIBLE);
                        if (currentUser.getUserType() == 2
                                || currentUser.getUserType() == 3) {
                            cbGrowth.setVisibility(View.VISIBLE);
                        }
                        llSysnPic.setVisibility(View.VISIBLE);
                        cbEmoticon.setVisibility(View.VISIBLE);
                    } else {
                        sysClassLayout.setVisibility(View.GONE);
                    }
                    // Non-teacher users see the growth box whatever the package.
                    if (BaseApplication.getRole().getUserType() != 1) {
                        cbGrowth.setVisibility(View.VISIBLE);
                    }
                } else {
                    llSysnPic.setVisibility(View.GONE);
                    sysClassLayout.setVisibility(View.GONE);
                }

                // Each gallery path is both shown in the grid and tracked in tempFiles.
                for (String string : temp) {
                    Image image = new Image();
                    image.setFilePath(string);
                    selectedImages.add(image);
                    File videoFile = new File(string);
                    tempFiles.add(videoFile);
                }
                handler.sendEmptyMessage(IMAGE_REFRESH);
             }
        } else if (requestCode == CAMERA_REQUEST) {
            if (isSdCardMounted()) {
                // The file is named after the current time, and the camera thumbnail from "data"
                // is written into the app image directory as a JPEG at quality 100.
                String fileName = DateUtil.getYYmmddhhmmss(new Date()) + ".jpg";
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                String fileUrl = AppUtils.getImageDir(mContext)
                        + File.separator + fileName;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(fileUrl);
                    bitmap.compress(CompressFormat.JPEG, 100, fos);
                    // The path is also added to MainImageActivity.selectedPaths, so that screen
                    // knows about the new photo.
                    MainImageActivity.selectedPaths.add(fileUrl);

                    Image image = new Image();
                    image.setFilePath(fileUrl);
                    selectedImages.add(image);
                    File videoFile = new File(fileUrl);
                    tempFiles.add(videoFile);

                    if (selectedImages.size() > 0) {
                        // 广东
                        if ("cn.teltaren.xxt.guangdong".equals(this.getPackageName())) {
                            llSysnPic.setVisibility(View.VISIBLE);
                            sysClassLayout.setVisibility(View.VISIBLE);
                            if (currentUser.getUserType() == 2
                                    || currentUser.getUserType() == 3) {
                                cbGrowth.setVisibility(View.VISIBLE);
                            }
                            llSysnPic.setVisibility(View.VISIBLE);
                            cbEmoticon.setVisibility(View.VISIBLE);
                        } else {
                            sysClassLayout.setVisibility(View.GONE);
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is flushed and closed whether or not the write succeeded; close
                    // errors are only logged.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                handler.sendEmptyMessage(REFRESH_MSG);
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_GALLERY_IMAGES) {
            // Replaces the selection and notifies the adapter already built by IMAGE_REFRESH in
            // onCreate.
            String[] temp = data.getStringArrayExtra("image_urls");
            if (temp != null) {
                selectedImages.clear();
                for (int i = 0; i < temp.length; i++) {
                    Image image = new Image();
                    image.setFilePath(temp[i]);
                    selectedImages.add(image);
                }
                imageAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_TAG) {
            this.tagId = data.getIntExtra("tagId", 1);
        } else if (requestCode == REQUEST_SELECT_CLASSES) {
            // Type 1 shows the school label; any other type shows the class count, for example
            // "共3班" for three classes.
            circleType = data.getIntExtra("type", 1);
            classIds = data.getIntegerArrayListExtra("classIds");
            classNames = data
                    .getStringArrayListExtra("classNames");

            if (circleType == 1) {
                circleName.setText("校圈动态");
            } else {
                circleName.setText("共" + classIds.size() + "班");
            }
            // Names are joined with a trailing comma, for example "A,B,", and shown in
            // circleNames.
            StringBuilder classNamesStr = new StringBuilder();
            for (String string : classNames) {
                classNamesStr.append(string + ",");
            }
            // Ids are appended with a trailing comma, e.g. "12,15,", and the builder is cleared
            // first, so choosing classes again replaces the earlier ids.
            this.classIdsBuilder.setLength(0);
            for (Integer integer : classIds) {
               this.classIdsBuilder.append(integer+",");
            }
            circleNames.setText(classNamesStr.toString());
            // For any user type other than 1 the label is replaced by the class-circle label.
            if(BaseApplication.getRole().getUserType()!=1){
                circleName.setText("班圈动态");
            }
        }
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED; the camera branch needs it to save
     * the photo.
     */
    public boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * The watcher is removed while text is cut so the deletions do not call this method again. The
     * loop deletes the character before the caret until the count is within 250. For example,
     * pasting 3 characters at the end of 249 gives 252, so 2 are removed and the caret moves back
     * 2. The caret and the counter are then updated.
     */
    @Override
    public void afterTextChanged(Editable s) {

        selectionStart = contentEdit.getSelectionStart();
        selectionEnd = contentEdit.getSelectionEnd();
        contentEdit.removeTextChangedListener(this);
        while (countChars(s.toString()) > MAX_TEXT_LENGTH) {
            s.delete(selectionStart - 1, selectionEnd);
            selectionStart--;
            selectionEnd--;
        }
        contentEdit.setSelection(selectionStart);
        contentEdit.addTextChangedListener(this);
        updateWordCount();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * AudioPlayer calls these recording callbacks, with this activity passed as its callback; they
     * drive the overlay created in initRecordViews.
     */
    @Override
    public void onRecordPrepare() {
        recordDialog.setVisibility(View.VISIBLE);
        recordDialogImg.setImageResource(R.drawable.record_audio_start00);
        recordDialogTxt.setText(R.string.record_audio_dialog_prepare);
    }

    @Override
    public void onRecordStart() {
        recordDialog.setVisibility(View.VISIBLE);
        recordDialogImg.setImageDrawable(recordAnim);
        recordDialogTxt.setText(R.string.record_audio_dialog_start);
        recordAnim.start();
    }

    /**
     * The recorded file is looked up in the app audio directory. If it exists, it is queued in
     * recordBeans with its duration and the grid adapter is rebuilt; otherwise a toast is shown
     * and recordFile is cleared.
     */
    @Override
    public void onRecordFinish(String fileName, int seconds) {
        recordAnim.stop();
        recordDialog.setVisibility(View.INVISIBLE);
        recordFile = new File(AppUtils.getAudioDir(this) + File.separator + fileName);
        if (recordFile.exists()) {
            DymicBean bean=new DymicBean();
            bean.setDuration(seconds);
            bean.setFilePaht(recordFile);
            this.recordBeans.add(bean);
            RecordAudioAdapter temp = new RecordAudioAdapter(this.getApplication(),
                    this.recordBeans);
            recordGridView.setAdapter(temp);
        } else {
            ToastUtil2.show(getApplication(), "录音失败，请重试");
            recordFile = null;
        }
    }

    /**
     * showRecordToast only builds the toast, so it has to be shown here.
     */
    @Override
    public void onRecordError() {
        recordAnim.stop();
        recordDialog.setVisibility(View.INVISIBLE);
        showRecordToast(R.string.record_audio_dialog_error);
        toast.show();
    }

    /**
     * Builds a new centred custom toast each call and stores it in toast. The image is always the
     * too-short picture; only the text changes.
     */
    private void showRecordToast(int msgRes) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.chat_record_audio_dialog, null);
        ImageView img = (ImageView) view
                .findViewById(R.id.record_audio_dialog_img);
        TextView txt = (TextView) view
                .findViewById(R.id.record_audio_dialog_txt);
        img.setImageResource(R.drawable.record_audio_too_short);
        txt.setText(msgRes);
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    @Override
    public void onRecordTooShort() {
        recordAnim.stop();
        recordDialog.setVisibility(View.INVISIBLE);
        showRecordToast(R.string.record_audio_dialog_too_short);
        toast.show();
    }

    @Override
    public void onPlayFinished() {
    }

    /**
     * Stops both playing animations when playback stops.
     */
    @Override
    public void onPlayStopped() {
        leftPlayAnim.stop();
        rightPlayAnim.stop();
    }

    /**
     * Returns RESULT_OK to the caller, the same as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Turns each server reply into a handler message: what 1 starts the next step, 0 means an
     * image failed, 2 means the post was published, 3 means publishing failed and 50001 means the
     * class list arrived.
     */
    @Override
    public void onGetResult(String url, String cmd, JSONObject response,
            int state) {
        Message msg = new Message();
        // An audio upload reply is recognised by audioUploadType being 0, which uploadAudio sets.
        // Image upload replies are told apart from other replies by uploadType being 0 and the upload cmd "-100";
        // uploadImage sets uploadType to 0 before each request.
        if (audioUploadType == 0 && response != null && state == 0) {
            audioUploadType = 1;
            // The audio reply is parsed into AudioBean, and its URL and duration are kept for
            // publish.
            AudioBean audioBean = new Gson().fromJson(response.toString(), AudioBean.class);
            Audio audio = new Audio();
            audio.setDuration(audioBean.getDuration());
            audio.setUrl(audioBean.getAudio());
            audios.add(audio);
            msg.what = 1;
        } else if (uploadType == 0 && response != null && state == 0
                && "-100".equals(cmd)) {
            Type type = new TypeToken<ImageBean>() {
            }.getType();
            Gson gson = new Gson();
            ImageBean bean = null;
            try {
                bean = gson.fromJson(response.toString(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only an image reply with state 1 is stored; a parse failure or any other state sends
            // what 0 to the failure path.
            if (bean != null && bean.getState() == 1) {
                if (bean != null) {
                    Image image = new Image();
                    image.setOriginal(bean.getOriginal());
                    image.setThumb(bean.getThumb());
                    uploadedImages.add(image);
                }
                msg.what = 1;
            } else {
                msg.what = 0;
            }
        } else if ("10042".equals(cmd)) { // 提交动态,返回msgid
            DialogUtil.closeProgressDialog();
            // On a network error the toast is shown and no message is sent; the progress dialog
            // was already closed above.
            if (state == 0 && response != null) {
                try {
                    // The reply body must echo cmd "10042" for its id to be taken as the new post
                    // id.
                    if (("10042").equals(response.getString("cmd"))) {
                        dynamicId = response.getLong("id");
                        msg.what = 2;
                    } else {
                        msg.what = 3;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = 3;
                }
            } else {
                ToastUtil.showToast(mContext, "网络连接出错,请稍后重试...！");
                return;
            }
        } else if (cmd.equals("50001")) {
            // The parsed class list goes to classList, and case 50001 then shows the role's class
            // name.
            classList = FastJsonUtil.parseObject(response.toString(),
                    ClassList.class);
            msg.what = 50001;
        }
        // A new Message starts with what 0, so any reply that matches no branch above reaches case
        // 0 unless its cmd is 50005.
        if(!"50005".equals(cmd)){
            //当返回错误码是50005，不作任何显示
            handler.sendMessage(msg);
        }

    }

    /**
     * The overlay added in initRecordViews is removed so the window does not outlive the activity.
     * The static selection is cleared so the next instance starts empty.
     */
    @Override
    protected void onDestroy() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(recordDialog);
        super.onDestroy();
        selectedImages.clear();
    }

    /**
     * Created when the activity is constructed on the main thread, so all of these UI updates run
     * on that thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == IMAGE_REFRESH) {
                imageGridView
                        .setAdapter((imageAdapter = new ImageGridAdapter(
                                getApplication(), selectedImages)));
                imageAdapter.notifyDataSetChanged();
                return;
            }
            switch (msg.what) {
            case 0:
                // Drops the temp file at the index of the image that just failed, which is the
                // count of images already uploaded; this relies on tempFiles and uploadedImages
                // growing in the same order and is skipped if tempFiles is shorter.
                if (tempFiles.size() > uploadedImages.size()) {
                    tempFiles.remove(uploadedImages.size());
                }
                DialogUtil.closeProgressDialog();
                Toast.makeText(getApplication(),"发送第" + (sentImageCount) + "张图片失败，请再试一次",
                        Toast.LENGTH_SHORT).show();
                // The failed image is retried on the next send. For example, if the second image
                // fails, the count goes from 2 back to 1 and selectedImages.get(1) is sent again.
                sentImageCount--;
                break;
            case REFRESH_MSG:
                imageGridView
                        .setAdapter((imageAdapter = new ImageGridAdapter(
                                getApplication(), selectedImages)));
                imageAdapter.notifyDataSetChanged();
                break;

            // With clips queued, the reply belonged to the head clip, which is removed. The next
            // clip is uploaded, or publish is called when none remain. Without clips, the next
            // image is uploaded until sentImageCount reaches the selection size, and then the post
            // is published.
            case 1:
                if (recordBeans.size() > 0) {
                    recordBeans.remove(0);
                    uploadType = -1;
                    if (recordBeans.size() > 0) {
                        uploadAudio(recordBeans.get(0).getFilePaht());
                    } else {
                        publish();
                    }
                } else if (selectedImages != null
                        && selectedImages.size() > sentImageCount) {
                    uploadImage(new File(selectedImages.get(sentImageCount)
                            .getFilePath()));
                } else {
                    publish();
                }
                break;
            // After publishing, the main package syncs to the growth tree, the listed packages
            // sync to the class album first, and all others finish.
            case 2:
                DialogUtil.closeProgressDialog();
                if ("cn.teltaren.xxt".equalsIgnoreCase(BaseApplication
                        .getConfig().getPkName())) {
                    syncToGrowthTree();
                } else if ("com.kuaike.app".equals(pkName)
                        || "cn.qtong.xxt.shandong".equals(pkName)
                        || "cn.teltaren.xxt.zhejiang".equals(pkName)) {
                    syncPhotosToClass();
                } else {
                    finish();
                }
                break;
            case 3:
                DialogUtil.closeProgressDialog();
                Toast.makeText(getApplication(), "动态发送失败，请稍候重试",
                        Toast.LENGTH_SHORT).show();
                break;
            case 50001:
                tvClass.setText(currentUser.getClassName());
                break;
            default:
                break;
            }

        }
    };

    /**
     * Opens the image preview at the tapped position with every selected file path, like the
     * listener in initImageGrid.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        int index = 0;
        String[] image_urls = new String[selectedImages.size()];
        for (Image image : selectedImages) {
            image_urls[index++] = image.getFilePath();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", i);
        bundle.putStringArray("urls", image_urls);
        Navigator.open(mContext, PrefKeys.IMAGE_PREVIEW, "image_index", i, "image_urls", image_urls);

    }

    /**
     * Every character adds 1 in both branches, so the result equals the length; for example, "ab"
     * plus one CJK character counts 3.
     */
    private long countChars(CharSequence cs) {
        double len = 0;
        for (int i = 0; i < cs.length(); i++) {
            char c = cs.charAt(i);
            if (c > 0 && c < 127) {
                len++;
            } else {
                len += 1;
            }
        }
        return Math.round(len);
    }

    /**
     * Shows the remaining count, for example "240/250" after 10 characters; empty text shows
     * "0/250".
     */
    private void updateWordCount() {
        if ("".equals(contentEdit.getText().toString())) {
            wordCount.setText("0" + "/" + MAX_TEXT_LENGTH);
        } else {
            wordCount.setText(String.valueOf(MAX_TEXT_LENGTH - getTextLength())
                    + "/" + MAX_TEXT_LENGTH);
        }
    }

    private long getTextLength() {
        return countChars(contentEdit.getText().toString());
    }

    /**
     * Builds one photo per uploaded image, using the trimmed text as the description. The user id
     * is the role's student id, or 0 for user type 1. Success shows sentImageCount and chains to
     * syncToGrowthTree; failure finishes the activity.
     */
    final void syncPhotosToClass() {
        List<Photos> photos = new ArrayList<Photos>();
        Photos photo;
        for (Image image : uploadedImages) {
            photo = new Photos();
            photo.setOriginal(image.getOriginal());
            photo.setThumb(image.getThumb());
            photo.setDesc(contentEdit.getText().toString().trim());
            photos.add(photo);
        }
        int userId = (int) BaseApplication.getRole().getStudentId();
        if (currentUser.getUserType() == 1) {
            userId = 0;
        }
        DialogUtil.showProgressDialog(mContext, "正在同步照片到班级相册，请稍候...");
        int cId = 0;
        // Guangdong uses the class from the intent; elsewhere the role's class.
        if ("cn.teltaren.xxt.guangdong".equals(this.getPackageName())) {
            cId = gdClassId;
        } else {
            classId = currentUser.getClassId();
            cId = classId;
        }
        ClassAlbumRequestApi.getInstance().uploadPhotos(mContext, cId, photos, userId, 1, 0,
                new ResultCallback() {
                    @Override
                    public void onGetResult(String url, String cmd,
                            JSONObject values, int error) {
                        DialogUtil.closeProgressDialog();
                        if (error == 0) {
                            Toast.makeText(getApplication(),
                                    "同步照片" + sentImageCount + "张",
                                    Toast.LENGTH_SHORT).show();
                            syncToGrowthTree();
                        } else {
                            Toast.makeText(getApplication(),
                                    "照片同步失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    /**
     * Sends the post id, tagId, text and uploaded images; the activity finishes whether the sync
     * succeeds or fails.
     */
    final void syncToGrowthTree() {
        DialogUtil.showProgressDialog(mContext, "正在同步照片和文字到成长树，请稍候...");
        MsgRequestApi.getInstance().FavoriteMore(mContext, 3,
                String.valueOf(dynamicId), null, tagId, contentEdit.getText()
                        .toString(), null, uploadedImages, null,
                new ResultCallback() {
                    @Override
                    public void onGetResult(String url,
                            String cmd, JSONObject values, int state) {
                        DialogUtil.closeProgressDialog();
                        if (state == 0) {
                            Toast.makeText(getApplication(), "同步成功！",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(getApplication(), "同步失败，请稍后重试",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    protected void syncClassList() {
        // The first boolean passed to sendRequest is true only when no role is loaded.
        if (currentUser == null) {
            MessageApi
                    .getInstance()
                    .sendRequest(mContext, true,
                            103,
                            0, 2,
                            "user_class_sync",
                            1, this.classIdParam,
                            "1", BaseApplication.NETWORK_TYPE, this);
        } else {
            MessageApi
                    .getInstance()
                    .sendRequest(mContext,
                            false,
                            103,
                            0, 2,
                            "user_class_sync",
                            1, this.classIdParam,
                            "1", BaseApplication.NETWORK_TYPE, this);
        }
    }

    /**
     * keyboardThreshold is set in onCreate to a third of screenHeight.
     */
    private int screenHeight;
    private int keyboardThreshold;

    /**
     * Default tag sent by syncToGrowthTree until a REQUEST_TAG result replaces it.
     */
    private int tagId = 1;

    /**
     * A drop of bottom larger than the threshold is taken as the keyboard opening and shows the
     * include layout, and a rise hides it. For example, with a 640 threshold, 1800 to 1000 is a
     * drop of 800 and shows it. A zero old or new bottom is ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom)
                > keyboardThreshold) {
            includeLayout.setVisibility(View.VISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom)
                > keyboardThreshold) {
            includeLayout.setVisibility(View.GONE);
        }
    }

    private ViewPager viewPager;

    /**
     * Whatever item in the picture popup is tapped, the popup is simply dismissed.
     */
    View.OnClickListener popupListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
        }
    };

}

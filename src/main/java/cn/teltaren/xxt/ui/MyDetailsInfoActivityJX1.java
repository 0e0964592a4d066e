/*
 * Lets a signed-in user view and correct their profile and change their avatar. The screen opens
 * read-only; the title-bar button switches it to editing and, when pressed again, checks the
 * student name, grade, class and relation before asking for confirmation and saving through
 * CentsRequestApi. School, grade, class and relation are picked in other activities. School
 * arrives as an EventBus event, and the others come back through onActivityResult. An avatar goes
 * from camera or gallery to a square crop, then a file upload, then a profile update. onGetResult
 * handles all three server replies and tells them apart by code; the handler runs their follow-up
 * steps.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.encryption.CustomDES3Util;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.DialogHelper;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import app.common.storage.AppCacheDirUtil;
import app.common.base.ui.image.ImageLoader;
import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.ssp.xxtUitl.file.FilePathUtil;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.UploadFacePicBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import cn.teltaren.xxt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own text watcher, click listener, gender radio listener and server callback, so
 * each network reply from this screen comes back to onGetResult.
 */
public class MyDetailsInfoActivityJX1 extends BaseActivity implements
        TextWatcher, android.view.View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        ResultCallback {

    /**
     * Holds the most recent cropped avatar written by saveMyBitmap, which is the file passed to
     * the upload.
     */
    private File file;
    /**
     * Request codes for the GradClassChoseActivity picker; onActivityResult uses them to tell
     * grade, class and relation results apart.
     */
    private static final int GET_GRADE_CHOSE_TYPE = 100;
    private static final int GET_CLASS_CHOSE_TYPE = 101;
    private static final int GET_RELATION_CHOSE_TYPE = 102;

    /**
     * Files that deletetempfile removes after an upload reply, whether or not that reply parses.
     */
    private ArrayList<File> detelefile = new ArrayList<File>();
    /**
     * Starts true so that the first switchToEditView call, made from initView, flips it to false
     * and the screen opens read-only.
     */
    private boolean isEdit = true;

    private CircleImageView detail_user_icon;

    private EditText studentsName;
    private TextView studentParents, details_edit_bt, parentsName;

    private TextView tv_contacts_phone;
    /**
     * Read from the launch extras in initPara and left at 0 when none are given. Only a value of 1
     * lets the parent label open ChangePhoneActivity.
     */
    private int isChangePhone;
    private TextView user_relation;

    /**
     * The selected grade, class and school. Grade and class ids stay empty until picked, and they
     * are cleared whenever a higher level changes.
     */
    private String checkedGradeId = "";
    private String checkedGradeName = "";
    private String checkedClassId = "";
    private String checkedClassName = "";
    /**
     * Sent to the relation picker as the preselected name. A relation result updates only
     * user_relation's text, so this keeps its initial value.
     */
    private String checkedReleationName = "妈妈";
    private String checkedSchoolName = "";
    private long checkedSchoolId;

    private View detail_school_layout, detail_grade_layout, detail_class_layout;
    private TextView detail_school, detail_grade, detail_class;
    private ImageView detail_school_right_arrow, detail_grade_right_arrow, detail_class_right_arrow,
            detail_release_right_arrow;
    private Image image;

    private SelectPicPopupWindow menuWindow;
    /**
     * Fixed name of the camera output file in the cache directory. Capture writes it, the crop
     * reads it and a successful profile update deletes it.
     */
    private static String IMAGE_FILE_NAME = "faceImage.jpg";
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int CLIPIMAGE_REQUEST_CODE = 3;
    private String name;
    /**
     * 1 when the boy button is checked, 2 otherwise. Sent to saveUserInfo as the gender.
     */
    private int genderType = 1;

    private RadioButton rb_boy;
    private RadioButton rb_girl;
    private RadioGroup rg_gender;
    private RelativeLayout relation_layout;

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    Intent getImageByCamera = new Intent(
                            "android.media.action.IMAGE_CAPTURE");
                    if (AppCacheDirUtil.isExternalStorageAvailable()) {
                        getImageByCamera.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(AppCacheDirUtil
                                        .getCacheDir(mContext),
                                        IMAGE_FILE_NAME)));
                    }
                    startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
                    break;
                case R.id.btn_pick_photo:
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns callback results into UI steps. 1 shows a network error toast and 2 shows the avatar
     * success toast. 3 sends the uploaded image's original and thumb URLs to
     * loginUserMaterialsModify, whose reply then comes back to onGetResult with code 10007.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    ToastUtil.show(getApplicationContext(), "网络连接异常...");
                    break;
                case 2:
                    ToastUtil.show(getApplicationContext(), "更换头像成功");
                    break;
                case 3:
                    Image image = (Image) msg.obj;
                    LoginRequestApi.getInstance().loginUserMaterialsModify(
                            MyDetailsInfoActivityJX1.this, image.getOriginal(),
                            image.getThumb(), null, MyDetailsInfoActivityJX1.this);
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void findWidgets() {
        initPara();
        initView();
    }

    @Override
    protected void initComponent() {
        rightTvTitleBar("我的资料", "订正");
        tv_contacts_phone.setText(role.getPhone());

    }

    @Override
    protected int getLayout() {
        return R.layout.my_details_info_layout1;
    }

    private void initView() {
        details_edit_bt = (TextView) findViewById(R.id.tv_common_right1);
        tv_contacts_phone = (TextView) findViewById(R.id.tv_contacts_phone);
        rb_boy = (RadioButton) findView(R.id.rb_boy);
        rb_girl = (RadioButton) findView(R.id.rb_girl);
        rg_gender = (RadioGroup) findView(R.id.rg_gender);
        relation_layout = (RelativeLayout) findViewById(R.id.relation_layout);


        detail_user_icon = (CircleImageView) findViewById(R.id.detail_user_icon);
        // The avatar is loaded only when a thumb URL is present and valid; otherwise the layout's
        // default image stays.
        if (!StringUtil.isEmpty(role.getAvatarThumb())) {
            if (ContextUtil.isValidUrl(role.getAvatarThumb()))
                ImageLoader.display(MyDetailsInfoActivityJX1.this,
                        role.getAvatarThumb(), detail_user_icon);
        }

        studentsName = (EditText) findViewById(R.id.studentsName);
        user_relation = (TextView) findViewById(R.id.user_relation);
        studentParents = (TextView) findViewById(R.id.studentParents);

        name = role.getUsername();
        parentsName = (TextView) findViewById(R.id.parentsName);
        // Falls back to the name saved in the login.xml preferences under "uname" and decodes it
        // only when it is non-empty. If decoding throws, the exception is printed and the label
        // keeps its layout text.
        if (!StringUtil.isEmpty(name)) {
            studentParents.setText(name);
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "login.xml", MODE_PRIVATE);
            try {
                String uname = sharedPreferences.getString("uname", "");
                if (!uname.equals("")) {
                    uname = CustomDES3Util.decode(uname);
                }
                studentParents.setText(uname);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only parents (type 2) get a label with the phone number and a click listener; teachers
        // and students see a fixed label.
        if (role.getUserType() == 1) {// 教师
            parentsName.setText("教师");
        } else if (role.getUserType() == 2) {// 家长
            parentsName.setText("家长:" + role.getPhone());
            parentsName.setOnClickListener(this);
        } else if (role.getUserType() == 3) {
            parentsName.setText("学生");// 学生
        }

        detail_school_layout = findViewById(R.id.detail_school_layout);
        detail_grade_layout = findViewById(R.id.detail_grade_layout);
        detail_class_layout = findViewById(R.id.detail_class_layout);
        detail_school = (TextView) findViewById(R.id.detail_school);
        detail_grade = (TextView) findViewById(R.id.detail_grade);
        detail_class = (TextView) findViewById(R.id.detail_class);
        detail_school_right_arrow = (ImageView) findViewById(R.id.detail_school_right_arrow);
        detail_grade_right_arrow = (ImageView) findViewById(R.id.detail_grade_right_arrow);
        detail_class_right_arrow = (ImageView) findViewById(R.id.detail_class_right_arrow);
        detail_release_right_arrow = (ImageView) findViewById(R.id.detail_release_right_arrow);
        addListener();
        // The listeners are added before the first toggle, which puts every editable row into its
        // disabled, read-only state.
        switchToEditView();
    }

    /**
     * 添加监听
     */
    private void addListener() {
        details_edit_bt.setOnClickListener(this);
        relation_layout.setOnClickListener(this);
        detail_user_icon.setOnClickListener(this);
        detail_school_layout.setOnClickListener(this);
        detail_grade_layout.setOnClickListener(this);
        detail_class_layout.setOnClickListener(this);
    }


    /**
     * Flips isEdit and then applies the matching state. Read-only shows the correct label,
     * disables the school, grade, class and relation rows, the name field and the gender buttons,
     * and hides their arrows. Edit mode shows the save label and reverses all of this. The gender
     * listener is attached in both branches.
     */
    private void switchToEditView() {
        isEdit = !isEdit;
        if (!isEdit) {
            details_edit_bt.setText("订正");
            rg_gender.setOnCheckedChangeListener(this);
            detail_school_layout.setEnabled(false);
            detail_grade_layout.setEnabled(false);
            detail_class_layout.setEnabled(false);
            detail_school_right_arrow.setVisibility(View.GONE);
            detail_grade_right_arrow.setVisibility(View.GONE);
            detail_class_right_arrow.setVisibility(View.GONE);
            detail_school_layout.setBackgroundColor(getResources().getColor(R.color.white));
            detail_grade_layout.setBackgroundColor(getResources().getColor(R.color.white));
            detail_class_layout.setBackgroundColor(getResources().getColor(R.color.white));

            studentsName.setEnabled(false);
            user_relation.setEnabled(false);
            relation_layout.setEnabled(false);
            detail_release_right_arrow.setVisibility(View.GONE);
            disableRadioGroup(rg_gender);

        } else {
            details_edit_bt.setText("保存");
            rg_gender.setOnCheckedChangeListener(this);
            detail_school_layout.setEnabled(true);
            detail_grade_layout.setEnabled(true);
            detail_class_layout.setEnabled(true);
            detail_school_right_arrow.setVisibility(View.VISIBLE);
            detail_grade_right_arrow.setVisibility(View.VISIBLE);
            detail_class_right_arrow.setVisibility(View.VISIBLE);

            studentsName.setEnabled(true);
            user_relation.setEnabled(true);
            relation_layout.setEnabled(true);
            detail_release_right_arrow.setVisibility(View.VISIBLE);
            enableRadioGroup(rg_gender);

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // 弹出框
        if (viewId == R.id.detail_user_icon) {
            menuWindow = new SelectPicPopupWindow(MyDetailsInfoActivityJX1.this, itemsOnClick);
            menuWindow.showAtLocation(v,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        if (viewId == R.id.tv_common_right1) {
            // In read-only mode the button only switches to editing. In edit mode it validates and
            // saves, and the screen does not switch back on its own.
            if (!isEdit) {
                switchToEditView();
            } else {

                String stuNameStr = studentsName.getText().toString();
                // Checks run in a fixed order, and the first failure shows a toast and stops:
                // non-empty name that is not the placeholder, name length, grade id, class id,
                // relation text. Only after all of them pass is the confirmation dialog shown.
                if (!StringUtil.isEmpty(stuNameStr) && !"暂无".equals(stuNameStr)) {
                    long student_length = StringUtil
                            .getLength(stuNameStr);
                    if (student_length <= STUDENTE_NAME_LENGTH_MAX)// 学生姓名限制长度6个汉字
                    {
                        if (StringUtil.isEmpty(checkedGradeId)) {
                            ToastUtil.show(MyDetailsInfoActivityJX1.this,
                                    "请选择年级");
                        } else if (StringUtil.isEmpty(checkedClassId)) {
                            ToastUtil.show(MyDetailsInfoActivityJX1.this,
                                    "请选择班级");
                        } else {
                            // 请求
                            String releationName = user_relation.getText()
                                    .toString();
                            if (!StringUtil.isEmpty(releationName) && !"暂无".equals(releationName)) {

                            // On confirm, saves the profile with the area parsed as an int, the
                            // name, the class, grade and school ids, the phone, the shown relation
                            // and the gender. A reply with code 100129 and state 1 sends the user
                            // back to login.
                            DialogHelper.showUpdateDialog(2, MyDetailsInfoActivityJX1.this, "身份变化", "资料完善后将自动转为体验用户,体验期从当天开始计算,是否确认完成资料完善进入体验期?点击确认将重新登录客户端", "确定并重新登录", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogHelper.dismissCurrent();
                                        CentsRequestApi.getInstance().saveUserInfo(
                                                mContext, Integer.parseInt(areaAbb), stuNameStr, checkedClassId, checkedGradeId, role.getPhone(), user_relation.getText().toString(), checkedSchoolId, genderType, MyDetailsInfoActivityJX1.this);
                                    }
                                }, "取消");
                            } else {
                                ToastUtil.show(MyDetailsInfoActivityJX1.this, "请选择亲属关系");
                            }

                        }
                    } else {
                        ToastUtil.show(MyDetailsInfoActivityJX1.this, "名字不能超过6个字！");
                    }
                } else {
                    ToastUtil.show(MyDetailsInfoActivityJX1.this, "名字不能为空！");
                }
            }
        } else if (viewId == R.id.detail_grade_layout) {
            // A grade can only be picked after a school, because the picker is scoped by
            // checkedSchoolId; the class picker likewise needs a grade id.
            if (TextUtils.isEmpty(checkedSchoolName)) {
                ToastUtil.show(mContext, "请先选择学校");
            } else {
                Bundle bundlegrade = new Bundle();
                bundlegrade.putInt("fromType", 1);
                bundlegrade.putString("checkedId", checkedGradeId);
                bundlegrade.putString("from", "transschool");
                bundlegrade.putString("checkedName", checkedGradeName);
                bundlegrade.putLong("checkedSchoolId", checkedSchoolId);
                Intent intentgrade = new Intent(MyDetailsInfoActivityJX1.this,
                        GradClassChoseActivity.class);
                intentgrade.putExtras(bundlegrade);
                startActivityForResult(intentgrade, GET_GRADE_CHOSE_TYPE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        } else if (viewId == R.id.detail_class_layout) {
            if (TextUtils.isEmpty(checkedGradeId)) {
                ToastUtil.show(mContext, "请先选择年级");
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("fromType", 2);
                bundle.putString("checkedId", checkedClassId);
                bundle.putString("checkedName", checkedClassName);
                bundle.putString("gradeId", checkedGradeId);
                bundle.putString("from", "transschool");
                bundle.putLong("checkedSchoolId", checkedSchoolId);
                Intent intent = new Intent(MyDetailsInfoActivityJX1.this,
                        GradClassChoseActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, GET_CLASS_CHOSE_TYPE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        } else if (viewId == R.id.relation_layout) {
            // The relation picker receives the current class and grade ids, but its result only
            // sets user_relation's text.
            Bundle bundle1 = new Bundle();
            bundle1.putInt("fromType", 3);
            bundle1.putString("checkedId", checkedClassId);
            bundle1.putString("checkedName", checkedReleationName);
            bundle1.putString("gradeId", checkedGradeId);
            bundle1.putString("from", "transschool");
            Intent intent1 = new Intent(
                    MyDetailsInfoActivityJX1.this,
                    GradClassChoseActivity.class);
            intent1.putExtras(bundle1);
            startActivityForResult(intent1, GET_RELATION_CHOSE_TYPE);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (viewId == R.id.child_phone_layout) {
            ToastUtil.show(mContext, "请登录电脑端进行资料维护");
        } else if (viewId == R.id.parentsName) {

            // Reached only for parents, since only they get this listener in initView.
            if (isChangePhone == 1) {
                startActivity(new Intent(MyDetailsInfoActivityJX1.this, ChangePhoneActivity.class));
            }
        } else if (viewId == R.id.detail_school_layout) {
            // Opens the area/school selection screen. Its choice comes back through the EventBus
            // onEvent method, not through onActivityResult.
            Bundle bundle = new Bundle();
            bundle.putString("areaAbb", areaAbb);
            bundle.putString("areaName", areaName);
            bundle.putString("student", role.getStuName());
            bundle.putBoolean("isTransSchool", true);
            bundle.putInt("from_type", 1);
            ActivityNavigator.startActivityWithExtras(MyDetailsInfoActivityJX1.this, ActivityNames.openBusinessSelectDowntownActivity, bundle);
        }
    }

    // 删除本地暂存的图片
    private void deletetempfile() {
        // Deletes each file in the list. A failed delete returns false, which is ignored.
        for (File s : detelefile) {
            s.delete();

        }

    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, crop or picker leaves the state
     * unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == MyDetailsInfoActivityJX1.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    Uri uri = data.getData();
                    String path = FilePathUtil.getPath(mContext, uri);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        int imgheight = bitmap.getHeight();
                        // Both sides are halved before the check, so each original side must be at
                        // least 122 pixels. For example, 120x400 gives 60 and 200, and 60 is not
                        // above 60, so the image is rejected.
                        imgheight = imgheight / 2;
                        int imgwidth = bitmap.getWidth();
                        imgwidth = imgwidth / 2;
                        if (imgheight > 60 && imgwidth > 60) {
                            startPhotoZoom(Uri.fromFile(new File(path)));

                        } else {
                            ToastUtil.show(getApplicationContext(), "图片宽度或者高度太小，请重新选择！");
                        }
                    } else {
                        startPhotoZoom(Uri.fromFile(new File(path)));
                    }

                    break;
                case CAMERA_REQUEST_CODE:
                    // Reads the file the camera was asked to write in itemsOnClick, which only
                    // happens when external storage is available.
                    if (AppCacheDirUtil.isExternalStorageAvailable()) {
                        File tempFile = new File(
                                AppCacheDirUtil.getCacheDir(mContext)
                                        + File.separator + IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
                                .show();
                    }

                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                case GET_GRADE_CHOSE_TYPE:
                    // A new grade clears the selected class, because classes belong to a grade.
                    checkedGradeId = data.getStringExtra("checkedId");
                    checkedGradeName = data.getStringExtra("checkedName");
                    detail_grade.setText(checkedGradeName);
                    checkedClassId = "";
                    checkedClassName = "";
                    detail_class.setText("");
                    break;
                case GET_CLASS_CHOSE_TYPE:
                    checkedClassId = data.getStringExtra("checkedId");
                    checkedClassName = data.getStringExtra("checkedName");
                    detail_class.setText(checkedClassName);
                    break;
                case GET_RELATION_CHOSE_TYPE:
                    String releationName = data.getStringExtra("checkedName");
                    user_relation.setText(releationName);
                    break;
            }
        }
    }

    /**
     * 提取裁剪之后的图片数据并上传头像
     */
    private void getImageToView(Intent data) {
        // The crop was started with return-data true, so the cropped bitmap comes back in the
        // "data" extra rather than as a file.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            new BitmapDrawable(photo);
            DialogUtil
                    .showProgressDialog(MyDetailsInfoActivityJX1.this, "正在更换头像，请稍候...");
            DialogUtil.setDialogCancelable(true);

            // The bitmap is written to a cache file first because the upload API takes a File. The
            // upload reply reaches onGetResult, where a code other than 10007 or 100129 is parsed
            // as the upload result.
            file = saveMyBitmap(photo);

            ImageSendRequestApi.getInstance().imageSendMobile(
                    MyDetailsInfoActivityJX1.this,
                    "userpic",
                    BaseApplication.getRole().getAreaAbb(),
                    BaseApplication.getRole().getUserId() + "",
                    BaseApplication.getRole().getUserType() + "", file,
                    MyDetailsInfoActivityJX1.this);
        }

    }

    public File saveMyBitmap(Bitmap mbitmap) {
        String bitName;
        // The file name is the formatted current date plus ".jpg", so two saves that format to the
        // same text use the same file.
        bitName = DateUtil.format(new Date()) + ".jpg";
        String fname = AppCacheDirUtil.getCacheDir(mContext) + File.separator
                + bitName;
        File f = new File(fname);

        FileOutputStream fOut = null;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Encodes as PNG whatever the extension. PNG is lossless, so the quality argument of 100
        // has no effect. Exceptions from creating the file or from flushing and closing the stream
        // are only printed.
        mbitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return f;
    }

    public void startPhotoZoom(Uri uri) {
        Intent intent = null;
        // Decodes uri.toString() as a file path. A side under 60 pixels stops with a toast, and a
        // null decode still goes on to cropping.
        Bitmap bitmap = BitmapFactory.decodeFile(uri.toString());
        if (bitmap != null) {
            int imgheight = bitmap.getHeight();
            int imgwidth = bitmap.getWidth();

            if (imgheight >= 60 && imgwidth >= 60) {
                // Asks the system crop activity for a 1:1 selection scaled to 320x320, returned
                // inline; the result arrives as RESULT_REQUEST_CODE.
                intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 320);
                intent.putExtra("outputY", 320);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, RESULT_REQUEST_CODE);
            } else {
                ToastUtil.show(getApplicationContext(), "图片宽带或者高度太小，请重新选择！");
            }

        } else {

            intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 320);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, RESULT_REQUEST_CODE);

        }
    }

    @Override
    public void onGetResult(String mRequestTag, String code,
                            JSONObject resultDes, int result) {
        // Closes the progress dialog on every reply, including the profile-save reply, which never
        // opened one here.
        DialogUtil.closeProgressDialog();
        // A non-zero result or a missing body is reported through the handler as a network error.
        if (result == 0 && resultDes != null) {
            // The reply to loginUserMaterialsModify. It shows the thumb, or the original when the
            // thumb is empty, and stores that value on the role. The contacts database gets the
            // thumb itself. It then deletes the camera file and closes the screen.
            if (code.equals("10007")) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                ImageLoader.display(MyDetailsInfoActivityJX1.this, TextUtils.isEmpty(image.getThumb()) ? image.getOriginal() : image.getThumb(), detail_user_icon);
                BaseApplication.getRole().setAvatarThumb(TextUtils.isEmpty(image.getThumb()) ? image.getOriginal() : image.getThumb());
                try {
                    ContactsDBHelper.getInstance(mContext).modifycontactsinformation(
                            String.valueOf(role.getUserId()), role.getUserType(), image.getThumb());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                File tempFile = new File(
                        AppCacheDirUtil.getCacheDir(mContext) + File.separator
                                + IMAGE_FILE_NAME);
                tempFile.delete();
                finish();
            } else if ("100129".equals(code)) {
                // The reply to saveUserInfo. State 1 closes every open activity and opens login,
                // and any other state shows the server's msg.
                try {
                    if (resultDes.getInt("state") == 1) {
                        finish();
                        BaseActivity.finishAll();
                        XXTBaseActivity.finishAll();
                        ActivityNavigator.startActivity(MyDetailsInfoActivityJX1.this,
                                ActivityNames.newsLoginActivity);
                    } else {
                        ToastUtil.show(mContext, resultDes.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(mContext, getString(R.string.toast_msg_get_fail));
                }
            } else {
                // Any other code is treated as the image upload reply. Its original and thumb URLs
                // go into the image field, which the 10007 branch later reads.
                UploadFacePicBean uploadFacePicBean = null;
                try {
                    uploadFacePicBean = JsonParser
                            .fromJson(resultDes.toString(),
                                    UploadFacePicBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Temp files are deleted whether or not parsing succeeds. If parsing failed,
                    // uploadFacePicBean stays null and the reply is handled as a network failure.
                    deletetempfile();
                }
                if (uploadFacePicBean == null) {
                    Message failure = new Message();
                    failure.what = 1;
                    handler.sendMessage(failure);
                    return;
                }
                image = new Image();
                image.setOriginal(uploadFacePicBean.getOriginal());
                image.setThumb(uploadFacePicBean.getThumb());
                Message msg = new Message();
                msg.what = 3;
                msg.obj = image;
                handler.sendMessage(msg);
            }

        } else {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }

    }

    private void initPara() {
        // Registers for onEvent and must be matched by the unregister in onDestroy, or EventBus
        // keeps a reference to this activity.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Bundle.getInt gives 0 when the key is missing.
            isChangePhone = bundle.getInt("isChangePhone");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 去除监听，否则会导致死循环
        studentsName.removeTextChangedListener(this);
        // When the length from StringUtil.getLength exceeds the limit, only the last character is
        // removed on each call. With the listener removed, the setText here does not call this
        // method again, so text that is two units over stays one unit over.
        String editable = s.toString();
        long length = StringUtil.getLength(editable);
        if (length > STUDENTE_NAME_LENGTH_MAX) {// 如果长度大于限制长度
            String str = editable.substring(0, editable.length() - 1);// 截取
            studentsName.setText(str);
            // Puts the cursor at the end of the shortened text.
            studentsName.setSelection(str.length());
        }
        studentsName.addTextChangedListener(this); // 恢复监听器
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void onEvent(Intent intent) {
        // Applies a school chosen on the selection screen. Long.parseLong throws if schoolID is
        // missing or not numeric. The area is also replaced, and it is later parsed as an int for
        // saving.
        checkedSchoolId = Long.parseLong(intent.getStringExtra("schoolID"));
        checkedSchoolName = intent.getStringExtra("schoolName");
        areaAbb = intent.getStringExtra("areaAbb");
        areaName = intent.getStringExtra("areaName");
        detail_school.setText(checkedSchoolName);
        detail_grade.setText("");
        detail_class.setText("");
        // A new school clears the grade and class ids so the next save or class pick needs a new
        // grade first.
        checkedClassId = "";
        checkedGradeId = "";

    }

    private String areaAbb;
    private String areaName;// 区域
    /**
     * Limit checked both while typing and on save, in the units returned by StringUtil.getLength.
     */
    private static final int STUDENTE_NAME_LENGTH_MAX = 6;

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // Reads the group's current selection rather than checkedId. No selection (-1) counts as
        // 2, the same as the girl button.
        if (rg_gender.getCheckedRadioButtonId() == R.id.rb_boy) {
            genderType = 1;
        } else {
            genderType = 2;
        }
    }

    /**
     * RadioGroup.setEnabled does not reach its children, so each button is disabled one by one.
     */
    public void disableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Re-enables each child button; used when the screen enters edit mode.
     */
    public void enableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
    }
}

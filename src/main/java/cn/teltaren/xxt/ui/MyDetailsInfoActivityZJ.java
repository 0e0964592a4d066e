/*
 * Shows the signed-in user's student details and lets the user edit the name, class and relation
 * and change the avatar; school, student number and phone fields are read-only. onCreate fills the
 * screen from cached details in default preferences, or from the inherited role when nothing is
 * cached, opens in read-only mode and then requests fresh details. onGetResult receives every
 * server reply, picks a branch by interface name and updates the cache, partialRole and the views.
 * Submitting runs from onClick to showConfirmDialog, then ConfirmClickListener and updateUserInfo.
 * The avatar runs through camera or gallery, the system crop action, an upload, and a follow-up
 * request posted through UiHandler.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.RolePartialJX;
import cn.teltaren.xxt.bean.UploadFacePicBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.request.upload.image.UploadClient;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.ssp.util.encryption.CustomDES3Util;
import cn.teltaren.ssp.xxtUitl.file.FilePathUtil;
import app.common.storage.AppCacheDirUtil;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, text watcher and network callback, so each request started here
 * reports back to onGetResult.
 */
public class MyDetailsInfoActivityZJ extends XXTBaseActivity implements TextWatcher, View.OnClickListener, ResultCallback {

    private ImageView backButton;

    /**
     * 补充信息
     */
    private TextView perfectInfoButton;
    /**
     * 学生名字
     */
    EditText nameEdit;
    /**
     * 班级名字
     */
    private TextView classNameText;
    /**
     * 学生编号
     */
    private TextView stuNumberText;
    /**
     * 亲属关系
     */
    TextView relationText;

    /**
     * 学校
     */
    private RelativeLayout schoolLayout, classLayout, relationLayout, serverNumberLayout, feePhoneLayout, studentNumberLayout, studentNameLayout;
    /**
     * 箭头
     */
    private ImageView classArrow, relationArrow;

    /**
     * 学校名字
     */
    private TextView schoolNameText;

    private TextView checkStateText, checkStateMsgText;//审核状态

    private LinearLayout stateLayout;//审核状态的隐藏和展示

    private CircleImageView userIcon;

    /**
     * Set from a parsed upload reply just before the what-3 message is sent. The "10007" branch
     * reads its thumb, so that branch relies on an upload having finished in this instance.
     */
    private Image uploadedImage;

    /**
     * 班级选择
     */
    private static final int REQUEST_CLASS_CHOOSE = 101;

    /**
     * 关系选择
     */
    private static final int REQUEST_RELATION_CHOOSE = 102;

    private final static int ROLE_STUDENT = 3;

    private TextView serverNumberText;

    private TextView feePhoneText;

    /**
     * Starts true so that the toggleEditMode call in onCreate flips it to false and the screen
     * opens read-only.
     */
    private boolean editing = true;

    /**
     * Holds the details shown on screen. loadPrefs fills it from cache or role, each "100026"
     * reply replaces it, and a "100027" reply edits it in place. The submit checks compare the
     * user's input against it.
     */
    RolePartialJX partialRole = new RolePartialJX();

    /**
     * 选择的班级的ID
     */
    String checkedClassId = "";

    private String checkedClassName = "";

    private String checkedRelation = "";

    private ImageLoader imageLoader = RequestManager.getImageLoader();

    /**
     * Photo-flow request codes. They must differ from the two chooser codes because
     * onActivityResult switches on all five.
     */
    private static final int REQUEST_PICK_PHOTO = 0;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CROP = 2;
    /**
     * Name of the camera capture in the app cache dir. The camera writes it, the REQUEST_CAMERA
     * case crops it, and a "10007" reply deletes it.
     */
    static String FACE_IMAGE_FILE_NAME = "faceImage.jpg";
    private File avatarFile;
    /**
     * Files removed by deleteTempFiles once an upload reply has been parsed, whether or not
     * parsing succeeded.
     */
    private ArrayList<File> tempFiles = new ArrayList<File>();
    private TextView tipsText;

    private boolean nameChanged = false;

    private SharedPreferences loginPrefs, contactsPrefs, defaultPrefs;

    /**
     * Upper bound for StringUtil.calculateLength of the name, enforced in afterTextChanged.
     */
    private static final int MAX_NAME_LENGTH = 6;

    SelectPicPopupWindow avatarPopup;

    private View.OnClickListener photoPickListener = new AvatarPickListener(this);

    /**
     * Turns callback results into toasts and into the follow-up avatar request on the main thread.
     */
    private Handler uiHandler = new UiHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details_info_activity_zj);
        // loadPrefs must run first so that partialRole and the checked values exist before
        // fillViews copies them into views. toggleEditMode needs the views bound by initViews.
        loadPrefs();
        initViews();
        toggleEditMode();
        fillViews();
        // The progress dialog is closed at the top of onGetResult, which also receives this
        // getUserInfo reply.
        DialogUtil.showProgressDialog(MyDetailsInfoActivityZJ.this, "正在加载...");
        LoginRequestApi.getInstance().getUserInfo(this, this);
    }
    private void initViews() {
        perfectInfoButton = (TextView) findViewById(R.id.detais_perfect_information);
        perfectInfoButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.detais_back);
        studentNumberLayout = (RelativeLayout) findViewById(R.id.studentNumber_layout);// 学号
        studentNameLayout = (RelativeLayout) findViewById(R.id.studentName_layout);//学生名字
        feePhoneLayout = (RelativeLayout) findViewById(R.id.fee_phone_layout);// 付费手机
        serverNumberLayout = (RelativeLayout) findViewById(R.id.server_number_layout);// 服务号码
        backButton.setOnClickListener(this);// 返回
        serverNumberText = (TextView) findViewById(R.id.server_number); // 服务号码
        feePhoneText = (TextView) findViewById(R.id.fee_phone);// 付费号码
        tipsText = (TextView) findViewById(R.id.tips_txt);// 提示文字

        nameEdit = (EditText) findViewById(R.id.studentsName);// 学生姓名

        stuNumberText = (TextView) findViewById(R.id.stuNumber);//学号
        relationText = (TextView) findViewById(R.id.user_relation);// 关系

        schoolLayout = (RelativeLayout) findViewById(R.id.school_layout); // 学校
        classLayout = (RelativeLayout) findViewById(R.id.class_layout); // 班级
        relationLayout = (RelativeLayout) findViewById(R.id.releation_layout);// 关系
        classArrow = (ImageView) findViewById(R.id.detail_class_right_arrow);// 班级箭头
        relationArrow = (ImageView) findViewById(R.id.detail_releation_right_arrow);// 关系箭头

        schoolNameText = (TextView) findViewById(R.id.schoolName); // 学校名字
        classNameText = (TextView) findViewById(R.id.className);  // 班级名字
        classLayout.setOnClickListener(this);

        checkStateText = (TextView) findViewById(R.id.tv_check_state);
        checkStateMsgText = (TextView) findViewById(R.id.tv_check_state_msg);

        stateLayout = (LinearLayout) findViewById(R.id.ll_state_layout);

        schoolLayout.setOnClickListener(this);
        studentNumberLayout.setOnClickListener(this);
        serverNumberLayout.setOnClickListener(this);
        feePhoneLayout.setOnClickListener(this);
        relationLayout.setOnClickListener(this);

        userIcon = (CircleImageView) findViewById(R.id.detail_user_icon);

        // The class and relation rows start unclickable; only edit mode in toggleEditMode enables
        // them.
        relationLayout.setClickable(false);
        classLayout.setClickable(false);

        userIcon.setOnClickListener(this);

        TextView studentParentsText = (TextView) findViewById(R.id.studentParents);
        // Shows the role's username. If it is empty, the label falls back to "uname" from
        // login.xml, decoded with CustomDES3Util when it is non-empty. A decoding exception leaves
        // the label unset.
        String username = role.getUsername();
        TextView parentsNameText = (TextView) findViewById(R.id.parentsName);

        if (!StringUtil.isEmpty(username)) {
            studentParentsText.setText(username);
        } else {
            loginPrefs = getSharedPreferences("login.xml", MODE_PRIVATE);
            try {
                String str = loginPrefs.getString("uname", "");
                if (!str.equals("")) {
                    str = CustomDES3Util.decode(str);
                }
                studentParentsText.setText(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * 人员类型判断
         */
        if (role.getUserType() == 1) {
            parentsNameText.setText("教师");
        } else if (role.getUserType() == 2) {
            parentsNameText.setText("家长");
        } else if (role.getUserType() == 3) {
            parentsNameText.setText("学生");
        }
    }


    /**
     * 加载SharedPreferences数据
     */
    private void loadPrefs() {
        // One file per account and type. For example, user 42 of type 2 uses
        // "42_2_isupdatecontacts.xml".
        contactsPrefs = getSharedPreferences(BaseApplication.getRole().getUserId() + "_" + BaseApplication.getRole().getUserType() + "_isupdatecontacts.xml",
                MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        /**
         * 读取缓存的用户详情，没有缓存时使用当前角色的数据
         */
        if (!TextUtils.isEmpty(defaultPrefs.getString("userdetails_" + role.getUserId() + "_" + BaseApplication.getRole().getUserType(), ""))) {
            partialRole = FastJsonUtil.parseObject(
                    defaultPrefs.getString("userdetails_" + role.getUserId() + "_" + BaseApplication.getRole().getUserType(), ""), RolePartialJX.class);
            checkedClassId = partialRole.getClassId() + "";
            checkedClassName = partialRole.getClassName();
            checkedRelation = partialRole.getRelationShip();
        } else {
            partialRole.setClassName(role.getClassName());
            partialRole.setStuLocationNum(role.getStuLocationNum());
            partialRole.setStuName(role.getStuName());
            partialRole.setStuNumber(role.getStuNumber());
            partialRole.setRelation(role.getRelation());
            partialRole.setSchoolName(role.getSchoolName());
            // -1 is a state other than 1, so toggleEditMode unlocks name and class for these
            // uncached details.
            partialRole.setTransferState(-1);
            checkedClassId = role.getClassId() + "";
            checkedRelation=role.getRelation();
            checkedClassName = role.getClassName();
        }
    }

    /**
     * 填充控件
     */
    private void fillViews() {
        /**
         * 判断SharedPreferences不为空，填充原本有数据
         */
        if (!StringUtil.isEmpty(partialRole.getSchoolName())) {
            schoolNameText.setText(partialRole.getSchoolName());
        }

        if (!StringUtil.isEmpty(partialRole.getRelation())) {//亲属关系
            relationText.setText(partialRole.getRelation());
        }

        if (!StringUtil.isEmpty(partialRole.getStuName())) {//学生姓名
            nameEdit.setText(partialRole.getStuName());
        }

        if (!StringUtil.isEmpty(partialRole.getClassName())) {//班级
            classNameText.setText(partialRole.getClassName());
        }

        if (!StringUtil.isEmpty(partialRole.getStuNumber())) {//学生学号
            stuNumberText.setText(partialRole.getStuNumber());
        }

        if (!StringUtil.isEmpty(partialRole.getServicePhone())) {//服务号码
            serverNumberText.setText(partialRole.getServicePhone());
        }

        if (!StringUtil.isEmpty(partialRole.getPayPhone())) {//付费号码
            feePhoneText.setText(partialRole.getPayPhone());
        }

        // The thumb is loaded through the Volley ImageLoader only when ContextUtil.isValidUrl
        // accepts it. Otherwise the icon keeps its layout image.
        if (!StringUtil.isEmpty(role.getAvatarThumb())) {
            if (ContextUtil.isValidUrl(role.getAvatarThumb())) {
                userIcon.setImageUrl(role.getAvatarThumb(), imageLoader);
            }
        }
        // The note about service and payment numbers is shown only when pkName equals this package
        // name.
        if ("cn.teltaren.xxt.android.teacher".equals(pkName)) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText("注：服务号码为业务接收号码，付费号码需为浙江移动号码，用于和教育业务扣费。");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        /**
         * 返回
         */
        if (id == backButton.getId()) {
            finish();
        } else if (id == R.id.detail_user_icon) {
            // The popup sends its button clicks to AvatarPickListener, which dismisses the popup
            // through this field.
            avatarPopup = new SelectPicPopupWindow(this, photoPickListener);
            avatarPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == classLayout.getId()) {// 班级
            // Class and relation share GradClassChoseActivity. The two are told apart by fromType
            // (2 or 3) and by the request code the result returns under.
            Bundle bundle = new Bundle();
            bundle.putInt("fromType", 2);
            bundle.putString("checkedId", checkedClassId);
            bundle.putString("checkedName", checkedClassName);
            bundle.putString("gradeId", partialRole.getGradeId() + "");
            bundle.putString("from", "transschool");

            Intent intent = new Intent(MyDetailsInfoActivityZJ.this,
                    GradClassChoseActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CLASS_CHOOSE);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if(id==relationLayout.getId()) {//亲属关系
            Bundle bundle = new Bundle();
            bundle.putInt("fromType", 3);
            bundle.putString("checkedId", checkedClassId);
            bundle.putString("checkedName", checkedRelation);
            bundle.putString("gradeId", "");
            bundle.putString("from", "transschool");

            Intent intent = new Intent(MyDetailsInfoActivityZJ.this,
                    GradClassChoseActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_RELATION_CHOOSE);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else if (id==perfectInfoButton.getId()) {
            // The same button acts as Edit in read-only mode and as Submit in edit mode.
            if (!editing) {
                toggleEditMode();
            } else {
                // Clearing this flag lets a later rejection (transferState 2) show its banner once
                // more.
                defaultPrefs.edit().putBoolean(role.getUserId() + "_userDetailsState", false).commit();
                final String name = nameEdit.getText().toString();
                // Checks run in order: name, then class id, then relation. Only the first failure
                // is toasted.
                if (StringUtil.isEmpty(name)) {
                    ToastUtil.showToast(this, "名字不能为空！");
                } else if (StringUtil.isEmpty(checkedClassId)) {
                    ToastUtil.showToast(this, "请选择班级");
                }else if (StringUtil.isEmpty(relationText.getText().toString())) {
                    ToastUtil.showToast(this, "请选择亲属关系");
                } else {
                    /**
                     * 当姓名更换时，为TRUE,等于原本的名字为FALSE
                     */
                    if (!name.equals(partialRole.getStuName())) {
                        nameChanged = true;
                    }
                    /**
                     * 当有改动时，提示
                     */
                    String tip = "";
                    // A change to the name or relation gives the general notice. A class change
                    // replaces it with the warning that old class data is cleared. For example,
                    // the same name and relation with a new class id gives the class warning.
                    if(name.equals(partialRole.getStuName())
                            && relationText.getText().toString().equals(partialRole.getRelationShip())){

                    }else{
                        tip="您即将修改学生资料";
                    }

                    if (!checkedClassId.equals("" + partialRole.getClassId())) {
                        tip = "修改班级基础信息后，旧班级相关信息将会被清空，请确认是否修改";
                    }
                    // When nothing changed, the screen returns to read-only and no request is
                    // sent.
                    if (name.equals(partialRole.getStuName())
                            && checkedClassId.equals("" + partialRole.getClassId())
                            && relationText.getText().toString().equals(partialRole.getRelationShip())) {
                        toggleEditMode();
                    } else {

                        showConfirmDialog(this, tip);
                    }
                }
            }
        }else if(id==schoolLayout.getId()){//学校

        }
        else if(id==studentNumberLayout.getId()){//学号
            // These fields cannot be edited here; tapping them only tells the user to ask the head
            // teacher.
            ToastUtil.showToast(mContext, "请联系班主任修改");
        }else if(id==serverNumberLayout.getId()){  //服务号码
            ToastUtil.showToast(mContext, "请联系班主任修改");
        }else if(id==feePhoneLayout.getId()){//付费号码
            ToastUtil.showToast(mContext, "请联系班主任修改");
        }
    }


    /**
     * 切换编辑模式
     */
    final void toggleEditMode() {
        // Flipping first means the branch below sets up the newly entered mode.
        editing = !editing;

        if (!editing) {
            perfectInfoButton.setText("编辑");
            relationLayout.setClickable(false);
            classLayout.setClickable(false);
            relationArrow.setVisibility(View.GONE);
            classArrow.setVisibility(View.GONE);
            schoolLayout.setBackgroundColor(getResources().getColor(R.color.white));
            feePhoneLayout.setBackgroundColor(getResources().getColor(R.color.white));
            studentNumberLayout.setBackgroundColor(getResources().getColor(R.color.white));
            serverNumberLayout.setBackgroundColor(getResources().getColor(R.color.white));
            studentNameLayout.setBackgroundColor(getResources().getColor(R.color.white));
            classLayout.setBackgroundColor(getResources().getColor(R.color.white));
            nameEdit.setEnabled(false);
        } else {
            perfectInfoButton.setText("提交");
            // transferState 1 pairs with the "teacher is processing your application" banner. It
            // locks name and class but keeps relation editable; any other state unlocks all three.
            if (partialRole.getTransferState() != 1) {
                relationLayout.setClickable(true);
                classLayout.setClickable(true);
                nameEdit.setEnabled(true);
                relationArrow.setVisibility(View.VISIBLE);
                classArrow.setVisibility(View.VISIBLE);
                relationArrow.setVisibility(View.VISIBLE);
                schoolLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                feePhoneLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                studentNumberLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                serverNumberLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            } else {
                relationLayout.setClickable(true);
                classLayout.setClickable(false);
                nameEdit.setEnabled(false);
                relationArrow.setVisibility(View.VISIBLE);
                schoolLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                feePhoneLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                studentNumberLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                serverNumberLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                classLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                studentNameLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            }
        }
    }

    /**
     * 编辑学生信息提示弹出框
     */
    private void showConfirmDialog(Context context, String stringTxt) {
        // The dialog is shown before its window content is replaced with the custom layout, so the
        // views below are looked up on that window.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.public_exit_dialog);
        TextView tile = (TextView) window.findViewById(R.id.public_exit_tile);
        TextView content = (TextView) window.findViewById(R.id.public_exit_content);
        TextView cancle = (TextView) window.findViewById(R.id.public_exit_cancle);
        TextView submit = (TextView) window.findViewById(R.id.public_exit_submit);
        tile.setText("温馨提示");
        tile.setVisibility(View.GONE);
        content.setText(stringTxt);
        cancle.setText("取消");
        submit.setText("确定");
        // Confirm submits the edit through ConfirmClickListener; cancel only closes the dialog and
        // stays in edit mode.
        submit.setOnClickListener(new ConfirmClickListener(this,dlg,context));
        cancle.setOnClickListener(new CancelClickListener(this,dlg));
    }

    @Override
    public void onGetResult(String module, String interfaceName,
                            JSONObject result, int flag) throws JSONException {
        DialogUtil.closeProgressDialog();
        // Flag 1 or a missing result counts as a network failure. The toast goes through
        // uiHandler, and no branch below runs.
        if (flag == 1 || result == null) {
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
            return;
        }

        // Records the new thumb on the application role and in the contacts database, then shows
        // the success toast.
        if (interfaceName.equals("10007")) {
            Message msg = new Message();
            msg.what = 2;
            uiHandler.sendMessage(msg);

            BaseApplication.getRole().setAvatarThumb(uploadedImage.getThumb());
            try {
                ContactsDBHelper.getInstance(mContext).modifycontactsinformation(String.valueOf(role.getUserId()), role.getUserType(), uploadedImage.getThumb());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            File faceImage = new File(AppCacheDirUtil.getCacheDirPath(
                    mContext)
                    + File.separator
                    + FACE_IMAGE_FILE_NAME);
            // Deletes the camera capture file and closes the screen, so this reply always ends the
            // activity.
            faceImage.delete();
            finish();

        } else if (interfaceName.equals("100026")) {
            try {
                // A state other than 1 shows the server's msg and leaves partialRole, cache and
                // views unchanged.
                int state = result.getInt("state");
                if (state != 1) {
                    ToastUtil.showToast(mContext,
                            result.getString("msg"));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext,R.string.toast_msg_get_fail);
            }
            // The whole reply is parsed as the details model. A null parse skips the banner,
            // caching and refill.
            partialRole = FastJsonUtil.parseObject(result.toString(), RolePartialJX.class);
            if (partialRole != null) {
                checkedClassId = partialRole.getClassId() + "";
                checkedClassName = partialRole.getClassName();
                checkedRelation = partialRole.getRelationShip();

                // State 1 shows the pending banner. State 2 shows the rejection banner only while
                // the per-user flag is false, then sets it, so a rejection is shown once until the
                // next submit clears the flag.
                if (partialRole.getTransferState() == 1) {
                    stateLayout.setVisibility(View.VISIBLE);
                    checkStateText.setText("老师正在处理您的申请,请耐心等待");
                } else if (partialRole.getTransferState() == 2) {
                    if (defaultPrefs.getBoolean(role.getUserId() + "_userDetailsState", false)) {
                        stateLayout.setVisibility(View.GONE);
                    } else {
                        checkStateMsgText.setVisibility(View.VISIBLE);
                        stateLayout.setVisibility(View.VISIBLE);
                        checkStateText.setText("很抱歉,您的资料未通过审核!");
                        checkStateMsgText.setText("（如有疑问,请联系班主任）");
                        defaultPrefs.edit().putBoolean(role.getUserId() + "_userDetailsState", true).commit();
                    }
                }
                // Caches the raw reply under the key loadPrefs reads, so the next opening starts
                // from these details.
                defaultPrefs.edit().putString("userdetails_" + role.getUserId() + "_" + BaseApplication.getRole().getUserType(), result.toString()).commit();
                fillViews();
            }
        } else if (interfaceName.equals("100027")) {
            try {
                int state = result.getInt("state");
                if (state != 1) {
                    ToastUtil.showToast(mContext, result.getString("msg"));
                    return;
                }
                // The reply's transferState decides the message below. State -1 means the change
                // was applied directly.
                partialRole.setTransferState(result.getInt("transferState"));

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext,R.string.toast_msg_get_fail);
            }
            if (partialRole.getTransferState() == -1) {
                ToastUtil.showToast(mContext, "修改资料成功!");
            }
            // While the change awaits a teacher, partialRole takes the submitted name and class so
            // that later edit checks compare against them.
            if (partialRole.getTransferState() == 1) {
                stateLayout.setVisibility(View.VISIBLE);
                checkStateMsgText.setVisibility(View.GONE);
                partialRole.setStuName(nameEdit.getText().toString());
                partialRole.setClassName(classNameText.getText().toString());
                checkStateText.setText("老师正在处理您的申请,请耐心等待");
            } else if (partialRole.getTransferState() == 2) {
                if (defaultPrefs.getBoolean(role.getUserId() + "_userDetailsState", false)) {
                    stateLayout.setVisibility(View.GONE);
                } else {
                    checkStateMsgText.setVisibility(View.VISIBLE);
                    stateLayout.setVisibility(View.VISIBLE);
                    checkStateText.setText("很抱歉,您的资料未通过审核!");
                    checkStateMsgText.setText("（如有疑问,请联系班主任）");
                    defaultPrefs.edit().putBoolean(role.getUserId() + "_userDetailsState", true).commit();
                }
            }

            // The relation is copied from the screen whatever the state, and fillViews redraws.
            // Nothing is written to the cache in this branch.
            partialRole.setRelationShip(relationText.getText().toString());
            fillViews();
        } else {

            // Any other interface name is treated as an upload reply. Temp files are deleted
            // whether parsing succeeds or throws, and a null bean ends with a failure toast.
            Type uploadBean = new TypeToken<UploadFacePicBean>() {
            }.getType();
            Gson gson = new Gson();
            UploadFacePicBean bean = null;
            try {
                bean = gson.fromJson(result.toString(), uploadBean);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                deleteTempFiles();
            }
            if (bean == null) {
                ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
                return;
            }

            uploadedImage = new Image();
            uploadedImage.setOriginal(bean.getOriginal());
            uploadedImage.setThumb(bean.getThumb());
            Message msg = new Message();
            msg.what = 3;
            msg.obj = uploadedImage;
            // The what-3 message makes UiHandler send the profile-picture modify request with the
            // new original and thumb.
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so every case below assumes RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                Bitmap bitmap = null;
                Uri uri = data.getData();
                String iamgePath = FilePathUtil.getPath(mContext, uri);
                bitmap = BitmapFactory.decodeFile(iamgePath);
                if (bitmap != null) {
                    // The gallery check halves both sides. A 400x120 image gives 200x60, and 60 <=
                    // 60 rejects it; at 122 px tall the half is 61 and it passes. If decoding
                    // returns null, the image goes on to crop unchecked.
                    int height = bitmap.getHeight() / 2;
                    int width = bitmap.getWidth() / 2;
                    if (height <= 60 || width <= 60) {
                        ToastUtil.showToast(getApplicationContext(),"图片宽度或者高度太小，请重新选择！");
                        return;
                    }
                }
                Uri Uri_Crop = Uri.fromFile(new File(iamgePath));
                cropImage(Uri_Crop);
                break;

            case REQUEST_CAMERA:
                // The camera wrote to the shared cache file only if storage was mounted when it
                // was launched, so the same check guards cropping it.
                if (isSdCardMounted()) {
                    Uri Uri_Crop_Photo = Uri.fromFile(new File(
                            AppCacheDirUtil.getCacheDirPath(mContext)
                                    + File.separator + FACE_IMAGE_FILE_NAME));
                    cropImage(Uri_Crop_Photo);
                } else {
                    Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_CROP:
                // The crop result's extras carry the bitmap that saveCroppedAvatar reads.
                if (data != null) {
                    saveCroppedAvatar(data);
                }
                break;

            case REQUEST_CLASS_CHOOSE:
                // Keeps the chosen id for the submit check and ConfirmClickListener; only the name
                // is shown.
                checkedClassId = data.getStringExtra("checkedId");
                checkedClassName = data.getStringExtra("checkedName");
                classNameText.setText(checkedClassName);
                break;
            case REQUEST_RELATION_CHOOSE:
                checkedClassName = data.getStringExtra("checkedName");
                // relationText is the value the submit check compares and that
                // ConfirmClickListener sends.
                relationText.setText(checkedClassName);
                break;
        }
    }

    /**
     * Reads the bitmap the crop action returned under "data", which works because cropImage asked
     * for return-data. It writes the bitmap to a cache file and uploads it. The icon shows the new
     * image at once, before any reply.
     */
    private void saveCroppedAvatar(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            Bitmap bitmap = bundle.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(bitmap);

            DialogUtil.showProgressDialog(MyDetailsInfoActivityZJ.this, "正在更换头像，请稍候...");
            DialogUtil.setDialogCancelable(true);
            avatarFile = saveBitmapToFile(bitmap);
            // Only these two package names upload. For any other package, the new avatar stays
            // local and the progress dialog stays open until dismissed.
            if ("cn.teltaren.xxt.zhejiang".equals(getPackageName()) ||
            		"cn.teltaren.xxt.android.teacher".equals(getPackageName())) {
				UploadClient.getInstance(this).uploadFile(
    					"userpic",
    					BaseApplication
    							.getRole()
    							.getAreaAbb(),
    					BaseApplication
    							.getRole()
    							.getUserId()
    							+ "",
    					BaseApplication
    							.getRole()
    							.getUserType()
    							+ "",
    					avatarFile, this);
			}

            userIcon.setImageDrawable(drawable);
        }
    }

    public File saveBitmapToFile(Bitmap pBitmap) {
        // The file is named after the current time from DateUtil.getYYmmddhhmmss, so two saves
        // with the same stamp share one path and the second overwrites the first.
        String tempFileName = DateUtil.getYYmmddhhmmss(new Date()) + ".jpg";
        String file = AppCacheDirUtil.getCacheDirPath(mContext) + File.separator + tempFileName;
        File f = new File(file);
        FileOutputStream fOutputStream = null;
        try {
            f.createNewFile();
            fOutputStream = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes PNG at quality 100. If opening the stream failed above, the stream is null here.
        pBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
        try {
            fOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    public void cropImage(Uri croplUri) {

        Bitmap bitmap = null;

        // The size check runs only when decoding yields a bitmap. Here the full size counts: 59 px
        // on either side is rejected and 60 passes.
        bitmap = BitmapFactory.decodeFile(croplUri.toString());
        if (bitmap != null) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            if (height < 60 || width < 60) {
                ToastUtil.showToast(getApplicationContext(),"图片宽带或者高度太小，请重新选择！");
                return;
            }
        }

        // Asks the system crop action for a square 1:1 crop scaled to 320x320 and returned inline.
        // The result comes back under REQUEST_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(croplUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher is removed while the text is rewritten so that setText does not call
        // afterTextChanged again.
        nameEdit.removeTextChangedListener(this);
        String name = s.toString();
        if (StringUtil.calculateLength(name) > MAX_NAME_LENGTH) {
            // Removes only the last character, so text that is still over the limit after one
            // removal stays. The cursor is moved to the end.
            name = name.substring(0, name.length() - 1);
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
        nameEdit.addTextChangedListener(this);
    }


    /**
     * Both camera output and cropping the capture depend on this check.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    private void deleteTempFiles() {
        // Deletes every file listed in tempFiles; results of delete are not checked.
        for (File file : tempFiles) {
            file.delete();
        }
    }

    /** 头像弹窗：拍照或从相册选择，先关闭弹窗 */
    static class AvatarPickListener implements View.OnClickListener {
        private final MyDetailsInfoActivityZJ activity;

        AvatarPickListener(MyDetailsInfoActivityZJ activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // avatarPopup is assigned in onClick before the popup is shown, so it is set whenever
            // this listener fires.
            activity.avatarPopup.dismiss();
            if (v.getId() == R.id.btn_take_photo) {
                // With storage mounted, the camera writes to the shared cache file that the
                // REQUEST_CAMERA case later crops; without storage, no output path is given.
                Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
                if (isSdCardMounted()) {
                    camera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                            AppCacheDirUtil.getCacheDirPath(activity), FACE_IMAGE_FILE_NAME)));
                }
                activity.startActivityForResult(camera, REQUEST_CAMERA);
            } else if (v.getId() == R.id.btn_pick_photo) {
                // The gallery result returns under REQUEST_PICK_PHOTO with the image URI in the
                // intent data.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                activity.startActivityForResult(pick, REQUEST_PICK_PHOTO);
            }
        }
    }

    /** 1 网络异常，2 头像已更换，3 上传后的图片地址保存为头像（10007） */
    static class UiHandler extends Handler {
        private final MyDetailsInfoActivityZJ activity;

        UiHandler(MyDetailsInfoActivityZJ activity) {
            // Bound to the main looper so toasts and the follow-up request run on the main thread,
            // whichever thread delivers the callback.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ToastUtil.showToast(activity, "网络连接异常...");
            } else if (msg.what == 2) {
                ToastUtil.showToast(activity, "更换头像成功");
            } else if (msg.what == 3) {
                Image image = (Image) msg.obj;
                // The activity is passed as callback, so this reply comes back to onGetResult.
                LoginRequestApi.getInstance().loginUserMaterialsModify(activity, image.getOriginal(), image.getThumb(), null, activity);
            }
        }
    }

    /** 确认修改：提交姓名、班级与亲属关系（100027），回到只读 */
    static class ConfirmClickListener implements View.OnClickListener {
        private final MyDetailsInfoActivityZJ activity;
        private final AlertDialog dialog;
        private final Context context;

        ConfirmClickListener(MyDetailsInfoActivityZJ activity, AlertDialog dialog, Context context) {
            this.activity = activity;
            this.dialog = dialog;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Returns to read-only before the request, so the screen stays read-only with the
            // submitted text shown whatever the reply.
            activity.toggleEditMode();
            RolePartialJX details = activity.partialRole;
            DialogUtil.showProgressDialog(context, "正在提交...");
            // Sends the school, grade, student number and card number from partialRole, plus the
            // name, class and relation from the screen. The reply comes back to onGetResult.
            LoginRequestApi.getInstance().updateUserInfo(context, details.getSchoolId(), Long.parseLong(activity.checkedClassId),
                    details.getGradeId(), activity.nameEdit.getText().toString(), details.getStuNumber(),
                    details.getStudentICCardNum(), activity.relationText.getText().toString(), activity);
        }
    }

    /** 取消修改：关闭提示框 */
    static class CancelClickListener implements View.OnClickListener {
        private final MyDetailsInfoActivityZJ activity;
        private final AlertDialog dialog;

        CancelClickListener(MyDetailsInfoActivityZJ activity, AlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only closes the dialog. The activity stays in edit mode with the user's input
            // intact.
            dialog.dismiss();
        }
    }
}

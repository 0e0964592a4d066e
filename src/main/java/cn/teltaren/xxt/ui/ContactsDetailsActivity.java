/*
 * Shows one contact's profile (name, avatar, role, phone, student or class details and signature)
 * and lets users change their own avatar. The data comes from intent extras, the shared contact
 * record or the logged-in role. onCreate picks whose profile to show from the "type" extra, fills
 * the views, then calls loaddata, which asks the server for a teacher contact's classes and
 * subjects. An avatar change goes through the camera or gallery, then the system crop screen, then
 * an upload. Server replies arrive in onGetResult and are told apart by their code, while the
 * handler field posts toasts and the follow-up profile update request.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.encryption.CustomDES3Util;
import cn.teltaren.ssp.util.encryption.SimpleCrypto;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.ssp.xxtUitl.contact.Contacts_Utils;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import app.common.storage.AppCacheDirUtil;
import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.xxtUitl.intent.IntentStaticString;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.ssp.xxtUitl.file.FilePathUtil;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.Classes;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.ContactsInformationDetailBean;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.KechengItem;
import cn.teltaren.xxt.bean.KechengList;
import cn.teltaren.xxt.bean.Subjects;
import cn.teltaren.xxt.bean.UploadFacePicBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.db.RoleOpenControlDBHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.listener.PhoneButtonOnClickListener;
import cn.teltaren.xxt.view.CallCtdPopuWindow;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import com.android.volley.toolbox.ImageLoader;

import cn.teltaren.xxt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 通讯录详情
 */
public class ContactsDetailsActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {

    private TextView perfect;//完善信息
    private ImageView back;
    private View detail_info_linear_layout;
    private View child_phone_layout;
    private TextView tv_detail_name;
    private RelativeLayout groupCard_layout, relativeShortNumber;
    private TextView user_phone;
    private CircleImageView detail_user_icon;
    private RelativeLayout studentNumber_layout;
    SelectPicPopupWindow menuWindow;
    CallCtdPopuWindow moreMenuPopu;
    private TextView detail_name, detail_number, tv_shortnumber, studentsName, stuNumber;
    private LinearLayout callphone_layout, sendChat_layout, sendMsg_layout;
    private GroupUser user;
    private ContactsInformation userDetails;
    /**
     * Selects the data source in onCreate. "0", "1" and "2" use the shared mContactsInformation,
     * "3" is a group member from the "groupUser" extra, and any other value reads the "userdetais"
     * extra.
     */
    private String type = "2";
    /**
     * Copy of the shown contact's phone, used to build the "tel:" URI of the dial intents in
     * onClick.
     */
    private String userPhone;
    /**
     * The "login.xml" preferences, read by rememberPwd for the stored account name and password.
     */
    private SharedPreferences sp = null;
    /**
     * Stays empty until rememberPwd copies the stored "uname" into it.
     */
    private String userName = "";//手机盒子帐号
    private String name; //获取到的用户姓名
    /**
     * Decrypted stored password, filled by rememberPwd and passed on to the registration screen.
     */
    private String pwd = "";
    /**
     * Set from the role control lookup in onCreate, and stays false when that lookup throws.
     */
    private boolean isPerfect = false;
    /**
     * Read from the extras; it is 0 when the extra is missing. Only the value 1, with a teacher
     * viewer, makes the phone row open ChangePhoneActivity.
     */
    private int isChangePhone;

    /**
     * Fixed name of the camera output file in the app picture directory. The camera branch crops
     * it, and the 10007 reply deletes it.
     */
    static String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * Each request code tells onActivityResult which step has returned: the gallery pick is 0, the
     * camera is 1 and the crop is 2.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int CLIPIMAGE_REQUEST_CODE = 3;
    /**
     * The saved cropped bitmap that is uploaded. The delayed runnable in getImageToView deletes it
     * 15 seconds after the upload starts.
     */
    File file;
    /**
     * deletetempfile removes each file in this list once an upload reply has been parsed.
     */
    private ArrayList<File> detelefile = new ArrayList<File>();
    /**
     * Upload result, set in the fallback branch of onGetResult. The 10007 branch reads it, so the
     * upload reply must come before the profile update reply.
     */
    private Image image;
    //服务号
    private RelativeLayout serverNumberLayout;
    private TextView serverNumberTv;
    //收费电话
    private RelativeLayout feePhoneLayout;
    private TextView feePhoneTv;
    private TextView tipTv;
    private TextView teacherSubject, nickName, change_class;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.contacts_details_activity);
        sp = getSharedPreferences("login.xml", MODE_PRIVATE);
        // If the role lookup throws, isPerfect keeps its default false and the screen still loads.
        try {
            isPerfect = RoleOpenControlDBHelper.getInstance(mContext).findRole(BaseApplication.getRole().getJoinId());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        perfect = (TextView) findViewById(R.id.detais_perfect_information);
        perfect.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.detais_back);
        TextView title = (TextView) findViewById(R.id.title);
        studentNumber_layout = (RelativeLayout) findViewById(R.id.studentNumber_layout);
        child_phone_layout = findViewById(R.id.child_phone_layout);
        // The child phone row starts hidden and is shown only when parents view their own profile.
        child_phone_layout.setVisibility(View.GONE);
        detail_info_linear_layout = findViewById(R.id.detail_info_linear_layout);
        tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
        detail_info_linear_layout.setOnClickListener(this);
        back.setOnClickListener(this);

        serverNumberLayout = (RelativeLayout) findViewById(R.id.server_number_layout);
        serverNumberTv = (TextView) findViewById(R.id.server_number);
        feePhoneLayout = (RelativeLayout) findViewById(R.id.fee_phone_layout);
        feePhoneTv = (TextView) findViewById(R.id.fee_phone);

        tipTv = (TextView) findViewById(R.id.tips_txt);
        teacherSubject = (TextView) findViewById(R.id.teacher_subject);
        groupCard_layout = (RelativeLayout) findViewById(R.id.groupCard_layout);
        nickName = (TextView) findViewById(R.id.nickName);
        callphone_layout = (LinearLayout) findViewById(R.id.callphone_layout);
        sendChat_layout = (LinearLayout) findViewById(R.id.sendChat_layout);
        sendMsg_layout = (LinearLayout) findViewById(R.id.sendMsg_layout);

        // All view filling below runs only when the launching intent carries extras; in every case
        // loaddata runs afterwards.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            type = extras.getString("type");
            isChangePhone = extras.getInt("isChangePhone");
            detail_user_icon = (CircleImageView) findViewById(R.id.detail_user_icon);
            // Type "3" means a group member opened from a group. It needs a "groupUser" extra and
            // falls back to mContactsInformation when no "userdetais" extra is given. change_class
            // is never looked up in this class, so the needNotice branch only runs once it has
            // been set.
            if (type.equals("3")) {
                user = (GroupUser) extras.getSerializable("groupUser");
                if (!TextUtils.isEmpty(user.getNickName())) {
                    groupCard_layout.setVisibility(View.VISIBLE);
                    nickName.setText(user.getNickName());
                }
                if (user.getType() == 1 && !TextUtils.isEmpty(user.getSubject())) {
                    //是老师显示学科
                    teacherSubject.setVisibility(View.VISIBLE);
                    teacherSubject.setText(user.getSubject());
                } else if (user.getNeedNotice() == 1 && change_class != null) {
                    change_class.setVisibility(View.VISIBLE);
                    change_class.setText("提醒该成员换班");
                }
                userDetails = (ContactsInformation) extras.getSerializable("userdetais");
                if (userDetails == null) {
                    userDetails = mContactsInformation;
                }

                title.setText("群成员");
                //加载用户头像
                ImageLoader imageLoader = RequestManager.getImageLoader();
                if (StringUtil.isEmpty(userDetails.getAvatarThumb()) || !UIUtil.isUrl(userDetails.getAvatarThumb())) {
                    UIUtil.setAvatorTextView(userDetails.getName(), tv_detail_name, detail_user_icon, false);
                } else {
                    detail_user_icon.setImageUrl(userDetails.getAvatarThumb(), imageLoader);
                    detail_user_icon.setVisibility(View.VISIBLE);
                    tv_detail_name.setVisibility(View.GONE);
                }
            } else {

                // Types "0", "1" and "2" show the shared contact record; any other type takes the
                // "userdetais" extra.
                if (type.equals("0") || type.equals("1") || type.equals("2") || type.equals("3")) {
                    userDetails = mContactsInformation;
                } else {
                    userDetails = (ContactsInformation) extras.getSerializable("userdetais");
                }
                // With no contact, or when the contact is the logged-in role itself (same id and
                // same user type), the screen becomes "my profile". The bottom bar is hidden,
                // every field is copied from role, and tapping the avatar or name opens the
                // picture menu.
                if (userDetails == null || (role.getUserId() == userDetails.getId() && role.getUserType() == userDetails.getType())) {
                    LinearLayout detailDown_layout = (LinearLayout) findViewById(R.id.detailDown_layout);
                    detailDown_layout.setVisibility(View.GONE);
                    if (userDetails == null) {
                        userDetails = new ContactsInformation();
                    }
                    userDetails.setId(role.getUserId());
                    userDetails.setType(role.getUserType());
                    userDetails.setPhone(role.getPhone());
                    userDetails.setName(role.getUsername());
                    userDetails.setAvatarThumb(role.getAvatarThumb());
                    userDetails.setRelation(role.getRelation());
                    userDetails.setStudentId((int) role.getStudentId());
                    userDetails.setStuName(role.getStuName());
                    userDetails.setStuNumber(role.getStuNumber());
                    userDetails.setSignature(role.getSignature());
                    userDetails.setShortPhone(role.getShortPhone());
                    title.setText("我的资料");
                    detail_user_icon.setOnClickListener(this);
                    tv_detail_name.setOnClickListener(this);

                    // User type 2 is a parent, who also sees the child's location number. When
                    // that number is null or empty, the text view keeps its layout text.
                    if (role.getUserType() == 2) {
                        child_phone_layout.setVisibility(View.VISIBLE);
                        TextView child_phone_number = (TextView) findViewById(R.id.child_phone_tv);
                        String childPhoneNumber = role.getStuLocationNum();
                        if (childPhoneNumber != null && !childPhoneNumber.equals("")) {
                            child_phone_number.setText(childPhoneNumber);
                        }
                    }
                }

                //加载用户头像
                ImageLoader imageLoader = RequestManager.getImageLoader();
                if (StringUtil.isEmpty(userDetails.getAvatarThumb()) || !UIUtil.isUrl(userDetails.getAvatarThumb())) {
                    UIUtil.setAvatorTextView(userDetails.getName(), tv_detail_name, detail_user_icon, false);
                } else {
                    detail_user_icon.setVisibility(View.VISIBLE);
                    tv_detail_name.setVisibility(View.GONE);
                    detail_user_icon.setImageUrl(userDetails.getAvatarThumb(), imageLoader);
                }


            }
            LinearLayout detailsdown_layout = (LinearLayout) findViewById(R.id.detailsdown_layout);
            studentsName = (TextView) findViewById(R.id.studentsName);
            tv_shortnumber = (TextView) findViewById(R.id.tv_shortnumber);
            relativeShortNumber = (RelativeLayout) findViewById(R.id.relative_short_number);
            // The short number row is hidden here even though tv_shortnumber is filled just below.
            relativeShortNumber.setVisibility(View.GONE);

            // Types "2" and "3" read the student name and short number from the contact, and type
            // "1" reads them from the logged-in role. Type "0" leaves the layout text as it is.
            if (type.equals("2") || type.equals("3")) {
                studentsName.setText(userDetails.getStuName());
                tv_shortnumber.setText(userDetails.getShortPhone());
            } else if (type.equals("1")) {
                studentsName.setText(role.getStuName());
                tv_shortnumber.setText(role.getShortPhone());
            }
            TextView user_signature = (TextView) findViewById(R.id.user_signature);
            String userSigntrue = userDetails.getSignature();
            user_signature.setText(userSigntrue);

            stuNumber = (TextView) findViewById(R.id.stuNumber);
            // Types "2" and "3" read the student number from the contact and "1" from the role; a
            // null or empty value shows as an empty string.
            String stuNumStr = "";
            if (type.equals("1")) {
                stuNumStr = role.getStuNumber();
            } else if (type.equals("2") || type.equals("3")) {
                stuNumStr = userDetails.getStuNumber();
            }
            if (stuNumStr != null && stuNumStr.length() > 0) {
                stuNumber.setText(stuNumStr);
            } else {
                stuNumber.setText("");
            }


            TextView user_relation = (TextView) findViewById(R.id.user_relation);
            String relation = userDetails.getRelation();
            user_relation.setText(relation);

            user_phone = (TextView) findViewById(R.id.user_phone);
            String phoneNum = userDetails.getPhone();
            if (phoneNum != null && phoneNum.length() > 0) {
                user_phone.setText(phoneNum);
            } else {
                user_phone.setText("");
            }

            userPhone = userDetails.getPhone();

            TextView studentParents = (TextView) findViewById(R.id.studentParents);
            name = userDetails.getName();
            TextView parentsName = (TextView) findViewById(R.id.parentsName);
            // An empty name falls back to the stored "uname", decoded with CustomDES3Util unless
            // it is empty. If decoding throws, the view keeps its layout text.
            if (StringUtil.isEmpty(name)) {
                SharedPreferences sp = getSharedPreferences("login.xml", MODE_PRIVATE);
                try {
                    String sname = sp.getString("uname", "");
                    sname = sname.equals("") ? sname : CustomDES3Util.decode(sname);
                    studentParents.setText(sname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                studentParents.setText(name);
            }
            // User type codes 1, 2 and 3 map to teacher, parent and student. Any other value
            // leaves the label unchanged.
            if (userDetails.getType() == 1) {
                parentsName.setText("教师");
            } else if (userDetails.getType() == 2) {
                parentsName.setText("家长");
            } else if (userDetails.getType() == 3) {
                parentsName.setText("学生");
            }

            // For a teacher contact, the studentsName and stuNumber rows are relabelled as classes
            // and courses and the relation row is hidden. onGetResult later fills these two rows.
            if (userDetails.getType() == 1) {
                detail_name = (TextView) findViewById(R.id.detail_name);
                detail_name.setText("所带班级");
                detail_number = (TextView) findViewById(R.id.detail_number);
                detail_number.setText("所授课程");
                View layout = findViewById(R.id.relation_layout);
                layout.setVisibility(View.GONE);
            }

            // Only teacher viewers keep the SMS button and phone row, and the row opens
            // ChangePhoneActivity only when isChangePhone is 1. Every other viewer has both
            // hidden.
            if (role.getUserType() == 1) {
                if (isChangePhone == 1) {
                    findViewById(R.id.phone_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(ContactsDetailsActivity.this, ChangePhoneActivity.class));
                        }
                    });
                }
            } else {
                findViewById(R.id.detailsSendSMS).setVisibility(View.GONE);
                findViewById(R.id.phone_layout).setVisibility(View.GONE);
            }

            //  用户底部按钮显示
            ImageView detailsCallPhone = (ImageView) findViewById(R.id.detailsCallPhone);
            // Clicks on the call button go to PhoneButtonOnClickListener with the shown contact,
            // not to this activity's onClick.
            detailsCallPhone.setOnClickListener(new PhoneButtonOnClickListener(this, userDetails));
            ImageView detailsSendSMS = (ImageView) findViewById(R.id.detailsSendSMS);
            detailsSendSMS.setOnClickListener(this);
            ImageView detailsChat = (ImageView) findViewById(R.id.detailsChat);
            detailsChat.setOnClickListener(this);
            TextView tv_sendChat = (TextView) findViewById(R.id.tv_sendChat);
            tv_sendChat.setOnClickListener(this);
            // Teacher viewers get the call and message bars for other people and none for
            // themselves. Other viewers get only the text chat link, which is hidden on their own
            // profile.
            if (role.getUserType() == 1) {
                if (userDetails.getId() == role.getUserId() && userDetails.getType() == role.getUserType()) {
                    sendChat_layout.setVisibility(View.GONE);
                    sendMsg_layout.setVisibility(View.GONE);
                    callphone_layout.setVisibility(View.GONE);
                } else {
                    sendMsg_layout.setVisibility(View.VISIBLE);
                    callphone_layout.setVisibility(View.VISIBLE);
                }
            } else {
                sendChat_layout.setVisibility(View.GONE);
                sendMsg_layout.setVisibility(View.GONE);
                callphone_layout.setVisibility(View.GONE);
                if (userDetails.getId() == role.getUserId() && userDetails.getType() == role.getUserType()) {
                    tv_sendChat.setVisibility(View.GONE);
                } else {
                    tv_sendChat.setVisibility(View.VISIBLE);
                }
            }
        }
        // Runs after the views are bound, so the replies can write into studentsName and
        // stuNumber.
        loaddata();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //教师加载所带班级和所授课程
    private void loaddata() {

        // Only teacher contacts (type 1) trigger the request, keyed by the contact's id and type
        // as strings. onGetResult handles the reply.
        if (userDetails.getType() == 1) {
            ContactsRequestApi.getInstance().getContactsDetailsInformation(mContext,
                    String.valueOf(userDetails.getId()), String.valueOf(userDetails.getType()), this);
        }
    }


    /**
     * 关闭popupWindow.
     */
    private void dismiss() {
        // Resets the window alpha to 1 so the dimming shown with the popup ends. Then it closes
        // moreMenuPopu, which must be set before this is called.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        // 作用就是取消window alpha值改变的动画效果  
        getWindow().setAttributes(lp);
        moreMenuPopu.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.detais_back) {
            finish();
        } else if (id == R.id.detailsCallPhone) {
            //拨打电话，调用的系统方法
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userPhone)));
        } else if (id == R.id.detailsSendSMS) {

            // Parent and student viewers (types 2 and 3) get the system SMS app with the contact's
            // phone as the address and an empty body. Teacher viewers open the notice composer
            // with "from" set to "1".
            if (BaseApplication.getRole().getUserType() == 2 || BaseApplication.getRole().getUserType() == 3) {
                //跳转系统的短信类
                Intent sIntent = new Intent(Intent.ACTION_VIEW);
                sIntent.putExtra("address", userDetails.getPhone());
                sIntent.putExtra("sms_body", "");
                sIntent.setType("vnd.android-dir/mms-sms");
                startActivity(sIntent);
            } else {
                Bundle b = new Bundle();
                b.putString("from", "1");
                ActivityNavigator.startActivityWithExtras(this, IntentStaticString.TeacherCreateMsgNotifyActivity, b);
            }

        } else if (id == R.id.call_close) {
            dismiss();
        } else if (id == R.id.user_phone) {
            // The call dialog opens only when the contact has a non-empty phone.
            if (userDetails.getPhone() != null && !userDetails.getPhone().equals("")) {

                UIUtil.phoneCallDialog(mContext, userDetails.getPhone());
            }
        } else if (id == R.id.general_call_phone) {
            startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + userPhone)));
            dismiss();
        } else if (id == R.id.detailsChat || id == R.id.tv_sendChat) {
            // The icon and the text link both open the chat screen with "from" set to "2".
            Bundle bundle = new Bundle();
            bundle.putString("from", "2");
            ActivityNavigator.startActivityWithExtras(this, IntentStaticString.NewsChatActivityStr, bundle);
        } else if (id == R.id.detail_user_icon) {
            // The avatar and the name both open the picture menu, whose buttons are handled by
            // itemsOnClick.
            menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
            menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.tv_detail_name) {
            menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
            menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.detais_perfect_information) {
            // rememberPwd must run first, so that pwd and userName hold the stored credentials
            // before they go into the bundle.
            rememberPwd();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 3);
            bundle.putInt("UserType", role.getUserType());
            bundle.putInt("accountId", role.getAccountId());
            bundle.putString("password", pwd);
            bundle.putString("account", userName);
            ActivityNavigator.startActivityWithExtras(this, IntentStaticString.RegistrationActivityStr, bundle);
        }
    }

    /**
     * Opens BrowserActivity for the given URL, with type 1 and the message id as extras.
     * FLAG_ACTIVITY_NEW_TASK starts it in a new task.
     */
    protected void gotoWebView(String conunt, String messageId) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", conunt);
        intent.putExtra("type", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", messageId);
        startActivity(intent);
    }

    /**
     * Reads the stored "uname" as saved, without the DES3 decoding that onCreate uses, and
     * decrypts "upwd" with SimpleCrypto. If decryption throws, pwd keeps its previous value, which
     * starts as empty.
     */
    private void rememberPwd() {
        userName = sp.getString("uname", "");
        String pw = sp.getString("upwd", "");
        if (pw != null) {
            try {
                pwd = SimpleCrypto.decrypt("PLACEHOLDER_CRYPTO_KEY", pw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 判断sdcard是否被挂载
    public static boolean hasSdcard() {
        // True only when the external storage state is exactly MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the popup first, so it is gone before the camera or gallery opens.
            menuWindow.dismiss();
            int id = v.getId();
            if (id == R.id.btn_take_photo) {
                // 拍照
                Intent imageCaptureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is told to write faceImage.jpg into the picture directory only when
                // storage is mounted. The camera branch of onActivityResult reads that same path.
                if (hasSdcard()) {
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(AppCacheDirUtil.getPictureDir(mContext),
                                    IMAGE_FILE_NAME)));
                }
                startActivityForResult(imageCaptureIntent, CAMERA_REQUEST_CODE);
            } else if (id == R.id.btn_pick_photo) {
                // 从图库中选择图片
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
            }
        }

    };


    /**
     * Deletes each listed file; a failed delete is ignored because the return value is not
     * checked.
     */
    private void deletetempfile() {
        for (File f : detelefile) {
            f.delete();
        }
    }


    /**
     * 打开截图界面
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Decodes the path in uri.toString(). If that gives a bitmap with either side under 60 px,
        // it shows a toast and stops; for example, 59x200 is rejected. If decoding gives null, the
        // size check is skipped and the crop still starts.
        Bitmap bitmap = BitmapFactory.decodeFile(uri.toString());
        if (bitmap != null) {
            int x = bitmap.getHeight();
            int y = bitmap.getWidth();
            if (x >= 60 && y >= 60) {

            } else {
                ToastUtil.showToast(getApplicationContext(), "图片宽带或者高度太小，请重新选择！");
                return;
            }
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 剪裁图片的宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flow is gallery or camera, then startPhotoZoom, then the crop result, which goes to
        // getImageToView.
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // The gallery pick assumes data is non-null
                // whenever the result is not canceled.
                if (resultCode != RESULT_CANCELED) {
                    Uri uri = data.getData();

                    // Turns the content URI into a file path, so the same file can be checked for
                    // size and handed to the crop as a file URI.
                    String fielpath = FilePathUtil.getPath(mContext, uri);
                    Bitmap bitmap = BitmapFactory.decodeFile(fielpath);
                    if (bitmap != null) {
                        // Both halves must be over 60, so each side needs at least 122 px. With
                        // integer division, 122/2 = 61 passes and 121/2 = 60 fails. Undecodable
                        // images skip the check.
                        int x = bitmap.getHeight() / 2;
                        int y = bitmap.getWidth() / 2;
                        if (x > 60 && y > 60) {

                        } else {
                            ToastUtil.showToast(getApplicationContext(), "图片宽度或者高度太小，请重新选择！");
                            return;
                        }
                    }
                    startPhotoZoom(Uri.fromFile(new File(fielpath)));
                }

                break;

            case CAMERA_REQUEST_CODE:
                if (resultCode != RESULT_CANCELED) {
                    // Storage is checked again because the camera only wrote its file when storage
                    // was mounted.
                    if (hasSdcard()) {
                        File tempFile = new File(AppCacheDirUtil.getPictureDir(mContext)
                                + File.separator + IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));


                    } else {
                        Toast.makeText(getApplicationContext(),
                                "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case RESULT_REQUEST_CODE:
                // The crop result is used only when it is not cancelled and carries an intent.
                if (resultCode != RESULT_CANCELED && data != null) {
                    getImageToView(data);
                }
                break;
            default:
                break;

        }
    }


    /**
     * Returns null when the file cannot be opened. decodeStream can also give null for data it
     * cannot decode.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 将剪裁得到的图片存入SD卡中，并将剪裁好的图片显示到界面中
     *
     * @param picdata
     */
    private void getImageToView(Intent picdata) {
        // The order is: progress dialog, saved file, upload, delayed delete, then the cropped
        // bitmap shown at once, before any server reply. Nothing happens when the crop result has
        // no extras.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(photo);
            DialogUtil.showProgressDialog(this, "正在更换头像，请稍候...");
            DialogUtil.setDialogCancelable(true);
            file = saveMyBitmap(photo);
            // Uploads with kind "userpic", the role's area abbreviation, and its user id and type
            // as strings. This activity is the callback, so the reply reaches onGetResult.
            ImageSendRequestApi.getInstance().imageSendMobile(this, "userpic", BaseApplication.getRole().getAreaAbb(), BaseApplication.getRole().getUserId() + "", BaseApplication.getRole().getUserType() + "", file, this);
            // Runs on the main looper and deletes the current file field 15000 ms later, if it
            // still exists.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {


                @Override
                public void run() {
                    // 延时删除上传用的临时文件
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }, 15000);
            detail_user_icon.setImageDrawable(drawable);
        }

    }

    public File saveMyBitmap(Bitmap mBitmap) {
        FileOutputStream fos = null;
        // The file name is DateUtil's time string for the current moment plus ".jpg", placed in
        // the app picture directory.
        String mFileTime = DateUtil.getYYmmddhhmmss(new Date());
        String mFileName = mFileTime + ".jpg";
        String faceimage = AppCacheDirUtil.getPictureDir(mContext) + File.separator + mFileName;
        File f = new File(faceimage);
        try {
            f.createNewFile();
            fos = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes PNG at quality 100; PNG is lossless, so the quality value has no effect.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Created with the activity's thread looper, so the toasts and the follow-up request run on
     * the main thread. Message 1 means a network failure, 2 a successful avatar change, and 3
     * carries the uploaded Image.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(), "网络连接异常...", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "更换头像成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Image image = (Image) msg.obj;
                    // Sends the original and thumbnail URLs to the profile update call. Its reply
                    // comes back to onGetResult as 10007.
                    LoginRequestApi.getInstance().loginUserMaterialsModify(ContactsDetailsActivity.this, image.getOriginal(), image.getThumb(), null, ContactsDetailsActivity.this);
                    break;
            }
        }
    };

    @Override
    public void onGetResult(String url, String code, JSONObject result, final int state) {

        // A state of 1 or a null body counts as a network failure for every request, including the
        // teacher detail lookup. It closes the progress dialog and stops.
        if (state == 1 || result == null) {

            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            DialogUtil.closeProgressDialog();

            return;
        }
        // On success of the profile update, the role's avatar is set to the thumbnail, or to the
        // original when the thumbnail is empty. The contacts table row gets the thumbnail, the
        // camera file is deleted, and the screen closes.
        if (code.equals("10007")) {

            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);


            BaseApplication.getRole().setAvatarThumb(TextUtils.isEmpty(image.getThumb()) ? image.getOriginal() : image.getThumb());
            try {
                ContactsDBHelper.getInstance(mContext).modifycontactsinformation(String.valueOf(role.getUserId()), role.getUserType(), image.getThumb());
            } catch (SQLException e) {
                e.printStackTrace();
            }


            DialogUtil.closeProgressDialog();
            new File(AppCacheDirUtil.getPictureDir(mContext)
                    + File.separator + IMAGE_FILE_NAME).delete();
            finish();
        } else if (code.equals("50001")) {
            // Each class name is added with a comma after it into the static Contacts_Utils
            // buffer, so classes "A" and "B" give "A,B,". An empty list writes an empty string.
            Contacts_Utils.suodaibanji = new StringBuffer();
            ClassList classList = JsonParser.parseObject(result.toString(), ClassList.class);
            if (classList != null && classList.getItems() != null) {
                for (ClassItem classItem : classList.getItems()) {
                    Contacts_Utils.suodaibanji.append(classItem.getName() + ",");
                }
                if (studentsName != null) {
                    studentsName.setText(TextUtils.isEmpty(Contacts_Utils.suodaibanji.toString()) ? ""
                            : Contacts_Utils.suodaibanji.toString());
                }

            }
        } else if (code.equals("50002")) {
            // Course names are built the same way with a trailing comma. They replace the
            // stuNumber text only when at least one name was added.
            Contacts_Utils.suodaikecheng = new StringBuffer();
            KechengList kechengList = JsonParser.parseObject(result.toString(), KechengList.class);
            if (kechengList != null && kechengList.getItems() != null) {
                for (KechengItem kechengItem : kechengList.getItems()) {
                    Contacts_Utils.suodaikecheng.append(kechengItem.getName() + ",");

                }
                if (stuNumber != null && Contacts_Utils.suodaikecheng.toString().length() > 0) {
                    stuNumber.setText(Contacts_Utils.suodaikecheng.toString());
                }
            }
        } else if (code.equals("100626")) {
            // Names are joined with commas only between them, so "Math" and "Art" give "Math,Art".
            // Subjects go into stuNumber and classes into studentsName, matching the labels set in
            // onCreate.
            StringBuffer subNameStr = new StringBuffer();
            StringBuffer grandName = new StringBuffer();
            ContactsInformationDetailBean contactsInformationDetailBean = JsonParser.parseObject(result.toString(), ContactsInformationDetailBean.class);
            if (contactsInformationDetailBean != null) {
                if (contactsInformationDetailBean.getSubjects() != null) {
                    for (Subjects subjects : contactsInformationDetailBean.getSubjects()) {
                        if (subNameStr.length() != 0) {
                            subNameStr.append(",");
                        }
                        subNameStr.append(subjects.getName());
                    }

                    if (stuNumber != null && subNameStr.length() > 0) {
                        stuNumber.setText(subNameStr.toString());
                    }
                }
                if (contactsInformationDetailBean.getClasses() != null) {
                    for (Classes classes : contactsInformationDetailBean.getClasses()) {
                        if (grandName.length() != 0) {
                            grandName.append(",");
                        }
                        grandName.append(classes.getName());
                    }

                    if (studentsName != null) {
                        studentsName.setText(TextUtils.isEmpty(grandName.toString()) ? ""
                                : grandName.toString());
                    }
                }

            }
        } else {

            // Codes not matched above are taken to be the avatar upload reply. The reply is parsed
            // into a bean and then forwarded through message 3 to the profile update call, whose
            // reply comes back as 10007. If parsing throws or gives null, the reply is handled as
            // a network failure after the finally block has run.
            UploadFacePicBean bean = null;
            try {
                bean = JsonParser.parseObject(result.toString(), UploadFacePicBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                deletetempfile();
            }
            if (bean == null) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                DialogUtil.closeProgressDialog();
                return;
            }
            image = new Image();
            image.setOriginal(bean.getOriginal());
            image.setThumb(bean.getThumb());


            Message msg = new Message();
            msg.what = 3;
            msg.obj = image;
            handler.sendMessage(msg);

        }

    }

}

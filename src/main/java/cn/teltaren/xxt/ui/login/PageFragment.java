/*
 * Login page for one tab of the login screen, working either as phone plus SMS code (loginType 1)
 * or phone plus password (loginType 2), with a one-key path as well. onCreateView finds the views,
 * restores saved credentials, then attaches listeners that enable the buttons only for a valid
 * 11-character number and a non-empty second field. Code and password logins go through
 * LoginRequestApi with this fragment as ResultCallback; the one-key path goes through
 * OneKeyLoginManager, whose Handler message leads to another LoginRequestApi call. onGetResult
 * routes responses by cmd: the login commands end in loginSuccess, which stores credentials and
 * roles and opens role selection, while 10002 starts the code countdown and SMS auto-fill.
 */
package cn.teltaren.xxt.ui.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.text2.TextHelper;
import common.app.base.util.log.AppLogger;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ToastUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.UiUtil;
import app.core.lib.common.screen.AppVersionUtil;
import app.navigation.IntentHelper;

import cn.teltaren.ssp.util.encryption.CipherUtil;
import cn.teltaren.ssp.util.encryption.PasswordEncryptor;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.setting.GDSettingSelectRoleActivity;
import cn.teltaren.xxt.view.TelEdittext;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import cn.teltaren.xxt.R;

public class PageFragment extends Fragment implements View.OnClickListener, ResultCallback, EasyPermissions.PermissionCallbacks {

    public static final String ARGS_PAGE = "args_page";
    private static final String TAG = "PageFragment";
    /**
     * Overwritten in onCreate from ARGS_PAGE; it decides what the second field means, which
     * buttons are visible, and whether a password is saved.
     */
    private int loginType = 1; //1: 验证码登录 2: 密码登录
    private TelEdittext loginTel = null;//手机号
    private EditText loginPwd = null;//密码或验证码
    private ImageView showPassword;
    /**
     * Phone digits with spaces removed; refreshed by the phone watcher and the code button click,
     * and read by the password watcher and initVerificationCode.
     */
    private String name = "";
    private String pwd = "";
    /**
     * Tracks the show-password toggle; it starts true, so the first tap switches to masked text.
     */
    private boolean isShow = true;
    /**
     * Copied from the host activity in onCreate; the value 2 makes initData clear the second
     * field.
     */
    private int fromType = 0;
    private CountDownTimer timer;
    private Activity mContext;
    private Button btnGetVerificationCode;
    private Button loginBtn, oneKeyBtn;
    private TextView loginRegistrationAccount;
    private TextView loginResetPassword;
    private TextView tvOpen;
    private SPreferenceUtil sPreferenceUtil;
    private static final int CODE_RECEIVE_SMS = 0x65;
    /**
     * Set in requestReadSMS and read again in onGetResult for 10002 to decide whether SMS
     * auto-fill is registered.
     */
    private String[] perms;
    private BroadcastReceiver smsReceiver;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressDialogHelper.dismissProgress();
            oneKeyBtn.setClickable(true);

            switch (msg.what) {

                case 0:
                    Toast.makeText(mContext,(String) msg.obj,Toast.LENGTH_LONG).show();
                    break;

                case 1:
                    oneKeyLogin((String) msg.obj);
                    break;

                default:
                    break;
            }

        }
    };

    private void addListener() {
        showPassword.setOnClickListener(this);
        btnGetVerificationCode.setOnClickListener(this);
        loginRegistrationAccount.setOnClickListener(this);
        loginResetPassword.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        loginTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Spaces are removed before the length check, so a number typed as 3-4-4 groups
                // with two spaces still counts as 11 characters.
                name = loginTel.getText().toString().trim().replaceAll(" ", "");

                // Any length other than 11 disables both buttons without a toast; the
                // invalid-number toast appears only at exactly 11 characters.
                if (name.length() == 11) {
                    if (!TextHelper.isPhoneNumber(name)) {
                        btnGetVerificationCode.setEnabled(false);
                        ToastUtil.showToast(mContext, getString(R.string.input_right_phone_num));
                        loginBtn.setEnabled(false);
                    } else {

                        btnGetVerificationCode.setEnabled(true);

                        // An empty second field leaves loginBtn as it was, which is disabled from
                        // the shorter lengths typed before.
                        if (!TextUtils.isEmpty(loginPwd.getText().toString())) {

                            loginBtn.setEnabled(true);
                        }
                    }
                } else {
                    btnGetVerificationCode.setEnabled(false);
                    loginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loginPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Uses the name cached by the phone watcher instead of reading the phone field
                // again.
                if (name.length() == 11 && TextHelper.isPhoneNumber(name)) {

                    if (!TextUtils.isEmpty(loginPwd.getText().toString())) {

                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }

                } else {

                    loginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        oneKeyBtn.setOnClickListener(this);
    }

    /**
     * Decrypts authToken with PasswordEncryptor and splits it on commas; the first part must equal
     * session and the last part must equal the device IMEI. For example, a decrypted "s1,x,42"
     * passes for session "s1" when the IMEI is "42". Any exception, including a decryption error,
     * gives false.
     */
    private boolean checkSession(String authToken, String session) {
        boolean isRight = false;
        try {
            String decrypt = PasswordEncryptor.decrypt(authToken);
            String[] strings = decrypt.split(",");
            AppLogger.log(TAG, "authToken decrypted");
            AppLogger.log(TAG, "IMEI:" + AppVersionUtil.getImei(mContext));
            // Without commas, split returns the whole string as the only part, which then has to
            // match both the session and the IMEI.
            if (strings[0].equals(session) && strings[strings.length - 1].equals(AppVersionUtil.getImei(mContext))) {
                isRight = true;
            }
            return isRight;


        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only when an exception was thrown above.
        return false;
    }

    private void initData() {
        loginTel.setInputType(InputType.TYPE_CLASS_NUMBER);
        loginTel.setHint("请输入手机号");
        //登录成功后将账户和密码存起来

        String userName = sPreferenceUtil.getString("USER_NAME", "");
        if (userName.length() > 0) {
            try {
                name = PasswordEncryptor.decrypt(userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String encryptedPwd = sPreferenceUtil.getString("USER_PWD", "");
        loginTel.setText(name);

        try {
            if (encryptedPwd.length() > 0) {
                // The password is stored with CipherUtil under ShareData.HAHAHA, which matches the
                // encryption in rememberPwd.
                pwd = CipherUtil.crypt(encryptedPwd, ShareData.HAHAHA, Cipher.DECRYPT_MODE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Without a restored name, the restored password is discarded.
        if (name == null || name.length() == 0) {
            pwd = "";
        }
        String hint;
        //登录类型为1时，密码框是验证码的情况,显示获取验证码按钮
        if (loginType == 1) {

            loginPwd.setText("");
            hint = "验证码";
            btnGetVerificationCode.setVisibility(View.VISIBLE);
        } else {//正常密码的情况
            // Only password mode shows the saved password; code mode always starts with an empty
            // field.
            loginPwd.setText(pwd);
            hint = "密码";
            btnGetVerificationCode.setVisibility(View.GONE);
        }

        loginPwd.setHint(String.format(getResources().getString(R.string.login_password), hint));


        // Runs after the mode branch, so with fromType 2 the field is empty even in password mode.
        if (fromType == 2) {
            loginPwd.setText("");
        }
        tvOpen.setText("版本号：v"+AppVersionUtil.getVersionName(mContext));
        //明文显示密码
        loginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * 获取验证码
     */
    private void initVerificationCode() {

        //获取验证码的请求参数
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // name was cleaned by the button click just before this call chain.
        hashMap.put("phoneNumber", name); //用户手机号
        hashMap.put("type", 3);
        hashMap.put("cmd", "10002");
        LoginRequestApi.getInstance().loginMobile(mContext, hashMap, this);
        //60秒倒计时
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = "" + millisUntilFinished / 1000;
                btnGetVerificationCode.setText(time);
            }
            @Override
            public void onFinish() {
                btnGetVerificationCode.setText("获取验证码");
                loginTel.setEnabled(true);
                btnGetVerificationCode.setEnabled(true);
            }
        };
        timer.start();
        // The button stays disabled while the countdown runs; onFinish enables it again.
        btnGetVerificationCode.setEnabled(false);
    }

    private void initView(View view) {

        // Registers this fragment's mHandler as OneKeyLoginManager's static handler, so the page
        // created last receives all one-key results.
        OneKeyLoginManager.init(mContext, mHandler);

        // Must be set here, because initData reads the saved credentials through it.
        sPreferenceUtil = SPreferenceUtil.getInstance(mContext, 0);

        loginTel = view.findViewById(R.id.jx_login_editText_personName);
        loginPwd = view.findViewById(R.id.login_editText_password);
        showPassword = view.findViewById(R.id.login_editText_show_password);
        btnGetVerificationCode = view.findViewById(R.id.btn_get_verification_code);
        loginRegistrationAccount = view.findViewById(R.id.login_registration_account);
        loginResetPassword = view.findViewById(R.id.login_reset_password);
        loginBtn = view.findViewById(R.id.login_btn);
        oneKeyBtn = view.findViewById(R.id.one_key_btn);
        tvOpen=view.findViewById(R.id.tv_open);

        // The show-password icon appears only in password mode.
        if (loginType == 1) {
            showPassword.setVisibility(View.GONE);
        } else {
            showPassword.setVisibility(View.VISIBLE);
        }
    }

    private void login() {

        ProgressDialogHelper.showProgress(mContext, "正在登录....");

        String phone = loginTel.getText().toString().trim().replaceAll(" ", "");
        // The trimmed text is either the code or the password, depending on loginType.
        String pwd = loginPwd.getText().toString().trim();
        LoginRequestApi.getInstance().mainLogin(mContext, loginType, phone, pwd, pwd, this);
    }

    /**
     * Saves credentials first, then the roles. A single role becomes the current role, both in
     * preferences and in BaseApplication. The full list and the session are stored before role
     * selection opens.
     */
    private void loginSuccess(String authToken, String session, String item) {

        //记住密码
        rememberPwd(session);
        List<Role> roles = UiUtil.decodeRoleItems(item);
        if (roles.size() == 1) {

            Role role = roles.get(0);
            sPreferenceUtil.setSerializable("CURRENT_ROLE", role);
            BaseApplication.setRole(role);
        }
        sPreferenceUtil.setListSharePreferences("ROLE_ITEMS", roles);
        BaseApplication.setItems(roles);
        BaseApplication.setSession(session);
        Intent intent = new Intent(mContext, GDSettingSelectRoleActivity.class);
        // The host activity must be NewsLoginActivity; its index is passed on to role selection.
        intent.putExtra("selected_index", ((NewsLoginActivity) getActivity()).index);
        intent.putExtra("from_type", 101);
        intent.putExtra("type_login", loginType);
        startActivity(intent);

        // Closes a QuickLoginActivity that is still open, then the host activity.
        if (QuickLoginActivity.instance != null) {
            QuickLoginActivity.instance.finish();
        }

        getActivity().finish();
    }

    /**
     * The loginType travels in the arguments Bundle, and onCreate reads it back from there.
     */
    public static PageFragment newInstance(int loginType) {

        Bundle args = new Bundle();
        args.putInt(ARGS_PAGE, loginType);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 发起登录请求
     */
    public void oneKeyLogin(String token) {
        // Called from mHandler with the SDK token; the server response arrives in onGetResult as a
        // login cmd.
        LoginRequestApi.getInstance().oneKeyLogin(mContext, token, this);
    }

    private void quickLogin() {

        ProgressDialogHelper.showProgress(mContext, "正在登录....");
        // Stops repeat taps until mHandler receives a result and makes the button clickable again.
        oneKeyBtn.setClickable(false);
        OneKeyLoginManager.getInstance().getTokenImp(mContext); //一键登录接口调用
    }

    /**
     * 记住密码
     */
    private void rememberPwd(String session) {

        // Uses the same space removal as the watchers, so the stored name matches what initData
        // restores.
        String phone = loginTel.getText().toString().trim().replaceAll(" ", "");
        try {
            sPreferenceUtil.setString("USER_NAME", PasswordEncryptor.encrypt(phone));//账号信息
            // Only password logins save a password; verification codes are never stored.
            if (loginType == 2)
                sPreferenceUtil.setString("USER_PWD", CipherUtil.crypt(loginPwd.getText().toString().trim(), ShareData.HAHAHA, Cipher.ENCRYPT_MODE));//密码信息

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestReadSMS() {

        perms = new String[]{Manifest.permission.RECEIVE_SMS};
        // Set in onPermissionsDenied; once it is true, the permission is not asked for again and
        // the code is requested without SMS auto-fill.
        boolean isRefusedReadSms = sPreferenceUtil.getBoolean("IS_REFUSED_READ_SMS", false);
        // When the permission is asked for, the code request is sent later from
        // onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(mContext, perms) && !isRefusedReadSms) {
            EasyPermissions.requestPermissions(this, getString(R.string.request_read_sms),
                    CODE_RECEIVE_SMS, perms);
        } else {
            initVerificationCode();
        }
    }

    public void getVerificationCode() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority, so this receiver gets the broadcast before receivers registered with
        // lower priority.
        filter.setPriority(Integer.MAX_VALUE);

        // 重复获取验证码时先注销上一个接收器
        if (smsReceiver != null) {
            getActivity().unregisterReceiver(smsReceiver);
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                Object object[] = (Object[]) bundle.get("pdus");
                for (Object obj : object) {
                    byte[] buffer = (byte[]) obj;
                    SmsMessage msg = SmsMessage.createFromPdu(buffer);
                    String mg = msg.getMessageBody().toString();
                    // Only messages containing both the app name and the fixed phrase are parsed.
                    // The first run of six digits fills the field, so a body with "... 482915 ..."
                    // gives "482915", and the cursor is placed after it.
                    if (mg.contains(getString(R.string.jx_app_name)) && mg.contains("动态密码")) {
                        Pattern p = Pattern.compile("\\d{6}");
                        Matcher m = p.matcher(mg);
                        if (m.find()) {
                            String code = m.group(0);
                            loginPwd.setText(code);
                            loginPwd.setSelection(code.length());
                        }
                    }
                }
            }
        };
        getActivity().registerReceiver(smsReceiver, filter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; mContext is used for toasts, dialogs and requests.
        mContext = (Activity) context;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.login_btn) {
            // Checks the raw text again, although the watchers normally keep the button disabled
            // before this point.
            if (TextUtils.isEmpty(loginTel.getText().toString())) {

                ToastUtil.showToast(mContext, "账号不可为空!");
                return;
            }

            if (TextUtils.isEmpty(loginPwd.getText().toString())) {

                if (loginType == 1) {
                    ToastUtil.showToast(mContext, "请输入验证码");
                } else {
                    ToastUtil.showToast(mContext, "请输入密码");
                }
                return;
            }

            login();

        } else if (id == R.id.login_reset_password) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            IntentHelper.startActivityWithBundle(getActivity(), QuickLoginActivity.class, bundle);

        } else if (id == R.id.login_registration_account) {

            Bundle bundle1 = new Bundle();
            bundle1.putInt("type", 3);
            IntentHelper.startActivityWithBundle(getActivity(), QuickLoginActivity.class, bundle1);

        } else if (id == R.id.login_editText_show_password) {

            // When isShow is false the text becomes visible, and when it is true the text is
            // masked; both branches put the cursor back at the end.
            if (!isShow) {
                loginPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShow = true;
                showPassword.setBackgroundResource(R.drawable.btn_show_pwd);
                loginPwd.setSelection(loginPwd.getText().toString().length());
            } else {
                loginPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShow = false;
                showPassword.setBackgroundResource(R.drawable.btn_notshow_pwd);
                loginPwd.setSelection(loginPwd.getText().toString().length());
            }

        } else if (id == R.id.btn_get_verification_code) {

            // Read fresh from the field so that initVerificationCode sends the number currently
            // shown.
            name = loginTel.getText().toString().trim().replaceAll(" ", "");
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(mContext, "请输入正确的手机号");
                return;
            }
            requestReadSMS();

        } else if (id == R.id.one_key_btn) {
            quickLogin();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化登录类型
        loginType = getArguments().getInt(ARGS_PAGE);
        // Requires the host to be NewsLoginActivity.
        fromType = ((NewsLoginActivity) getActivity()).fromType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment_page_layout, container, false);
        // Order matters: initView sets up the views and sPreferenceUtil that initData uses, and
        // addListener comes after initData, so restoring the text does not run the watchers.
        initView(view);
        initData();
        addListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the activity, so it is removed there; cancelling the
        // timer stops ticks from updating a destroyed view.
        if (smsReceiver != null) {
            getActivity().unregisterReceiver(smsReceiver);
        }

        if(timer!=null){
            timer.cancel();
        }
    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject response, int status) throws JSONException {

        // Closes the dialog for every response, including code requests that never showed one.
        ProgressDialogHelper.dismissProgress();
        //网络未连接
        if (status != 0 || response == null) {
            ToastUtil.showToast(mContext, R.string.toast_no_network);
            return;
        }

        // 10001 and 100019 are both handled as login results.
        if ("10001".equals(cmd) || "100019".equals(cmd)) { //登录

            // state 1 counts as success; any other state shows the server's msg.
            if (response.getInt("state") == 1) {
                String authToken = JsonParser.getString(response, "authToken");
                String session = JsonParser.getString(response, "session");
                String items = JsonParser.getString(response, "items");
                if (TextUtils.isEmpty(authToken)) {//没有authToken这个字段
                    loginSuccess(authToken, session, items);
                } else {
                    if (checkSession(authToken, session)) {//对比session
                        loginSuccess(authToken, session, items);
                    } else {
                        ToastUtil.showToast(mContext, "数据格式错误");
                    }
                }
            } else {//登录失败
                ToastUtil.showToast(mContext, response.getString("msg"));

            }

        } else if ("10002".equals(cmd)) {//获取验证码
            try {
                if (response.getInt("state") == 1) {
                    // On success the phone field is locked until the timer's onFinish runs;
                    // auto-fill is registered only when RECEIVE_SMS is granted.
                    loginTel.setEnabled(false);
                    if (EasyPermissions.hasPermissions(mContext, perms)) {
                        getVerificationCode();
                    }
                } else {
                    // On failure the countdown stops and onFinish is run directly, so the button
                    // and phone field are restored at once.
                    timer.cancel();
                    timer.onFinish();
                }
                // The server's msg is shown for both success and failure.
                ToastUtil.showToast(mContext, response.getString("msg"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A refusal still sends the code request; the flag stops later prompts.
        initVerificationCode();
        sPreferenceUtil.setBoolean("IS_REFUSED_READ_SMS", true);
        Snackbar.make(loginBtn,R.string.refused_read_sms,Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        initVerificationCode();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

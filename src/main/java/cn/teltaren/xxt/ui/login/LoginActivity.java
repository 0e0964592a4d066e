/*
 * Drives the phone-number login screen. It restores a remembered account from the login.xml
 * preferences, lets a check box switch between password login and SMS-code login, and sends
 * requests through LoginRequestApi with itself as the ResultCallback. Every server reply comes
 * back to onGetResult, which branches on the command string: 10002 starts the SMS code flow, 10009
 * reports account status, and 10001 or 100019 carry a LoginBean that is serialized, remembered and
 * passed on to the role selection screen. The fields name, flag, fromType and needAlarm are shared
 * by lifecycle callbacks, listeners and receivers. initView must run before getBundle, because
 * getBundle uses views that initView looks up.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.encryption.CustomDES3Util;
import cn.teltaren.ssp.util.encryption.SimpleCrypto;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.ssp.xxtUitl.contact.Contacts_Utils;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.xxtUitl.intent.IntentStaticString;
import app.navigation.IntentHelper;
import cn.teltaren.ssp.xxtUitl.rolerSerializable.RoleSerializableUtil;
import cn.teltaren.ssp.xxtUitl.statical.CountUtil;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.xxt.bean.LoginBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.login.openbusiness.OpenBusinessActivity;
import cn.teltaren.xxt.ui.setting.GDSettingSelectRoleActivity;
import cn.teltaren.xxt.view.TelEdittext;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * Activity 登陆
 *
 */
public class LoginActivity extends XXTBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResultCallback {
    /**
     * Static handle to the live screen, set in onCreate so that other code can reach this screen.
     */
    public static Activity instance = null;
    TelEdittext jxLoginTel = null;
    EditText loginPwd = null;
    private TextView dynamicLogin = null;
    private Button loginBut = null;
    private SharedPreferences sp = null;
    /**
     * Phone number last seen in the account field, with spaces removed. The text watcher compares
     * against it to decide whether to wipe the password, and the SMS code request sends it as
     * phoneNumber.
     */
    String name = "";
    /**
     * Static, so it is shared across instances. A status 2 reply stores the number just checked
     * here, and a non-empty value lets a later status 2 reply log in even when the password box is
     * empty.
     */
    public static String rememberName = "";
    private String userName = "";
    /**
     * Password decrypted from preferences. It is forced to empty whenever no remembered number
     * exists.
     */
    private String ps = "";
    /**
     * Tracks whether the password is currently shown as plain text, so the eye icon acts as a
     * toggle.
     */
    private boolean isShow = false;
    /**
     * Passed to mainLogin as the login mode. onCheckedChanged sets 2 for SMS-code login (check box
     * checked) and 1 for password login (unchecked).
     */
    private int loginType = 2;//登录方式
    private Intent intent;
    private Bundle bundle;
    private ImageView loginback;
    /**
     * Sent as the id extra to the role screen. getBundle sets it to "88" unless the launching
     * intent carries a non-empty id.
     */
    private String ID = "";
    private LinearLayout gdLayout;//第一次登录的
    private TextView registrationAccount;//开通新账号
    private RelativeLayout operateLayout;
    private RelativeLayout operate2Layout;
    private TextView open;//开通业务
    ImageView showPassword;//显示密码
    /**
     * Launch origin. On the back button, 4, 100 and 101 pick where to go. After a successful
     * login, 100, 101, 110 and 111 are forwarded to the role screen.
     */
    private int fromType = 0;//来自的type标记，默认是0
    private TextView forgetPsw; // 忘记密码
    private long articleId;//文章Id
    private CheckBox cb_login_type;
    private String act_jx_from = "";
    private ImageView background;//背景图
    private TextView createAccount;//创建账号
    /**
     * Launch flag. "delete" and "reLogin" hide the back button. "reLogin" also blanks both fields,
     * and it stops onResume from refilling the stored number.
     */
    private String flag = "0";
    /**
     * Created by getVerificationCode. It is unregistered before being replaced and again in
     * onDestroy.
     */
    private BroadcastReceiver smsReceiver;
    /**
     * 60-second countdown for the code button. It is cancelled in onDestroy and when the code
     * request is refused.
     */
    private CountDownTimer timer;
    Button btn_code;
    private BaseApplication app;
    Context mContext;
    private String preName;
    private String session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);
        instance = this;
        // Must come before getBundle, which calls setVisibility and setText on loginback,
        // jxLoginTel and loginPwd; those stay null until initView looks them up.
        initView();
        getBundle();
        Contacts_Utils.notificationFlag = 1;//在登陆画面用到了

        // Both actions clear needAlarm in mBroadcastReceiver. The registration goes through the
        // local broadcast manager and is removed in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        UIUtil.getLocalBroadcastManager(this).registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Copies launch extras into fields, reading each key only when it is present, so the defaults
     * survive: 0 for fromType and articleId, empty for act_jx_from.
     */
    private void getBundle() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("fromType")) {
                fromType = bundle.getInt("fromType");
            }
            LogUtil.showLog("[app]", "fromType=" + fromType);
            if (bundle.containsKey("act_jx_from")) {
                act_jx_from = bundle.getString("act_jx_from");
            }
            if (bundle.containsKey("articleId")) {
                articleId = bundle.getLong("articleId");
                LogUtil.showLog("[app]", "articleId=" + articleId);
            }
            // Read without a containsKey check, so flag becomes null when the extra is absent. The
            // isEmpty checks below handle that case.
            flag = getIntent().getStringExtra("flag");
            if (!TextUtils.isEmpty(flag) && flag.equals("delete")) {
                loginback.setVisibility(View.GONE);
            }
            // Clears the number and password that initView had just filled in from preferences.
            if (!TextUtils.isEmpty(flag) && flag.equals("reLogin")) {
                loginback.setVisibility(View.GONE);
                jxLoginTel.setText("");
                loginPwd.setText("");
            }

        }
        ID = "88";
        String id = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(id)) {
            ID = id;
        }
    }

    /**
     * Called only after a successful login, with the session taken from the LoginBean. It stores
     * the session, the number with spaces removed and encoded by CustomDES3Util, and the trimmed
     * password encrypted by SimpleCrypto.
     */
    private void rememberPwd(String session) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("session", session);
        String str = jxLoginTel.getText().toString().trim().replaceAll(" ", "");
        try {
            editor.putString("uname", CustomDES3Util.encode(str));
            String pwd_str = loginPwd.getText().toString().trim();
            String pwd = SimpleCrypto.encrypt("PLACEHOLDER_CRYPTO_KEY", pwd_str);
            editor.putString("upwd", pwd);
        } catch (Exception e) {
            editor.putString("upwd", "");
        }
        // commit writes synchronously and returns only after the preferences are saved.
        editor.commit();
    }

    //type为1时清除用户名
    private void clearPwd(int type) {
        // Local logout. Type 1 also wipes the stored number; the only caller here passes 2, which
        // keeps it. The stored password is cleared unless the package is one of two specific
        // application ids. Then the application role and session are nulled, DatabaseHelper.exitDb
        // is called with 112 and 2, and the serialized person is overwritten with null.
        SharedPreferences.Editor editor = sp.edit();
        if (type == 1) {
            editor.putString("uname", "");
        }
        if (!"cn.teltaren.xxt.android.teacher".equals(this.getPackageName()) &&
                !"cn.teltaren.xxt.guangdong".equals(this.getPackageName())) {
            editor.putString("upwd", "");
        }
        editor.commit();
        ((BaseApplication) this.getApplication()).setRole(null);
        ((BaseApplication) getApplication()).setSession(null);
        DatabaseHelper.exitDb(112, 2);
        try {
            RoleSerializableUtil.serializePerson(this.mContext, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes end up here. They hide the soft keyboard, and the
        // event is still passed on.
        KeyboardUtility.closeKeyboard(LoginActivity.this);
        return super.onTouchEvent(event);
    }


    private void initView() {
        mContext = LoginActivity.this;
        // Same preferences file that rememberPwd writes and clearPwd edits.
        sp = getSharedPreferences("login.xml", Context.MODE_PRIVATE);
        app = (BaseApplication) this.getApplication();
        loginback = (ImageView) findViewById(R.id.login_back_id);
        background = (ImageView) findViewById(R.id.login_background);//背景图
        showPassword = (ImageView) findViewById(R.id.login_editText_show_password);
        jxLoginTel = (TelEdittext) findViewById(R.id.jx_login_editText_personName);
        loginPwd = (EditText) findViewById(R.id.login_editText_password);
        dynamicLogin = (TextView) findViewById(R.id.login_dynamic_password);
        btn_code = (Button) findViewById(R.id.btn_get_verification_code);
        cb_login_type = (CheckBox) findViewById(R.id.cb_login_type);
        cb_login_type.setText("账号密码登录");
        cb_login_type.setOnCheckedChangeListener(this);
        jxLoginTel.setVisibility(View.VISIBLE);
        jxLoginTel.setTextSize(18);
        // Digits only. The watcher still strips spaces from the text before comparing or
        // validating it.
        jxLoginTel.setInputType(InputType.TYPE_CLASS_NUMBER);
        jxLoginTel.setHint("请输入手机号");
        loginPwd.setTextSize(18);
        dynamicLogin.setText("重置密码");
        loginBut = (Button) findViewById(R.id.login_btn);
        open = (TextView) findViewById(R.id.tv_open);
        gdLayout = (LinearLayout) findViewById(R.id.login_first_gd_layout);
        registrationAccount = (TextView) findViewById(R.id.login_registration_account);
        createAccount = (TextView) findViewById(R.id.tv_create_account);
        operateLayout = (RelativeLayout) findViewById(R.id.operate_layout);
        operate2Layout = (RelativeLayout) findViewById(R.id.operate2_layout);
        forgetPsw = (TextView) findViewById(R.id.tv_forget_psw);

        loginback.setOnClickListener(this);
        showPassword.setOnClickListener(this);
        gdLayout.setOnClickListener(this);
        registrationAccount.setOnClickListener(this);//开通新账号
        loginBut.setOnClickListener(this);
        dynamicLogin.setOnClickListener(this);
        open.setOnClickListener(this);
        createAccount.setOnClickListener(this);//创建账号
        forgetPsw.setOnClickListener(this);
        btn_code.setOnClickListener(this);

        loginback.setVisibility(View.VISIBLE);
        // A decode failure is only printed, which leaves name as the empty string.
        String uName = sp.getString("uname", "");
        if (uName != null && uName.length() > 0) {
            try {
                name = CustomDES3Util.decode(uName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String upwd = sp.getString("upwd", "");
        jxLoginTel.setText(name);
        try {
            if (upwd != null && upwd.length() > 0) {
                ps = SimpleCrypto.decrypt("PLACEHOLDER_CRYPTO_KEY", upwd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a remembered number, the password is never prefilled, even if one is stored.
        if (name == null || name.length() == 0) {
            ps = "";
        }
        loginPwd.setText(ps);
        if (fromType == 2) {
            loginPwd.setText("");
        }
        open.setVisibility(View.VISIBLE);
        gdLayout.setVisibility(View.GONE);
        registrationAccount.setVisibility(View.VISIBLE);
        /*设置版本号*/
        open.setText("版本号：v" + getVersionName(mContext));
        open.setEnabled(false);
        //设置背景
        background.setBackgroundResource(R.drawable.login_background_jx);

        jxLoginTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A changed number clears the password, so a saved password is never sent for a
                // different account. For example, with 13912345678 remembered, deleting the last
                // digit gives 1391234567. That differs from name, so the password is wiped and
                // name becomes the 10-digit value.
                if (s.length() > 0) {
                    if (!name.equals(jxLoginTel.getText().toString().trim().replaceAll(" ", ""))) {
                        loginPwd.setText("");
                    }
                }
                name = jxLoginTel.getText().toString().trim().replaceAll(" ", "");
                // Only an 11-digit value that passes StringUtil.isMobileNumber makes the code
                // button clickable. An 11-digit value that fails shows a toast on each change. Any
                // other length greys the button out.
                if (name.length() == 11) {
                    if (StringUtil.isMobileNumber(name)) {
                        btn_code.setClickable(true);
                        setbg(btn_code, R.drawable.public_sure_icon);
                    } else {
                        btn_code.setClickable(false);
                        setbg(btn_code, R.drawable.shape_corner_bg_gray);
                        ToastUtil.showToast(mContext, "请输入正确的手机号");
                    }
                } else {
                    btn_code.setClickable(false);
                    setbg(btn_code, R.drawable.shape_corner_bg_gray);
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
                // The eye icon only appears while there is something to reveal.
                if (s.length() > 0) {
                    showPassword.setVisibility(View.VISIBLE);
                } else {
                    showPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click clears needAlarm, so tapping through to another screen is not treated as the
        // screen being covered.
        needAlarm = false;
        int id = v.getId();
        if (id == R.id.login_btn) {
            // Only emptiness of the raw text is checked. A field holding only spaces passes here,
            // and login then sends it trimmed to empty.
            if (TextUtils.isEmpty(jxLoginTel.getText().toString())) {
                UIUtil.showToast(mContext, "账号不可为空!");
                return;
            } else if (TextUtils.isEmpty(loginPwd.getText().toString())) {
                UIUtil.showToast(mContext, "密码不可为空!");
                return;
            } else {
                login();
            }
        } else if (id == R.id.login_dynamic_password || id == R.id.tv_forget_psw) {
            // Reset password and forget password both open QuickLoginActivity with type 1. Only
            // forget password adds a title.
            intent = new Intent(this, QuickLoginActivity.class);
            bundle = new Bundle();
            bundle.putInt("type", 1);

            if (id == R.id.tv_forget_psw) {
                bundle.putString("title", "忘记密码");
            }
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.tv_open) {
            IntentHelper.startActivityOfClass(this, OpenBusinessActivity.class);
        } else if (id == R.id.login_back_id) {
            // From 100 or 101, go back to that screen and finish. From 4, just finish. Otherwise
            // clear the session and password (keeping the number) and open home without finishing
            // this screen.
            if (fromType == 100) {
                ActivityNavigator.startActivity(this, IntentStaticString.GDCentsMemberActivity);
                this.finish();
            } else if (fromType == 101) {
                ActivityNavigator.startActivity(this, IntentStaticString.MyCommentActivity);
                this.finish();
            } else if (fromType == 4) {
                this.finish();
            } else {
                clearPwd(2);
                ActivityNavigator.startActivity(this, IntentStaticString.HomeActivityStr);
            }
        } else if (id == R.id.login_first_gd_layout) {
            intent = new Intent(this, QuickLoginActivity.class);
            bundle = new Bundle();
            bundle.putInt("type", 2);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.login_registration_account//开通新账号
                || id == R.id.tv_create_account) {//创建账号
            if (id == R.id.tv_create_account) {
                // Only the create-account entry records the registration event; both entries open
                // type 3.
                CountUtil.onEvent(this, "user_register");
            }
            intent = new Intent(this, QuickLoginActivity.class);
            bundle = new Bundle();
            bundle.putInt("type", 3);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.login_editText_show_password) {
            //如果密码显示了，点击图标要隐藏
            if (!isShow) {
                // Switches between plain and masked text. setSelection puts the cursor back at the
                // end after the transformation changes.
                loginPwd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                isShow = true;
                showPassword.setBackgroundResource(R.drawable.btn_show_pwd);
                loginPwd.setSelection(loginPwd.getText().toString().length());
            } else {
                loginPwd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                isShow = false;
                showPassword.setBackgroundResource(R.drawable.btn_notshow_pwd);
                loginPwd.setSelection(loginPwd.getText().toString().length());
            }
        } else if (id == R.id.btn_get_verification_code) {
            // Requests an SMS code for name. The button is clickable only for an 11-digit number
            // that passes isMobileNumber. The countdown starts at once, before any reply. The
            // 10002 reply then either locks the number and listens for the SMS, or cancels the
            // timer and restores the button.
            HashMap<String, Object> map1 = new HashMap<>();
            map1.put("phoneNumber", name);
            map1.put("type", 3);
            map1.put("cmd", "10002");
            LoginRequestApi.getInstance().loginMobile(this, map1, this);
            // 60000 ms in 1000 ms ticks. The label shows whole seconds in red through integer
            // division, so 59500 ms remaining shows 59. Each tick also keeps the grey background.
            timer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    CharSequence str = "<font color='red'>" + millisUntilFinished / 1000 + "</font>秒";
                    btn_code.setText(Html.fromHtml(str.toString()));
                    setbg(btn_code, R.drawable.shape_corner_bg_gray);
                }

                @Override
                public void onFinish() {
                    // Also re-enables the number field, which a successful 10002 reply had
                    // disabled.
                    btn_code.setText("获取验证码");
                    btn_code.setClickable(true);
                    jxLoginTel.setEnabled(true);
                    setbg(btn_code, R.drawable.public_sure_icon);
                }
            };
            timer.start();
            btn_code.setClickable(false);
        }
    }

    /**
     * Sends the number with spaces removed and the trimmed password, passing the password as both
     * the fourth and fifth arguments. The progress dialog opened here is closed at the top of
     * onGetResult.
     */
    private void login() {
        DialogUtil.showProgressDialog(this, "正在登录....");
        String loginNum = jxLoginTel.getText().toString().trim().replaceAll(" ", "");
        String pwd = loginPwd.getText().toString().trim();
        LoginRequestApi.getInstance().mainLogin(mContext, loginType, loginNum, pwd, pwd, this);
    }

    @Override
    public void onGetResult(String actionName, String command, JSONObject obj, int type) {
        DialogUtil.closeProgressDialog();
        // A reply counts only when type is 0 and the object is non-null. Anything else is reported
        // as a network error.
        if (type == 0 && obj != null) {
            if ("10009".equals(command)) {
                // status stays -1 when the reply has no readable status, and that case is shown as
                // a generic failure. If status parses but msg does not, msg stays empty and the
                // fallback text is used.
                int status = -1;
                String msg = "";
                try {
                    status = obj.getInt("status");
                    msg = obj.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status != -1) {
                    if (status == 1) {
                        // First login: opens QuickLoginActivity in type 1 with the typed number,
                        // so the user can set a password.
                        ToastUtil.showToast(this, "您未登录过，第一次登陆需要设置密码");
                        Intent intent = new Intent(this, QuickLoginActivity.class);
                        intent.putExtra(QuickLoginActivity.TYPE, 1);
                        intent.putExtra("telNo", jxLoginTel.getText().toString().trim().replaceAll(" ", ""));
                        startActivity(intent);
                    } else if (status == 2) {
                        // Logs in straight away only if a number was recorded earlier or a
                        // password is already typed, then records the current number. So a first
                        // status 2 with an empty password just stores the number.
                        if (!TextUtils.isEmpty(rememberName) || !TextUtils.isEmpty(loginPwd.getText().toString())) {
                            LoginActivity.this.login();
                        }
                        rememberName = jxLoginTel.getText().toString().trim().replaceAll(" ", "");
                    } else if (status == 3) { // 账号不存在
                        showOpenXxt();
                        ToastUtil.showToast(this, "用户不存在，请开通业务");
                    } else if (status == 4) {   // 用户已被注销
                        ToastUtil.showToast(this, "用户已注销");
                    } else {
                        if (msg != null && msg.length() > 0) {
                            ToastUtil.showToast(this, msg);
                        } else {
                            ToastUtil.showToast(this, "登陆失败请重试");
                        }
                    }
                } else {
                    ToastUtil.showToast(this, "登陆失败请重试");
                }
            } else if ("10001".equals(command)
                    || "100019".equals(command)) {
                // state 1 means success. The bean is serialized and read back, the credentials are
                // remembered, and the session and role list go to BaseApplication before the role
                // screen opens.
                LoginBean bean = JsonParser.parseObject(obj.toString(), LoginBean.class);
                if (bean != null && bean.getState() == 1) {
                    // 序列化用户信息
                    try {
                        RoleSerializableUtil.serializePerson(mContext, bean);
                        RoleSerializableUtil.deserializePerson(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    rememberPwd(bean.getSession());
                    BaseApplication.setItems(bean.getItems());
                    BaseApplication.setSession(bean.getSession());
                    Role role;
                    if (bean.getItems() != null && bean.getItems().size() == 1 && bean.getItems().get(0) != null) {
                        role = bean.getItems().get(0);
                    }

                    // The role screen is always the target. Return extras are added only when
                    // pkName equals one specific package and fromType is 100, 101, 110 or 111; the
                    // two article cases also carry articleId.
                    Intent intent = new Intent(this, GDSettingSelectRoleActivity.class);
                    Bundle bundle = null;
                    if ("com.kuaike.app".equals(pkName)) {
                        intent = new Intent(this, GDSettingSelectRoleActivity.class);
                        if (fromType == 100) {
                            LogUtil.showLog("[app]", "是从积分页面过来的啦");
                            bundle = new Bundle();
                            bundle.putInt("fromType", 100);
                        }
                        if (fromType == 101) {
                            LogUtil.showLog("[app]", "从我的评论页面过来的");
                            bundle = new Bundle();
                            bundle.putInt("fromType", 101);
                        }
                        if (fromType == 110) {
                            LogUtil.showLog("[app]", "从文章详情的评论页面过来的,这是一个专门的评论页面");
                            bundle = new Bundle();
                            bundle.putInt("fromType", 110);
                            bundle.putLong("articleId", articleId);
                        }
                        if (fromType == 111) {
                            LogUtil.showLog("[app]", "从文章详情的评论页面过来的");
                            bundle = new Bundle();
                            bundle.putLong("articleId", articleId);
                            bundle.putInt("fromType", 111);
                        }


                    }

                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    // Sent on every successful login, defaulting to the ID chosen in getBundle.
                    intent.putExtra("id", ID);
                    startActivity(intent);
                    // Matches the lowercase act_jx_from value "relogin", which is separate from
                    // the "reLogin" flag. The toast reads the school name from role.
                    if (act_jx_from.equals("relogin")) {
                        ToastUtil.showToast(mContext, "转校审核通过,已转入" + this.role.getSchoolName());
                    }
                    //同时关闭加入班级流程中间的页面
                    BaseActivity.finish(JoinClassActivity.class.getName());
                    if (QuickLoginActivity.instance != null) {
                        QuickLoginActivity.instance.finish();
                    }
                    LoginActivity.this.finish();
                } else {
                    if (bean != null) {
                        // A bean with a non-success state shows the server message. Only a reply
                        // that cannot be parsed falls back to the fixed wrong-credentials text.
                        ToastUtil.showToast(mContext, bean.getMsg());
                    } else {
                        ToastUtil.showToast(mContext, "用户名或密码错误，请您再次输入");
                    }
                }
            } else if ("10002".equals(command)) {
                try {
                    // Locks the number so the incoming code matches it, and starts listening for
                    // the SMS. timer is non-null here because the click that sends 10002 creates
                    // it.
                    int state = obj.getInt("state");
                    if (state == 1) {
                        jxLoginTel.setEnabled(false);
                        getVerificationCode();
                    } else {
                        // Cancelling stops the ticks, and calling onFinish directly restores the
                        // label, the clickable state and the number field at once.
                        timer.cancel();
                        timer.onFinish();
                    }

                    // Shown on both outcomes. A missing state or msg is only printed, and then the
                    // countdown keeps running to its end.
                    ToastUtil.showToast(this, obj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.showToast(this, "网络连接出错，请检查网络...");
        }
    }

    @Override
    public void onBackPressed() {
        // With no role set, a stand-by role with user id 112 and type 2 is stored before
        // finishAll. These are the same numbers clearPwd passes to exitDb.
        role = BaseApplication.getRole();
        if (role == null) {
            Role r = new Role();
            r.setUserId(112);
            r.setUserType(2);
            ((BaseApplication) this.getApplication()).setRole(r);
        }
        finishAll();
    }


    /**
     * Returns the version name of the app's own package, which initView shows as the version
     * label.
     */
    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi.versionName;
    }

    /**
     * Looks up the app's own package. Any exception is printed and null is returned instead.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    boolean needAlarm = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press counts, not auto-repeats. Back and home clear needAlarm, and the
        // key is always passed on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && event.getRepeatCount() == 0) {
            needAlarm = false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rearms needAlarm on every return to the screen. The number field is refilled from
        // preferences only when empty, so text typed before pausing is kept; under "reLogin" it
        // stays blank.
        needAlarm = true;
        if (sp != null) {
            String uName = sp.getString("uname", "");
            if (uName != null && uName.length() > 0) {
                try {
                    name = CustomDES3Util.decode(uName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (jxLoginTel.getText().toString().length() == 0) {
                if (!TextUtils.isEmpty(flag) && flag.equals("reLogin")) {
                    jxLoginTel.setText("");
                } else {
                    jxLoginTel.setText(name);
                }
            }

            // With no remembered number, ps is reset to empty, and the password box is only
            // touched when it is already empty.
            if (name == null || name.length() == 0) {
                ps = "";
                if (loginPwd.getText().toString().length() == 0) {
                    loginPwd.setText(ps);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the SMS receiver only if one was created. The timer is stopped so its
        // callbacks no longer update views after destruction.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        if (timer != null) {
            timer.cancel();
        }
        // Removes the local registration made in onCreate.
        UIUtil.getLocalBroadcastManager(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /***************检测防篡改*************/
    Handler handler = new Handler();

    /**
     * Listens for system-dialog closes and screen off. The reason extra of a dialog close
     * distinguishes the home key and the recent-apps key. Those two reasons and screen off clear
     * needAlarm; other reasons leave it unchanged.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_KEY = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    needAlarm = false;
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_KEY)) {
                    needAlarm = false;
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                needAlarm = false;
            }
        }
    };


    /**
     * When run with needAlarm still true, it shows the covered-screen warning and starts
     * AlarmService; otherwise it does nothing.
     */
    Runnable alarmRunnable = new Runnable() {
        @Override
        public void run() {
            if (needAlarm) {
                Toast.makeText(getApplicationContext(), "您的登陆界面被覆盖，请确认登陆环境是否安全！", Toast.LENGTH_SHORT).show();
                Intent mintent = new Intent(LoginActivity.this, AlarmService.class);
                startService(mintent);
            }
        }
    };


    /**
     * setBackground exists from API 16 (JELLY_BEAN). Older versions fall back to
     * setBackgroundDrawable with the same drawable.
     */
    final void setbg(View v, int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            v.setBackground(getResources().getDrawable(res));
        } else {
            v.setBackgroundDrawable(getResources().getDrawable(res));
        }
    }

    /**
     * 自动获取验证码
     */
    public void getVerificationCode() {
        // Listens for incoming SMS at the highest priority so the code can be filled in
        // automatically. Any receiver from an earlier request is unregistered first, so repeated
        // requests keep only one registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(Integer.MAX_VALUE);
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each PDU in the broadcast is decoded into an SmsMessage and its body is checked
                // separately.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                for (Object p : pdus) {
                    byte[] pdu = (byte[]) p;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    // 短信的内容
                    String message = sms.getMessageBody();
                    // Only a body containing both a fixed name and a fixed phrase is used. Its
                    // first run of six digits goes into the password box with the cursor at the
                    // end. For example, a body holding "482913" fills in 482913; a seven-digit run
                    // yields its first six digits, and with several runs the first one wins.
                    if (message.contains("江西人人通") && message.contains("动态密码")) {
                        Pattern p1 = Pattern.compile("\\d{6}");
                        Matcher m = p1.matcher(message);
                        if (m.find()) {
                            String result = m.group(0);
                            loginPwd.setText(result);
                            loginPwd.setSelection(result.length());
                        }
                    }
                }
            }
        };

        registerReceiver(smsReceiver, filter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String login_tip = null;
        String hint = null;
        if (isChecked) {
            loginType = 2;
            login_tip = "账号密码登录";
            hint = "验证码";
            btn_code.setVisibility(View.VISIBLE);
        } else {
            loginType = 1;
            login_tip = "验证码登录";
            hint = "密码";
            btn_code.setVisibility(View.GONE);
        }
        cb_login_type.setText(login_tip);
        loginPwd.setHint(String.format(getResources().getString(R.string.login_password), hint));
    }
    private void showOpenXxt(){
        // Shown for status 3. It cannot be cancelled, so only its two buttons close it.
        // setContentView follows show so the custom layout replaces the content that AlertDialog
        // sets up when shown. Register dismisses the dialog and opens OpenBusinessActivity.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.public_updata_dialog);
        TextView title = (TextView) window.findViewById(R.id.public_updata_title);
        TextView content = (TextView) window.findViewById(R.id.public_updata_content);
        TextView left = (TextView) window.findViewById(R.id.public_updata_cancle);
        TextView right = (TextView) window.findViewById(R.id.public_updata_submit);
        View view = window.findViewById(R.id.public_updata_line3);
        title.setText(" 温馨提示：");
        content.setText("您输入的账号不存在，请重新输入或立即注册！");
        left.setText("取消");
        right.setText("立即注册");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                IntentHelper.startActivityOfClass(LoginActivity.this, OpenBusinessActivity.class);
            }
        });
    }
}

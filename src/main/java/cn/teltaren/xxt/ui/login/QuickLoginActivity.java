/*
 * Runs a phone-and-SMS-code screen in two modes chosen by the intent's TYPE extra: mode 1 resets a
 * password, and any other value runs the registration flow. Lifecycle hooks read the extra, build
 * the views, attach the listeners and then replace the global role. onClick first checks a locally
 * generated image captcha and then sends requests with this activity as the callback. onGetResult
 * routes each reply by its cmd string to restore the countdown button, refresh the captcha or move
 * on to the next screen. The phone, code and password fields are shared between the click handler
 * and the result handler.
 */
package cn.teltaren.xxt.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import app.http.ResultCallback;
import app.text.LinkifyHelper;
import app.text2.TextHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;
import core.app.base.ui.captcha.CaptchaManager;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.view.TelEdittext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 快速登录Activity
 */
public class QuickLoginActivity extends BaseActivity implements View.OnClickListener ,ResultCallback{

    /**
     * Static reference set in initComponent, so other classes can reach the running screen after
     * it has been created.
     */
    public static Activity instance;

    public static final String TYPE = "type";  //1：通过原手机来验证，3:直接注册
    /**
     * Stays 1 when the extras lack TYPE, so the screen falls back to reset mode.
     */
    private int fromType = 1;

    private ImageView randomKeyTitle;
    private CountDownTimer timer;

    private EditText newPwd,loginVerificationEt;

    private Button code,submit;//获取验证码按钮、新用户注册和完成按钮

    private TelEdittext telNo;

    private EditText randomKey;
    RelativeLayout randomKeyLayout;
    /**
     * Text the current captcha image shows; showCode always sets it together with the bitmap, so
     * typed input is checked against the image the user sees.
     */
    private String randomKeyStr;

    /**
     * Snapshots of the inputs, taken again on every click, including a tap on the captcha image,
     * so onGetResult forwards the values from the latest click.
     */
    private String phone,str_code,str_newpwd;

    private Space block;

    private LinearLayout ll_privacy_policy;
    private CheckBox cb_privacy_policy;

    @Override
    protected int getLayout() {
        return R.layout.login_quick_activity;
    }

    @Override
    protected void getIntentData() {
        getBundle();
    }

    @Override
    protected void findWidgets() {
        initView();
        setListener();
    }

    @Override
    protected void initComponent() {
        instance=this;
        gengxinRole();
    }

    /**
     * Whenever the global role's user id is not 112, replaces it with a new Role whose user id is
     * 112 and user type is 2; a role that already has 112 is kept unchanged.
     */
    private void gengxinRole(){
        if(BaseApplication.getRole().getUserId() != 112){
            Role role=new Role();
            role.setUserId(112);
            role.setUserType(2);
            BaseApplication.setRole(role);
        }
    }

    private void initTimeCount() {
        // Counts 60 seconds in 1-second ticks, so the button shows 59 down to 0 seconds; each call
        // builds and starts a new timer.
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                code.setText(millisUntilFinished / 1000 + "秒");
                code.setBackgroundResource(R.drawable.enble_color_public_btn);
            }

            @Override
            public void onFinish() {
                code.setText("获取验证码");
                // The button can be clicked again only here, or when onGetResult calls onFinish
                // directly after a failed send.
                code.setClickable(true);
                code.setBackgroundResource(R.drawable.public_sure_icon);
            }
        };
        timer.start();
        code.setClickable(false);
    }

    private void getBundle() {
        Bundle bundle=getIntent().getExtras();
        // getInt returns the stored number as is, and any value other than 1 selects the
        // registration layout in initView.
        if(bundle.containsKey(TYPE)){
            fromType = bundle.getInt(TYPE);
        }
    }

    private void initView(){
        TextView mTextView = (TextView)findViewById(R.id.tv_toast);
        telNo = (TelEdittext)findViewById(R.id.tel_num_et);
        code = (Button)findViewById(R.id.login_code_btn);
        loginVerificationEt = (EditText)findViewById(R.id.et_verifiction_code);
        newPwd = (EditText)findViewById(R.id.et_new_password);
        submit = (Button)findViewById(R.id.login_submit_btn);
        randomKey = (EditText)findViewById(R.id.et_random_auth_key);
        randomKeyLayout = (RelativeLayout)findViewById(R.id.jx_random_auth_key_layout);
        randomKeyTitle = (ImageView)findViewById(R.id.random_auth_key_image);
        TextView tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);
        ll_privacy_policy = (LinearLayout) findViewById(R.id.ll_privacy_policy);
        cb_privacy_policy = (CheckBox) findViewById(R.id.cb_privacy_policy);
       block = (Space)findViewById(R.id.block);

        // Reset mode hides the new-password field and the privacy row, so submit stays enabled and
        // no password is checked later.
        if (fromType==1){
            TextView viewById = (TextView) findViewById(R.id.jx_reset_password_tips);
            viewById.setVisibility(View.VISIBLE);
            newPwd.setVisibility(View.GONE);
            normalTitleBar("重置密码");
            randomKeyLayout.setVisibility(View.VISIBLE);
            showCode();
            mTextView.setVisibility(View.GONE);
            code.setBackgroundResource(R.drawable.enble_color_public_btn);
            submit.setText("确 定");
            block.setVisibility(View.VISIBLE);
            ll_privacy_policy.setVisibility(View.GONE);
        }else{
            mTextView.setText(Html.fromHtml("温馨提示:<br><br>您当前尚未开通业务，部分功能将无法使用，请耐心等待管理员为您开通业务。<br><font color='#E84C25'>新密码需由8-16位数字和字母组成，且不得为空</font>"));
            normalTitleBar("新用户注册");
            submit.setText("下一步");
            randomKeyLayout.setVisibility(View.VISIBLE);
            showCode();
            code.setBackgroundResource(R.drawable.enble_color_public_btn);
            tv_privacy_policy.setText(Html.fromHtml("注册即表示同意<font color='#56d384'>示例平台隐私政策</font>"));
            tv_privacy_policy.setVisibility(View.VISIBLE);
            LinkifyHelper.linkifyWithUrl(tv_privacy_policy, "示例平台隐私政策");
            // Submit stays disabled until the privacy checkbox listener enables it.
            submit.setEnabled(false);
            block.setVisibility(View.GONE);
            ll_privacy_policy.setVisibility(View.VISIBLE);
        }
    }

    private void setListener(){
        code.setOnClickListener(this);
        submit.setOnClickListener(this);
        randomKeyTitle.setOnClickListener(this);
        // Only the captcha input's length matters here; the caret and the saved text are recorded
        // but never read.
        randomKey.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                selectionStart = randomKey.getSelectionStart();
                selectionEnd = randomKey.getSelectionEnd();
                // Example: after typing "ab3" the length is 3 and the button keeps the
                // disabled-looking background. The fourth character switches it to
                // public_sure_icon. A fifth character changes nothing, because neither branch
                // matches.
                if(number<4){
                    code.setBackgroundResource(R.drawable.enble_color_public_btn);
                }
                if(number==4){
                    code.setBackgroundResource(R.drawable.public_sure_icon);
                }
            }
        });
        cb_privacy_policy.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The checkbox is the only thing that enables submit in registration mode;
                // unchecking it disables submit again.
                if (isChecked) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
            }
        });
    }

    /**
     * 显示新验证码
     */
    private void showCode() {
        // The bitmap must come from the instance before getCode is read, so that the stored text
        // matches the picture.
        Bitmap bm = CaptchaManager.getInstance().createBitmap();
        randomKeyStr = CaptchaManager.getInstance().getCode();
        randomKeyTitle.setImageBitmap(bm);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Removes inner spaces as well as outer ones. Example: " 123 4567 8901 " becomes
        // "12345678901" before the format check.
        phone = telNo.getText().toString().trim().replaceAll(" ", "");
        str_newpwd = newPwd.getText().toString().trim();
        str_code = loginVerificationEt.getText().toString().trim();
        int id = v.getId();
        if (id == R.id.login_code_btn) {//点击获取验证码
                // Needs at least 4 characters and a case-insensitive match with randomKeyStr; a
                // wrong entry here keeps the same image, unlike on submit.
                if(fromType == 1 || fromType == 3){// 重置密码以及新用户按钮需要校验 图形验证码
                    String charKey = randomKey.getText().toString().trim();
                    if(charKey.equals("")||charKey.length()<4){
                        ToastUtil.showToast(mContext, "请先输入图片数字");
                        return;
                    }else if(!charKey.equalsIgnoreCase(randomKeyStr)){
                        ToastUtil.showToast(mContext, R.string.tip_input_right);
                        return;
                    }
                }
                if("".equals(phone)){
                    ToastUtil.showToast(mContext,  "手机号码不能为空");
                }else if (!TextHelper.isPhoneNumber(phone)) {
                    ToastUtil.showToast(mContext, "手机号码格式错误");
                }else{
                    // The countdown starts before the request, so timer is already set when the
                    // 10002 reply arrives and onGetResult cancels it. The type parameter is 1 in
                    // mode 3 and 0 in every other mode.
                    ProgressDialogHelper.showProgress(this, "正在发送..");
                    //发送验证码倒计时
                    initTimeCount();
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("phoneNumber", phone);
                    if(fromType == 3){
                        params.put("type", 1);
                    }else{
                        params.put("type", 0);
                    }
                    params.put("cmd", "10002");
                    LoginRequestApi.getInstance().loginMobile(this, params, this);
                }
        } else if (id == R.id.login_submit_btn) {//修改密码
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                    return;
                }

                // The captcha is checked again at submit because it may have changed since the
                // code was sent. A mismatch here draws a new image, so each wrong guess costs one
                // image.
                if(fromType == 1 || fromType == 3){// 重置密码以及新用户按钮需要校验 图形验证码

                    String charKey = randomKey.getText().toString().trim();
                    if(charKey.equals("")||charKey.length()<4){
                        ToastUtil.showToast(mContext, "请先输入图片数字");
                        return;
                    }else if(!charKey.equalsIgnoreCase(randomKeyStr)){
                        ToastUtil.showToast(mContext, R.string.tip_input_right);
                        showCode();
                        return;
                    }
                }

                if("".equals(str_code)){
                    ToastUtil.showToast(mContext, "验证码不能为空,请输入验证码");
                    return;
                }
                // The checks run in order: under 8 characters, then the pattern, then over 16.
                // Example: "abcd1234" passes all three, while "abcdefgh" fails only on the
                // pattern.
                if(fromType == 3){
                    if(str_newpwd.length() < 8){
                        ToastUtil.showToast(mContext,  "请输入大于8位的密码");
                        return;
                    }else if(!TextHelper.matchesPattern(TextHelper.PASSWORD_PATTERN, str_newpwd)){
                        ToastUtil.showToast(mContext, "密码需要由数字和字母组成");
                        return;
                    }else if(str_newpwd.length() > 16){
                        ToastUtil.showToast(mContext,  "密码最多为16位");
                        return;
                    }
                }

                // Both branches send the SMS code and phone; only mode 3 sends the password, and
                // the reply comes back through onGetResult.
                if(fromType == 3){
                    showDialog("正在注册...");
                    SettingApi.getInstance().next(this, phone, str_newpwd, str_code, this);
                }else if(fromType == 1){
                    LoginRequestApi.getInstance().loginRegistration(this, str_code, "", "", phone, -1, 2, -1, -1, this);
                }
        } else if (id == R.id.random_auth_key_image) { //切换验证码
                showCode();
        }
    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject result,
                            int status) {
        // The progress dialog is dismissed on every reply, even when it was never shown, as on a
        // submit.
        ProgressDialogHelper.dismissProgress();
        // A non-zero status or a missing body is reported as a network failure, and no
        // cmd-specific handling runs.
        if (status != 0 || result == null)
        {
            ToastUtil.showToast(QuickLoginActivity.this,getString(R.string.toast_no_network));
            return;
        }
        try{
            int state = result.getInt("state");
            // Any state other than 1 shows the server's msg. For 10002, cancelling the timer and
            // then calling onFinish ends the countdown at once, so the user can request a new code
            // without waiting 60 seconds.
            if(state != 1){
                String msg = result.getString("msg");
                ToastUtil.showToast(mContext, msg);
                if("10002".equals(cmd)){
                    timer.cancel();
                    timer.onFinish();
                }else if ("10004".equals(cmd)) {// 重置密码失败时重新生成图形验证码
                    showCode();
                }
                return;
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        // Success replies are routed by cmd; cmds not listed are ignored after the state check.
        switch (cmd) {
            case "10004":// 重置密码
                if(fromType == 1){
                    try {
                        String msg = result.getString("msg");
                        ToastUtil.showToast(mContext, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The global role is cleared before the login screen opens with from_type 2
                    // and flag reLogin; finish removes this screen from the back stack.
                    BaseApplication.setRole(null);
                    Bundle dataSource=new Bundle();
                    dataSource.putInt("from_type",2);
                    dataSource.putString("flag","reLogin");
                    IntentHelper.startActivityWithBundle(this, NewsLoginActivity.class, dataSource);
                    finish();
                }
                break;
            // Passes on the phone and password from the latest click; this screen is not finished,
            // so going back returns to it.
            case "100042":// 新用户
                Bundle dataSource=new Bundle();
                dataSource.putInt("from_type",1);
                dataSource.putString("PHONE", phone);
                dataSource.putString("PASSWORD", str_newpwd);
                IntentHelper.startActivityWithBundle(this, JoinClassActivity.class, dataSource);
                break;
            case "10002":
                try {
                    String msg = result.getString("msg");
                    ToastUtil.showToast(mContext, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only reset mode redraws here, so after the screen resumes in that mode, an entry typed
        // for the earlier image no longer matches.
        if(fromType == 1){// 重置密码时刷新图形验证码
            showCode();
        }
    }

}

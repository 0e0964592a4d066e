/*
 * Checks a four-digit PIN typed on an on-screen numeric keyboard against the one stored under
 * "PWD" and reports the outcome to the calling activity. Key presses go through setText, which
 * fills the four PasswordTextView boxes left to right. A text-change listener on the fourth box
 * then joins the four digits and compares them. A match finishes with the extra content "100";
 * each mismatch shakes the row, clears the boxes and counts, and the third mismatch stores the
 * current time and finishes with "200". Back also finishes with "200", so the caller always gets
 * RESULT_OK and must read the extra.
 */
package cn.teltaren.xxt.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.view.NumericKeyboard;
import cn.teltaren.xxt.view.PasswordTextView;

import cn.teltaren.xxt.R;

/**
 * 输入密码
 */
public class EnterPasswordActivity extends Activity {

    /**
     * Each box holds one digit, and their order, box one to box four, defines the PIN string that
     * is compared.
     */
    private PasswordTextView et_pwd1, et_pwd2, et_pwd3, et_pwd4;
    private NumericKeyboard nk;
    private LinearLayout ll_pass;
    private String input;
    /**
     * Counts wrong attempts in this activity instance; it is never reset after a miss, so three
     * failures in one session end the screen.
     */
    private int contnet = 0;
    private long dataTime = 0;
    private BaseApplication application;

    private void clearText() {
        et_pwd1.setTextContent("");
        et_pwd2.setTextContent("");
        et_pwd3.setTextContent("");
        et_pwd4.setTextContent("");
    }

    /**
     * Works as backspace by clearing the rightmost filled box: with boxes holding 1, 2 and two
     * empty boxes, box two is cleared.
     */
    private void deleteText() {
        if (!TextUtils.isEmpty(et_pwd4.getTextContent()))
            et_pwd4.setTextContent("");
        else if (!TextUtils.isEmpty(et_pwd3.getTextContent()))
            et_pwd3.setTextContent("");
        else if (!TextUtils.isEmpty(et_pwd2.getTextContent()))
            et_pwd2.setTextContent("");
        else if (!TextUtils.isEmpty(et_pwd1.getTextContent()))
            et_pwd1.setTextContent("");
    }

    private void initListener() {
        nk.setOnNumberClick(new NumericKeyboard.OnNumberClick() {

            @Override
            public void onNumberReturn(int number) {
                setText("" + number);
            }
        });
        // Verification hangs on the fourth box, so it runs when that box changes, which happens
        // when setText places the last digit.
        et_pwd4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {

            @Override
            public void textChanged(String content) {
                // Example: keys 1, 2, 3, 4 give "1234", which must equal the stored string
                // exactly.
                input = et_pwd1.getTextContent() + et_pwd2.getTextContent() + et_pwd3.getTextContent() + et_pwd4.getTextContent();

                // The same preference instance and key are written by the PIN-setting screen.
                SPreferenceUtil sp = SPreferenceUtil.getInstance(EnterPasswordActivity.this, 1);
                String saved_pws = sp.getString("PWD", "");

                if (input.equals(saved_pws)) {
                    Intent intent = getIntent();
                    intent.putExtra("content", "100");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    /**
                     * 摇摆的动画
                     */
                    Animation shakeAnimation = AnimationUtils.loadAnimation(EnterPasswordActivity.this, R.anim.password_animation);
                    ll_pass.startAnimation(shakeAnimation);
                    // Clearing after a miss makes the next key press start again at box one.
                    clearText();
                    contnet++;
                    if (contnet == 3) {
                        // The lockout time goes both to the application object and to the
                        // preference "PWS_DT", so it outlives this activity.
                        dataTime = System.currentTimeMillis();
                        application.setDataTime(dataTime);
                        sp.setLong("PWS_DT", dataTime);
                        ToastUtil.showToast(EnterPasswordActivity.this, "你已经连续输错3次，请等5分钟再试！");
                        Intent intent = getIntent();
                        intent.putExtra("content", "200");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

            }
        });
    }

    private void initWidget() {
        application = (BaseApplication) getApplicationContext();
        ll_pass = (LinearLayout) findViewById(R.id.ll_pass);
        nk = (NumericKeyboard) findViewById(R.id.nk);
        et_pwd1 = (PasswordTextView) findViewById(R.id.et_pwd1);
        et_pwd2 = (PasswordTextView) findViewById(R.id.et_pwd2);
        et_pwd3 = (PasswordTextView) findViewById(R.id.et_pwd3);
        et_pwd4 = (PasswordTextView) findViewById(R.id.et_pwd4);
    }

    private void setText(String number) {
        // Fills the first empty box, so digits pressed after the fourth are ignored until a box is
        // cleared.
        if (TextUtils.isEmpty(et_pwd1.getTextContent()))
            et_pwd1.setTextContent(number);
        else if (TextUtils.isEmpty(et_pwd2.getTextContent()))
            et_pwd2.setTextContent(number);
        else if (TextUtils.isEmpty(et_pwd3.getTextContent()))
            et_pwd3.setTextContent(number);
        else if (TextUtils.isEmpty(et_pwd4.getTextContent()))
            et_pwd4.setTextContent(number);
    }

    public void doClick(View v) {
        // Buttons in the layout reach this method by id: one clears the whole entry, the other
        // removes the last digit.
        if (v.getId() == R.id.btn_again) {
            clearText();
        } else if (v.getId() == R.id.btn_delete) {
            deleteText();
        }

    }

    /**
     * Leaving via back is reported the same way as a lockout, with content "200", not as a cancel.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("content", "200");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_enter_password);
        // initWidget must run before initListener, which dereferences the views it looks up.
        initWidget();
        initListener();

    }

}

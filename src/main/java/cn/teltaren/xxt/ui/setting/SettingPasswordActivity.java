/*
 * Sets a new four-digit PIN by asking for it twice on the same keypad layout used for
 * verification. Digits enter through setText into the four boxes left to right, and the fourth
 * box's text-change listener runs a two-step flow keyed on contnet. The first complete entry is
 * remembered and the boxes are cleared, and every later entry is compared with it. On a match the
 * PIN is written under "PWD" in preference instance 1, where the verification screen reads it, and
 * the activity finishes with content "100". On a mismatch it shakes and clears but keeps the first
 * entry.
 */
package cn.teltaren.xxt.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.view.NumericKeyboard;
import cn.teltaren.xxt.view.PasswordTextView;

import cn.teltaren.xxt.R;

/**
 * 设置4位数字密码
 */
public class SettingPasswordActivity extends AppCompatActivity {

    private PasswordTextView et_pwd1, et_pwd2, et_pwd3, et_pwd4;
    private NumericKeyboard nk;
    private LinearLayout ll_pass;
    private String input;
    private String onepassword, twopassword;
    private TextView tv_info;
    private StringBuffer fBuffer = new StringBuffer();
    /**
     * Is 0 until the first full entry and 1 afterwards, choosing between capturing the first entry
     * and comparing against it.
     */
    private int contnet = 0;
    private long dataTime = 0;
    private int type;

    private void clearText() {
        et_pwd1.setTextContent("");
        et_pwd2.setTextContent("");
        et_pwd3.setTextContent("");
        et_pwd4.setTextContent("");
    }

    /**
     * Works as backspace: clears the rightmost filled box and does nothing when all four are
     * empty.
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
        et_pwd4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {

            @Override
            public void textChanged(String content) {
                // Joins the boxes in order, so digits 5, 0, 7, 1 become "5071".
                input = et_pwd1.getTextContent() + et_pwd2.getTextContent() + et_pwd3.getTextContent() + et_pwd4.getTextContent();
                // The first pass only records the entry and asks for it again; nothing is saved
                // yet.
                if (contnet == 0) {
                    contnet++;
                    onepassword = input;
                    clearText();
                    Toast.makeText(SettingPasswordActivity.this, "请再次确定密码！", Toast.LENGTH_LONG).show();
                } else {
                    // Example: first 1234, then 1243 mismatches and clears; a third entry of 1234
                    // still matches the first and is saved, since contnet is never reset.
                    if (onepassword.equals(input)) {
                        SPreferenceUtil sp = SPreferenceUtil.getInstance(SettingPasswordActivity.this, 1);
                        // Saving overwrites any PIN already stored under this key without asking
                        // for it first.
                        sp.setString("PWD", input);
                        Toast.makeText(SettingPasswordActivity.this, "密码设置成功", Toast.LENGTH_LONG).show();
                        Intent intent = getIntent();
                        intent.putExtra("content", "100");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(SettingPasswordActivity.this, "2次输入密码不一致，请重新输入！", Toast.LENGTH_LONG).show();
                        Animation shakeAnimation = AnimationUtils.loadAnimation(SettingPasswordActivity.this, R.anim.password_animation);
                        ll_pass.startAnimation(shakeAnimation);
                        // Clearing lets the next attempt start at box one while the remembered
                        // first entry stays unchanged.
                        clearText();
                    }
                }

            }
        });
    }

    private void initWidget() {
        ll_pass = (LinearLayout) findViewById(R.id.ll_pass);
        nk = (NumericKeyboard) findViewById(R.id.nk);
        et_pwd1 = (PasswordTextView) findViewById(R.id.et_pwd1);
        et_pwd2 = (PasswordTextView) findViewById(R.id.et_pwd2);
        et_pwd3 = (PasswordTextView) findViewById(R.id.et_pwd3);
        et_pwd4 = (PasswordTextView) findViewById(R.id.et_pwd4);
        tv_info = (TextView) findViewById(R.id.tv_info);
    }

    private void setText(String number) {
        // Places the digit in the first empty box; once all four are filled, further key presses
        // have no effect.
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
        // Lets the user clear the whole current entry or remove its last digit; the remembered
        // first entry is not touched.
        if (v.getId() == R.id.btn_again) {
            clearText();
        } else if (v.getId() == R.id.btn_delete) {
            deleteText();
        }

    }

    private void showToastMsg(String msg) {
        Toast.makeText(SettingPasswordActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the verification screen's layout, so every id looked up in initWidget, including
        // tv_info, must exist there.
        setContentView(R.layout.setting_enter_password);
        initWidget();
        // Listeners are attached only after initWidget has assigned the views they use.
        initListener();

    }

}

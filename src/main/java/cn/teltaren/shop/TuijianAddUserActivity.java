/*
 * Lets a teacher enter a parent's phone number and a student's name and sex, then asks
 * FoundViewModel to add the student and recommend the product. getIntentData reads productId and
 * classId from the intent. findWidgets binds the inputs and the invite button. onClick checks the
 * input, shows a loading indicator and calls createFamily. The reply arrives through
 * createFamilyResult, which initListener observes; on success the screen returns RESULT_OK to its
 * caller and closes.
 */
package cn.teltaren.shop;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.ui.dialog.ToastUtil;

import cn.teltaren.shop.viewmodel.FoundViewModel;
import cn.teltaren.ssp.base.LifecycleActivity;

import cn.teltaren.xxt.R;

/**
 * 推荐给新家长：老师填写家长手机号、学生姓名和性别，把学生加入班级（extra "classId"）并向该家长推荐产品
 * （extra "productId"）。成功后关闭，回到推荐列表。
 */
public class TuijianAddUserActivity extends LifecycleActivity<FoundViewModel> implements View.OnClickListener {

    private String productId;
    /**
     * Defaults to -1 when the caller sends no "classId" extra; onClick sends the value as text, so
     * 42 goes out as "42".
     */
    private long classId = -1;
    private EditText phoneView;
    private EditText nameView;
    private RadioGroup sexGroup;

    @Override
    protected void getIntentData() {
        super.getIntentData();
        productId = getIntent().getStringExtra("productId");
        classId = getIntent().getLongExtra("classId", -1);
    }

    @Override
    protected void findWidgets() {
        phoneView = findView(R.id.et_family_phone);
        nameView = findView(R.id.et_stu_name);
        sexGroup = findView(R.id.rg_stu_sex);
        findViewById(R.id.btn_invite).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_tuijian_add_user;
    }

    @Override
    protected void initComponent() {
        title.setText("添加家长");
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Status -1 is a refusal and keeps the screen open with the server message.
        mViewModel.createFamilyResult.observe(this, result -> {
            // Any status other than -1, such as 0 or 1, counts as success, and RESULT_OK reaches
            // the opening screen through onActivityResult.
            if (result.getStatus() == -1) {
                showToast(result.getMsg());
            } else {
                ToastUtil.show(mContext, "邀请发送成功！");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_invite) {
            // Both fields are trimmed, so input made only of spaces counts as empty and is
            // rejected below.
            String phone = phoneView.getText().toString().trim();
            String name = nameView.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(mContext, "请输入家长手机号");
                return;
            }
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(mContext, "请输入学生姓名");
                return;
            }
            // 1 男, 2 女
            int sex = sexGroup.getCheckedRadioButtonId() == R.id.rb_sex_female ? 2 : 1;
            // The loading indicator is shown only after both checks pass, so rejected input never
            // leaves one on screen.
            showLoading(getResources().getString(R.string.load_ing));
            // createFamily hands its arguments to inviteStudentAndRecommend in order, so they are
            // given here in that service's order: cpId, classId, familyPhone, stuName, stuSex.
            mViewModel.createFamily(productId, String.valueOf(classId), phone, name, sex);
        }
    }
}

/*
 * Collects a student's name, gender, an optional teacher phone, and a five-level chain of area,
 * town, school, grade and class, then submits a join-class request and can log the account in
 * afterwards. Each level button asks the server for options under the level above and opens a
 * picker. The chosen record ids live in ids, index-aligned with buttons, with 0 meaning not
 * chosen. Every server reply comes back through onGetResult, which dispatches on the command
 * string. The account phone and pwd come from the intent on the register path, and from the
 * current role and stored preferences otherwise.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.text2.TextHelper;
import app.common.PermissionHelper;
import app.core.lib.common.screen.AppVersionUtil;
import app.navigation.IntentHelper;
import app.ui.UiUtil;
import app.ui.dialog.ClickThrottle;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastUtil;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import cn.teltaren.ssp.util.encryption.CipherUtil;
import cn.teltaren.ssp.util.encryption.PasswordEncryptor;
import cn.teltaren.xxt.bean.JoinClassBean;
import cn.teltaren.xxt.bean.OpenBussinessItem;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.setting.GDSettingSelectRoleActivity;
import cn.teltaren.xxt.ui.zxing.CaptureActivity;
import cn.teltaren.xxt.widget.StateButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 加入班级
 */
public class JoinClassActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private StateButton btn_city, btn_town, btn_school, btn_grade, btn_class;
    private Button btn_join_class;
    private TextView tv_jump, tip_msg;
    private EditText et_student_name, et_teacher_phone;
    private RadioGroup rg_gender;
    private RadioButton rb_boy, rb_girl;
    private LinearLayout ll_open_scan, ll_content;

    /**
     * phone and pwd are the account credentials for the login and join requests. Several methods
     * read the teacher phone into a local named phone that shadows this field.
     */
    private String phone, pwd, student_name;
    /**
     * 1 when rb_boy is checked, 2 otherwise; it stays 1 until the radio group reports a change.
     */
    private int genderType = 1;

    private List<OpenBussinessItem> items;
    /**
     * Selected record ids in button order: city, town, school, grade, class. INITIAL_VALUE (0)
     * marks a level not yet chosen.
     */
    private ArrayList<Integer> ids;
    private ArrayList<StateButton> buttons;
    /**
     * select_index is the level whose picker is open. record_id holds the intent's id_java_bean
     * value, which is passed to myJoinList.
     */
    private int select_index, record_id;

    private static final int INITIAL_VALUE = 0;
    //选中地区的索引
    private static final int SELECT_CITY = 0;
    //选中镇或社区的索引
    private static final int SELECT_TOWN = 1;
    //选中学校的索引
    private static final int SELECT_SCHOOL = 2;
    //选中年级的索引
    private static final int SELECT_GRADE = 3;
    //选中班级的索引
    private static final int SELECT_CLASS = 4;

    public static final String KEY_PHONE = "PHONE";
    public static final String KEY_PWD = "PASSWORD";
    //加入班级来源：1注册入口，2修改加入班级
    public static final int FROM_REGISTER = 1;
    public static final int FROM_MODIFY = 2;
    /**
     * Read from the from_type extra and 0 when absent. A value other than FROM_REGISTER or
     * FROM_MODIFY hides the skip link and loads no record, but still takes credentials from the
     * current role.
     */
    private int from_type;

    @Override
    protected int getLayout() {
        return R.layout.activity_join_class;
    }

    @Override
    protected void findWidgets() {
        tip_msg = (TextView) findViewById(R.id.tip_msg);
        rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
        et_student_name = (EditText) findViewById(R.id.et_student_name);
        et_teacher_phone = (EditText) findViewById(R.id.et_teacher_phone);
        btn_city = (StateButton) findViewById(R.id.btn_city);
        btn_school = (StateButton) findViewById(R.id.btn_school);
        btn_town = (StateButton) findViewById(R.id.btn_town);
        btn_grade = (StateButton) findViewById(R.id.btn_grade);
        btn_class = (StateButton) findViewById(R.id.btn_class);
        btn_join_class = (Button) findViewById(R.id.btn_join_class);
        tv_jump = (TextView) findViewById(R.id.tv_jump);
        rb_boy = findView(R.id.rb_boy);
        rb_girl = findView(R.id.rb_girl);
        ll_open_scan = findView(R.id.ll_open_scan);
        ll_content = findView(R.id.ll_content);
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        phone = intent.getStringExtra(KEY_PHONE);
        pwd = intent.getStringExtra(KEY_PWD);
        from_type = intent.getIntExtra("from_type", 0);
        record_id = intent.getIntExtra("id_java_bean", 0);
    }

    @Override
    protected void initComponent() {
        normalTitleBar("加入班级");
        // The order of adding fixes each level's index, 0 city through 4 class. That order matches
        // the SELECT_ constants and the joinClass argument order.
        buttons = new ArrayList<>();
        buttons.add(btn_city);
        buttons.add(btn_town);
        buttons.add(btn_school);
        buttons.add(btn_grade);
        buttons.add(btn_class);
        // Fills one slot per button, because the later ids.set calls throw on a list that has no
        // slot at that index.
        ids = new ArrayList<>(buttons.size());
        for (int i = 0; i < buttons.size(); i++) {
            ids.add(i, INITIAL_VALUE);
        }
        if (from_type == FROM_REGISTER) {
            tv_jump.setVisibility(View.VISIBLE);
        } else {
            tv_jump.setVisibility(View.GONE);
            if (from_type == FROM_MODIFY) {
                tip_msg.setVisibility(View.VISIBLE);
                // The reply is handled in onGetResult.
                SettingApi.getInstance().myJoinList(JoinClassActivity.this, record_id, this);
            }
            phone = role.getPhone();
            // USER_PWD is what rememberPwd writes through CipherUtil mode 1, and here it is read
            // back through mode 2. An empty entry leaves pwd as the intent value, and a cipher
            // failure is only logged.
            String pwd_key = SPreferenceUtil.getInstance(this, 0).getString("USER_PWD", "");
            try {
                if (pwd_key.length() > 0) {
                    pwd = CipherUtil.crypt(pwd_key, ShareData.HAHAHA, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListener() {
        for (StateButton button : buttons) {
            button.setOnClickListener(this);
        }
        tv_jump.setOnClickListener(this);
        btn_join_class.setOnClickListener(this);
        ll_open_scan.setOnClickListener(this);
        et_teacher_phone.setOnClickListener(this);
        // Reads the group's checked id rather than the checkedId argument; both give the new
        // choice.
        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (rg_gender.getCheckedRadioButtonId() == R.id.rb_boy) {
                    genderType = 1;
                } else {
                    genderType = 2;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int res_id = v.getId();
        if (res_id == R.id.btn_join_class) {//加入班级
            // Checks the student name, then all five levels, then the teacher phone format. The
            // first failure shows its toast and stops the request.
            if (checkIsEmpty() || !isMobileNumber()) return;
            //防止短时间快速点击
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            // The local phone is the optional teacher phone; this.phone in the call below is the
            // account phone.
            String phone = et_teacher_phone.getText().toString().trim();
            SettingApi.getInstance().joinClass(JoinClassActivity.this, ids.get(0), ids.get(1), ids.get(2), ids.get(3),
                    ids.get(4), this.phone, pwd, student_name, phone, genderType, this);
        } else if (res_id == R.id.tv_jump) {//跳过
            ToastUtil.showToast(JoinClassActivity.this, getString(R.string.tip_register_success1, phone));
            // Skipping logs in straight away with the account credentials, passing pwd for both
            // password arguments.
            LoginRequestApi.getInstance().mainLogin(mContext, 2, phone, pwd, pwd, this);
        } else if (res_id == R.id.ll_open_scan) {//打开扫一扫界面
            if (PermissionHelper.requestCameraPermission(this, 100)) {
                //调用扫一扫
                Bundle bundle = new Bundle();
                bundle.putString(KEY_PHONE, phone);
                IntentHelper.startActivityWithBundle(this, CaptureActivity.class, bundle);
            }
        } else {
            // Remaining clicks come from the level buttons. A click on the teacher phone field
            // also lands here, matches no button and does nothing.
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).getId() == res_id) {
                    if (i > 0) {//须先选择上一级
                        StateButton lastButton = buttons.get(i - 1);
                        if (TextUtils.isEmpty(lastButton.getText())) {
                            ToastUtil.showToast(mContext, "请先" + lastButton.getHint().toString());
                            return;
                        }
                    }
                    select_index = i;
                    // searchType is the level number counted from 1, and parentId is the previous
                    // level's id, or -1 for the city level. For example, tapping school (i = 2)
                    // requests type 3 with the town's id.
                    loadData(i + 1, i == 0 ? -1 : ids.get(i - 1));
                    break;
                }
            }
        }
    }

    private void loadData(int searchType, int parentId) {
        SettingApi.getInstance().getAreaSchool(JoinClassActivity.this, searchType,
                parentId, this);
    }

    /**
     * 填入当前选中的选项
     */
    private void inputCurrentOption(int option1) {
        // Ignores a list that is not loaded yet or empty; option1 indexes items directly.
        if (items == null || items.size() == 0) return;
        OpenBussinessItem currentItem = items.get(option1);
        //选中项的Id
        String currentId = currentItem.getRecordId();
        // recordId arrives as a string, and a non-numeric value throws NumberFormatException here.
        ids.set(select_index, Integer.parseInt(currentId));
        String str = currentItem.getPickerViewText();
        // Must run before setText, because clearOtherOption compares the new text with the
        // button's current text.
        clearOtherOption(str);
        buttons.get(select_index).setText(str);
    }

    /**
     * 清除被改变后无效的选择
     */
    private void clearOtherOption(String curStr) {
        // Picking the same text again keeps the lower levels. Otherwise every level below is
        // reset; for example, a new town (index 1) clears the school, grade and class text and
        // ids.
        if (curStr.equals(buttons.get(select_index).getText().toString())) return;
        for (int i = select_index + 1; i < buttons.size(); i++) {//因为行政区划之后的选择都受上级影响
            buttons.get(i).setText("");
            ids.set(i, INITIAL_VALUE);
        }
    }

    private void showPickView() {
        // Only the first column is read, and a new picker is built for each lookup.
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                inputCurrentOption(options1);
            }
        }).build();
        pickerView.setPicker(items);
        pickerView.show();
    }

    private boolean checkIsEmpty() {
        if (checkStuNameIsEmpty()) {
            ToastUtil.showToast(this, et_student_name.getHint().toString());
            return true;
        }
        // Stops at the first level still at INITIAL_VALUE and shows that button's hint.
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equals(INITIAL_VALUE)) {
                ToastUtil.showToast(this, buttons.get(i).getHint().toString());
                return true;
            }
        }
        return false;
    }

    /**
     * 判断学生姓名是否为空
     */
    private boolean checkStuNameIsEmpty() {
        // Also stores the trimmed name in student_name, which the join request and the success
        // message use.
        student_name = et_student_name.getText().toString().trim();
        if (TextUtils.isEmpty(student_name)) {
            ToastUtil.showToast(this, et_student_name.getHint().toString());
            return true;
        }
        return false;
    }

    /**
     * 判断手机号格式是否正确
     */
    private boolean isMobileNumber() {
        String phone = et_teacher_phone.getText().toString().trim();
        // An empty teacher phone passes; only a non-empty value in a bad format fails.
        if (!TextUtils.isEmpty(phone) && !TextHelper.isPhoneNumber(phone)) {
            ToastUtil.showToast(this, getString(R.string.input_right_phone_num));
            return false;
        }
        return true;
    }

    private void rememberPwd(String session) {
        SPreferenceUtil spUtil = SPreferenceUtil.getInstance(this, 0);
        try {
            String user_name = PasswordEncryptor.encrypt(phone);
            spUtil.setString("USER_NAME", user_name);
            //记住密码
            String encrypt_pwd = CipherUtil.crypt(pwd, ShareData.HAHAHA, 1);
            spUtil.setString("USER_PWD", encrypt_pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject result, int status) {
        // status 0 with a body means the request itself succeeded; the "state" field then tells
        // success apart from a rejected request.
        if (status == 0 && result != null) {
            // Teacher phone again; it picks the dialog type and decides whether a failure is
            // shown.
            String phone = et_teacher_phone.getText().toString().trim();
            try {
                // state 1 takes the success branch, where cmd decides how the payload is read.
                if (result.getInt("state") == 1) {
                    int dialog_type = -1;
                    switch (cmd) {
                        case "100048":
                            // The list payload becomes the options for the level picker opened
                            // from onClick.
                            String jsonArray = result.getString("data");
                            items = JsonParser.parseList(jsonArray, OpenBussinessItem.class);
                            showPickView();
                            return;
                        case "100046":
                            // The object payload fills the form through fillData.
                            String data = result.getString("data");
                            fillData(JsonParser.parseObject(data, JoinClassBean.class));
                            return;
                        case "100043":
                            // A join success uses dialog type 3 unless the teacher phone is empty.
                            dialog_type = 3;
                            break;
                        case "10001":
                            // This local items shadows the field and holds the raw role list
                            // string.
                            String authToken = JsonParser.getStringField(result, "authToken");
                            String session = JsonParser.getStringField(result, "session");
                            String items = JsonParser.getStringField(result, "items");
                            // Login is accepted only with a non-empty token that checkSession
                            // matches to this session and device.
                            if (!TextUtils.isEmpty(authToken) && checkSession(authToken, session)) {
                                loginSuccess(authToken, session, items);
                            } else {
                                ToastUtil.showToast(mContext, "数据格式错误");
                            }
                            return;
                        default:
                            return;
                    }
                    // Reached only from the 100043 case. Buttons 2 and 4 supply the school and
                    // class names for the message.
                    String dialog_title = getString(R.string.title_register_success);
                    String dialog_msg = String.format(getString(R.string.tip_register_success), student_name,
                            buttons.get(2).getText(), buttons.get(4).getText());
                    // An empty teacher phone switches to type 0 and the submit-success wording.
                    if (TextUtils.isEmpty(phone)) {
                        dialog_type = 0;
                        dialog_title = getString(R.string.title_submit_success);
                        dialog_msg = getString(R.string.tip_submit_success);
                    }
                    final int finalDialog_type = dialog_type;
                    DialogHelper.showJoinClassStateDialog(this, dialog_type, dialog_title, dialog_msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For example, from FROM_MODIFY with an empty teacher phone (type 0),
                            // the screen just closes. A register-path join, or any type-3 result,
                            // logs in with the account phone.
                            if (from_type != FROM_REGISTER && finalDialog_type == 0) {
                                finish();
                            } else {
                                //注册成功调用登录
                                LoginRequestApi.getInstance().mainLogin(mContext, 2, JoinClassActivity.this.phone, pwd, pwd, JoinClassActivity.this);
                            }
                        }
                    });
                } else {
                    // With no teacher phone, a rejected reply shows nothing. With a teacher phone,
                    // only a rejected 100043 shows the type-1 failure dialog.
                    if (TextUtils.isEmpty(phone)) return;
                    String errorMsg;
                    if ("100043".equals(cmd)) {
                        errorMsg = getString(R.string.tip_join_failed);
                        DialogHelper.showJoinClassStateDialog(this, 1, getString(R.string.title_join_failed), errorMsg, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(this, getString(R.string.toast_parsing_data_exception));
            }
        } else {
            // A non-zero status or a null body counts as a failed request.
            ToastUtil.showToast(this, getString(R.string.toast_request_fail));
        }
    }

    /**
     * 回填数据
     */
    private void fillData(JoinClassBean bean) {
        // Any sex other than 1 checks the girl button. setChecked fires the group listener, so
        // genderType follows too.
        et_student_name.setText(bean.getStuName());
        if (bean.getStuSex() == 1) {//性别
            rb_boy.setChecked(true);
        } else {
            rb_girl.setChecked(true);
        }
        // The order must match buttons and ids, and both loops assume exactly five entries.
        int[] ids_arr = new int[]{bean.getAreaId(), bean.getTownId(), bean.getSchoolId(),
                bean.getGradeId(), bean.getClassId()};
        for (int i = 0; i < ids.size(); i++) {//设置ID
            ids.set(i, ids_arr[i]);
        }
        String[] value_arr = new String[]{bean.getAreaName(), bean.getTownName(), bean.getSchoolName(),
                bean.getGradeName(), bean.getClassName()};
        for (int i = 0; i < buttons.size(); i++) {//回填控件
            buttons.get(i).setText(value_arr[i]);
        }
    }

    /**
     * 判断session是否匹配
     */
    private boolean checkSession(String authToken, String session) {
        // Any exception, such as a decrypt failure, leaves the result false.
        boolean result = false;
        try {
            authToken = PasswordEncryptor.decrypt(authToken);
            //authToken:session和Response返回值的session一致，IMEI和登陆app设备的IMEI一致
            String[] arr = authToken.split(",");
            AppLogger.log("PageFragment", "IMEI:" + AppVersionUtil.getImei(mContext));
            if (arr[0].equals(session) && arr[arr.length - 1].equals(AppVersionUtil.getImei(mContext))) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 登录返回成功进行相关操作
     */
    private void loginSuccess(String authToken, String session, String items) {
        // Saves the encrypted phone and password in preferences.
        rememberPwd(session);//处理密码相关事宜
        List<Role> list = UiUtil.decodeRoleItems(items);
        SPreferenceUtil util = SPreferenceUtil.getInstance(mContext, 0);
        // Exactly one role becomes the current role right away; with more roles none is set here.
        // The full list is stored and the role screen opens in every case.
        if (list.size() == 1) {//只有一个角色
            Role role = list.get(0);
            util.setSerializable("CURRENT_ROLE", role);
            BaseApplication.setRole(role);
        }
        util.setListSharePreferences("ROLE_ITEMS", list);
        BaseApplication.setSession(session);
        Intent intent = new Intent(mContext, GDSettingSelectRoleActivity.class);
        intent.putExtra("from_type", 101);
        intent.putExtra("type_login", 2);
        startActivity(intent);
        // Also closes the quick-login screen if its static instance is set, then this one.
        Activity activity = QuickLoginActivity.instance;
        if (activity != null) {
            activity.finish();
        }
        finish();
    }
}

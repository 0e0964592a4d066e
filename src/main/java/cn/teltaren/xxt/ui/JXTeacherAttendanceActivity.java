/*
 * Shows a teacher's attendance summary for one class on one day, split into morning, afternoon and
 * night sections, each with a go record and a leave record. The launching intent supplies the
 * class, the date, the class list and the selected position. asyncForData then requests the
 * attendance status and the not-approved leave count, and both responses arrive in onGetResult,
 * which tells them apart by code. The six section beans built there fill the count labels and are
 * handed to the detail page when a section is tapped. Picking a new date or class through the two
 * dialogs updates time or classId and requests the status again.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import app.http.ResultCallback;
import app.text.time.TimeUtils;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.ui.dialog.DialogHelper;
import app.navigation.IntentHelper;
import app.common.AppConstants;

import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.JXTeacherAttendanceBean;
import cn.teltaren.xxt.bean.JXTeacherttendanceList;
import cn.teltaren.xxt.http.attendance.AttendanceRequestApi;
import cn.teltaren.xxt.http.classLeave.ClassLeaveRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.view.LoadingLayout;
import cn.teltaren.xxt.widget.DatePickerDialog;
import cn.teltaren.xxt.widget.SelectClassDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener, network callback and listener for both dialogs, so every
 * user action and server response is routed through methods of this one class.
 */
public class JXTeacherAttendanceActivity extends BaseActivity implements View.OnClickListener, ResultCallback,
        DatePickerDialog.OnDatePickerOperationListener, SelectClassDialog.OnSelectClassOperationListener,
        SelectClassDialog.UpdateClassPositionListener {

    private LinearLayout ll_content;
    private SelectClassDialog selectClassDialog;
    private DatePickerDialog datePickerDialog;
    private List<ClassItem> classlist;
    /**
     * Id of the class being shown; 0 means none is selected, which blocks the detail pages and the
     * btn_buqian action.
     */
    private long classId;
    private String className;
    /**
     * Index into classlist of the chosen class; the class dialog writes it through updateClassPos
     * before its confirm button is handled.
     */
    private int curClassPos;
    /**
     * Selected day in epoch milliseconds, used both for the date label and as the request
     * parameter.
     */
    private long time;
    private LinearLayout amListLayout;
    private LinearLayout pmListLayout;
    private LinearLayout nightListLayout;
    private TextView txt_class;
    private TextView txt_time;
    private TextView txt_am_chidao_num;
    private TextView txt_am_ask_leave_num;
    private TextView txt_am_uncard_num;
    private TextView txt_am_zaotui_num;
    private TextView txt_am_kuangke_num;
    private TextView txt_am_uncard_num1;
    private TextView txt_pm_chidao_num;
    private TextView txt_pm_ask_leave_num;
    private TextView txt_pm_uncard_num;
    private TextView txt_pm_zaotui_num;
    private TextView txt_pm_kuangke_num;
    private TextView txt_pm_uncard_num1;
    private TextView txt_noon_chidao_num;
    private TextView txt_noon_ask_leave_num;
    private TextView txt_noon_uncard_num;
    private TextView txt_noon_zaotui_num;
    private TextView txt_noon_kuangke_num;
    private TextView txt_noon_uncard_num1;

    /**
     * Go and leave records for each section, rebuilt on each non-empty status response and passed
     * unchanged to the detail page.
     */
    private JXTeacherAttendanceBean amGoBean;
    private JXTeacherAttendanceBean amLeaveBean;
    private JXTeacherAttendanceBean pmGoBean;
    private JXTeacherAttendanceBean pmLeaveBean;
    private JXTeacherAttendanceBean nightGoBean;
    private JXTeacherAttendanceBean nightLeaveBean;
    private LoadingLayout loadingLayout;
    private Button btn_buqian;

    /**
     * Request code matched in onActivityResult to read back the pending count from
     * LeaveListActivity.
     */
    private static final int CODE_OPEN_LEAVE_LIST_PAGE = 101;
    /**
     * Not-approved count taken from the 101005 response or from the leave list page; it drives the
     * badge and is sent back to that page.
     */
    private int count;

    @Override
    protected void findWidgets() {
        findViewById();
    }

    /**
     * Binds every view the other methods touch. The night-section fields that carry the noon
     * prefix are bound to the night ids, and each kuangke field is bound to a leave_uncard id.
     */
    private void findViewById() {
        amListLayout = (LinearLayout) findViewById(R.id.jx_am_layout);
        pmListLayout = (LinearLayout) findViewById(R.id.jx_pm_layout);
        nightListLayout = (LinearLayout) findViewById(R.id.jx_night_layout);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        txt_class = (TextView) findViewById(R.id.jx_txt_class);
        txt_time = (TextView) findViewById(R.id.jx_txt_time);
        txt_am_chidao_num = (TextView) findViewById(R.id.jx_txt_am_chidao_num);
        txt_am_ask_leave_num = (TextView) findViewById(R.id.jx_txt_am_ask_leave_num);
        txt_am_uncard_num = (TextView) findViewById(R.id.jx_txt_am_uncard_num);
        txt_am_zaotui_num = (TextView) findViewById(R.id.jx_txt_am_zaotui_num);
        txt_am_kuangke_num = (TextView) findViewById(R.id.jx_txt_am_leave_uncard_num);
        txt_am_uncard_num1 = (TextView) findViewById(R.id.jx_txt_am_leave_uncard_num1);

        txt_pm_chidao_num = (TextView) findViewById(R.id.jx_txt_pm_chidao_num);
        txt_pm_ask_leave_num = (TextView) findViewById(R.id.jx_txt_pm_ask_leave_num);
        txt_pm_uncard_num = (TextView) findViewById(R.id.jx_txt_pm_uncard_num);
        txt_pm_zaotui_num = (TextView) findViewById(R.id.jx_txt_pm_zaotui_num);
        txt_pm_kuangke_num = (TextView) findViewById(R.id.jx_txt_pm_leave_uncard_num);
        txt_pm_uncard_num1 = (TextView) findViewById(R.id.jx_txt_pm_leave_uncard_num1);

        txt_noon_chidao_num = (TextView) findViewById(R.id.jx_txt_night_chidao_num);
        txt_noon_ask_leave_num = (TextView) findViewById(R.id.jx_txt_night_ask_leave_num);
        txt_noon_uncard_num = (TextView) findViewById(R.id.jx_txt_night_uncard_num);
        txt_noon_zaotui_num = (TextView) findViewById(R.id.jx_txt_night_zaotui_num);
        txt_noon_kuangke_num = (TextView) findViewById(R.id.jx_txt_night_leave_uncard_num);
        txt_noon_uncard_num1 = (TextView) findViewById(R.id.jx_txt_night_leave_uncard_num1);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        btn_buqian = (Button) findViewById(R.id.btn_buqian);
    }

    @Override
    protected void asyncForData() {
        // One progress dialog covers both requests below; onGetResult dismisses it on the first
        // response, so it does not wait for the second.
        ProgressDialogHelper.showProgress(this, "正在加载...");
        getData(classId, time);
        ClassLeaveRequestApi.getInstance().getNotApprovedCount(this, this);
    }

    /**
     * Passes this activity as the callback, so the reply is handled in onGetResult, where the
     * attendance list is parsed under code 1001216.
     */
    private void getData(long clsId, long time) {
        AttendanceRequestApi.getInstance().getJXTeacherAttendanceStatus(this, this, clsId,
                time);
    }

    @Override
    protected int getLayout() {
        return R.layout.jx_teacher_attendance_activity;
    }

    @Override
    protected void getIntentData() {
        // Expects the launching intent to carry extras. Missing keys fall back to class 0, the
        // current time and an empty name, and an empty name later triggers the no-class dialogs.
        Bundle bundle = getIntent().getExtras();
        classId = bundle.getLong("selected_class_id", 0);
        time = bundle.getLong("selected_date", System.currentTimeMillis());
        className = bundle.getString("selected_class_name", "");
        SPreferenceUtil spUtil = SPreferenceUtil.getInstance(this, 2);
        // The stored position is only the fallback; an explicit position in the extras overrides
        // it.
        curClassPos = spUtil.getInt("selected_class_position", 0);
        if (bundle.containsKey("selected_class_position")) {
            curClassPos = bundle.getInt("selected_class_position");
        }
        // May be null if the extra is absent; onSelectClassRightClick checks for that before
        // indexing.
        classlist = bundle.getParcelableArrayList("class_list");
    }

    @Override
    protected void initComponent() {
        rightIvTitleBar("考勤", R.drawable.attendance_notice_icon);
        // The badge stays hidden until a count above zero arrives.
        tv_new_msg_count.setVisibility(View.GONE);
        txt_class.setText(className);
        initView();
    }

    private void initView() {
        txt_class.setOnClickListener(this);
        txt_time.setOnClickListener(this);
        txt_time.setText(TimeUtils.formatMillis(time, "yyyy年MM月dd日"));
        datePickerDialog = new DatePickerDialog(this);
        datePickerDialog.setOperationListener(this);
        selectClassDialog = new SelectClassDialog(this, this);
        selectClassDialog.setOperationListener(this);
        // Only sub-role type 5 sees btn_buqian; for every other role it is hidden, so its click
        // branch cannot be reached.
        if (role.getSubRoleType() == 5) {
            btn_buqian.setVisibility(View.VISIBLE);
        } else {
            btn_buqian.setVisibility(View.GONE);
        }

        initOnclickListener();
    }

    private void initOnclickListener() {
        amListLayout.setOnClickListener(this);
        pmListLayout.setOnClickListener(this);
        nightListLayout.setOnClickListener(this);
        iv_right2.setOnClickListener(this);
        btn_buqian.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An empty className is treated as the teacher having no class, so a one-button notice
        // replaces the class picker.
        if (v.getId() == R.id.jx_txt_class) {
            if (TextUtils.isEmpty(className)) {
                DialogHelper.showUpdateDialog(1, this, "提示信息",
                        getString(R.string.tip_no_classes), "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.dismissCurrent();
                            }
                        }, "");
            } else {
                // Passes the current position so the dialog opens with that class marked.
                selectClassDialog.setListView(classlist, curClassPos);
                selectClassDialog.show();
            }
        } else if (v.getId() == R.id.jx_txt_time) {
            datePickerDialog.show();
        } else if (v.getId() == R.id.jx_am_layout) {
            Action2AttendanceDetail(1, amGoBean, amLeaveBean);
        } else if (v.getId() == R.id.jx_pm_layout) {
            Action2AttendanceDetail(2, pmGoBean, pmLeaveBean);
        } else if (v.getId() == R.id.jx_night_layout) {
            Action2AttendanceDetail(3, nightGoBean, nightLeaveBean);
        } else if (v.getId() == R.id.iv_common_right2) {
            // Hands the current count to the leave list page, which returns an updated value to
            // onActivityResult.
            Bundle bundle = new Bundle();
            bundle.putInt("count", JXTeacherAttendanceActivity.this.count);
            IntentHelper.startActivityForResultWithBundle(JXTeacherAttendanceActivity.this, LeaveListActivity.class,
                    CODE_OPEN_LEAVE_LIST_PAGE, bundle);
        } else if (v.getId() == R.id.btn_buqian) {
            // 补签
            if (classId == 0) {
                ToastUtil.showToast(this, R.string.tip_no_classes);
            } else if (!TimeUtils.isToday(time)) {
                ToastUtil.showToast(this, R.string.tip_buqian);
            } else {
                // Reached only for a selected class on today's date; earlier days get the
                // tip_buqian toast instead. The query is built by plain concatenation, so classId
                // 12 produces a segment reading &classId=12 between the area and user parameters.
                StringBuilder stringBuilder = new StringBuilder(AppConstants.COMPLETE_SIGN_URL);
                stringBuilder.append("?").append("areaAbb=").append(role.getAreaAbb());
                stringBuilder.append("&").append("classId=").append(classId);
                stringBuilder.append("&").append("userId=").append(role.getUserId());
                stringBuilder.append("&").append("schoolId=").append(role.getSchoolId());

                IntentHelper.openWebView(JXTeacherAttendanceActivity.this, "考勤补签", stringBuilder.toString(),
                        0);
            }
        }
    }

    /**
     * type is 1, 2 or 3 for morning, afternoon and night, matching the section values in
     * onGetResult. The intent is built first but only started when classId is positive; otherwise
     * a toast asks the user to choose a class. The beans may still be null if no status response
     * has arrived yet.
     */
    private void Action2AttendanceDetail(int type, JXTeacherAttendanceBean goBean, JXTeacherAttendanceBean leaveBean) {
        Intent intent = new Intent(mContext, JxTeacherAttendanceDetailActivity.class);
        intent.putExtra("goBean", goBean);
        intent.putExtra("leaveBean", leaveBean);
        intent.putExtra("type", type);
        intent.putExtra("classId", classId);
        intent.putExtra("time", time);
        intent.putExtra("className", className);
        if (classId > 0) {
            startActivity(intent);
        } else {
            ToastUtil.showToast(this, "请选择你想查看的班级！");
        }
    }

    @Override
    public void onGetResult(String tag, String code, JSONObject result, int flag) {
        // Dismissed here and again in finally, so it closes on every path, including the early
        // returns; whichever of the two responses comes first closes it.
        ProgressDialogHelper.dismissProgress();
        // A non-zero flag or a missing body is dropped silently, leaving the screen unchanged.
        if (flag != 0 || result == null)
            return;
        try {
            // Any state other than 1 shows the server's msg text and stops; this applies to both
            // response codes.
            if (result.getInt("state") != 1) {
                ToastUtil.showToast(mContext, result.getString("msg"));
                return;
            }
            if ("1001216".equals(code)) {
                JXTeacherttendanceList teacherAttendanceList = JsonParser.fromJson(result.toString(),
                        JXTeacherttendanceList.class);
                if (teacherAttendanceList != null && teacherAttendanceList.getItems() != null
                        && teacherAttendanceList.getItems().size() > 0) {
                    ll_content.setVisibility(View.VISIBLE);
                    loadingLayout.showContent();
                    // Each section starts from a fresh empty bean, so a section absent from the
                    // response shows zero counts instead of the previous class's or date's
                    // numbers. For example, if only section 1 items arrive, all afternoon and
                    // night labels show 0.
                    amGoBean = new JXTeacherAttendanceBean();
                    pmGoBean = new JXTeacherAttendanceBean();
                    nightGoBean = new JXTeacherAttendanceBean();
                    amLeaveBean = new JXTeacherAttendanceBean();
                    pmLeaveBean = new JXTeacherAttendanceBean();
                    nightLeaveBean = new JXTeacherAttendanceBean();
                    // Items are sorted into slots by section (1 morning, 2 afternoon, 3 night) and
                    // goOrLeave (0 go, 1 leave). Other values are ignored, and a later item with
                    // the same pair overwrites an earlier one.
                    for (int i = 0; i < teacherAttendanceList.getItems().size(); i++) {
                        int section = teacherAttendanceList.getItems().get(i).getSection();
                        int goOrLeave = teacherAttendanceList.getItems().get(i).getGoOrLeave();
                        if (section == 1) {
                            if (goOrLeave == 0) {
                                amGoBean = teacherAttendanceList.getItems().get(i);
                            } else if (goOrLeave == 1) {
                                amLeaveBean = teacherAttendanceList.getItems().get(i);
                            }
                        } else if (section == 2) {
                            if (goOrLeave == 0) {
                                pmGoBean = teacherAttendanceList.getItems().get(i);
                            } else if (goOrLeave == 1) {
                                pmLeaveBean = teacherAttendanceList.getItems().get(i);
                            }
                        } else if (section == 3) {
                            if (goOrLeave == 0) {
                                nightGoBean = teacherAttendanceList.getItems().get(i);
                            } else if (goOrLeave == 1) {
                                nightLeaveBean = teacherAttendanceList.getItems().get(i);
                            }
                        }
                    }
                    // Both beans of each pair are non-null here, since each is either a fresh bean
                    // or an item whose section was already read, so the null guards in the update
                    // methods pass.
                    updateAmAttndanceView(amGoBean, amLeaveBean);
                    updatePmAttndanceView(pmGoBean, pmLeaveBean);
                    updateNightAttndanceView(nightGoBean, nightLeaveBean);
                } else {
                    // An empty or missing item list shows the empty state and hides the content,
                    // but the six beans keep their earlier values.
                    loadingLayout.showEmpty(R.drawable.kaoqin, "暂无考勤信息");
                    ll_content.setVisibility(View.GONE);
                }
            } else if ("101005".equals(code)) {
                // A missing count makes getInt throw JSONException, which the catch below absorbs,
                // leaving the badge as it was.
                count = result.getInt("count");
                int visibility = count > 0 ? View.VISIBLE : View.GONE;
                tv_new_msg_count.setVisibility(visibility);
            }
        } catch (Exception e) {
            // Parsing errors are only logged; the screen keeps whatever it showed before.
            e.printStackTrace();
        } finally {
            ProgressDialogHelper.dismissProgress();
        }
    }

    /**
     * Keeps classId and className in step with the label, so later detail pages, date changes and
     * btn_buqian use the new class.
     */
    private void updateClassInfo(ClassItem classIte) {
        classId = classIte.getId();
        className = classIte.getName();
        txt_class.setText(classIte.getName());
    }

    /**
     * Fills the six morning labels: lates, truants and vacates come from the go bean, then leaves,
     * vacates and truants from the leave bean, and a null list counts as 0. If either bean is
     * null, the method returns without touching any label.
     */
    private void updateAmAttndanceView(JXTeacherAttendanceBean goBean, JXTeacherAttendanceBean leaveBean) {
        if (goBean == null || leaveBean == null) {
            return;
        }
        if (goBean.getLates() != null) {
            updateAttndanceView(txt_am_chidao_num, goBean.getLates().size());
        } else {
            updateAttndanceView(txt_am_chidao_num, 0);
        }

        if (goBean.getTruants() != null) {
            updateAttndanceView(txt_am_uncard_num, goBean.getTruants().size());
        } else {
            updateAttndanceView(txt_am_uncard_num, 0);
        }

        if (goBean.getVacates() != null) {
            updateAttndanceView(txt_am_ask_leave_num, goBean.getVacates().size());
        } else {
            updateAttndanceView(txt_am_ask_leave_num, 0);
        }

        if (leaveBean.getLeaves() != null) {
            updateAttndanceView(txt_am_zaotui_num, leaveBean.getLeaves().size());
        } else {
            updateAttndanceView(txt_am_zaotui_num, 0);
        }

        if (leaveBean.getVacates() != null) {
            updateAttndanceView(txt_am_kuangke_num, leaveBean.getVacates().size());
        } else {
            updateAttndanceView(txt_am_kuangke_num, 0);
        }
        if (leaveBean.getTruants() != null) {
            updateAttndanceView(txt_am_uncard_num1, leaveBean.getTruants().size());
        } else {
            updateAttndanceView(txt_am_uncard_num1, 0);
        }
    }

    /**
     * Same mapping as the morning method, applied to the afternoon labels.
     */
    private void updatePmAttndanceView(JXTeacherAttendanceBean goBean, JXTeacherAttendanceBean leaveBean) {
        if (goBean == null || leaveBean == null) {
            return;
        }
        if (goBean.getLates() != null) {
            updateAttndanceView(txt_pm_chidao_num, goBean.getLates().size());
        } else {
            updateAttndanceView(txt_pm_chidao_num, 0);
        }

        if (goBean.getTruants() != null) {
            updateAttndanceView(txt_pm_uncard_num, goBean.getTruants().size());
        } else {
            updateAttndanceView(txt_pm_uncard_num, 0);
        }

        if (goBean.getVacates() != null) {
            updateAttndanceView(txt_pm_ask_leave_num, goBean.getVacates().size());
        } else {
            updateAttndanceView(txt_pm_ask_leave_num, 0);
        }

        if (leaveBean.getLeaves() != null) {
            updateAttndanceView(txt_pm_zaotui_num, leaveBean.getLeaves().size());
        } else {
            updateAttndanceView(txt_pm_zaotui_num, 0);
        }

        if (leaveBean.getVacates() != null) {
            updateAttndanceView(txt_pm_kuangke_num, leaveBean.getVacates().size());
        } else {
            updateAttndanceView(txt_pm_kuangke_num, 0);
        }

        if (leaveBean.getTruants() != null) {
            updateAttndanceView(txt_pm_uncard_num1, leaveBean.getTruants().size());
        } else {
            updateAttndanceView(txt_pm_uncard_num1, 0);
        }
    }

    /**
     * Same mapping again for the night section, whose label fields carry the noon prefix but are
     * bound to the night views.
     */
    private void updateNightAttndanceView(JXTeacherAttendanceBean goBean, JXTeacherAttendanceBean leaveBean) {
        if (goBean == null || leaveBean == null) {
            return;
        }
        if (goBean.getLates() != null) {
            updateAttndanceView(txt_noon_chidao_num, goBean.getLates().size());
        } else {
            updateAttndanceView(txt_noon_chidao_num, 0);
        }

        if (goBean.getTruants() != null) {
            updateAttndanceView(txt_noon_uncard_num, goBean.getTruants().size());
        } else {
            updateAttndanceView(txt_noon_uncard_num, 0);
        }

        if (goBean.getVacates() != null) {
            updateAttndanceView(txt_noon_ask_leave_num, goBean.getVacates().size());
        } else {
            updateAttndanceView(txt_noon_ask_leave_num, 0);
        }

        if (leaveBean.getLeaves() != null) {
            updateAttndanceView(txt_noon_zaotui_num, leaveBean.getLeaves().size());
        } else {
            updateAttndanceView(txt_noon_zaotui_num, 0);
        }

        if (leaveBean.getVacates() != null) {
            updateAttndanceView(txt_noon_kuangke_num, leaveBean.getVacates().size());
        } else {
            updateAttndanceView(txt_noon_kuangke_num, 0);
        }

        if (leaveBean.getTruants() != null) {
            updateAttndanceView(txt_noon_uncard_num1, leaveBean.getTruants().size());
        } else {
            updateAttndanceView(txt_noon_uncard_num1, 0);
        }
    }

    /**
     * Description: 是否补签
     *
     * @param uncard_num
     */
    @SuppressWarnings("unused")
    private void judgeUncard_num(int uncard_num) {
        if (uncard_num == 0) {
            btn_buqian.setEnabled(false);
        } else {
            btn_buqian.setEnabled(true);
        }
    }

    /**
     * Description: 更新考勤人数
     *
     * @param txtView
     * @param num
     */
    private void updateAttndanceView(TextView txtView, int num) {
        // Any non-zero count is shown in red and zero in black. The text comes from the
        // person_count format string, so a count of 3 is rendered by that string with 3 as its
        // argument.
        if (num > 0) {
            txtView.setTextColor(getResources().getColor(R.color.red));
        } else {
            txtView.setTextColor(getResources().getColor(R.color.black));
        }
        txtView.setText(getString(R.string.person_count, num));
    }

    @Override
    public void onDatePickerLeftClick() {
        datePickerDialog.dismiss();
    }

    @Override
    public void onDatePickerRightClick() {
        // 判断是否有班级
        if (TextUtils.isEmpty(className)) {
            // The notice is only informational. The code below still closes the picker, stores the
            // new date and requests data, using classId 0 if no class was ever set.
            DialogHelper.showUpdateDialog(1, this, "提示信息", "该老师暂无所带班级，请添加后操作！", "确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.dismissCurrent();
                        }
                    }, "");
        }
        datePickerDialog.dismiss();
        time = datePickerDialog.getDatePickTime();
        txt_time.setText(TimeUtils.formatMillis(time, "yyyy年MM月dd日"));
        // Refreshes with the current classId, so changing the date keeps the selected class.
        getData(classId, time);
    }

    @Override
    public void onSelectClassLeftClick() {
        selectClassDialog.dismiss();
    }

    @Override
    public void onSelectClassRightClick() {
        // curClassPos has already been updated by updateClassPos as the user moved through the
        // list, so the confirmed class is read from it here. With a null classlist nothing
        // changes.
        selectClassDialog.dismiss();
        if (classlist != null) {
            txt_class.setText(classlist.get(curClassPos).getName());
            // Runs before getData so that classId matches the class being requested.
            updateClassInfo(classlist.get(curClassPos));
            getData(classlist.get(curClassPos).getId(), time);
        }
    }

    @Override
    public void updateClassPos(int position) {
        // Only records the position; nothing reloads until the dialog's confirm button is pressed.
        this.curClassPos = position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the leave list page updates the badge. That page is expected to
        // return an intent carrying count, since data is read directly.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_OPEN_LEAVE_LIST_PAGE) {
                count = data.getIntExtra("count", 0);
                int visible = count > 0 ? View.VISIBLE : View.GONE;
                tv_new_msg_count.setVisibility(visible);
            }
        }
    }
}

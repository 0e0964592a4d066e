/*
 * Shows one day's check-in and check-out times for three periods (am, pm and night) and, on one
 * package, opens a security guard screen after fetching binding details. At startup it shows a
 * progress dialog, sets the date label to the current time and requests that day's attendance.
 * Every reply arrives in onGetResult, which dispatches on the "cmd" field and then closes the
 * progress dialog, except when a 10099 reply has no item list. Confirming a new day in the date
 * dialog repeats the attendance request. The guard button requests binding state, which
 * onGetResult stores in ApprovalEventTypes before openSecurityGuard uses it to pick the next
 * screen.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.BtnClickUtils;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.FoundCpAndAdsList;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.ParentAttendanceBean;
import cn.teltaren.xxt.config.constants.ApprovalEventTypes;
import cn.teltaren.xxt.view.RoundedImageView;
import cn.teltaren.xxt.widget.DatePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * Title:ParentAttendanceDetailActivity
 * </p>
 * <p>
 * Description:考勤详情
 * </p>
 */
@SuppressLint("ResourceAsColor")
public class ParentAttendanceDetailActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback,
        DatePickerDialog.OnDatePickerOperationListener {
    private Context context;
    private Intent intent;
    /**
     * Static, so every instance of this activity shares one selected day; initData resets it to
     * the current time on each create, and onDatePickerRightClick replaces it with the picked day.
     */
    private static long selectedTime = 0l;
    /**
     * No method here assigns it, so it stays -1 and loadGuardBinding always sends -1; it is static
     * like selectedTime.
     */
    private static int currentChildId = -1;

    private TextView title;
    private ImageView btnPop;
    private TextView amStart;
    private TextView amEnd;
    private TextView pmStart;
    private TextView pmEnd;
    private TextView noonStart;
    private TextView noonEnd;
    private TextView askLeaveTxt;
    private TextView selectTimeTxt;

    private Button bt_security_guard;
    // 广东增加
    private LinearLayout headLayout;
    private RoundedImageView kidHead;
    private RoundedImageView kidTemperature;

    /**
     * Filled from a cmd 10099 reply; only the first entry is read, through getFirstChildId.
     */
    private List<FoundCpBean> items = new ArrayList<FoundCpBean>();

    private DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_attendance_detail);
        initViews();
        initData();
    }

    /**
     * Must run before initData, which sets listeners, text and visibility on these views; it also
     * sets context, which initData uses for the progress dialog.
     */
    private void initViews() {

        context = this;
        title = (TextView) findViewById(R.id.title);
        btnPop = (ImageView) findViewById(R.id.btn_pot);
        askLeaveTxt = (TextView) findViewById(R.id.ask_leave_info_txt);
        selectTimeTxt = (TextView) findViewById(R.id.txt_select_time);
        amStart = (TextView) findViewById(R.id.txt_am_start);
        amEnd = (TextView) findViewById(R.id.txt_am_end);
        pmStart = (TextView) findViewById(R.id.txt_pm_start);
        pmEnd = (TextView) findViewById(R.id.txt_pm_end);
        noonStart = (TextView) findViewById(R.id.txt_noon_start);
        noonEnd = (TextView) findViewById(R.id.txt_noon_end);
        bt_security_guard = (Button) findViewById(R.id.security_guard_bt);
        // 广东增加
        headLayout = (LinearLayout) findViewById(R.id.gd_head_view);
        kidHead = (RoundedImageView) findViewById(R.id.gd_kid_head_view);
        kidTemperature = (RoundedImageView) findViewById(R.id.gd_kid_temperature_view);

    }

    /**
     * The progress dialog shown first is closed in onGetResult once the attendance reply arrives.
     */
    private void initData() {
        DialogUtil.showProgressDialog(context, "正在加载...");
        askLeaveTxt.setOnClickListener(this);
        selectTimeTxt.setOnClickListener(this);

        datePickerDialog = new DatePickerDialog(this);
        datePickerDialog.setOperationListener(this);


        // 广东项目
        if (pkName.equals("cn.teltaren.xxt.guangdong")) {
            title.setText("考勤");
            askLeaveTxt.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
        } else {
            askLeaveTxt.setVisibility(View.VISIBLE);
        }
        // The label and the request both use selectedTime, so the displayed day and the loaded day
        // match from the start.
        selectedTime = DateUtil.getCurrentTime();
        selectTimeTxt.setText(DateUtil.getStandardFormatTime(selectedTime) + "");
        loadAttendanceByDate(selectedTime);
        // Only this package shows the guard button and gets its click listener; elsewhere the
        // button is GONE, so the security_guard_bt branch of onClick cannot run.
        if ("teltaren.xxt.gz".equals(pkName)) {
            bt_security_guard.setVisibility(View.VISIBLE);
            bt_security_guard.setOnClickListener(this);
        } else {
            bt_security_guard.setVisibility(View.GONE);
        }
    }

    /**
     * Requests binding details for currentChildId; because this activity is passed as the
     * callback, the reply comes back through onGetResult.
     */
    private void loadGuardBinding() {
        ApiRequestManager.getInstance().requestSecurityGuardBinding(this, currentChildId, this);
    }

    /**
     * Sends the same binding request as loadGuardBinding, but with the given id; the guard button
     * passes -1 and a 10099 reply passes the first child's id.
     */
    private void loadAttendanceByChild(int childId) {
        ApiRequestManager.getInstance().requestSecurityGuardBinding(this, childId, this);
    }

    private void loadAttendanceByDate(long date) {
        AskLeaveApi.getInstance().getAttendance(this, this, date);
    }

    /**
     * Parses the first item's id; for example "57" gives 57, while an empty list, a null id or a
     * non-numeric id such as "abc" gives -1.
     */
    private int getFirstChildId() {
        if (items != null && items.size() > 0) {
            try {
                return Integer.parseInt(items.get(0).getId());
            } catch (NumberFormatException ignore) {
            }
        }
        return -1;
    }

    @Override
    public void onGetResult(String action, String strJson, JSONObject result, int statusCode) {
        if (statusCode != 1) {
            try {
                if ((result != null) && (result.getInt("cmd") != -1)) {
                    if (statusCode == 0) {
                        int cmd = result.getInt("cmd");
                        if (cmd == 100123) {// 考勤
                            // All three period objects are read before any view changes, so a
                            // reply missing "am", "pm" or "night" throws, and no text is updated.
                            JSONObject jsonObject1 = new JSONObject(result.toString());
                            JSONObject amObject = jsonObject1.getJSONObject("am");
                            JSONObject pmObject = jsonObject1.getJSONObject("pm");
                            JSONObject nightObject = jsonObject1.getJSONObject("night");
                            ParentAttendanceBean amBean = FastJsonUtil.parseObject(amObject.toString(), ParentAttendanceBean.class);
                            ParentAttendanceBean pmBean = FastJsonUtil.parseObject(pmObject.toString(), ParentAttendanceBean.class);
                            ParentAttendanceBean nightBean = FastJsonUtil.parseObject(nightObject.toString(), ParentAttendanceBean.class);
                            // Each field follows the same rule: a value above 0 shows the
                            // formatted time in the checked colour, otherwise "未打卡" in the
                            // unchecked colour. For example, am go 0 with a positive leave shows
                            // the start as unchecked and the end as a time.
                            if (amBean.getGo() > 0) {
                                amStart.setText(DateUtil.getAttendanceTime(amBean.getGo()));
                                amStart.setTextColor(getResources().getColor(R.color.parent_attendance_checked_bg));
                            } else {
                                amStart.setText("未打卡");
                                amStart.setTextColor(getResources().getColor(R.color.parent_attendance_unchecked_bg));
                            }
                            if (amBean.getLeave() > 0) {
                                amEnd.setText(DateUtil.getAttendanceTime(amBean.getLeave()));
                                amEnd.setTextColor(getResources().getColor(R.color.parent_attendance_checked_bg));
                            } else {
                                amEnd.setText("未打卡");
                                amEnd.setTextColor(getResources().getColor(R.color.parent_attendance_unchecked_bg));
                            }
                            if (pmBean.getGo() > 0) {
                                pmStart.setText(DateUtil.getAttendanceTime(pmBean.getGo()));
                                pmStart.setTextColor(getResources().getColor(R.color.parent_attendance_checked_bg));
                            } else {
                                pmStart.setText("未打卡");
                                pmStart.setTextColor(getResources().getColor(R.color.parent_attendance_unchecked_bg));
                            }
                            if (pmBean.getLeave() > 0) {
                                pmEnd.setText(DateUtil.getAttendanceTime(pmBean.getLeave()));
                                pmEnd.setTextColor(getResources().getColor(R.color.parent_attendance_checked_bg));
                            } else {
                                pmEnd.setText("未打卡");
                                pmEnd.setTextColor(getResources().getColor(R.color.parent_attendance_unchecked_bg));
                            }
                            // The night values are shown in the noon views.
                            if (nightBean.getGo() > 0) {
                                noonStart.setText(DateUtil.getAttendanceTime(nightBean.getGo()));
                                noonStart.setTextColor(getResources().getColor(R.color.parent_attendance_checked_bg));
                            } else {
                                noonStart.setText("未打卡");
                                noonStart.setTextColor(getResources().getColor(R.color.parent_attendance_unchecked_bg));
                            }
                            if (nightBean.getLeave() > 0) {
                                noonEnd.setText(DateUtil.getAttendanceTime(nightBean.getLeave()));
                                noonEnd.setTextColor(getResources().getColor(R.color.parent_attendance_checked_bg));
                            } else {
                                noonEnd.setText("未打卡");
                                noonEnd.setTextColor(getResources().getColor(R.color.parent_attendance_unchecked_bg));
                            }
                        } else if (cmd == 10099) {
                            FoundCpAndAdsList list = FastJsonUtil.parseObject(result.toString(), FoundCpAndAdsList.class);
                            // This early return skips closeProgressDialog at the end of the
                            // method, so the dialog stays open.
                            if (list == null || list.getItems() == null) {
                                return;
                            }
                            // Clearing before adding makes the first item, and so the id sent
                            // next, come from the latest reply.
                            items.clear();
                            items.addAll(list.getItems());
                            loadAttendanceByChild(getFirstChildId());
                        } else if (cmd == 100913) {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // If "isBinding" is absent, nothing is stored and openSecurityGuard is
                            // not called, so the tap opens no screen.
                            if (!jsonObject.isNull("isBinding")) {
                                ApprovalEventTypes.setIsBinding(jsonObject.getInt("isBinding"));
                                // When bound, the optional fields are copied only if present.
                                // Otherwise all three are set to empty strings so values from an
                                // earlier binding are not carried over.
                                if (1 == ApprovalEventTypes.getIsBinding()) {
                                    if (!jsonObject.isNull("deviceNumber")) {
                                        ApprovalEventTypes.setDeviceNumber(jsonObject.getString("deviceNumber"));
                                    }
                                    if (!jsonObject.isNull("imei")) {
                                        ApprovalEventTypes.setImei(jsonObject.getString("imei"));
                                    }
                                    if (!jsonObject.isNull("serviceNumber")) {
                                        ApprovalEventTypes.setServiceNumber(jsonObject.getString("serviceNumber"));
                                    }
                                } else {
                                    ApprovalEventTypes.setDeviceNumber("");
                                    ApprovalEventTypes.setImei("");
                                    ApprovalEventTypes.setServiceNumber("");
                                }
                                openSecurityGuard();
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        } else {
            ToastUtil.showToast(this, "网络连接出错，请重试...");
        }
        // Runs after both the error toast and the handled replies, including when an exception was
        // swallowed.
        DialogUtil.closeProgressDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_select_time) {// 选择时间
            datePickerDialog.show();
        } else if (v.getId() == R.id.ask_leave_info_txt) {// 请假记录
            intent = new Intent(context, ParentAttendanceManagementlActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.security_guard_bt) {// 安全守护
            // isFastDoubleClick drops rapid repeat taps so that only one binding request and one
            // dialog are started.
            if (!BtnClickUtils.isFastDoubleClick()) {
                DialogUtil.showProgressDialog(context, "正在获取安全守护信息...");
                loadAttendanceByChild(-1);
            }

        }
    }

    /**
     * isBinding 1 opens SecurityGuardActivity; 0 opens the setting screen with extra "type" 1; any
     * other stored value shows a failure toast.
     */
    private void openSecurityGuard() {
        if (1 == ApprovalEventTypes.getIsBinding()) {
            intent = new Intent(context, SecurityGuardActivity.class);
            startActivity(intent);
        } else if (ApprovalEventTypes.getIsBinding() == 0) {
            intent = new Intent(context, SecurityGuardSettingActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else {
            ToastUtil.showToast(this, "获取安全守护绑定信息失败，请重试...");
        }

    }

    /**
     * Cancel only dismisses the dialog; selectedTime, the label and the shown times stay as they
     * were.
     */
    @Override
    public void onDatePickerLeftClick() {
        datePickerDialog.dismiss();

    }

    /**
     * Confirm dismisses the dialog, shows a cancelable progress dialog, stores the picked time,
     * updates the label and requests that day; the reply closes the dialog in onGetResult.
     */
    @Override
    public void onDatePickerRightClick() {
        datePickerDialog.dismiss();
        DialogUtil.showProgressDialog(context, "正在加载...");
        DialogUtil.setDialogCancelable(true);
        selectedTime = datePickerDialog.getDatePickTime();
        selectTimeTxt.setText(DateUtil.getStandardFormatTime(datePickerDialog.getDatePickTime()) + "");
        loadAttendanceByDate(selectedTime);
    }
}

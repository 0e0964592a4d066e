/*
 * Lets a parent submit a leave request (reason, password, start and end time) and browse earlier
 * requests in a pull-to-refresh list whose header holds the form. onCreate resets the times, binds
 * views, builds the adapter and header in that order, then loads the first page. Pulling down
 * reloads from the start; pulling up asks for the page after the last item's dt. Replies arrive in
 * onGetResult, which handles cmd 100127 as the submit result and 100124 as a list page. Times come
 * back from DateAndTimePickerActivity through onActivityResult, and each input change restyles the
 * submit button through updateSubmitButton.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.AskLeaveListAdapter;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.bean.Ask4LeaveList;
import cn.teltaren.xxt.bean.Ask4LeaveListBean;
import cn.teltaren.xxt.ui.attendance.DateAndTimePickerActivity;
import cn.teltaren.xxt.widget.DatePickerDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * Title:ParentAttendanceManagementlActivity
 * </p>
 * <p>
 * Description:请假记录
 * </p>
 */
public class ParentAttendanceManagementlActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback,
        DatePickerDialog.OnDatePickerOperationListener {
    private Context context;
    /**
     * The counter shows the remaining count as 500 minus characters typed; for example, 120
     * characters shows "380/500".
     */
    private static final int MAX_CONTENT_LENGTH = 500;

    /**
     * Used as request codes for startActivityForResult and as the values of pickerTarget.
     */
    private static final int REQUEST_START_TIME = 0;
    private static final int REQUEST_END_TIME = 1;
    /**
     * loadMode holds one of these; loadLeaves sends any other mode through a third branch that
     * also shows a progress dialog.
     */
    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;
    /**
     * Static, so these times are shared by every instance and survive between creates; -1 means
     * "not chosen", and onCreate resets startTime and endTime to it.
     */
    private static long pickedTime = 0l;
    private static long startTime = -1;
    private static long endTime = -1;
    private BaseApplication app;

    private Button submitButton;
    private ImageView backButton;
    private TextView headerLabelView;
    private TextView wordCountView;
    private TextView startTimeView;
    private TextView endTimeView;

    private AskLeaveListAdapter adapter;
    private PullToRefreshListView refreshList;
    private ListView list;

    private List<Ask4LeaveListBean> items = new ArrayList<Ask4LeaveListBean>();

    private DatePickerDialog datePickerDialog;
    /**
     * No method here changes it, so a confirm in the date dialog writes to the start time.
     */
    private int pickerTarget = REQUEST_START_TIME;
    /**
     * Submit taps within 1000 ms of the last accepted one are ignored in onClick.
     */
    private long lastClickTime;

    private int pageSize = 10;
    private int loadMode = -1;
    private Intent intent;
    private long lastLoadTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_ask_leave_management);
        // Needed because the fields are static; without it, times from an earlier visit would be
        // submitted.
        startTime = -1;
        endTime = -1;
        // initViews must come first: it creates list and the date dialog, and initAdapter's
        // initHeader adds the header to that list and sets the adapter on it.
        initViews();
        initAdapter();
        refresh();
    }

    private void initViews() {
        context = this;
        backButton = (ImageView) findViewById(R.id.parent_ask_leave_back);
        refreshList = (PullToRefreshListView) findViewById(R.id.parent_ask_leave_history_list);
        // BOTH enables pull-down and pull-up; the listener reads which end was pulled to choose
        // the mode.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadLeaves(refreshView.isHeaderShown() ? MODE_REFRESH : MODE_LOAD_MORE);
            }

        });
        list = refreshList.getRefreshableView();

        datePickerDialog = new DatePickerDialog(this);
        datePickerDialog.setOperationListener(this);
    }

    EditText passwordEdit;
    EditText contentEdit;

    private void initHeader() {
        // The form lives inside the list header, so its fields scroll with the leave history.
        View header = getLayoutInflater().inflate(R.layout.parent_ask_leave_management_top, null);
        contentEdit = (EditText) header.findViewById(R.id.leave_edit_content);

        passwordEdit = (EditText) header.findViewById(R.id.edit_login_pwd);
        startTimeView = (TextView) header.findViewById(R.id.edit_start_time);
        endTimeView = (TextView) header.findViewById(R.id.edit_end_time);
        wordCountView = (TextView) header.findViewById(R.id.leave_edit_word_count);
        submitButton = (Button) header.findViewById(R.id.btn_submit);
        bindListeners();
        // The header is added before setAdapter, which older Android ListView versions require.
        // Passing false makes the header itself unselectable as a list row.
        list.addHeaderView(header, null, false);
        list.setAdapter(adapter);
    }

    private void initAdapter() {
        // The application object is kept for the sensitive-word check in onClick.
        app = (BaseApplication) getApplicationContext();
        adapter = new AskLeaveListAdapter(this, items);
        initHeader();
    }

    public void refresh() {
        loadLeaves(MODE_REFRESH);
    }

    private void submitLeave(String content, String password) {
        DialogUtil.showProgressDialog(this, "正在请假，请稍候...");
        DialogUtil.setDialogCancelable(true);
        AskLeaveApi.getInstance().askForLeave(this, this, content, password, startTime, endTime);
    }

    /**
     * The fixed arguments 3, 0, 0 are the same in every branch; only the fourth changes: 0 for the
     * first page, or the last item's dt for the next. dt must be a decimal number string, such as
     * "12345", since it goes through Long.parseLong.
     */
    private void loadLeaves(int mode) {
        if (mode == MODE_REFRESH) {
            // loadMode is set before the request so onGetResult knows whether to replace or append
            // the rows.
            loadMode = MODE_REFRESH;
            AskLeaveApi.getInstance().getLeaveList(this, this, 3, 0, 0, 0, pageSize);
        } else if (mode == MODE_LOAD_MORE) {
            loadMode = MODE_LOAD_MORE;
            String last = "0";
            if (items != null && items.size() > 0) {
                last = items.get(items.size() - 1).getDt();
            }
            AskLeaveApi.getInstance().getLeaveList(this, this, 3, 0, 0, Long.parseLong(last), pageSize);
        } else {
            DialogUtil.showProgressDialog(this, "正在查询列表，请稍候...");
            DialogUtil.setDialogCancelable(true);
            AskLeaveApi.getInstance().getLeaveList(this, this, 3, 0, 0, 0, pageSize);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindListeners() {
        // 开始时间
        startTimeView.setOnClickListener(this);
        // 结束时间
        endTimeView.setOnClickListener(this);
        // 提交按钮
        submitButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Reason edits update both the counter and the button style; password edits update
            // only the button.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateWordCount();
                updateSubmitButton();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }
        });
    }

    final void updateWordCount() {
        wordCountView.setText(String.valueOf(MAX_CONTENT_LENGTH - getContentLength()) + "/" + MAX_CONTENT_LENGTH);
    }

    private long getContentLength() {
        return countChars(contentEdit.getText().toString());
    }

    /**
     * Counts UTF-16 chars, which is the same as str.length(); a character outside the basic plane,
     * such as an emoji, counts as 2.
     */
    private int countChars(String str) {
        int len = 0;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            len++;
        }
        return len;
    }

    @Override
    public void onGetResult(String action, String strJson, JSONObject result, int statusCode) {
        DialogUtil.closeProgressDialog();
        if (refreshList != null) {
            refreshList.onRefreshComplete();
        }
        if (statusCode != 1) {
            try {
                if ((result != null) && (result.getInt("cmd") != -1)) {
                    if (statusCode == 0) {
                        int cmd = result.getInt("cmd");
                        if (cmd == 100127) {// 家长请假
                            LogUtil.showLog("ParentAttendanceManagementlActivitgy", "家长请假" + result.toString());
                            // State 1 clears the form and reloads the first page so the new
                            // request appears; any other state shows the server's "msg" text.
                            int state = result.getInt("state");
                            if (state == 1) {
                                ToastUtil.showToast(getApplicationContext(), "请假成功");
                                resetForm();

                                loadLeaves(MODE_REFRESH);
                            } else {
                                String msg = result.getString("msg");
                                ToastUtil.showToast(getApplicationContext(), msg);
                            }
                        }else if(cmd == 100124) {// 请假列表
                            Gson gson = new Gson();
                            Ask4LeaveList list = gson.fromJson(result.toString(), Ask4LeaveList.class);
                            // An empty or missing page leaves the list untouched, so a pull-up
                            // past the end adds nothing and a refresh that returns no rows keeps
                            // the old rows.
                            if (list != null && list.getItems() != null && list.getItems().size() > 0) {
                                ArrayList<Ask4LeaveListBean> newLeaves = list.getItems();
                                // A refresh replaces the rows; a load-more appends them after the
                                // existing ones.
                                if (loadMode == MODE_REFRESH) {
                                    items.clear();
                                }
                                items.addAll(newLeaves);
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();

                            }
                        }
                    }
                } else {
                    // Reached when result is null or its cmd is -1. State 1 or 4 stays silent, and
                    // any other state shows a toast with the raw JSON, the code and "msg". A null
                    // result throws here and is caught below, so nothing is shown.
                    int errorCode = result.getInt("state");
                    if ((errorCode == 1) || (errorCode == 4)) {
                    } else {
                        ToastUtil.showToast(context, strJson + " Error Code:" + errorCode + " " + result.getString("msg"));
                    }
                    return;
                }
            } catch (Exception ignore) {
            }
        } else {
            ToastUtil.showToast(this, "网络连接出错，请重试...");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; leaving the picker without a result usually delivers null
        // data, which onTimePicked ignores.
        if (requestCode == REQUEST_START_TIME) {
            onTimePicked(data, REQUEST_START_TIME);
        } else if (requestCode == REQUEST_END_TIME) {
            onTimePicked(data, REQUEST_END_TIME);
        }
    }

    private void onTimePicked(Intent data, int timeType) {
        if (null != data) {
            long dt = data.getExtras().getLong("dt");
            // A dt of 0 or below, including a missing extra that reads as 0, leaves both the time
            // and its label unchanged.
            if (dt > 0) {
                if (timeType == REQUEST_START_TIME) {
                    startTime = dt;
                    startTimeView.setText("" + DateUtil.getYyMmDdHh(dt));
                } else if (REQUEST_END_TIME == timeType) {
                    endTime = dt;
                    endTimeView.setText("" + DateUtil.getYyMmDdHh(dt));
                }
                // The warning only appears when both times are set; for example, start 200 and end
                // 100 shows the toast but keeps both values, so the button keeps the reject style
                // and onClick refuses to submit.
                if (startTime >= endTime && startTime > 0 && endTime > 0) {
                    ToastUtil.showToast(getApplicationContext(), "结束数据请迟于起始时间！");
                }
                updateSubmitButton();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_start_time) {// 请假开始时间
            Intent intent = new Intent(this, DateAndTimePickerActivity.class);
            startActivityForResult(intent, REQUEST_START_TIME);
        } else if (v.getId() == R.id.edit_end_time) {// 请假结束时间
            Intent intent2 = new Intent(this, DateAndTimePickerActivity.class);
            startActivityForResult(intent2, REQUEST_END_TIME);
        } else if (v.getId() == R.id.btn_submit) {// 请假
            // 1000 ms debounce; lastClickTime is updated before validation, so a tap that fails
            // validation also blocks the next second.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
                final String edtContent = contentEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                // The checks run in order: password, reason, start time, end time, end after
                // start, then sensitive words. Only the first failing check shows its toast.
                if (null != password && password.length() > 0) {
                    if (null != edtContent && edtContent.length() > 0) {
                        if (startTime <= 0) {
                            ToastUtil.showToast(getApplicationContext(), "请填写请假起始时间！");
                        } else if (endTime <= 0) {
                            ToastUtil.showToast(getApplicationContext(), "请填写请假结束时间！");
                        } else if (endTime <= startTime) {
                            ToastUtil.showToast(getApplicationContext(), "结束时间须大于开始时间！");
                        } else {
                            if (app.isContainSensitive(backButton, edtContent)) {
                                ToastUtil.showToast(getApplicationContext(), "正文中含有敏感字符，请修改！");
                            } else {
                                submitLeave(edtContent, password);
                            }
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "请填写请假理由！");
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "请填写用户密码！");
                }
            }
        }
    }

    @Override
    public void onDatePickerLeftClick() {
        datePickerDialog.dismiss();

    }

    @Override
    public void onDatePickerRightClick() {
        // Writes the picked time to the start or end time according to pickerTarget, then repeats
        // the order warning and the button restyle from onTimePicked.
        datePickerDialog.dismiss();
        pickedTime = datePickerDialog.getDatePickTime();
        if (pickerTarget == REQUEST_START_TIME) {
            startTimeView.setText("" + DateUtil.getYyMmDdHh(datePickerDialog.getDatePickTime()));
            startTime = pickedTime;
        } else {
            endTimeView.setText("" + DateUtil.getYyMmDdHh(datePickerDialog.getDatePickTime()));
            endTime = pickedTime;
        }
        if (startTime >= endTime && startTime > 0 && endTime > 0) {
            ToastUtil.showToast(getApplicationContext(), "结束时间请迟于起始时间！");
        }
        updateSubmitButton();
    }

    /**
     * Only changes the background; the button stays clickable, and onClick repeats the same checks
     * before submitting.
     */
    final void updateSubmitButton() {
        String content = contentEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(content) || startTime <= 0 || endTime <= 0
                || startTime >= endTime) {
            submitButton.setBackgroundResource(R.drawable.btn_reject);
        } else {
            submitButton.setBackgroundResource(R.drawable.btn_known);
        }
    }

    /**
     * Clearing the texts triggers the text watchers while the old times are still set; the final
     * call runs after both times are back at -1.
     */
    private void resetForm() {
        passwordEdit.setText("");
        contentEdit.setText("");
        startTimeView.setText("");
        endTimeView.setText("");
        startTime = -1;
        endTime = -1;
        updateSubmitButton();
    }

}

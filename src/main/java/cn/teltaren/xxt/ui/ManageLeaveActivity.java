/*
 * Lets the user submit a leave request (reason, start and end time) from a header form and lists
 * earlier requests in a paged pull-to-refresh list below it, where a request under review can be
 * cancelled. Every server call goes through ClassLeaveRequestApi with this activity as callback,
 * and onGetResult tells the replies apart by serviceCode: a list page, a new request or a cancel.
 * startRow is the next page to ask for; it goes back to 1 on refresh or after a successful submit
 * and goes up by one after each page arrives. Dates come from DatePickerActivity through
 * onActivityResult.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import app.http.ResultCallback;
import app.text.time.TimeUtils;
import app.text2.TextHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;

import cn.teltaren.widget.SuperSwipeRefreshLayout;
import cn.teltaren.xxt.BaseRefreshListActivity;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.bean.LeaveDetails;
import cn.teltaren.xxt.http.classLeave.ClassLeaveRequestApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.app.base.util.json.JsonParser;

public class ManageLeaveActivity extends BaseRefreshListActivity<LeaveDetails> implements ResultCallback, View.OnClickListener {

    /**
     * Status values read from LeaveDetails.getStatus and switched on in controlCancelView;
     * CODE_LEAVE_CANCELED is also the value sent in the cancel request.
     */
    public static final int CODE_LEAVE_DOING = 0;
    public static final int CODE_LEAVE_PASSED = 1;
    public static final int CODE_LEAVE_REFUSED = 2;
    public static final int CODE_LEAVE_EXPIRED = 3;
    public static final int CODE_LEAVE_CANCELED = 4;
    /**
     * Limit on the reason's width as measured by TextHelper.getDisplayWidth; setLeftCount also
     * writes "/500" literally, so the two must change together.
     */
    private static final int MAX_COUNT = 500;
    /**
     * Request codes that tell onActivityResult which time field the picker's result belongs to.
     */
    private static final int CODE_SELECT_START_DATE = 101;
    private static final int CODE_SELECT_END_DATE = 102;

    /**
     * Both stay 0 until a date is picked; the submit check looks at the time TextViews, not these
     * values.
     */
    private long start_time;
    private long end_time;
    private int startRow =1;

    /**
     * Overwritten by every getViewHolder call, so it holds only the most recently inflated row.
     */
    private View item_view;
    /**
     * Adapter position of the row whose cancel was tapped, header included, which is why the
     * handler subtracts 1; it holds one row at a time, so a reply marks whichever row was tapped
     * last.
     */
    private int modifyIndex;
    private EditText et_leave_reason;
    private TextView tv_text_size;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private Button btn_leave_confirm;

    @Override
    protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching applies the RecyclerView's layout params
        // to the row.
        item_view = LayoutInflater.from(this).inflate(R.layout.item_manmage_leave,parent,false);
        return new LeaveViewHolder(item_view);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        normalTitleBar("请假管理");
        // getRecycler also assigns refreshRV, so this call initializes the field that initListener
        // uses later.
        View view = LayoutInflater.from(this).inflate(R.layout.header_manage_leave,getRecycler(),false);
        // The header takes adapter position 0, so data item i sits at position i + 1 throughout
        // this class.
        adapter.setHeaderView(view);
        et_leave_reason = (EditText) view.findViewById(R.id.et_leave_reason);
        tv_text_size = (TextView) view.findViewById(R.id.tv_text_size);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        btn_leave_confirm = (Button) view.findViewById(R.id.btn_leave_confirm);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Refresh restarts at page 1, while load-more asks again for the current startRow, which
        // onGetResult advances after each page.
        refreshRV.setOnSwipeRefreshRefreshListener(new SuperSwipeRefreshLayout.OnSwipeRefreshRefreshListener() {
            @Override
            public void onRefresh() {
                startRow = 1;
                getParentLeaveList(startRow);
            }

            @Override
            public void onLoadMore() {
                getParentLeaveList(startRow);
            }
        });
        //监听输入文字长度的变化
        et_leave_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cursor positions are read before the text is trimmed so deletion happens just
                // before the cursor.
                int index_start = et_leave_reason.getSelectionStart(); //获取光标开始位置
                int index_end = et_leave_reason.getSelectionEnd();    //获取光标的结束位置
                //先去掉监听器，否则会出现栈溢出
                et_leave_reason.removeTextChangedListener(this);
                // Each pass deletes the character before the cursor and moves the cursor back one:
                // if the text measures 502 and each removed character measures 1, two passes run
                // and the cursor moves back by 2.
                while (TextHelper.getDisplayWidth(s.toString()) > MAX_COUNT) { //当输入字符个数超过限制的大小时，进行截断操作
                    s.delete(index_start - 1, index_end);
                    index_start--;
                    index_end--;
                }
                // Puts the cursor back where the deletions left it.
                et_leave_reason.setSelection(index_start);
                //恢复监听器
                et_leave_reason.addTextChangedListener(this);
                // The counter is refreshed after trimming, so it never shows less than 0
                // remaining.
                setLeftCount();
            }
        });
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        btn_leave_confirm.setOnClickListener(this);
    }

    @Override
    protected void asyncForData() {
        // The first load uses startRow's initial value of 1.
        getParentLeaveList(startRow);
    }

    @Override
    public RecyclerView getRecycler() {
        // Assigning refreshRV here is a side effect every caller depends on.
        refreshRV = (SuperSwipeRefreshLayout) findView(R.id.sr_refresh_layout);
        return refreshRV.getRefreshableView();
    }

    /**
     * A no-argument Handler uses the Looper of the thread that creates it, here the thread that
     * builds the activity, so handleMessage runs there.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Matches the sendEmptyMessage(1) sent from onGetResult for a confirmed cancel.
            if (msg.what==1){
                // Runs after the server confirms a cancel; only then is the item marked cancelled.
                mDataList.get(modifyIndex-1).setStatus(CODE_LEAVE_CANCELED);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private class LeaveViewHolder extends BasePullViewHolder {

        private TextView tv_details;
        private TextView tv_state;
        private TextView tv_cancel_leave;
        private TextView tv_reason;

        public LeaveViewHolder(View itemView) {
            super(itemView);
            tv_details = (TextView) itemView.findViewById(R.id.tv_leave_details);
            tv_reason = (TextView) itemView.findViewById(R.id.tv_leave_reason);
            tv_state = (TextView) itemView.findViewById(R.id.tv_leave_state);
            tv_cancel_leave = (TextView) itemView.findViewById(R.id.tv_cancel_leave);
        }

        @Override
        public void onBindViewHolder(BasePullViewHolder holder, int position) {
            tv_details.setText("");
            // Subtracting 1 skips the header row at adapter position 0.
            final LeaveDetails bean = mDataList.get(position - 1);
            // Both times are formatted as yyyy-MM-dd HH:mm inside font tags, which Html.fromHtml
            // turns into coloured text below.
            String time = String.format("开始时间:　<font color='#B1B1B1'>%1$s</font><br>" + "结束时间:　<font color='#B1B1B1'>%2$s</font>", TimeUtils.formatMillis(bean.getBeginTime(), "yyyy-MM-dd HH:mm"), TimeUtils.formatMillis(bean.getEndTime(), "yyyy-MM-dd HH:mm"));
            tv_reason.setText(bean.getReason());
            tv_details.setText(Html.fromHtml(time));
            // A fresh listener is set on every bind, because rows are reused.
            tv_cancel_leave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyIndex = position;
                    // The item is shown as cancelled only after the server confirms the request.
                    ClassLeaveRequestApi.getInstance().approvedLeave(mContext,bean.getLeaveId(),CODE_LEAVE_CANCELED,ManageLeaveActivity.this);
                }
            });
            // Must run after the listener is set, since for a cancelled status it clears that
            // listener so the row no longer sends requests.
            controlCancelView(bean.getStatus());
        }

        private void controlCancelView(int status){
            // Only under-review and cancelled rows show the cancel view; every other status leaves
            // it GONE.
            int cancel_status = View.GONE;
            String status_str;
            String state = mContext.getString(R.string.item_leave_state);
            switch (status){
                case CODE_LEAVE_DOING:
                    cancel_status = View.VISIBLE;
                    tv_cancel_leave.setText("取消请假");
                    tv_cancel_leave.setTextColor(ContextCompat.getColor(mContext,R.color.red));
                    break;
                case CODE_LEAVE_CANCELED:
                    cancel_status = View.VISIBLE;
                    tv_cancel_leave.setText("已经取消该请假");
                    tv_cancel_leave.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
                    tv_cancel_leave.setOnClickListener(null);
                    break;
            }
            tv_cancel_leave.setVisibility(cancel_status);
            switch (status){
                case CODE_LEAVE_DOING:
                    status_str="审核中";
                    break;
                case CODE_LEAVE_PASSED:
                    status_str="已通过";
                    break;
                case CODE_LEAVE_REFUSED:
                    status_str="已拒绝";
                    break;
                case CODE_LEAVE_EXPIRED:
                    status_str="已过期";
                    break;
                case CODE_LEAVE_CANCELED:
                    status_str="已取消";
                    break;
                // An unknown status reads 审核中 but, unlike CODE_LEAVE_DOING, keeps the cancel view
                // hidden, because the first switch has no default.
                default:
                    status_str="审核中";
                    break;
            }
            // The status word is inserted into the item_leave_state format string, and the result
            // goes to TextHelper.setHighlightSpan with ":" and gray.
            status_str = String.format(state,status_str);
            TextHelper.setHighlightSpan(mContext,tv_state,":",status_str,R.color.gray,false);
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    private void getParentLeaveList(int startRow) {
        // Every list request passes the page number given by the caller.
        ClassLeaveRequestApi.getInstance().getParentLeaveList(mContext,5,startRow,this);
    }

    @Override
    public void onGetResult(String resCode, String serviceCode, JSONObject result, int retCode) {
        // Runs for every reply, including submit and cancel.
        ProgressDialogHelper.dismissProgress();
        // startRow 1 means the reply belongs to a refresh, so that indicator stops; otherwise the
        // load-more indicator stops, and submit and cancel replies take whichever path startRow
        // points to.
        if (startRow==1){
            refreshRV.setRefreshing(false);
        }else{
            refreshRV.setLoadMore(false);
        }
        if (retCode == 0 && result != null) {
            try {
                int state = result.getInt("state");
                // A reply whose state is not 1 ends here with no toast or list change.
                if (state != 1) return;
                if ("101003".equals(serviceCode)){//取消请假
                    handler.sendEmptyMessage(1);
                }else if ("101001".equals(serviceCode)){
                    // Only the first page clears the list, so a refresh replaces it and later
                    // pages append.
                    if (startRow==1){
                        mDataList.clear();
                    }
                    List<LeaveDetails> list = JsonParser.parseList(result.getString("classLeaveDtoList"),LeaveDetails.class);
                    mDataList.addAll(list);
                    // Advanced only after a page is parsed and added, so a failed load-more asks
                    // for the same page again.
                    startRow++;
                    adapter.notifyDataSetChanged();
                }else if ("101002".equals(serviceCode)){//请假
                    ToastUtil.showToast(mContext,"请假成功请等待审批");
                    et_leave_reason.setText("");
                    // After a successful submit the form is cleared and page 1 is reloaded so the
                    // new request shows up.
                    startRow=1;
                    tv_start_time.setText("");
                    tv_end_time.setText("");
                    getParentLeaveList(startRow);
                }
            } catch (JSONException e) {
                // A malformed reply leaves the list unchanged and shows a parse-error toast.
                e.printStackTrace();
                ToastUtil.showToast(this,cn.teltaren.xxt.R.string.toast_parsing_data_exception);
            }
        } else {
            // A non-zero retCode or a null result shows the request-failed toast.
            ToastUtil.showToast(mContext,getString(R.string.toast_request_fail));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both times unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A missing extra gives 0, which is then stored and formatted like any other value.
        long selected_date = data.getLongExtra("selected_date",0);
        if (requestCode==CODE_SELECT_START_DATE){
            start_time = selected_date;
            tv_start_time.setText(TimeUtils.formatMillis(selected_date,"yyyy-MM-dd HH:mm"));
        }else if (requestCode==CODE_SELECT_END_DATE){
            end_time = selected_date;
            tv_end_time.setText(TimeUtils.formatMillis(selected_date,"yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_start_time) {
            Bundle bundle = new Bundle();
            bundle.putInt("from_type",102);
            IntentHelper.startActivityForResultWithBundle(this, DatePickerActivity.class,CODE_SELECT_START_DATE,bundle);
        } else if (id == R.id.tv_end_time) {
            Bundle bundle1 = new Bundle();
            bundle1.putInt("from_type",103);
            // The end picker gets the current start time, which is 0 if no start has been picked.
            bundle1.putLong("selected_date",start_time);
            IntentHelper.startActivityForResultWithBundle(this, DatePickerActivity.class, CODE_SELECT_END_DATE,bundle1);
        } else if (id == R.id.btn_leave_confirm) {
            String reason = et_leave_reason.getText().toString().trim();
            if (TextUtils.isEmpty(reason)) {
                ToastUtil.showToast(this, getString(R.string.hint_reason));
                return;
            }
            // The time checks use the displayed text, which is cleared after each successful
            // submit, so each new request needs both times picked again.
            if (TextUtils.isEmpty(tv_start_time.getText().toString())) {
                ToastUtil.showToast(this, getString(R.string.leave_start_time));
                return;
            }
            if (TextUtils.isEmpty(tv_end_time.getText().toString())) {
                ToastUtil.showToast(this, getString(R.string.leave_end_time));
                return;
            }
            // Equal start and end times pass; only an end before the start is rejected.
            if (end_time < start_time){
                ToastUtil.showToast(this,"不能选择开始时间之前的日期");
                return;
            }
            ClassLeaveRequestApi.getInstance().askForLeave(mContext,start_time,end_time,reason,this);
        }
    }


    private void setLeftCount() {
        String reason = et_leave_reason.getText().toString();
        // An empty reason shows "0/500"; otherwise the remaining width is shown, e.g. a reason
        // measuring 20 gives "480/500".
        if ("".equals(reason)) {
            tv_text_size.setText("0/500");
        } else {
            long leftCount = MAX_COUNT - TextHelper.getDisplayWidth(reason);
            tv_text_size.setText(String.valueOf(leftCount) + "/500");
        }
    }
}

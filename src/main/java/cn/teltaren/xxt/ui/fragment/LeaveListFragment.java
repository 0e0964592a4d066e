/*
 * Shows a teacher's leave requests as a paged list. Pages are fetched through
 * ClassLeaveRequestApi, and this fragment is the callback for every request. A type of 2 adds a
 * header with start and end date pickers that filter the query and hides the approve/refuse
 * buttons; any other type shows the buttons and hides the status text. Both page loads and
 * approval replies arrive in onGetResult, told apart by the input code. A page reply replaces or
 * extends mDataList and advances startRow. An approval reply goes through handler, which removes
 * the tapped item and broadcasts the decremented count on EventBus.
 */
package cn.teltaren.xxt.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import app.http.ResultCallback;
import app.text.time.TimeUtils;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.text2.TextHelper;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.widget.SuperSwipeRefreshLayout;
import cn.teltaren.xxt.BaseRefreshListFragment;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.bean.LeaveItem;
import cn.teltaren.xxt.http.classLeave.ClassLeaveRequestApi;
import cn.teltaren.xxt.widget.DatePickerDialog;
import cn.teltaren.xxt.widget.StateButton;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveListFragment extends BaseRefreshListFragment<LeaveItem> implements DatePickerDialog.OnDatePickerOperationListener,
        View.OnClickListener, ResultCallback {
    private static final String TAG = "LeaveListFragment";
    /**
     * Page type read from the "type_page" argument; 2 turns on the date header and hides the
     * buttons, and the server receives it minus one.
     */
    private int type_leave;
    private TextView tv_select_start;
    private TextView tv_select_end;
    private DatePickerDialog datePickerDialog;
    /**
     * One-based number of the next page to request; the value 1 also tells onGetResult to treat a
     * reply as a refresh, and each successful page adds one.
     */
    private int startRow = 1;
    /**
     * Records which text view opened the shared date dialog, so onDatePickerRightClick knows which
     * bound to update.
     */
    private boolean isSelectBeginTime;
    /**
     * Filter bounds in milliseconds; they stay 0 unless type 2 sets both to the current time in
     * initComponent.
     */
    private long beginTime;
    private long endTime;
    /**
     * Count passed in the arguments; each approval reply lowers it by one, and the new value is
     * posted on EventBus.
     */
    private int count;
    /**
     * List position of the item whose agree or refuse button was last tapped, read by handler when
     * the approval reply arrives.
     */
    private int index;

    private void getTeacherLeaveList(int startRow) {
        // Sends the date range and type_leave - 1, so a type of 2 is sent as 1; the reply comes
        // back through onGetResult.
        ClassLeaveRequestApi.getInstance().getTeacherLeaveList(mContext, beginTime, endTime, type_leave - 1, 5, startRow, this);
    }

    /**
     * The type and count are stored as arguments and read back in initComponent.
     */
    public static LeaveListFragment newsInstance(int type, int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_page", type);
        bundle.putInt("count", count);
        LeaveListFragment fragment = new LeaveListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void asyncForData() {
        // On a fresh fragment startRow is 1, so the first load takes the refresh path in
        // onGetResult.
        getTeacherLeaveList(startRow);
    }

    @Override
    public RecyclerView getRecycler() {
        // Also assigns refreshRV as a side effect; initListener and onGetResult use that field.
        refreshRV = findView(R.id.sr_refresh_layout);
        return refreshRV.getRefreshableView();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Passing the recycler as parent with attach set to false gives the row correct layout
        // params without adding it.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_leave_detail, getRecycler(), false);
        return new LeaveDetailViewHolder(view);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        Bundle bundle = getArguments();
        if (bundle != null) {
            type_leave = bundle.getInt("type_page");
            count = bundle.getInt("count");
        }
        if (type_leave == 2) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.header_leave_time, getRecycler(), false);
            tv_select_start = view.findViewById(R.id.tv_select_start);
            tv_select_end = view.findViewById(R.id.tv_select_end);
            datePickerDialog = new DatePickerDialog(mActivity);
            datePickerDialog.setOperationListener(this);
            tv_select_start.setOnClickListener(this);
            tv_select_end.setOnClickListener(this);
            // The header takes adapter position 0, which is why onBindViewHolder subtracts one for
            // type 2.
            adapter.setHeaderView(view);
            tv_select_start.setText(TimeUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd"));
            tv_select_end.setText(TimeUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd"));
            // Both bounds start at the current time, so the first filtered query covers only the
            // current day.
            beginTime = System.currentTimeMillis();
            endTime = System.currentTimeMillis();

        } else {
            adapter.setHeaderView(null);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        if (type_leave == 2) {
            // Builds a new dialog in place of the one made in initComponent and sets the same
            // listeners again.
            datePickerDialog = new DatePickerDialog(mActivity);
            datePickerDialog.setOperationListener(this);
            tv_select_start.setOnClickListener(this);
            tv_select_end.setOnClickListener(this);
        }
        refreshRV.setOnSwipeRefreshRefreshListener(new SuperSwipeRefreshLayout.OnSwipeRefreshRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes onGetResult clear the list before adding the new
                // rows.
                startRow = 1;
                getTeacherLeaveList(startRow);
            }

            @Override
            public void onLoadMore() {
                // startRow has already moved past the last loaded page, so this fetches the next
                // one.
                getTeacherLeaveList(startRow);
            }
        });
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * fragment. It handles message 1, which onGetResult sends after a successful approval.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AppLogger.log(TAG, "同意/拒绝,移除position: " + index);
                count--;
                removeItem(index);
                EventBus.getDefault().post(new Intent().putExtra("count", count));
                // If removing the item emptied the list while count is still positive, another
                // page is fetched. For example, count 3 with one row left: after approval count is
                // 2 and the list is empty, so a request goes out.
                if (count > 0 && mDataList.size() == 0) {
                    getTeacherLeaveList(startRow);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_select_start) {
            isSelectBeginTime = true;
            datePickerDialog.show();

        } else if (i == R.id.tv_select_end) {
            isSelectBeginTime = false;
            datePickerDialog.show();

        }
    }

    @Override
    public void onDatePickerLeftClick() {
        // Closes the dialog without touching either bound.
        datePickerDialog.dismiss();
    }

    @Override
    public void onDatePickerRightClick() {
        datePickerDialog.dismiss();
        long datePickTime = datePickerDialog.getDatePickTime();
        String formatMillis = TimeUtils.formatMillis(datePickTime, "yyyy-MM-dd");
        if (isSelectBeginTime) {
            beginTime = datePickTime;
            tv_select_start.setText(formatMillis);
        } else {
            endTime = datePickTime;
            tv_select_end.setText(formatMillis);
        }
        // The check runs after the new bound is stored. When it fails, the field and the text keep
        // the chosen date, but no request is sent until a valid range is picked.
        if (beginTime > endTime) {
            ToastUtil.showToast(mActivity, "筛选的起始日期不能晚于截止日期,请重新选择");
        } else {
            // This resets startRow to 1, the value used by refresh. As a result, onGetResult
            // takes the refresh branch: it stops the refresh spinner and clears mDataList before
            // appending.
            startRow = 1;
            getTeacherLeaveList(startRow);
        }
    }

    @Override
    public void onGetResult(String url, String input, JSONObject result, int status) {
        // Approval replies also pass through here, so the refresh or load-more indicator is
        // stopped for them too.
        ProgressDialogHelper.dismissProgress();
        if (startRow == 1) {
            refreshRV.setRefreshing(false);
        } else {
            refreshRV.setLoadMore(false);
        }
        if (status == 0 && result != null) {
            try {
                if (result.getInt("state") == 1) {
                    // The input code tells a list page apart from an approval reply.
                    if ("101004".equals(input)) {
                        if (startRow == 1) {
                            mDataList.clear();
                        }
                        List<LeaveItem> leaveItemList = JsonParser.parseList(result.getString("classLeaveDtoList"), LeaveItem.class);
                        mDataList.addAll(leaveItemList);
                        // Even an empty page advances startRow, so the next load-more asks for the
                        // page after it.
                        startRow++;
                        adapter.notifyDataSetChanged();
                    } else if ("101003".equals(input)) {
                        // The removal is handed to handler rather than done inline here.
                        handler.sendEmptyMessage(1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.toast_parsing_data_exception));
            }
        } else {
            // A non-zero status or a null result only shows a toast; the list is left unchanged.
            ToastUtil.showToast(mActivity, getString(R.string.toast_request_fail));
        }
    }

    /**
     * Binds one LeaveItem from mDataList to a row and wires its agree and refuse buttons.
     */
    private class LeaveDetailViewHolder extends BasePullViewHolder {
        private ImageView iv_avatar;
        private TextView tv_avatar;
        private TextView tv_userName;
        private TextView createTime;
        private TextView className;
        private TextView tv_state;
        private TextView tv_leave_reason;
        private TextView tv_leave_time;
        private StateButton refuse;
        private StateButton agree;
        private LinearLayout ll_button;

        public LeaveDetailViewHolder(View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_avatar = itemView.findViewById(R.id.tv_circle_name);
            tv_userName = itemView.findViewById(R.id.tv_userName);
            createTime = itemView.findViewById(R.id.tv_create_time);
            className = itemView.findViewById(R.id.tv_className);
            tv_state = itemView.findViewById(R.id.tv_leave_state);
            tv_leave_reason = itemView.findViewById(R.id.tv_leave_reason);
            tv_leave_time = itemView.findViewById(R.id.tv_leave_time);
            refuse = itemView.findViewById(R.id.btn_refuse);
            agree = itemView.findViewById(R.id.btn_agree);
            ll_button = itemView.findViewById(R.id.ll_button);
        }

        @Override
        public void onBindViewHolder(BasePullViewHolder holder, int position) {
            if (type_leave == 2) {
                // Skips the header row. In type 2, adapter position 3 maps to mDataList index 2.
                position = position - 1;
            }
            LeaveItem leaveItem = mDataList.get(position);
            String timeFormat = mContext.getString(R.string.item_leave_time);
            String start = TimeUtils.formatMillis(leaveItem.getBeginTime(), "MM-dd HH:mm");
            String end = TimeUtils.formatMillis(leaveItem.getEndTime(), "MM-dd HH:mm");
            String format = String.format(timeFormat, start, end);
            tv_leave_reason.setText(leaveItem.getReason());
            TextHelper.setHighlightSpan(mContext, tv_leave_time, ":", format, R.color.gray, false);
            createTime.setText(TimeUtils.formatMillis(leaveItem.getCreateDate(), "MM-dd HH:mm"));
            UiUtil.loadAvatar(mContext, leaveItem.getStuName(), leaveItem.getAvatar(), tv_avatar, iv_avatar, false);
            tv_userName.setText(leaveItem.getStuName());
            className.setText(leaveItem.getClassName());
            // Status codes 0 to 4 map to labels; any other value keeps the default, which is the
            // label for 0.
            String leaveState = "审核中";
            switch (leaveItem.getStatus()) {
                case 0:
                    leaveState = "审核中";
                    break;
                case 1:
                    leaveState = "已通过";
                    break;
                case 2:
                    leaveState = "已拒绝";
                    break;
                case 3:
                    leaveState = "已过期";
                    break;
                case 4:
                    leaveState = "已取消";
                    break;
            }
            tv_state.setText(leaveState);
            // Each call passes eight radius values, with one 20,20 pair on a different corner for
            // each button, so the two buttons mirror each other.
            refuse.setRadius(new float[]{0, 0, 0, 0, 0, 0, 20, 20});
            agree.setRadius(new float[]{0, 0, 0, 0, 20, 20, 0, 0});
            initView(position, leaveItem.getLeaveId());
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        /**
         * Type 2 hides the buttons, other types hide the status text. Each listener captures the
         * header-adjusted position and the leaveId. It stores the position in index and sends 1
         * for agree or 2 for refuse.
         */
        private void initView(final int position, final int leaveId) {
            if (type_leave == 2) {
                ll_button.setVisibility(View.GONE);
            } else {
                tv_state.setVisibility(View.GONE);
            }
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index = position;
                    ClassLeaveRequestApi.getInstance().approvedLeave(mContext, leaveId, 1, LeaveListFragment.this);
                }
            });
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index = position;
                    ClassLeaveRequestApi.getInstance().approvedLeave(mContext, leaveId, 2, LeaveListFragment.this);
                }
            });
        }
    }
}

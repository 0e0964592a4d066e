/*
 * Shows a teacher the leave requests still waiting for a decision, in a pull-to-refresh list, and
 * lets the teacher approve or reject them one at a time or all at once. AskLeaveApi requests
 * return in onGetResult, which tells a list page (cmd 100124) from an approval reply (cmd 100125);
 * a first page replaces leaveItems and a next page is appended to it. Batch mode runs on
 * ApprovalEvent posts from the default EventBus: INIT shows the batch bar, SELECT and REJECT move
 * an item between agreeSelectedList and rejectSelectedList, and FINISH clears both lists. Each
 * item's isCheck flag (0 none, 1 agree, 2 reject) is kept in step with those two lists.
 */
package cn.teltaren.xxt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.AskLeaveListAdapter;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.bean.Ask4LeaveList;
import cn.teltaren.xxt.bean.Ask4LeaveListBean;
import cn.teltaren.xxt.bus.event.ApprovalEvent;
import cn.teltaren.xxt.config.constants.ApprovalEventTypes.ApprovalAction;
import cn.teltaren.xxt.ui.TeacherAskLeaveDetailActivity;
import cn.teltaren.xxt.ui.TeacherAskLeaveInfoActivity;
import cn.teltaren.xxt.ui.XXTBaseFragment;

import cn.teltaren.xxt.R;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first listing reaches the fragment through a field that newInstance sets, not through
 * fragment arguments.
 */
@SuppressLint({"ValidFragment"})
public class TeacherAskLeaveUnCheckedFragment extends XXTBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, AskLeaveListAdapter.OnSelectChangeListener {
    // Page codes that match the literals used by requestLeaveList and queryType: 1 reloads from
    // the start, 2 fetches the items after the last one loaded.
    private static final int PAGE_FIRST = 1;
    private static final int PAGE_NEXT = 2;
    // Approval state codes, passed to approveLeave and compared with approveState: 1 agrees, 2
    // rejects.
    private static final int SELECT_AGREE = 1;
    private static final int SELECT_REJECT = 2;
    private LinearLayout agreeListLayout;
    // Requests marked for approval, each one a single-entry map from the leave name to the leave
    // id. The list is null until the first selection. HashMap equality lets a freshly built pair
    // be found by indexOf and removed.
    List<HashMap<String, Integer>> agreeSelectedList;
    private CheckBox agreeSelectAllBox;
    private TextView agreeCountView;
    private TextView agreeNameView;
    private AskLeaveListAdapter adapter;
    private LinearLayout batchTopLayout;
    // onGetResult reads 1 as "the agree batch was sent and a reject batch may follow". It sets 2
    // when it chains the reject batch, and -1 after a failed approval.
    int approveState = -1;
    private LinearLayout emptyLayout;
    private CheckBox agreeCheckBox;
    private CheckBox rejectCheckBox;
    private ListView listView;
    private TextView rejectCountView;
    private TextView rejectNameView;
    private LinearLayout rejectListLayout;
    // Requests marked for rejection, built the same way as agreeSelectedList. An item is kept in
    // at most one of the two lists.
    List<HashMap<String, Integer>> rejectSelectedList;
    private CheckBox rejectSelectAllBox;
    Context context = null;
    // The backing list given to the adapter. Positions carried by SELECT and REJECT events index
    // into it.
    private List<Ask4LeaveListBean> leaveItems = new ArrayList<>();
    private Ask4LeaveList leaveListData = null;
    private PullToRefreshListView refreshListView;
    private int pageSize = 10;
    // Records which page request is in flight, so onGetResult knows whether to replace or append.
    // It is -1 before the first request.
    private int queryType = -1;
    // Used only to post refreshTask with a delay, and to cancel it in onPause.
    private Handler handler = new Handler();
    private Handler messageHandler = new UncheckedMessageHandler(this);
    Runnable refreshTask = new UncheckedRefreshTask(this);

    // initListView copies the items of this listing into leaveItems, but only when there are any.
    public static TeacherAskLeaveUnCheckedFragment newInstance(Ask4LeaveList listData) {
        TeacherAskLeaveUnCheckedFragment fragment = new TeacherAskLeaveUnCheckedFragment();
        fragment.leaveListData = listData;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onEventMainThread receive ApprovalEvent posts. Unregistering
        // happens only in onDestroy, so events still arrive while the fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacher_ask_leave_unchecked_activity, null);
        // context must be set before initListView, which builds the adapter from it.
        this.context = getActivity();
        initListView(view);
        initViews(view);
        return view;
    }

    // Always goes back to the first page, so its response replaces the whole list.
    final void refreshData() {
        requestLeaveList(1);
    }

    private void initViews(View view) {
        this.batchTopLayout = (LinearLayout) view.findViewById(R.id.teacher_batch_ask_leave_top);
        this.agreeCountView = (TextView) view.findViewById(R.id.teacher_batch_ask_leave_select_count);
        this.agreeNameView = (TextView) view.findViewById(R.id.teacher_batch_ask_leave_name);
        this.agreeSelectAllBox = (CheckBox) view.findViewById(R.id.teacher_batch_ask_leave_select_all);
        this.rejectSelectAllBox = (CheckBox) view.findViewById(R.id.teacher_batch_reject_leave_select_all);
        this.rejectCountView = (TextView) view.findViewById(R.id.teacher_batch_reject_leave_select_count);
        this.rejectNameView = (TextView) view.findViewById(R.id.teacher_batch_reject_leave_name);
        this.agreeListLayout = (LinearLayout) view.findViewById(R.id.teacher_batch_ask_leave_list_linear);
        this.rejectListLayout = (LinearLayout) view.findViewById(R.id.teacher_batch_reject_leave_list_linear);
        
        
        agreeSelectAllBox.setOnClickListener(this);
        rejectSelectAllBox.setOnClickListener(this);
        // Neither selection list exists yet at this point, so both labels show a count of 0.
        this.agreeCountView.setText(buildAgreeCountText());
        this.rejectCountView.setText(buildRejectCountText());
        
    }

    private void showBatchTop() {
        this.batchTopLayout.setVisibility(View.VISIBLE);
    }

    private void hideBatchTop() {
        this.batchTopLayout.setVisibility(View.GONE);
    }

    private void initListView(View view) {
        this.refreshListView = (PullToRefreshListView) view.findViewById(R.id.teacher_ask_leave_unchecked_refresh_id);
        // BOTH allows a pull down from the top and a pull up from the bottom. INIT switches this
        // to DISABLED for batch mode, and resetBatchState restores it.
        this.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.refreshListView.setOnRefreshListener(new UncheckedRefreshListener(this));
        this.listView = this.refreshListView.getRefreshableView();
        this.listView.setOnItemClickListener(this);
        // A copy is taken because onResume clears the items of leaveListData; sharing that list
        // would empty the adapter's data as well.
        if (this.leaveListData != null && this.leaveListData.getItems().size() > 0) {
            this.leaveItems = new ArrayList<>(this.leaveListData.getItems());
        }
        this.adapter = new AskLeaveListAdapter(this.context, this.leaveItems);
        // Show type 0 is the mode that resetBatchState returns to; batch mode uses 2.
        this.adapter.setShowType(0);
        this.adapter.setOnSelectChangeListener(this);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume with a preloaded listing, nothing is requested, and the source items
        // are cleared. Every later resume then takes the other branch, which posts refreshTask 500
        // ms later.
        if (this.leaveListData != null && this.leaveListData.getItems().size() > 0) {
            this.leaveListData.getItems().clear();
        } else if (this.handler != null) {
            this.handler.postDelayed(this.refreshTask, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending task keeps a delayed refresh from running after the fragment has
        // left the screen.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.refreshTask);
        }
        resetBatchState();
        // Posts NONE so that other subscribers see batch mode end. This fragment's own handler has
        // no branch for NONE.
        EventBus.getDefault().post(new ApprovalEvent(ApprovalAction.NONE, null, 0, 0));
    }

    // applyAllState(FINISH) clears every item's isCheck flag before the lists are emptied.
    // refreshBatchUi then hides both name rows and sets both counts back to 0.
    private void resetBatchState() {
        hideBatchTop();
        applyAllState(ApprovalAction.FINISH);
        this.adapter.setShowType(0);
        this.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        if (this.agreeSelectedList != null && this.agreeSelectedList.size() > 0) {
            this.agreeSelectedList.clear();
        }
        if (this.rejectSelectedList != null && this.rejectSelectedList.size() > 0) {
            this.rejectSelectedList.clear();
        }
        updateSelectAllState(ApprovalAction.FINISH);
        refreshBatchUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Each select-all box toggles. If every item is already on its side, all marks are removed.
    // Otherwise both lists are cleared and every item is put on that side. Example with 3 items
    // and 1 agreed: the agree box fills the list to 3 and becomes checked. The other box is always
    // unchecked, because an item can't sit in both lists.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            return;
        }
        if (id == R.id.teacher_batch_ask_leave_select_all) {
            // applyAllState(ALL_SELECT) adds to agreeSelectedList without a null check, so the
            // list must exist first.
            if (this.agreeSelectedList == null) {
                ensureAgreeList();
            }
            if (isAllAgreeSelected()) {
                this.agreeSelectedList.clear();
                if (this.rejectSelectedList != null) {
                    this.rejectSelectedList.clear();
                }
                applyAllState(ApprovalAction.FINISH);
                this.agreeSelectAllBox.setChecked(false);
            } else {
                this.agreeSelectedList.clear();
                if (this.rejectSelectedList != null) {
                    this.rejectSelectedList.clear();
                }
                applyAllState(ApprovalAction.ALL_SELECT);
                this.agreeSelectAllBox.setChecked(true);
            }
            this.rejectSelectAllBox.setChecked(false);
            refreshBatchUi();
            this.adapter.setItems(this.leaveItems);
        } else if (id == R.id.teacher_batch_reject_leave_select_all) {
            // applyAllState(ALL_REJECT) writes to rejectSelectedList, so it is created first if it
            // is missing.
            if (this.rejectSelectedList == null) {
                ensureRejectList();
            }
            if (isAllRejectSelected()) {
                this.rejectSelectedList.clear();
                if (this.agreeSelectedList != null) {
                    this.agreeSelectedList.clear();
                }
                applyAllState(ApprovalAction.FINISH);
                this.rejectSelectAllBox.setChecked(false);
            } else {
                this.rejectSelectedList.clear();
                if (this.agreeSelectedList != null) {
                    this.agreeSelectedList.clear();
                }
                applyAllState(ApprovalAction.ALL_REJECT);
                this.rejectSelectAllBox.setChecked(true);
            }
            this.agreeSelectAllBox.setChecked(false);
            refreshBatchUi();
            this.adapter.setItems(this.leaveItems);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any position above 0 is shifted down by one to match the adapter index; a click at
        // position 3 opens getLeaveItem(2).
        if (position > 0) {
            position--;
        }
        Ask4LeaveListBean data = this.adapter.getLeaveItem(position);
        Intent detailIntent = new Intent(getActivity(), TeacherAskLeaveDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaveDetail", data);
        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
    }

    // The host activity must be a TeacherAskLeaveInfoActivity, or the cast throws. Its handler
    // receives what 100, with the unread count in arg1.
    private void sendUnreadCount(int count) {
        TeacherAskLeaveInfoActivity taActivity = (TeacherAskLeaveInfoActivity) this.context;
        Message msg = new Message();
        msg.what = 100;
        msg.arg1 = count;
        if (taActivity.handler != null) {
            taActivity.handler.sendMessage(msg);
        }
    }

    // Every request shows a progress dialog that the user can cancel; onGetResult closes it.
    private void requestLeaveList(int page) {
        DialogUtil.showProgressDialog(getActivity(), "正在查询列表，请稍候...");
        DialogUtil.setDialogCancelable(true);
        if (page == 1) {
            this.queryType = 1;
            AskLeaveApi.getInstance().getLeaveList(getActivity(), this, 1, 0, 0, 0, this.pageSize);
        } else if (page == 2) {
            this.queryType = 2;
            // The next page is keyed on the dt of the last loaded item, parsed as a long; a last
            // dt of "1234" requests items after 1234. With nothing loaded, the key is 0. A dt that
            // isn't numeric makes parseLong throw.
            String currentId = "0";
            if (this.leaveItems != null && this.leaveItems.size() > 0) {
                currentId = this.leaveItems.get(this.leaveItems.size() - 1).getDt();
            }
            AskLeaveApi.getInstance().getLeaveList(getActivity(), this, 1, 0, 0, Long.parseLong(currentId), this.pageSize);
        } else {
            // Any other page code also requests from offset 0, but queryType keeps its previous
            // value, so onGetResult handles the reply the same way as the last request.
            AskLeaveApi.getInstance().getLeaveList(getActivity(), this, 1, 0, 0, 0, this.pageSize);
        }
    }

    // selectedIds is the comma-joined id string from getSelectedIds, and selectState is 1 for
    // agree or 2 for reject. Only the progress text depends on the state.
    void submitApproval(String selectedIds, int selectState) {
        if (1 == selectState) {
            DialogUtil.showProgressDialog(getActivity(), "正在确认请假，请稍候...");
        } else {
            DialogUtil.showProgressDialog(getActivity(), "正在拒绝请假，请稍候...");
        }
        DialogUtil.setDialogCancelable(true);
        AskLeaveApi.getInstance().approveLeave(getActivity(), this, String.valueOf(selectedIds), selectState);
    }

    @Override
    public void onGetResult(String url, String result, JSONObject object, int errorCode) {
        // The dialog and the refresh animation are closed first, so they end even when the reply
        // is an error or can't be parsed.
        DialogUtil.closeProgressDialog();
        this.refreshListView.onRefreshComplete();
        if (errorCode == 1 || object == null) {
            ToastUtil.showToast(this.context, "网络连接出错，请重试...");
            return;
        }
        try {
            int cmd = object.getInt("cmd");
            Ask4LeaveList data;
            if (cmd == 100124) {
                // The body is read twice: Gson builds the bean, and a plain JSONObject reads
                // unReadCount. A missing or null unReadCount counts as 0.
                data = new Gson().fromJson(object.toString(), Ask4LeaveList.class);
                JSONObject jsonData = new JSONObject(object.toString());
                int i = jsonData.isNull("unReadCount") ? 0 : jsonData.getInt("unReadCount");
                sendUnreadCount(i);
                // An empty page clears the list only when it answers a first-page request. An
                // empty next page leaves the loaded items unchanged.
                if (data == null || data.getItems() == null || data.getItems().size() <= 0) {
                    if (this.queryType == 1) {
                        this.leaveItems.clear();
                        this.adapter.setItems(this.leaveItems);
                        this.adapter.notifyDataSetChanged();
                    }
                    return;
                }
                ArrayList<Ask4LeaveListBean> giftItems = data.getItems();
                if (this.queryType == 1) {
                    this.leaveItems.clear();
                }
                this.leaveItems.addAll(giftItems);
                this.adapter.setItems(this.leaveItems);
                this.adapter.notifyDataSetChanged();
            } else if (cmd == 100125) {
                // A missing state, or any state other than 1, counts as failure. The server's msg
                // is shown when present, and a generic failure text otherwise.
                if (object.isNull("state") || 1 != object.getInt("state")) {
                    this.approveState = -1;
                    if (object.isNull("msg")) {
                        ToastUtil.showToast(this.context, "审批失败!");
                    } else {
                        ToastUtil.showToast(this.context, object.getString("msg"));
                    }
                } else if (1 != this.approveState || this.rejectSelectedList == null || this.rejectSelectedList.size() <= 0) {
                    ToastUtil.showToast(this.context, "审批成功!");
                    resetBatchState();
                    // This fragment is also subscribed, so FINISH runs resetBatchState once more
                    // through onEventMainThread. Both calls leave the same empty state.
                    EventBus.getDefault().post(new ApprovalEvent(ApprovalAction.FINISH, null, 0, 0));
                    refreshData();
                } else {
                    this.approveState = 2;
                    String rejectIds = getSelectedIds(this.approveState);
                    if (rejectIds != null && !rejectIds.equals("")) {
                        submitApproval(rejectIds, 2);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged. The dialog is already closed at this point, and
            // the list is left as it was.
            e.printStackTrace();
        }
    }

    // execute 0 joins names, 1 joins ids, and any other value, or an empty or null list, returns
    // "". Each map holds one entry, so the inner loop runs once. When there are two or more
    // entries, a comma follows every entry, including the last: [{A=5},{B=7}] gives "5,7," and
    // "A,B,", while [{A=5}] gives "5".
    private String joinIds(List<HashMap<String, Integer>> selectedList, int execute) {
        if (selectedList != null && selectedList.size() > 0) {
            String ids = "";
            String names = "";
            for (int i = 0; i < selectedList.size(); i++) {
                for (Map.Entry<String, Integer> entry : selectedList.get(i).entrySet()) {
                    String leaveMan = entry.getKey();
                    int leaveId = entry.getValue().intValue();
                    names = names + leaveMan;
                    ids = ids + String.valueOf(leaveId);
                }
                if (selectedList.size() > 1) {
                    ids = ids + ",";
                    names = names + ",";
                }
            }
            if (execute == 0) {
                return names;
            }
            if (1 == execute) {
                return ids;
            }
        }
        return "";
    }

    // Returns "" for an unknown state or an empty selection. The chained reject step in
    // onGetResult checks for exactly that before it submits.
    final String getSelectedIds(int selectState) {
        String selectedIds = "";
        if (1 == selectState) {
            if (this.agreeSelectedList != null && this.agreeSelectedList.size() > 0) {
                selectedIds = joinIds(this.agreeSelectedList, 1);
            }
        } else if (2 == selectState && this.rejectSelectedList != null && this.rejectSelectedList.size() > 0) {
            selectedIds = joinIds(this.rejectSelectedList, 1);
        }
        return selectedIds;
    }

    // EventBus delivers String posts to this method; the body does nothing with them.
    public void onEvent(String msg) {
    }

    // Delivered on the main thread, which the view updates below need.
    public void onEventMainThread(ApprovalEvent event) {
        ApprovalAction apAction = event.getAction();
        if (ApprovalAction.INIT == apAction) {
            showBatchTop();
            this.adapter.setShowType(2);
            // While items are being selected, a pull can't reload leaveItems under the positions
            // that the events refer to.
            this.refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else if (ApprovalAction.FINISH == apAction) {
            resetBatchState();
        } else if (ApprovalAction.UPLOAD == apAction) {
            // UPLOAD is passed on as message 1 to messageHandler rather than handled here.
            Message message = Message.obtain();
            message.what = 1;
            this.messageHandler.sendMessage(message);
        } else if (ApprovalAction.SELECT == apAction) {
            int position = event.getPosition();
            // Positions outside leaveItems are ignored, so a stale event after a reload does
            // nothing.
            if (position >= 0 && this.leaveItems != null && position < this.leaveItems.size()) {
                this.leaveItems.get(position).setIsCheck(1);
                Ask4LeaveListBean selectedLeaveItem = this.leaveItems.get(position);
                HashMap<String, Integer> map = new HashMap<>();
                map.put(selectedLeaveItem.getName(), selectedLeaveItem.getId());
                if (this.agreeSelectedList == null) {
                    ensureAgreeList();
                }
                // Three cases. An item already agreed is toggled off; if every item was agreed,
                // the select-all box is unchecked first. An unmarked item is added. A rejected
                // item is moved across to the agree list. Example: 4 items with 3 agreed;
                // selecting the 4th makes the size 4 of 4, which checks the agree select-all box.
                if (-1 != this.agreeSelectedList.indexOf(map)) {
                    if (isAllAgreeSelected()) {
                        updateSelectAllState(ApprovalAction.SELECT);
                    }
                    this.agreeSelectedList.remove(map);
                    // The flag was set to 1 at the top of this branch, so this reset to 0 is what
                    // marks the item as unselected.
                    this.leaveItems.get(position).setIsCheck(0);
                } else if (this.rejectSelectedList == null || -1 == this.rejectSelectedList.indexOf(map)) {
                    this.agreeSelectedList.add(map);
                    if (isAllAgreeSelected()) {
                        updateSelectAllState(ApprovalAction.ALL_SELECT);
                    } else {
                        updateSelectAllState(ApprovalAction.SELECT);
                    }
                } else {
                    this.agreeSelectedList.add(map);
                    this.rejectSelectedList.remove(map);
                    if (isAllAgreeSelected()) {
                        updateSelectAllState(ApprovalAction.ALL_SELECT);
                    } else {
                        updateSelectAllState(ApprovalAction.SELECT);
                    }
                }
                refreshBatchUi();
                this.adapter.setItems(this.leaveItems);
            }
        } else if (ApprovalAction.REJECT == apAction) {
            int position = event.getPosition();
            if (position >= 0 && this.leaveItems != null && position < this.leaveItems.size()) {
                this.leaveItems.get(position).setIsCheck(2);
                Ask4LeaveListBean rejectLeaveItem = this.leaveItems.get(position);
                HashMap<String, Integer> rejectMap = new HashMap<>();
                rejectMap.put(rejectLeaveItem.getName(), rejectLeaveItem.getId());
                if (this.rejectSelectedList == null) {
                    ensureRejectList();
                }
                // Mirrors SELECT. If the item is not agreed, its reject mark is toggled. If it is
                // agreed, it is moved from the agree list to the reject list.
                if (this.agreeSelectedList == null || -1 == this.agreeSelectedList.indexOf(rejectMap)) {
                    if (-1 != this.rejectSelectedList.indexOf(rejectMap)) {
                        if (isAllRejectSelected()) {
                            updateSelectAllState(ApprovalAction.REJECT);
                        }
                        this.rejectSelectedList.remove(rejectMap);
                        this.leaveItems.get(position).setIsCheck(0);
                    } else {
                        this.rejectSelectedList.add(rejectMap);
                        if (isAllRejectSelected()) {
                            updateSelectAllState(ApprovalAction.ALL_REJECT);
                        } else {
                            updateSelectAllState(ApprovalAction.REJECT);
                        }
                    }
                } else {
                    this.agreeSelectedList.remove(rejectMap);
                    this.rejectSelectedList.add(rejectMap);
                    if (isAllRejectSelected()) {
                        updateSelectAllState(ApprovalAction.ALL_REJECT);
                    } else {
                        updateSelectAllState(ApprovalAction.REJECT);
                    }
                }
                refreshBatchUi();
                this.adapter.setItems(this.leaveItems);
            }
        }
    }

    // ALL_REJECT checks only the reject box and ALL_SELECT checks only the agree box. Any other
    // action unchecks both boxes.
    private void updateSelectAllState(ApprovalAction reject) {
        if (ApprovalAction.ALL_REJECT == reject) {
            this.agreeSelectAllBox.setChecked(false);
            this.rejectSelectAllBox.setChecked(true);
        } else if (ApprovalAction.ALL_SELECT == reject) {
            this.agreeSelectAllBox.setChecked(true);
            this.rejectSelectAllBox.setChecked(false);
        } else {
            this.agreeSelectAllBox.setChecked(false);
            this.rejectSelectAllBox.setChecked(false);
        }
    }

    // Each name row is hidden while its list is empty.
    private void refreshBatchUi() {
        if (this.agreeSelectedList == null || this.agreeSelectedList.size() <= 0) {
            this.agreeListLayout.setVisibility(View.GONE);
        } else {
            this.agreeListLayout.setVisibility(View.VISIBLE);
            // More than one name ends with a trailing comma, because joinIds appends one after
            // every entry.
            this.agreeNameView.setText(joinIds(this.agreeSelectedList, 0));
        }
        this.agreeCountView.setText(buildAgreeCountText());
        if (this.rejectSelectedList == null || this.rejectSelectedList.size() <= 0) {
            this.rejectListLayout.setVisibility(View.GONE);
        } else {
            this.rejectListLayout.setVisibility(View.VISIBLE);
            this.rejectNameView.setText(joinIds(this.rejectSelectedList, 0));
        }
        this.rejectCountView.setText(buildRejectCountText());
    }

    // Compares sizes only, and needs at least one entry: with 0 loaded items it is false even
    // though the empty list matches.
    private boolean isAllAgreeSelected() {
        return this.leaveItems != null && this.agreeSelectedList != null && this.agreeSelectedList.size() > 0 && this.agreeSelectedList.size() == this.leaveItems.size();
    }

    private boolean isAllRejectSelected() {
        return this.leaveItems != null && this.rejectSelectedList != null && this.rejectSelectedList.size() > 0 && this.rejectSelectedList.size() == this.leaveItems.size();
    }

    private void ensureAgreeList() {
        if (this.agreeSelectedList == null) {
            this.agreeSelectedList = new ArrayList<>();
        }
    }

    private void ensureRejectList() {
        if (this.rejectSelectedList == null) {
            this.rejectSelectedList = new ArrayList<>();
        }
    }

    // ALL_SELECT and ALL_REJECT append to their list without clearing it, so callers clear both
    // lists first and must have created the target list. FINISH resets only the flags, and any
    // other action leaves items unchanged.
    private void applyAllState(ApprovalAction statusInfo) {
        if (this.leaveItems != null && this.leaveItems.size() > 0) {
            for (int i = 0; i < this.leaveItems.size(); i++) {
                Ask4LeaveListBean bean = this.leaveItems.get(i);
                HashMap<String, Integer> map = new HashMap<>();
                map.put(bean.getName(), bean.getId());
                if (ApprovalAction.ALL_SELECT == statusInfo) {
                    this.agreeSelectedList.add(map);
                    this.leaveItems.get(i).setIsCheck(1);
                } else if (ApprovalAction.ALL_REJECT == statusInfo) {
                    this.rejectSelectedList.add(map);
                    this.leaveItems.get(i).setIsCheck(2);
                } else if (ApprovalAction.FINISH == statusInfo) {
                    this.leaveItems.get(i).setIsCheck(0);
                }
            }
        }
    }

    // The span starts at index 5, just after the five characters before the digits, and covers the
    // digits only. For a count of 12 it covers 5 to 7. 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
    // getActivity() must be non-null, so this works only while the fragment is attached.
    private SpannableStringBuilder buildAgreeCountText() {
        ForegroundColorSpan span = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.app_theme_color1));
        int agreeLeaveStudent = 0;
        if (this.agreeSelectedList != null) {
            agreeLeaveStudent = this.agreeSelectedList.size();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("同意请假(" + agreeLeaveStudent + ")");
        builder.setSpan(span, 5, String.valueOf(agreeLeaveStudent).length() + 5, 33);
        return builder;
    }

    private SpannableStringBuilder buildRejectCountText() {
        // Same layout as the agree text, coloured red; a count of 3 colours index 5 to 6.
        ForegroundColorSpan span = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red));
        int rejectLeaveStudent = 0;
        if (this.rejectSelectedList != null) {
            rejectLeaveStudent = this.rejectSelectedList.size();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("拒绝请假(" + rejectLeaveStudent + ")");
        builder.setSpan(span, 5, String.valueOf(rejectLeaveStudent).length() + 5, 33);
        return builder;
    }

    final void showBatchDialog() {
        // The dialog is shown before its window's content is replaced, and the custom layout set
        // afterwards is what remains on screen.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.custom_attendance_dialog);
        TextView content1 = (TextView) window.findViewById(R.id.custom_dialog_content1);
        TextView content2 = (TextView) window.findViewById(R.id.custom_dialog_content2);
        TextView cancle = (TextView) window.findViewById(R.id.custom_dialog_cancle);
        TextView submit = (TextView) window.findViewById(R.id.custom_dialog_submit);
        // Both lines reuse the count builders, so the dialog shows the same coloured totals as the
        // batch bar. The lines scroll when the text is long.
        content1.setText(buildAgreeCountText());
        content2.setText(buildRejectCountText());
        cancle.setText("取消");
        submit.setText("确定");
        content1.setMovementMethod(ScrollingMovementMethod.getInstance());
        content2.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Each button's listener gets this fragment and the dialog, so it can act on the batch and
        // close the dialog.
        cancle.setOnClickListener(new CancelClickListener(this, dialog));

        submit.setOnClickListener(new SubmitClickListener(this, dialog));
    }

    // Reloads from the first page; when the response arrives, it replaces the loaded items instead
    // of adding to them.
    @Override
    public void onRefreshRequested() {
        requestLeaveList(1);
    }
}

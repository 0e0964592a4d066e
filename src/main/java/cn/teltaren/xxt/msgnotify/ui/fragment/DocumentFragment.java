/*
 * Shows a pull-to-refresh list of ComebackPlan items of one message-notify type, fetched from
 * MsgNotifyRequestApi and filled in by onGetResult. Pulling down reloads the list from the start.
 * Pulling up asks for the items after the time of the last row held. Both paths share backPlans,
 * which the adapter renders, and pullflag, which is set before a request and read again when its
 * answer arrives to decide between replacing and appending. Tapping a row opens
 * PlanDetailActivity. For type 1 the detail screen's result marks that row as responded.
 */
package cn.teltaren.xxt.msgnotify.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.bean.BackPlanList;
import cn.teltaren.xxt.bean.ComebackPlan;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.adapter.DocumentHistoryAdapter;
import cn.teltaren.xxt.msgnotify.ui.PlanDetailActivity;
import cn.teltaren.xxt.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because of the one-argument constructor; msgNotifyType lives only
 * in a field set there and is not written to the fragment arguments.
 */
@SuppressLint("ValidFragment")
public class DocumentFragment extends BaseFragment implements AdapterView.OnItemClickListener, ResultCallback{
	private PullToRefreshListView mRefreshListView;
    private ListView pullListView = null;
    private DocumentHistoryAdapter documentHistoryAdapter;
    private LayoutInflater inflater;
    /**
     * 1 means refresh, so the answer replaces the list; 2 means load more, so the answer is
     * appended. The next answer is judged by whatever value is current when it arrives.
     */
    private int pullflag = 1;
    private int msgNotifyType = 0;
    
    /**
     * The same list object is handed to the adapter, so it is only ever changed in place and then
     * announced with notifyDataSetChanged.
     */
    private ArrayList<ComebackPlan> backPlans = new ArrayList<ComebackPlan>();
    
    public DocumentFragment(int msgNotifyType) {
		super();
		this.msgNotifyType = msgNotifyType;
	}

	@Override
    protected int getLayoutId() {
        return R.layout.teacher_msg_notify_list_fragment;
    }

    @Override
    protected void findWidgets() {
    	inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(mView);
    }

    @Override
    protected void initComponent() {
    	initData();
    }

    @Override
    protected void initListener() {
    	pullListView.setOnItemClickListener(this);
    }
    
    // pullflag: 2 加载更多（从最后一条的时间往后取），其他为刷新
    private void getData() {
		// Load more pages from the oldest row held: with rows at dt 500, 400, 300 the request
		// carries 300, and the mode argument 2 matches pullflag.
		if (pullflag == 2 ) {
			if (backPlans != null && backPlans.size() > 0) {
				MsgNotifyRequestApi.getInstance().getPlans(mContext,  backPlans.get(backPlans.size() - 1).getDt(),"0",msgNotifyType,10,2,this); 
			} else {
				// There is no last row to page from, so no request is sent and only the pull-up
				// indicator is stopped.
				mRefreshListView.onRefreshComplete();
			}
		} else {
			// Refresh sends time 0L with mode 1.
			MsgNotifyRequestApi.getInstance().getPlans(mContext,  0L, "0",msgNotifyType,10,1,this); 
		}
	}
    
    private void initData() {
    	getData();
    }
    
    private void initView(View rootview) {

		 mRefreshListView = (PullToRefreshListView) rootview.findViewById(R.id.teacher_msg_notify_list_view);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullflag = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullflag = 2;
                getData();
            }
        });
        pullListView = mRefreshListView.getRefreshableView();
        documentHistoryAdapter = new DocumentHistoryAdapter(mActivity, backPlans, msgNotifyType);
        pullListView.setAdapter(documentHistoryAdapter);
        // Type 1 shows the no_reiceved hint and any other type the no_sended hint when the adapter
        // has no rows.
        int res = msgNotifyType == 1 ? R.string.no_reiceved_msg_notify_hint : R.string.no_sended_msg_notify_hint;
		pullListView.setEmptyView(UiUtil.createEmptyView(mActivity, R.drawable.tongzhi, mActivity.getString(res)));
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public void onGetResult(String api, String apiCode, JSONObject response,
			int status) {
		// The indicator and progress dialog are closed before any checks, so they also close on
		// failure and error answers.
		mRefreshListView.onRefreshComplete();
    	ProgressDialogHelper.dismissProgress();
        if (status == 0) {
            try {
                int state = response.getInt("state");
                // Any state other than 1 is shown as a toast with apiCode, state and msg. If msg
                // is absent, getString throws and the catch below shows the parse toast instead.
                if (state != 1) {
                    ToastUtil.showToast(mContext, apiCode + " Error Code:" + state + " "
                    		+ response.getString("msg"));
                    return;
                }

                // Answers with any other apiCode are ignored after the indicators close.
                if ("100111".equals(apiCode)) {
                	List<ComebackPlan> JavaBean = JsonParser.fromJson(response.toString(), BackPlanList.class).getItems();
                	// A null or empty page returns early, so on refresh the rows already shown
                	// stay in place.
                	if (JavaBean == null || JavaBean.size() == 0) {
                		return;
                	}
                    // Each page is sorted newest first before merging. Across pages the order is
                    // only the order in which pages arrive.
                    Collections.sort(JavaBean, new DateComparator());
                    if (pullflag == 1) {
                    	backPlans.clear();
                    }
                    backPlans.addAll(JavaBean);
                    documentHistoryAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToastRes(mContext, R.string.toast_parsing_data_exception);
            }
        } else {
            ToastUtil.showToastRes(mContext, R.string.toast_msg_get_fail);
        }
	}
	
	
	
	/**
	 * The adapter index of the last tapped row, kept for onActivityResult.
	 */
	private int position = 0;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The ListView position runs one ahead of the adapter index, so tapping position 3 reads
		// adapter item 2.
		position = position -1;	
    	this.position = position;
    	ComebackPlan backPlan = documentHistoryAdapter.getItem(position);
    	if (backPlan != null ) {
			Intent intent = new Intent(mContext, PlanDetailActivity.class);
			intent.putExtra("msgNotifyType", msgNotifyType);
			intent.putExtra("msgId", backPlan.getMsgId());
			// Only type 1 waits for a result, under request code 100.
			if (msgNotifyType == 1) {
				startActivityForResult(intent, 100);
			} else {
				startActivity(intent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				// The remembered index is marked as responded, and position + 1 converts it back
				// to the ListView position for the redraw.
				documentHistoryAdapter.getItem(position).setIsResponsed(1);
				documentHistoryAdapter.notifyDataSetChanged(pullListView,position + 1);
				break;

			default:
				break;
			}
		}
	}
	
	// 按时间倒序排列
	private class DateComparator implements Comparator<ComebackPlan> {

        /**
         * Never returns 0: an earlier lhs gives 1, so dt 100 against 200 puts 200 first, and equal
         * dt gives -1.
         */
        @Override
        public int compare(ComebackPlan lhs, ComebackPlan rhs) {
            if (lhs.getDt() < rhs.getDt()) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}

/*
 * Shows either the user's own apps or the recently used apps, chosen by the cmdType extra.
 * onCreate builds the list, which starts out showing the empty message, and makes a single request
 * through FoundCpApi. onGetResult parses the reply and sorts its items by dt, newest first. It
 * then replaces cpList, which the adapter and the click listener share, and calls refreshList to
 * switch between the empty header and the items.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.SearchResultAdapter2;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.bean.FoundCpAndAdsList;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近应用、我的应用。
 */
public class ZheJiangStudyRecentAndMyAppActivity extends XXTBaseActivity  implements ResultCallback{
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private SearchResultAdapter2 adapter;
	private List<FoundCpBean> cpList = new ArrayList<FoundCpBean>();
	private View emptyView;
	private TextView titleView;
	
	/**
	 * 2 selects the "my apps" title and empty text. Any other value selects the "recent" texts.
	 * The value is also passed to the adapter and to the request.
	 */
	int cmdType = 2;
	int pageIndex = 0;
	
	/**
	 * When true, every refreshList call appends ten placeholder beans to cpList.
	 */
	private boolean showDummyData = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cmdType = getIntent().getIntExtra("cmdType", 2);
		setContentView(R.layout.study_category_cp_activity);
		initViews();
		requestData();
	}

	// 初始化控件
	private void initViews() {
		titleView = (TextView) findViewById(R.id.category_cp_title_text_view);
		if(cmdType == 2){
			titleView.setText(R.string.study_recent_cp_title_my_app);
		}
		else{
			titleView.setText(R.string.study_recent_cp_title_recent);
		}
		refreshListView = (PullToRefreshListView) findViewById(R.id.category_cp_refresh_list_view);
		// Pulling is disabled and the listener does nothing, so the list is filled only by the
		// request made in onCreate.
		refreshListView.setMode(Mode.DISABLED);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		listView = refreshListView.getRefreshableView();
		adapter = new SearchResultAdapter2(mContext, cpList,cmdType);
		listView.setAdapter(adapter);
		// The adapter and the click listener both get cpList itself. Its contents are therefore
		// replaced in place rather than by swapping the list.
		listView.setOnItemClickListener(new StudyCpListViewOnItemClickListener(mContext, cpList,true));
		emptyView = LayoutInflater.from(mContext).inflate(R.layout.study_empty_list, null);
		TextView tv = (TextView) emptyView.findViewById(R.id.nodata_text);
		if(cmdType == 2){
			tv.setText(R.string.study_recent_cp_empty_my_app);
		}
		else{
			tv.setText(R.string.study_recent_cp_empty_recent);
		}
		// Runs before any data arrives, so the empty message shows until a reply fills the list.
		refreshList();
	}
	
	private void requestData() {
		DialogUtil.showProgressDialog(mContext, "正在加载...");
		DialogUtil.setDialogCancelable(true);
		FoundCpApi.getInstance(mContext).getRecentOrMyCps(cmdType, this);
	}

	@Override
	public void onGetResult(String apiName, String apiCode, JSONObject result,
			int restCode) {
		DialogUtil.closeProgressDialog();
		refreshListView.onRefreshComplete();
		if (restCode == 0) {
			try {
				int state = result.getInt("state");
				if (state == 1) {
					// With state 1, only apiCode 10096 is handled; any other code is ignored.
					if ("10096".equals(apiCode)) {
						FoundCpAndAdsList foundCpAndAdsList = null;
						foundCpAndAdsList = FastJsonUtil.parseObject(result.toString(), FoundCpAndAdsList.class);
						List<FoundCpBean> items = foundCpAndAdsList.getItems();
						// A null or empty items list leaves the previous contents and the current
						// header state unchanged.
						if(items != null && items.size() != 0){
							Collections.sort(items,new DtComparator());
							cpList.clear();
							cpList.addAll(items);
							refreshList();
						}
					}
				} else {
					// Any state other than 1 is shown as a toast with the api code, the state and
					// the server's msg.
					ToastUtil.showToast(mContext, apiCode + " Error Code:"+ state +" " + result.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.toast_parsing_data_exception);
			}
		} else {
			ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
		}
	}

	
	private void refreshList() {
		if(showDummyData){	
			for (int i = 0; i < 10; i++) {
				FoundCpBean bean = new FoundCpBean();
				bean.setId(i+"");
				bean.setName("某某某应用");
				cpList.add(bean);
			}
		}
		if (cpList == null || cpList.size() == 0){
			// The empty view is added only when exactly one header is present, so repeated calls
			// don't stack it. Disabling the list stops taps on the empty row.
			if(listView.getHeaderViewsCount() == 1){
				listView.addHeaderView(emptyView);
				listView.setEnabled(false);
			}
		} else {
			// The empty view is removed only when a header beyond the first exists, which is the
			// case only after it was added.
			if(listView.getHeaderViewsCount() > 1){
				listView.removeHeaderView(emptyView);
				listView.setEnabled(true);
			}
			// Needed because cpList was changed in place under the adapter.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 根据创建时间降序排列。
	 */
	private class DtComparator implements Comparator{
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareDt((FoundCpBean)arg0,(FoundCpBean) arg1);
		}
		
		public int compareDt(FoundCpBean cp1,FoundCpBean cp2){
			// Newest dt comes first; dt must parse as a long or the sort throws. Equal times
			// return 0.
			return Long.compare(Long.parseLong(cp2.getDt()), Long.parseLong(cp1.getDt()));
		}
	}
}

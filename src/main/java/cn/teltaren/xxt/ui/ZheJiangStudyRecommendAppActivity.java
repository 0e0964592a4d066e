/*
 * Lists the apps of one category, named by the categoryType and categoryName extras. onCreate sets
 * the title and empty text from the name and shows the empty state. It then asks FoundCpApi for
 * that category once. onGetResult accepts only a state of 1 with apiCode 10099. It copies the
 * parsed items into cpList, which the adapter and the click listener share, and refreshList
 * toggles between the empty header and the items.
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
import cn.teltaren.xxt.adapter.found.FoundCpListAdapter;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.bean.FoundCpAndAdsList;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用分类(应用推荐)
 */
public class ZheJiangStudyRecommendAppActivity extends XXTBaseActivity  implements ResultCallback{
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private FoundCpListAdapter adapter;
	private List<FoundCpBean> cpList = new ArrayList<FoundCpBean>();
	private View emptyView;
	private TextView titleView;
	
	int categoryType = 0;
	int pageIndex = 0;
	private String categoryName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The category id defaults to 0 when the extra is missing. The name extra has no default.
		categoryType = getIntent().getIntExtra("categoryType", 0);
		categoryName = getIntent().getStringExtra("categoryName");
		setContentView(R.layout.study_category_cp_activity);
		initViews();
		requestData();
	}

	// 初始化控件
	private void initViews() {
		titleView = (TextView) findViewById(R.id.category_cp_title_text_view);
		titleView.setText(categoryName);
		refreshListView = (PullToRefreshListView) findViewById(R.id.category_cp_refresh_list_view);
		refreshListView.setMode(Mode.DISABLED);
		// Pulling is disabled. The listener only moves pageIndex (reset to 0 at the header,
		// advanced at the footer) and makes no request.
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					pageIndex = 0;
				} else if (refreshView.isFooterShown()) {
					pageIndex ++;
				}
			}
		});
		listView = refreshListView.getRefreshableView();
		adapter = new FoundCpListAdapter(mContext,	R.layout.guangdong_found_cplist_item,cpList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new StudyCpListViewOnItemClickListener(mContext, cpList,true));
		emptyView = LayoutInflater.from(mContext).inflate(R.layout.study_empty_list, null);
		TextView tv = (TextView) emptyView.findViewById(R.id.nodata_text);
		// The text is built by concatenation, so a missing categoryName shows as the word "null"
		// inside the message.
		tv.setText("暂无"+categoryName+"应用哦~");
		refreshList();
	}
	
	private void requestData() {
		DialogUtil.showProgressDialog(mContext, "正在加载...");
		DialogUtil.setDialogCancelable(true);
		FoundCpApi.getInstance(mContext).getCpsByCategory(categoryType, this);
	}

	@Override
	public void onGetResult(String apiName, String apiCode, JSONObject result,
			int restCode) {
		DialogUtil.closeProgressDialog();
		if (restCode == 0) {
			try {
				int state = result.getInt("state");
				if (state == 1) {
					if ("10099".equals(apiCode)) {
						FoundCpAndAdsList foundCpAndAdsList = null;
						foundCpAndAdsList = FastJsonUtil.parseObject(result.toString(), FoundCpAndAdsList.class);
						// A null parse result or null items skips the copy but still refreshes.
						// With nothing loaded before, the empty view stays.
						if(foundCpAndAdsList != null && foundCpAndAdsList.getItems() != null){
							cpList.clear();
							cpList.addAll(foundCpAndAdsList.getItems());
							refreshList();
						}
						else{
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
		if (cpList == null || cpList.size() == 0){
			// The empty view is added only when exactly one header is present, so repeated calls
			// don't stack it, and the list is disabled while it shows.
			if(listView.getHeaderViewsCount() == 1){
				listView.addHeaderView(emptyView);
				listView.setEnabled(false);
			}
		} else {
			if(listView.getHeaderViewsCount() > 1){
				listView.removeHeaderView(emptyView);
				listView.setEnabled(true);
			}
			// Required because cpList is filled in place, under the same list the adapter was
			// built with.
			adapter.notifyDataSetChanged();
		}
	}
}

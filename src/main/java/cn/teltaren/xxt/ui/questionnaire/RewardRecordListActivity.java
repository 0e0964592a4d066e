/*
 * Shows the user's questionnaire reward records in a pull-to-refresh list, using the same load
 * cycle as the questionnaire list. loadData requests a page from lastId using loadMode.
 * onGetResult parses the reply, sorts that page by dt with the largest first, and then replaces,
 * prepends or appends it according to loadMode. RewardRecordRefreshListener receives this activity
 * to drive further loads, and both header controls close the screen.
 */
package cn.teltaren.xxt.ui.questionnaire;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.RewardRecordAdapter;
import cn.teltaren.xxt.bean.questionnaire.RewardRecordBean;
import cn.teltaren.xxt.bean.questionnaire.RewardRecordList;
import cn.teltaren.xxt.http.questionnaire.ApiClient;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.ToastUtil2;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class RewardRecordListActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {

	private RelativeLayout backLayout;
	
	private TextView closeButton;
	
	ImageView emptyView;

	ImageView loadFailureView;

	private PullToRefreshListView pullListView;

	private ListView listView;

	RewardRecordAdapter adapter;
	
	/**
	 * Set after the first progress dialog and never reset, so only the first full load shows one.
	 */
	private int progressShown = 0;

	/**
	 * -1 means a full reload, 1 means newer items go to the front, and 2 means older items go to
	 * the end.
	 */
	int loadMode = -1;

	private int pageSize = 10;

	long lastId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.questionnaire_reward_record_list);

		initViews();

		loadData();
	}

	private void initViews() {
		
		backLayout = (RelativeLayout) findViewById(R.id.btn_back);
		backLayout.setOnClickListener(this);
		
		closeButton = (TextView) findViewById(R.id.btn_back_close);
		closeButton.setOnClickListener(this);
		
		emptyView = (ImageView) findViewById(R.id.questionnaire_record_empty);

		loadFailureView = (ImageView) findViewById(R.id.questionnaire_record_load_failure);

		this.pullListView = (PullToRefreshListView) this.findViewById(R.id.questionnaire_record_listview);

		this.pullListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 下拉刷新监听
		this.pullListView.setOnRefreshListener(new RewardRecordRefreshListener(this));

		this.listView = this.pullListView.getRefreshableView();

		this.adapter = new RewardRecordAdapter(this.context);
		this.listView.setAdapter(adapter);
	}

	/**
	 * 启动数据加载动作
	 * 
	 */
	final void loadData() {
		
		if (loadMode == -1 && progressShown==0) {
			DialogUtil.showProgressDialog(this.mContext, "数据加载中……");
			progressShown = 1;
		}
		
		// Mode -1 is sent as 1; lastId is the paging cursor and is 0 for the first request.
		ApiClient.getInstance(context).requestRewardRecordList(RewardRecordListActivity.this, lastId, loadMode >= 0 ? loadMode : 1, pageSize);

	}

	/**
	 * 接口回调
	 * 
	 */
	@Override
	public void onGetResult(String url, String cmd, JSONObject response, int status) {
		try {

			// Runs first so the refresh indicator and the dialog are dismissed on both success and
			// failure.
			pullListView.onRefreshComplete();
			DialogUtil.closeProgressDialog();
			

			if (status == 1 || response == null) {
				loadFailureView.setVisibility(View.VISIBLE);
				ToastUtil2.showToast(mContext, "请求失败!");
			} else {
				loadFailureView.setVisibility(View.GONE);

				// "100713" marks the reward record reply; other commands leave the list untouched.
				if ("100713".equals(cmd)) {
					RewardRecordList entity = FastJsonUtil.parseObject(response.toString(), RewardRecordList.class);

					List<RewardRecordBean> list = entity.getItems();
					if(list!=null){
						// Only the received page is sorted; items already in the adapter keep
						// their order, and the page is merged as a block.
						Collections.sort(list, new DateComparator());
					}
					// 标准加载模式，清空列表重载
					if (loadMode == -1) {

						this.adapter.clearAll();

						if (list != null && list.size() > 0) {
							this.adapter.appendItems(list);
						}
					}
					// 下拉加载最新，采用插入式加载
					else if (loadMode == 1) {
						
						// Empty or missing pages are skipped in every mode, so a refresh that
						// returns nothing keeps the current list.
						if (list != null && list.size() > 0) {
							this.adapter.prependItems(list);
						}
					}
					// 上拉加载更多，采用追加式加载
					else if (loadMode == 2) {

						if (list != null && list.size() > 0) {
							this.adapter.appendItems(list);
						}

					}

					// The empty image follows the adapter's total after merging, not the size of
					// this page.
					if (this.adapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}

					this.adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
			// Parse or adapter errors are printed and ignored, so the rest of the update is
			// skipped.
			ex.printStackTrace();
		}
	}
	

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back area and the close text both finish the screen with the same slide-right
		// animation.
		if (id == R.id.btn_back || id == R.id.btn_back_close) {
			
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			
		}
	}


	/**
	 * Orders records by getDt from largest to smallest; for example, comparing dt 5 against dt 3
	 * gives -1, so the record with 5 comes first.
	 */
	private class DateComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByDate((RewardRecordBean)lhs, (RewardRecordBean)rhs);
		}
		
		public int compareByDate(RewardRecordBean a, RewardRecordBean b) {

			if (a.getDt() < b.getDt()) {
				return 1;
			} else {
				return -1;
			}
		}
	}
	
}

/*
 * Shows a paged, pull-to-refresh list of questionnaires fetched from the server. loadData requests
 * a page starting from lastId, with a mode derived from loadMode. onGetResult receives the
 * asynchronous reply, parses it, and then replaces, prepends or appends items in the adapter
 * according to loadMode. The refresh listener and the item click listener both receive this
 * activity, and a result for REFRESH_REQUEST_CODE forces a full reload from the start. The reward
 * record button opens RewardRecordListActivity.
 */
package cn.teltaren.xxt.ui.questionnaire;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.QuestionnaireListAdapter;
import cn.teltaren.xxt.bean.questionnaire.QuestionnaireBean;
import cn.teltaren.xxt.bean.questionnaire.QuestionnaireList;
import cn.teltaren.xxt.http.questionnaire.ApiClient;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.ToastUtil2;

import java.util.List;

import org.json.JSONObject;

public class QuestionnaireListActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {

	private ImageView backButton;
	
	private Button rewardRecordButton;
	
	ImageView emptyView;

	ImageView loadFailureView;

	/**
	 * Request code whose result, whatever its result code, triggers a full reload in
	 * onActivityResult.
	 */
	final static int REFRESH_REQUEST_CODE = 0x01;

	private PullToRefreshListView pullListView;

	private ListView listView;

	QuestionnaireListAdapter adapter;
	
	/**
	 * Set to 1 after the first progress dialog and never reset here, so later full reloads run
	 * without a dialog.
	 */
	private int progressShown = 0;

	/**
	 * -1 means a full reload that clears the list, 1 means newer items go to the front, and 2
	 * means older items go to the end.
	 */
	int loadMode = -1;

	private int pageSize = 10;

	/**
	 * Cursor sent with each request; 0 together with mode -1 asks for the list from the start.
	 */
	long lastId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.questionnaire_list);

		initViews();

		loadData();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		rewardRecordButton = (Button) findViewById(R.id.questionnaire_reward_record_btn);
		rewardRecordButton.setOnClickListener(this);
		
		emptyView = (ImageView) findViewById(R.id.questionnaire_empty);

		loadFailureView = (ImageView) findViewById(R.id.questionnaire_load_failure);

		// 拉动列表
		this.pullListView = (PullToRefreshListView) this.findViewById(R.id.questionnaire_listview);

		this.pullListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 下拉刷新监听
		this.pullListView.setOnRefreshListener(new RefreshListener(this));

		this.listView = this.pullListView.getRefreshableView();

		this.adapter = new QuestionnaireListAdapter(this.context);
		this.listView.setAdapter(adapter);

		// 问卷列表项点击事件
		this.listView.setOnItemClickListener(new ItemClickListener(this));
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
		
		// The server never receives -1, because a full reload is sent as mode 1; for example,
		// loadMode -1 and lastId 0 request the first 10 items in mode 1.
		ApiClient.getInstance(context).requestQuestionnaireList(QuestionnaireListActivity.this, lastId, loadMode >= 0 ? loadMode : 1, pageSize);

	}

	/**
	 * 接口回调
	 * 
	 */
	@Override
	public void onGetResult(String url, String cmd, JSONObject response, int status) {
		try {

			// Ends the pull animation and the dialog before checking the outcome, so neither is
			// left showing after a failed request.
			pullListView.onRefreshComplete();
			DialogUtil.closeProgressDialog();
			

			// A status of 1 or a missing body counts as failure: the failure image and a toast are
			// shown, and the list stays as it was.
			if (status == 1 || response == null) {
				loadFailureView.setVisibility(View.VISIBLE);
				ToastUtil2.showToast(mContext, "请求失败!");
			} else {
				loadFailureView.setVisibility(View.GONE);

				// Only replies tagged "100712" update the list; this callback ignores other
				// commands.
				if ("100712".equals(cmd)) {
					QuestionnaireList entity = FastJsonUtil.parseObject(response.toString(), QuestionnaireList.class);

					List<QuestionnaireBean> list = entity.getItems();
					// 标准加载模式，清空列表重载
					if (loadMode == -1) {

						this.adapter.clearAll();

						if (list != null && list.size() > 0) {
							this.adapter.appendItems(list);

						}
					}
					// 下拉加载最新，采用插入式加载
					else if (loadMode == 1) {
						adapter.prependItems(list);
					}
					// 上拉加载更多，采用追加式加载
					else if (loadMode == 2) {

						if (list != null && list.size() > 0) {
							this.adapter.appendItems(list);
						}

					}

					// The empty image depends on the adapter's total, not on this page; for
					// example, an empty page appended to 10 existing items keeps the empty image
					// hidden.
					if (this.adapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}

					this.adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
			// Any exception, such as a parse failure, is printed and swallowed, so the rest of the
			// update is skipped.
			ex.printStackTrace();
		}
	}
	

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			
			onBackPressed();
			// Called right after onBackPressed, so the slide-right animation applies to the
			// closing transition.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			
		}else if (id == R.id.questionnaire_reward_record_btn) {
			Intent rewardRecordListIntent = new Intent(this, RewardRecordListActivity.class);
			startActivity(rewardRecordListIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REFRESH_REQUEST_CODE) {
			loadMode = -1;
			lastId = 0;
			loadData();
		}
	}

}

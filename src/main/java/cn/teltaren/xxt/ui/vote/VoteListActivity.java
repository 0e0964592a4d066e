/*
 * Shows a pull-to-refresh list of votes fetched page by page through VoteApi. The create button,
 * group selector and empty-state prompt depend on the user type from role. onResume calls
 * loadVotes every time the screen returns, and the reply reaches onGetResult, which fills the
 * adapter according to loadType and toggles the empty layout. loadType, lastId and requestType are
 * shared state read by loadVotes and handed to the refresh and radio-group listeners built with
 * this activity.
 */
package cn.teltaren.xxt.ui.vote;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.VoteListAdapter;
import cn.teltaren.xxt.bean.vote.VoteBean;
import cn.teltaren.xxt.bean.vote.VoteList;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.api.vote.VoteApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.utils.UserActionLogger;

import java.util.List;

import org.json.JSONObject;

public class VoteListActivity extends XXTBaseActivity implements OnClickListener,ResultCallback {
	
	//返回按钮
	private ImageView backButton;
	//创建投票按钮
	private TextView createButton;
	RadioGroup radioGroup;
	//布没有数据的时候提示页面布局
	LinearLayout emptyLayout;
	//没有数据的时候弹出的提示
	private TextView emptyTextView;
	//没有数据提示下面的发布投票按钮
	Button emptyPublishButton;
	//刷新的ListView
	private PullToRefreshListView refreshListView;
	//刷新ListView内部的ListView
	ListView listView;
	//刷新ListView的适配器
	VoteListAdapter adapter;
	//是否正在加载数据 0-没有；1-正在加载
	int isLoading = 0;
	int loadType = -1;//-1:初始化数据；1：上拉加载下一页2：下拉刷新
	//每一页的数据大小
	private final int pageSize = 10;
	long lastId = 0;//投票列表的最后一条数据的id
	//请求的投票数据类型
	int requestType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vote_list_activity);
		
		initViews();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initViews(){
		//返回按钮
		backButton = (ImageView)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		//创建投票按钮
		createButton = (Button)findViewById(R.id.vote_create);
		//布没有数据的时候提示页面布局
		emptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
		//没有数据的时候弹出的提示
		emptyTextView = (TextView)findViewById(R.id.vote_empty_tv);
		//没有数据提示下面的发布投票按钮
		emptyPublishButton = (Button)findViewById(R.id.vote_empty_publish_btn);
		emptyPublishButton.setOnClickListener(this);
		//根据用户角色设置空列表提示
		if(role != null && role.getUserType() == 1){
			emptyTextView.setText("暂无投票，快去发布投票吧！");
		}else if(role != null && (role.getUserType() == 2 || role.getUserType() == 3)){
			emptyTextView.setText("老师还没发起投票！");
		}
		//用户类型为1时显示创建按钮和分组
		radioGroup = (RadioGroup)findViewById(R.id.vote_radiogroup);
		if(role != null && role.getUserType() == 1){
			createButton.setVisibility(View.VISIBLE);
			createButton.setOnClickListener(this);
			radioGroup.setVisibility(View.VISIBLE);
			radioGroup.setOnCheckedChangeListener(new VoteCheckedChangeListener(this));
		}else{
			createButton.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}
		//刷新的ListView
		refreshListView = (PullToRefreshListView)findViewById(R.id.vote_list_view);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new VoteRefreshListener(this));
		//内部listView
		listView = refreshListView.getRefreshableView();
		//初始化ListView的适配器
		adapter = new VoteListAdapter(role.getUserType(),context);
		listView.setAdapter(adapter);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadVotes();
	}
	
	/**
	 * 请求数据
	 */
	final void loadVotes(){
		// The progress dialog is shown only for the initial load (loadType -1) and only while
		// isLoading is 0.
		if(loadType == -1 && isLoading == 0){
			isLoading = 1;
			DialogUtil.showProgressDialog(mContext, "正在加载数据……");
		}
		
		// Worked cases: an initial load (-1) asks for page 1, a pull-up (1) asks for page 1, and a
		// pull-down (2) asks for page 2.
		final int pageNum = loadType >= 0 ? loadType : 1; 
		VoteApi.getInstance(context).requestVoteList(lastId, pageNum, pageSize, requestType, this);
	}
	
	
	@Override
	public void onGetResult(String apiUrl, String cmd, JSONObject object,
			int status) {
		try{
			refreshListView.onRefreshComplete();
			// A status of 1 or a missing body counts as failure. The list keeps its current items,
			// the empty layout appears only if it has none, and a toast is shown. The finally
			// block still closes the dialog after this return.
			if(status == 1|| object == null){
				if(adapter != null && adapter.getCount() > 0){
					emptyLayout.setVisibility(View.GONE);
					if(role != null && role.getUserType() == 1){
						emptyPublishButton.setVisibility(View.GONE);
					}
				}else{
					emptyLayout.setVisibility(View.VISIBLE);
					if(role != null && role.getUserType() == 1){
						emptyPublishButton.setVisibility(View.VISIBLE);
					}
				}
				ToastUtil2.showToast(mContext, "请求失败!");
				return;
			}
			emptyLayout.setVisibility(View.GONE);
			if(role != null && role.getUserType() == 1){
				emptyPublishButton.setVisibility(View.GONE);
			}
			
			// Only replies for cmd 100141 are parsed; any other cmd just leaves the empty layout
			// hidden.
			if("100141".equals(cmd)){
				VoteList votelist = FastJsonUtil.parseObject(object.toString(), VoteList.class);
				List<VoteBean> votes = votelist.getItems();
				
				// The initial load replaces the list, and clearItems runs even when votes is null
				// or empty, so an empty reply shows the empty layout. A pull-up passes votes to
				// appendItems unchecked, while a pull-down adds only a non-empty page.
				if(loadType == -1){
					adapter.clearItems();
					if(votes != null && votes.size() > 0){
						adapter.addItems(votes);
					}
				}else if(loadType == 1){//上拉刷新，加载下一页
					adapter.appendItems(votes);
				}else if(loadType == 2){//下拉刷新，加载上一页
					if(votes != null && votes.size() > 0)
						adapter.addItems(votes);
				}
				if(adapter.getCount() > 0){
					emptyLayout.setVisibility(View.GONE);
					if(role != null && role.getUserType() == 1){
						emptyPublishButton.setVisibility(View.GONE);
					}
				}else{
					emptyLayout.setVisibility(View.VISIBLE);
					if(role != null && role.getUserType() == 1){
						emptyPublishButton.setVisibility(View.VISIBLE);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs on every path, including the failure return and any exception, so the dialog
			// opened by loadVotes is always closed.
			DialogUtil.closeProgressDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		int _id = v.getId();
		if (_id == R.id.btn_back) {// 返回按钮监听
			this.finish();
		} else if (_id == R.id.vote_create || _id == R.id.vote_empty_publish_btn) {
			// The extra sendEvent report is sent only for one specific package name, while
			// UserActionLogger logs the event in every case.
			if(pkName.equals("cn.teltaren.xxt.guangdong")){
				sendEvent("user_create_vote");
			}
			UserActionLogger.logEvent(VoteListActivity.this, "user_create_vote");
			Intent intent = new Intent(mContext, BrowserActivity.class);
			// The publish-page URL carries the area abbreviation, user id, user type and current
			// session as query parameters, so role must be non-null here.
			intent.putExtra("url", ApiConfig.BASE_URL + "/site/vote/publish?CityId=" + role.getAreaAbb() + "&UserId=" + role.getUserId() + "&RoleType=" + role.getUserType() + "&Session=" + BaseApplication.getSession());
			intent.putExtra("title", "发布投票");
			intent.putExtras(new Bundle());
			startActivity(intent);
		}
	}

	
	/**
	 * Reports the event string through MessageApi. The only argument that varies is the boolean,
	 * which is true when role is null. With this activity as the callback, the reply also reaches
	 * onGetResult.
	 */
	protected void sendEvent(String s) {
		if (role == null) {
			MessageApi.getInstance().sendRequest(mContext, true, 103, 0, 2, s, 1, "2", "1", BaseApplication.NETWORK_TYPE, this);
		} else {
			MessageApi.getInstance().sendRequest(mContext, false, 103, 0, 2, s, 1, "2", "1", BaseApplication.NETWORK_TYPE,this);
		}
	}
}

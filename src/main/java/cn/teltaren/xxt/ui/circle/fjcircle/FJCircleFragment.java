/*
 * Shows recommended interest circles in a grid and followed circles in a swipe list, with a login
 * prompt when there is no usable role. Each onResume requests the recommended circles; once that
 * reply is bound, a handler message requests the followed ones, so the two loads run in turn and
 * both replies reach onGetResult, told apart by prefix. The lists, the grid, its adapter and the
 * command layout are static, shared by every instance. Taps on either list go through openCircle.
 */
package cn.teltaren.xxt.ui.circle.fjcircle;

import android.widget.AdapterView;
import android.os.Message;
import java.util.Comparator;
import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.SwipeListView;
import cn.teltaren.xxt.adapter.CircleGridAdapter;
import cn.teltaren.xxt.adapter.FollowCircleAdapter;
import cn.teltaren.xxt.bean.LableListBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.BaseApplication;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 也要圈子的Fragment
 * 
 */
@SuppressLint("InflateParams")
public class FJCircleFragment extends Fragment implements View.OnClickListener, ResultCallback {

	private static final int LOGIN_REQUEST_CODE = 100;
	protected static final int refreshMessage = 101;

	/* 加载类型 */
	private int loadType = -1;
	private int requestType = -1;
	
	private Context context;
	public static NoScrollGridView circleGridView;
	private SharedPreferences loginPrefs;
	private SwipeListView followListView;
	private Button loginButton;
	private TextView noDataText;
	private TextView moreCircleText;
	private LinearLayout tipLayout;

	private String loginToken;
	private String[] menuItems = {"取消关注"};
	private boolean[] menuChecked = new boolean[menuItems.length];
	
	public static CircleGridAdapter gridAdapter;
	FollowCircleAdapter listAdapter;
	public static List<SquareBean> followedList = new ArrayList<SquareBean>();
	public static List<SquareBean> recommendList = new ArrayList<SquareBean>();
	public static RelativeLayout commandLayout;
	/**
	 * Handler
	 */
	private Handler handler = new FragmentHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 请求圈子信息
	 * 
	 * @param type
	 */
	private void loadCircles(int type) {
		// Any loadType other than 0 shows a cancelable progress dialog before the request; the
		// reply comes back to onGetResult because this fragment is the callback, and onGetResult
		// closes the dialog in every case.
		requestType = type;
		if (loadType != 0) {
			DialogUtil.showProgressDialog(context, "正在获取圈子数据，请稍候...");
			DialogUtil.setDialogCancelable(true);
		}
		ApiClient.getInstance(context).requestCircles(type, this);
	}
	
	/**
	 * 请求我的关注圈子信息
	 */
	final void loadFollowedCircles() {
		Role role = BaseApplication.getRole();
		
		// A role with user id 112 is treated like no role: the followed list is only requested for
		// any other role.
		if (null != role && role.getUserId() != 112) {
			ApiClient.getInstance(context).requestFollowedCircles(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fj_interest_circle, null);
		// The context comes from the inflated view and is used later for dialogs, toasts and the
		// API client, so this method must run before any load.
		context = view.getContext();
		loginPrefs = getActivity().getSharedPreferences("login.xml", Context.MODE_PRIVATE);
		loginToken = BaseApplication.getSession();
		/* 初始化 视图 */
		initViews(view);
		
		/* 载入点击事件 */
		bindListeners();
		
		// Sets the starting empty state before any reply arrives: the tip is shown and the
		// followed list hidden; without a usable role the login prompt text and button appear too.
		updateEmptyView();
		
		return view;
	}

	/**
	 * 是否持有登录令牌
	 * 
	 * @return
	 */
	private boolean isLoggedIn() {
		// loginToken is read from the session in onCreateView and must be non-null here.
		return !loginToken.equals("");
	}

	/**
	 * 载入监听器
	 */
	private void bindListeners() {
		loginButton.setOnClickListener(this);
		moreCircleText.setOnClickListener(this);
		// The grid and the follow list get separate listeners because each reads its position from
		// a different static list.
		circleGridView.setOnItemClickListener(new GridItemClickListener(this));
		followListView.setOnItemClickListener(new FollowItemClickListener( this ) );
	}
	
	/**
	 * 初始化视图
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		followListView = (SwipeListView) view.findViewById(R.id.fj_interest_circle_listview);
		circleGridView = (NoScrollGridView)view.findViewById(R.id.fj_interest_circle_gridview);
		commandLayout = (RelativeLayout) view.findViewById(R.id.rl_command);
		moreCircleText = (TextView) view.findViewById(R.id.txt_more_circle);
		noDataText = (TextView) view.findViewById(R.id.tv_no_data);
		loginButton = (Button) view.findViewById(R.id.login_btn);
		tipLayout = (LinearLayout) view.findViewById(R.id.ll_tip_data);
		
		getActivity().getPackageName();
	}
	
	private void updateEmptyView() {
		Role role = BaseApplication.getRole();
		
		if (null != role && role.getUserId() != 112) {
			loginButton.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
			followListView.setVisibility(View.GONE);
		}else {
			tipLayout.setVisibility(View.VISIBLE);
			followListView.setVisibility(View.GONE);
			noDataText.setText("想关注自己的兴趣圈子吗？登陆后就可以关注了～");
			loginButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadType = 0;
		/* 请求兴趣圈信息 */
		loadCircles(2);
	}
	
	@Override
	public void onGetResult(String url, String prefix, JSONObject result, int state) {
		// A transport state of 1 or a null result is taken as a network failure; a reply whose own
		// 'state' field is not 1 shows its 'msg' instead.
		if (state != 1 && result != null) {
			try {
				if (result.getInt("state") == 1) {
					LableListBean circleListBean = FastJsonUtil.parseObject(
							result.toString(), LableListBean.class);
					List<SquareBean> circles = circleListBean.getItems();
					// Replies are told apart by prefix: '100410' carries the recommended circles
					// and '100414' the followed ones; any other prefix changes nothing here.
					if ("100410".equals(prefix)) {
						/* 推荐圈子列表 */
						if (null != circles && circles.size()>0) {
							circleGridView.setVisibility(View.VISIBLE);
							commandLayout.setVisibility(View.VISIBLE);
						}else {
							circleGridView.setVisibility(View.GONE);
							commandLayout.setVisibility(View.GONE);
						}
						// The list is cleared and refilled rather than replaced, because the grid
						// listener and adapter read this same static list.
						recommendList.clear();
						if (null != circles) {
							recommendList.addAll( circles );
						}
						// Sorts by member count, largest first, before the adapter is rebuilt, so
						// grid positions match the list the click listener reads.
						Collections.sort( recommendList, new RecommendComparator(this) );
						bindRecommendGrid();
						
						// Only after the recommended grid is bound is the followed list requested,
						// through the handler.
						handler.sendEmptyMessage( refreshMessage );
					}else if("100414".equals( prefix )){
						
						/* 已关注圈子列表 */
						if (null != circles && circles.size()>0) {
							// Only a non-empty reply replaces followedList; an empty one leaves
							// the list as it was and switches to the tip view, with the login
							// prompt when there is no usable role.
							tipLayout.setVisibility(View.GONE);
							followListView.setVisibility( View.VISIBLE );
						
							followedList.clear();
							followedList.addAll( circles );
						}else {
							// 判断是否登录
							Role role = BaseApplication.getRole();
							if (null != role && role.getUserId() != 112) {
								loginButton.setVisibility(View.GONE);
								tipLayout.setVisibility(View.VISIBLE);
								followListView.setVisibility(View.GONE);
							}else {
								tipLayout.setVisibility(View.VISIBLE);
								followListView.setVisibility(View.GONE);
								noDataText.setText("想关注自己的兴趣圈子吗？登陆后就可以关注了～");
								loginButton.setVisibility(View.VISIBLE);
							}
						}
						
						
						// Sorted by ascending circle id before the adapter is rebuilt, so row
						// positions match what FollowItemClickListener reads.
						Collections.sort( followedList, new FollowComparator(this) );
						bindFollowList();
					}
				}else {
					ToastUtil.showToast(context, result.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "网络连接出错，请重试...", Toast.LENGTH_SHORT).show();
		}
		DialogUtil.closeProgressDialog();
	}
	/**
	 * 绑定关注列表
	 */
	private void bindFollowList() {
		listAdapter = new FollowCircleAdapter( getActivity(), R.layout.fj_interest_circle_list_item_del, followedList);
		followListView.setAdapter( listAdapter );
		listAdapter.notifyDataSetChanged();
	}
	/**
	 * 绑定推荐列表
	 */
	private void bindRecommendGrid() {
		gridAdapter = new CircleGridAdapter( getActivity(), R.layout.fj_interest_circle_gridview_item, recommendList);
		circleGridView.setAdapter( gridAdapter );
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.txt_more_circle) {
			// The full list opens only when more than four circles are recommended; with exactly
			// four, for example, a toast says there are no more.
			if (recommendList.size() > 4) {
				ActivityNavigator.open(getActivity(), FJCircleListActivity.class);
			} else {
				Toast.makeText(context, "没有更多推荐！", Toast.LENGTH_LONG).show();
			}
		}else if(id == R.id.login_btn){
			Navigator.launch( getActivity(), PrefKeys.LOGIN );
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LOGIN_REQUEST_CODE == requestCode) {
			getActivity();
		}
	}

	/** 推荐列表刷新后再取已关注的圈子 */
	static class FragmentHandler extends Handler {
		private final FJCircleFragment fragment;

		FragmentHandler(FJCircleFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity check skips the follow-up request once the fragment is detached, since
			// its reply would update this fragment's views.
			if (msg.what == refreshMessage && fragment.getActivity() != null) {
				fragment.loadFollowedCircles();
			}
		}
	}

	/** 打开圈子的话题页（未登录时去登录） */
	static void openCircle(FJCircleFragment fragment, SquareBean bean) {
		Role role = BaseApplication.getRole();
		// Same role rule as loadFollowedCircles: no role or user id 112 sends the user to login
		// and nothing opens.
		if (null == role || role.getUserId() == 112) {
			Navigator.launch(fragment.getActivity(), PrefKeys.LOGIN);
			return;
		}
		Intent intent = new Intent(fragment.getActivity(), FJCircleInterestTopicActivity.class);
		intent.putExtra("bean", bean);
		intent.putExtra("following", bean.getFollowing());
		// The topic page gets the circle and its following flag as extras; it sets RESULT_OK when
		// the back key closes it.
		fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	static class GridItemClickListener implements AdapterView.OnItemClickListener {
		private final FJCircleFragment fragment;

		GridItemClickListener(FJCircleFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes recommendList directly, which holds because the grid adapter is
			// built over that same list.
			openCircle(fragment, recommendList.get(position));
		}
	}

	static class FollowItemClickListener implements AdapterView.OnItemClickListener {
		private final FJCircleFragment fragment;

		FollowItemClickListener(FJCircleFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			openCircle(fragment, followedList.get(position));
		}
	}

	/** 人多的圈子在前 */
	static class RecommendComparator implements Comparator<SquareBean> {
		RecommendComparator(FJCircleFragment fragment) {
		}

		@Override
		public int compare(SquareBean lhs, SquareBean rhs) {
			// Subtracting left from right sorts descending: for 30 and 10 members, compare(30, 10)
			// returns -20, so the 30-member circle comes first.
			return rhs.getUsers() - lhs.getUsers();
		}
	}

	/** 按圈子 id */
	static class FollowComparator implements Comparator<SquareBean> {
		FollowComparator(FJCircleFragment fragment) {
		}

		@Override
		public int compare(SquareBean lhs, SquareBean rhs) {
			// Long comparison gives ascending ids: for ids 7 and 3 the circle with id 3 comes
			// first.
			return Long.valueOf(lhs.getId()).compareTo(Long.valueOf(rhs.getId()));
		}
	}
}

package cn.teltaren.xxt.ui.gz.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.adapter.gz.circle.CircleAdapter2;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.view.NoScrollListView;
import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows three circle lists (types 3, 4 and 5 requested from the server), or a login prompt when no
 * role is available.
 */
public class GzMyCirclesFragment extends XXTBaseFragment {

	private static final int requestCodeTopic = 100; 
	private static final int requestCodeComment = 101; 
	
	private Context context;
	
	CircleAdapter2 schoolCircleAdapter;
	CircleAdapter2 focusAdapter;
	CircleAdapter2 recommendAdapter;
	
	LinearLayout emptyTipLayout;
	TextView recommendTab;
	TextView moreCircleView;
	
	List<SquareBean> schoolCircles = new ArrayList<SquareBean>();
	List<SquareBean> focusCircles = new ArrayList<SquareBean>();
	List<SquareBean> recommendCircles = new ArrayList<SquareBean>();
	Boolean firstLoad = true;
	int pageIndex = 0;
	
	private Handler refreshHandler = new CircleRefreshHandler(this);
	
	private NoScrollListView schoolCircleList;
	private NoScrollListView focusList;
	private NoScrollListView recommendList;
	
	private Button focusButton;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Role role = BaseApplication.getRole();
		
		View view = null;
		//没有登录就显示登录按钮
		if(role == null || role.getUserId() == 112){
			view = createNoLoginView(inflater);
		}else{
			// The view is inflated without a parent, so layout params from the container are not
			// applied.
			view = inflater.inflate(R.layout.gz_my_cicle_fragment, null);
			context = view.getContext();
			
			bindViews(view);
			initSchoolAdapter();
			initFocusAdapter();
			initRecommendAdapter();
			bindItemClicks();
			bindButtons();
			
			// Each of the three types is a separate request with its own callback; they can
			// complete in any order.
			loadCircles();
		}
		
		return view;
	}
	
	private View createNoLoginView(LayoutInflater inflater) {
		View view;
		view = inflater.inflate(R.layout.gz_my_circle_nologin, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_no_data);
		tv.setText(R.string.myCircleNoData);
		Button btn = (Button) view.findViewById(R.id.login_btn);
		btn.setOnClickListener(new LoginButtonClickListener(this));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the first resume because onCreateView already issued the load; later resumes
		// reload all three lists.
		if (firstLoad == false) {
			loadCircles();
		}

	}
	
	private void loadCircles(){
		// The progress dialog is shown only while firstLoad is still true, so background reloads
		// on resume stay silent.
		if (firstLoad) {
			DialogUtil.showProgressDialog(getActivity(), "加载中，请稍候...");
		}
		
		// Every type asks for page 1 with 10 items and a zero timestamp, so each reload replaces
		// rather than pages.
		loadCirclesByType(3);
		loadCirclesByType(4);
		loadCirclesByType(5);
	}
	
	private void bindItemClicks() {
		schoolCircleList.setOnItemClickListener(new SchoolCircleItemClickListener(this));
		focusList.setOnItemClickListener(new FocusCircleItemClickListener(this));
		recommendList.setOnItemClickListener(new RecommendCircleItemClickListener(this));
	}
	
	private void bindButtons() {
		focusButton.setOnClickListener(new FocusButtonClickListener(this));
		moreCircleView.setOnClickListener(new MoreCircleClickListener(this));
	}
	
	

	private void initSchoolAdapter() {
		schoolCircleAdapter = new CircleAdapter2(getActivity(), 0, schoolCircles);
		schoolCircleAdapter.setListType(0);
		schoolCircleList.setAdapter(schoolCircleAdapter);
	}

	private void initFocusAdapter() {
		focusAdapter = new CircleAdapter2(getActivity(), 0, focusCircles);
		focusAdapter.setListType(1);
		focusList.setAdapter(focusAdapter);
		// This runs before any data arrives, so on a fresh view the list is empty and the empty
		// tip shows while the more link is hidden.
		if (focusCircles.size() > 0) {
			emptyTipLayout.setVisibility(View.GONE);
			moreCircleView.setVisibility(View.VISIBLE);
		} else {
			moreCircleView.setVisibility(View.GONE);
			emptyTipLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initRecommendAdapter() {

		recommendAdapter = new CircleAdapter2(getActivity(), 0, recommendCircles);
		recommendAdapter.setListType(2);
		// Only the recommend adapter gets the refresh handler, so only its items can trigger a
		// refresh through it.
		recommendAdapter.setHandler(refreshHandler);
		recommendList.setAdapter(recommendAdapter);

	}
	
	private void bindViews(View view) {
		
		schoolCircleList = (NoScrollListView) view.findViewById(R.id.gz_my_school_circle_list);
		focusList = (NoScrollListView) view.findViewById(R.id.gz_my_cicle_focus_list);
		recommendList = (NoScrollListView) view.findViewById(R.id.gz_my_cicle_recommend_list);
		
		emptyTipLayout = (LinearLayout) view.findViewById(R.id.ll_tip_data);
		moreCircleView = (TextView) view.findViewById(R.id.gz_my_cicle_more_circle);
		focusButton = (Button) view.findViewById(R.id.gz_focus_on_btn);
		recommendTab = (TextView) view.findViewById(R.id.my_cicle_recommend_tab);
		
	}
	
	private void loadCirclesByType(int type) {
		TopicApi.getInstance().getCircleList(this.getActivity(), 0L, 1, 10, type, new CircleDataCallback(this, type));
	}

	
}

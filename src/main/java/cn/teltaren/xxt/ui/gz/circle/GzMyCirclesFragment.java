/*
 * Shows the signed-in user's circles in three lists: school circles, followed circles and
 * recommended circles, each filled by its own TopicApi.getCircleList request with type 3, 4 or 5.
 * onCreateView either builds a login prompt, or binds the views, attaches one CircleAdapter2 per
 * backing list, wires the listeners and starts the three loads. Each CircleDataCallback later
 * swaps the contents of its list in place and notifies the matching adapter. The firstLoad flag is
 * shared by all of them: it gates the progress dialog and keeps onResume from reloading until a
 * first reply has come back. Item clicks and buttons are small static listeners that hold the
 * fragment and open other activities.
 */
package cn.teltaren.xxt.ui.gz.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.adapter.gz.circle.CircleAdapter2;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.LableListBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.view.NoScrollListView;
import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GzMyCirclesFragment extends XXTBaseFragment {

	/**
	 * Request code used when a followed or recommended circle is opened.
	 */
	private static final int requestCodeTopic = 100; 
	/**
	 * Request code used when a school circle is opened.
	 */
	private static final int requestCodeComment = 101; 
	
	/**
	 * Set from the inflated view and used by CircleDataCallback for error toasts; it stays null
	 * when the login prompt is shown, but no request is made in that case.
	 */
	private Context context;
	
	CircleAdapter2 schoolCircleAdapter;
	CircleAdapter2 focusAdapter;
	CircleAdapter2 recommendAdapter;
	
	LinearLayout emptyTipLayout;
	TextView recommendTab;
	TextView moreCircleView;
	
	/**
	 * Backing lists shared with the adapters: callbacks clear and refill these same instances, so
	 * the adapters must be built on them and never on copies.
	 */
	List<SquareBean> schoolCircles = new ArrayList<SquareBean>();
	List<SquareBean> focusCircles = new ArrayList<SquareBean>();
	List<SquareBean> recommendCircles = new ArrayList<SquareBean>();
	/**
	 * True until the first circle reply arrives, of any type and whether it succeeds or fails.
	 * While it is true, loadCircles shows the progress dialog and onResume skips its reload, so
	 * the load started in onCreateView is not sent twice when onResume runs right after it.
	 */
	Boolean firstLoad = true;
	int pageIndex = 0;
	
	/**
	 * Handed only to the recommend adapter (see initRecommendAdapter).
	 */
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
			view = inflater.inflate(R.layout.gz_my_cicle_fragment, null);
			context = view.getContext();
			
			// Order matters: bindViews must fill the view fields before the init methods attach
			// adapters, and the adapters must exist before loadCircles, because each reply
			// notifies one of them.
			bindViews(view);
			initSchoolAdapter();
			initFocusAdapter();
			initRecommendAdapter();
			bindItemClicks();
			bindButtons();
			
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
		// Runs only after a reply has cleared firstLoad; with the login prompt no request is made,
		// so this branch never runs there.
		if (firstLoad == false) {
			loadCircles();
		}

	}
	
	private void loadCircles(){
		// The three requests run independently and every reply closes the dialog, so the dialog
		// goes away with whichever reply comes first.
		if (firstLoad) {
			DialogUtil.showProgressDialog(getActivity(), "加载中，请稍候...");
		}
		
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
		// List types 0, 1 and 2 are given to CircleAdapter2 for the school, followed and
		// recommended lists.
		schoolCircleAdapter.setListType(0);
		schoolCircleList.setAdapter(schoolCircleAdapter);
	}

	private void initFocusAdapter() {
		focusAdapter = new CircleAdapter2(getActivity(), 0, focusCircles);
		focusAdapter.setListType(1);
		focusList.setAdapter(focusAdapter);
		// The list fields are not reset when the view is built, so a recreated view starts from
		// the followed circles of an earlier load; the tip or the "more" link is shown to match
		// until the next type-4 reply updates them.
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
		// Only this adapter gets refreshHandler, so only actions in the recommend list can trigger
		// the full reload.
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
		// Every request uses the same fixed arguments apart from type, and a fresh callback
		// remembers that type so the reply lands in the right list.
		TopicApi.getInstance().getCircleList(this.getActivity(), 0L, 1, 10, type, new CircleDataCallback(this, type));
	}

	/** 推荐圈子里关注了一个：重新取三个列表 */
	static class CircleRefreshHandler extends Handler {
		private final GzMyCirclesFragment fragment;

		CircleRefreshHandler(GzMyCirclesFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored; the activity check skips the reload once the
			// fragment is detached, because the requests and the progress dialog need an activity.
			if (msg.what == 1 && fragment.getActivity() != null) {
				fragment.loadCircles();
			}
		}
	}

	/** 未登录时的登录按钮 */
	static class LoginButtonClickListener implements View.OnClickListener {
		private final GzMyCirclesFragment fragment;

		LoginButtonClickListener(GzMyCirclesFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			RouteNavigator.open(fragment.getActivity(), RouteConstants.LOGIN);
		}
	}

	/** 学校圈子：打开学校的话题列表，标题为圈子名 */
	static class SchoolCircleItemClickListener implements AdapterView.OnItemClickListener {
		private final GzMyCirclesFragment fragment;

		SchoolCircleItemClickListener(GzMyCirclesFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(fragment.getActivity(), GzShoolCircleActivty.class);
			// position indexes schoolCircles directly, so the list and its adapter must hold the
			// same items in the same order.
			intent.putExtra("title", fragment.schoolCircles.get(position).getName());
			fragment.startActivityForResult(intent, requestCodeComment);
		}
	}

	/** 已关注或推荐的圈子：打开圈子的话题列表 */
	static class FocusCircleItemClickListener implements AdapterView.OnItemClickListener {
		final GzMyCirclesFragment fragment;

		FocusCircleItemClickListener(GzMyCirclesFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Source of the clicked item; RecommendCircleItemClickListener overrides only this, so
		 * both lists share one click path, including fromType 1 and requestCodeTopic.
		 */
		List<SquareBean> circles() {
			return fragment.focusCircles;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(fragment.getActivity(), GzCircleTopicListActivty.class);
			intent.putExtra("bean", circles().get(position));
			intent.putExtra("fromType", 1);
			fragment.startActivityForResult(intent, requestCodeTopic);
		}
	}

	static class RecommendCircleItemClickListener extends FocusCircleItemClickListener {
		RecommendCircleItemClickListener(GzMyCirclesFragment fragment) {
			super(fragment);
		}

		@Override
		List<SquareBean> circles() {
			return fragment.recommendCircles;
		}
	}

	/** 还没有关注的圈子时的"去关注"与"更多圈子"：打开更多圈子 */
	static class MoreCircleClickListener implements View.OnClickListener {
		private final GzMyCirclesFragment fragment;

		MoreCircleClickListener(GzMyCirclesFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.getActivity(), GzMoreCircleActivity.class));
		}
	}

	/**
	 * Adds nothing to MoreCircleClickListener: the focus button and the "more" link open the same
	 * activity.
	 */
	static class FocusButtonClickListener extends MoreCircleClickListener {
		FocusButtonClickListener(GzMyCirclesFragment fragment) {
			super(fragment);
		}
	}

	/** 一类圈子（3 学校、4 已关注、5 推荐）的答复：换掉该类的列表 */
	static class CircleDataCallback implements ResultCallback {
		private final GzMyCirclesFragment fragment;
		private final int type;

		CircleDataCallback(GzMyCirclesFragment fragment, int type) {
			this.fragment = fragment;
			this.type = type;
		}

		@Override
		public void onGetResult(String url, String cmd, JSONObject result, int status) {
			DialogUtil.closeProgressDialog();
			fragment.firstLoad = false;
			// On failure the current list and visibility stay as they were; firstLoad is still
			// cleared, so the next onResume retries.
			if (status == 1 || result == null) {
				ContextUtil.showToast(fragment.context, "网络连接出错，请重试...");
				return;
			}
			LableListBean data = FastJsonUtil.parseObject(result.toString(), LableListBean.class);
			// A body that parses to nothing or has no items gives an empty list, which clears that
			// type's circles instead of keeping the old ones. A type other than 3, 4 or 5 is
			// parsed and then dropped.
			List<SquareBean> items = data == null || data.getItems() == null ? new ArrayList<SquareBean>()
					: data.getItems();
			if (type == 3) {
				fragment.schoolCircles.clear();
				fragment.schoolCircles.addAll(items);
				fragment.schoolCircleAdapter.notifyDataSetChanged();
			} else if (type == 4) {
				fragment.focusCircles.clear();
				fragment.focusCircles.addAll(items);
				fragment.focusAdapter.notifyDataSetChanged();
				// Example: a type-4 reply with 0 items shows the empty tip and hides the "more"
				// link; with 3 items it is the reverse, the same rule initFocusAdapter applies.
				boolean empty = fragment.focusCircles.isEmpty();
				fragment.emptyTipLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
				fragment.moreCircleView.setVisibility(empty ? View.GONE : View.VISIBLE);
			} else if (type == 5) {
				fragment.recommendCircles.clear();
				fragment.recommendCircles.addAll(items);
				fragment.recommendAdapter.notifyDataSetChanged();
			}
		}
	}
}

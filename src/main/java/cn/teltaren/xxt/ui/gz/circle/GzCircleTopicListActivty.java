/*
 * Shows one circle passed in as a SquareBean. The header shows its icon, name, topic count, member
 * count and follow button, and the list header holds a pinned-topics list. Below that is a
 * pull-to-refresh topic list, paged by the last item's cursor. The shared loadMode field decides
 * how each request is built and how its response is merged, so it must be set before loadTopicList
 * is called. Each first-load or refresh response posts message 1 to the handler, which then
 * fetches the pinned topics. Follow changes and publishes are folded into resultState and sent
 * back with the bean when the screen is closed with back.
 */
package cn.teltaren.xxt.ui.gz.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.CampusNewsAdapter;
import cn.teltaren.xxt.adapter.gz.TopTopicAdapter;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.gz.detail.TopicDetailActivity;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.util.TipUtil;
import cn.teltaren.xxt.view.NoScrollListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GzCircleTopicListActivty extends XXTBaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView pullToRefreshList;
	private SquareBean circleBean;
	private ListView listView;
	private TextView introText;
	private TextView personNumberText;
	private TextView commentNumberText;
	private Button followButton;
	private ImageView rightIcon;
	CampusNewsAdapter topicAdapter;
	TopTopicAdapter topTopicAdapter;
	private DisplayImageOptions imageOptions;
	private ImageView circleIcon;
	private RelativeLayout actionBar;
	private LinearLayout collectionLayout;
	private TextView titleText;

	private int pageSize = 10;
	/**
	 * 0 is the initial load, 1 a refresh from the top, 2 appends older items; TopicListCallback
	 * reads it again when the response arrives, so changing it in between changes how that
	 * response is merged.
	 */
	int loadMode = 0;
	/**
	 * At 4, bindCircleInfo shows the fixed title instead of the circle name; it is also sent as
	 * the list type in every request and as the "circleId" extra to the detail and publish
	 * screens.
	 */
	int circleType = 4;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private int circleId;
	private NoScrollListView topTopicListView;
	/**
	 * While true, onResume sends no reload, and a mode-0 load shows a blocking progress dialog.
	 */
	private boolean firstLoad = true;
	/**
	 * Follow flag as it was when the screen opened; FollowCallback compares against it to tell
	 * whether the follow state now differs from the start.
	 */
	private int initialFollowing;
	/**
	 * Two flags packed into 0 to 3: 1 means the follow state differs from initialFollowing, 2
	 * means a topic was published, 3 means both. Example: follow (0 to 1), publish (1 to 3), then
	 * unfollow back to the start (3 to 2). setResultData returns it as "type".
	 */
	private int resultState = 0;
	/**
	 * Request code for topic detail screens; results under it update or remove that topic in both
	 * lists.
	 */
	static int requestCodeNews = 100;
	private static int requestCodePublish = 101;
	// 标识从哪里进来
	private int fromType;
	private Display display;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gz_interest_cicle_topic_list_activity);
		display = getWindowManager().getDefaultDisplay();
		circleBean = (SquareBean) getIntent().getSerializableExtra("bean");
		fromType = getIntent().getIntExtra("fromType", 0);
		// Without the bean there is nothing to show, so the screen closes before any view is
		// touched.
		if (circleBean == null) {
			ContextUtil.showToast(this, "数据有误，请刷新后重试！");
			this.finish();
			return;
		}
		// The id is narrowed to int for the list requests; the follow and publish calls use the
		// bean's long id directly.
		circleId = (int) circleBean.getId();
		initialFollowing = circleBean.getFollowing();
		// Order matters: views must exist before bindCircleInfo fills them, and the adapters must
		// exist before loadTopicList's response is merged.
		initViews();
		bindCircleInfo();
		setItemClickListener();
		loadTopicList();
	}

	/**
	 * 设置列表点击事件
	 */
	private void setItemClickListener() {
		listView.setOnItemClickListener(new TopicItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate; this check keeps it from sending a second
		// request on top of the initial load.
		if (!firstLoad) {
			loadMode = 1;
			loadTopicList();
		}
	}

	/**
	 * Built with the no-argument constructor on the creating thread, so loadTopTopics runs on the
	 * main thread.
	 */
	private Handler handler = new TopicListHandler(this);
	
	/**
	 * 初始化界面
	 * */
	private void initViews() {
		actionBar = (RelativeLayout) findViewById(R.id.top_action_bar);
		titleText = (TextView) findViewById(R.id.gz_my_circle_middle_tv);

		rightIcon = (ImageView) findViewById(R.id.gz_my_circle_right_iv);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setOnClickListener(this);
		circleIcon = (ImageView) findViewById(R.id.gz_home_circle_list_image);
		introText = (TextView) findViewById(R.id.gz_more_circle_listview_item_introduce);
		personNumberText = (TextView) findViewById(R.id.gz_school_circle_person_number);
		commentNumberText = (TextView) findViewById(R.id.gz_school_circle_comment_number);
		followButton = (Button) findViewById(R.id.gz_home_circle_listview_item_btn);
		collectionLayout = (LinearLayout) findViewById(R.id.ll_gz_my_circle_collection);

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.gz_interest_circle_topic_header, null);
		topTopicListView = (NoScrollListView) headerView
				.findViewById(R.id.top_topic_listview);
		// The subclass below opens the detail screen when a pinned topic is selected.
		topTopicAdapter = new CircleTopicAdapter(this, mContext);
		topTopicListView.setAdapter(topTopicAdapter);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.topic_listview);
		// BOTH enables pull-down refresh and pull-up load-more, handled by TopicRefreshListener.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pullToRefreshList.getRefreshableView();
		// Added as a non-selectable header so the pinned list scrolls with the topics; it adds one
		// more row ahead of the topics, which TopicItemClickListener allows for.
		listView.addHeaderView(headerView, null, false);
		topicAdapter = new CampusNewsAdapter(mContext,
				circleType, false,display);
		listView.setAdapter(topicAdapter);

		pullToRefreshList.setOnRefreshListener(new TopicRefreshListener(this));
	}

	/**
	 * 绑定圈子信息
	 * */
	private void bindCircleInfo() {
		// With circleType 4 the title is fixed text and the circle name appears only in introText.
		if (circleType == 4) {
			titleText.setText("兴趣圈");
		} else {
			titleText.setText(circleBean.getName());
		}
		// 异步加载头像
		imageOptions = ImageUtil.getRoundedDisplayerOptions(mContext,
				circleIcon, R.drawable.interest_circle_icon);
		imageLoader.displayImage(circleBean.getThumb(), circleIcon,
				imageOptions);
		introText.setText(circleBean.getName());
		commentNumberText.setText(circleBean.getContents() + "");
		refreshFollowButton();
	}

	/**
	 * Redraws the member count and follow button from circleBean; when already followed the button
	 * has no click listener, so tapping it sends nothing.
	 */
	private void refreshFollowButton() {
		personNumberText.setText(circleBean.getUsers() + "");
		if (circleBean.getFollowing() == 1) {
			followButton
					.setBackgroundResource(R.drawable.deep_gray_color_public_btn);
			followButton.setText(R.string.followed);
			followButton.setOnClickListener(null);
		} else {
			followButton
					.setBackgroundResource(R.drawable.theme_color_public_btn);
			followButton.setText(R.string.follow);
			followButton.setOnClickListener(this);
		}
	}

	@Override
	public void back(View v) {
		// The result must be set before finish so the caller receives it.
		setResultData();
		this.finish();
	}

	/**
	 * 获取置顶话题列表
	 */
	final void loadTopTopics() {
		// Runs only through the handler, after a mode 0 or 1 list load.
		TopicApi.getInstance().getTopTopicList(this, "0", pageSize, 1, 3, circleType,
				circleId, 0, new TopTopicCallback());
	}

	/**
	 * 获取圈子帖子列表
	 */
	final void loadTopicList() {
		// Modes 0 and 1 start from the newest with cursor "0" and 0; mode 2 uses the last loaded
		// item's dt and last-update time as the cursor.
		String dt = "0";
		long lastId = 0l;
		// 初始化加载
		if (firstLoad && loadMode == 0) {
			// Only the initial load blocks the screen; a refresh relies on the pull indicator.
			DialogUtil.showProgressDialog(this, "加载中，请稍候...");
			DialogUtil.setDialogCancelable(true);
		}
		// 刷新加载
		else if (loadMode == 1) {
			// do nothing
		}
		// 加载更多
		else if (loadMode == 2) {
			// With nothing loaded there is no cursor, so no request is sent and the pull indicator
			// is stopped here.
			if (topicAdapter.isEmpty() || topicAdapter.getLastItem() == null) {
				ContextUtil.showToast(this, "没有数据");
				pullToRefreshList.onRefreshComplete();
				return;
			}
			dt = topicAdapter.getLastItem().getDt();
			lastId = topicAdapter.getLastItem().getLastUpdateTime();
		}
		TopicApi.getInstance().getTopicList(this, dt, lastId, pageSize, loadMode, 0, circleType,
				circleId, 0, 0, new TopicListCallback());
	}

	class TopTopicCallback implements ResultCallback {
		@Override
		public void onGetResult(String requestUrl, String cmd,
				JSONObject result, int status) {
			DialogUtil.closeProgressDialog();
			// In these callbacks, any status other than 1 with a body counts as success.
			if (status != 1 && result != null) {

				CampusList data = new Gson().fromJson(result.toString(),
						CampusList.class);
				if (data != null && data.getItems() != null) {

					List<CampusNews> topTopicList = new ArrayList<CampusNews>();
					topTopicList.addAll(data.getItems());
					// Replaced rather than appended, so repeated refreshes do not duplicate pinned
					// topics.
					topTopicAdapter.clearData();
					topTopicAdapter.appendData(topTopicList);

					topTopicAdapter.notifyDataSetChanged();

					// Hidden when empty so the header takes no space.
					if (topTopicAdapter.isEmpty()) {
						topTopicListView.setVisibility(View.GONE);
					} else {
						topTopicListView.setVisibility(View.VISIBLE);
					}
				} else {
					// Missing items only hide the view; the adapter keeps its previous entries.
					topTopicListView.setVisibility(View.GONE);
				}
			} else {
				ToastUtil.showToast(mContext, "网络连接出错，请重试...");
			}
		}
	}

	class TopicListCallback implements ResultCallback {
		@Override
		public void onGetResult(String requestUrl, String cmd,
				JSONObject result, int status) {
			if (status != 1 && result != null) {
				CampusList data = new Gson().fromJson(result.toString(),
						CampusList.class);
				// A reply without items leaves the list as it was and stops the indicator.
				if (data == null || data.getItems() == null) {
					topicAdapter.notifyDataSetChanged();
					pullToRefreshList.onRefreshComplete();
					return;
				}

				// 过滤掉状态为2的帖子
				Collection<CampusNews> c = data.getItems();
				Collection<CampusNews> list = new ArrayList<CampusNews>();
				// Status-2 items are gathered first and removed afterwards, because removing
				// during this for-each loop would throw ConcurrentModificationException. Example:
				// statuses 1, 2, 1 leave two items.
				for (CampusNews temp : c) {
					if (temp.getStatus() == 2) {
						list.add(temp);
					}
				}
				c.removeAll(list);
				list.clear();
				List<CampusNews> newslist = new ArrayList<CampusNews>();
				newslist.addAll(c);
				// Modes 0 and 1 replace the list; mode 2 appends the older page at the end.
				if (loadMode == 0) {
					topicAdapter.clearData();
					topicAdapter.appendData(newslist);

				} else if (loadMode == 1) {
					topicAdapter.clearData();
					topicAdapter.appendData(newslist);
				} else if (loadMode == 2) {
					topicAdapter.appendData(newslist);
				}
				topicAdapter.notifyDataSetChanged();
				pullToRefreshList.onRefreshComplete();
				// Pinned topics are fetched again only after a first load or refresh, not after a
				// load-more page.
				if (loadMode < 2) {
					handler.sendEmptyMessage(1);
				}
			} else {
				ToastUtil
						.showToast(GzCircleTopicListActivty.this.mContext, "网络连接出错，请重试...");
				topicAdapter.notifyDataSetChanged();
			}
			// Runs after both success and network failure.
			DialogUtil.closeProgressDialog();
			pullToRefreshList.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gz_home_circle_listview_item_btn) {
			// A missing role or user id 112 opens login instead of sending a request.
			if (role == null || role.getUserId() == 112)
				RouteNavigator.open(this, RouteConstants.LOGIN);
			else {
				// Sends 0 to unfollow when followed and 1 to follow otherwise; FollowCallback
				// changes the local flag only when the server accepts.
				if (circleBean.getFollowing() == 1) {
					DialogUtil.showProgressDialog(this, "正在取消关注，请稍候...");
					TopicApi.getInstance().followCircle(this, circleBean.getId(), 0,
							new FollowCallback());
				} else {
					DialogUtil.showProgressDialog(this, "正在关注，请稍候...");
					TopicApi.getInstance().followCircle(this, circleBean.getId(), 1,
							new FollowCallback());
				}
			}
		} else if (id == R.id.gz_my_circle_right_iv) {
			if (role == null || role.getUserId() == 112)
				RouteNavigator.open(this, RouteConstants.LOGIN);
			else {
				Bundle bundle = new Bundle();
				// The "circleId" extra carries circleType; the circle's own id goes in
				// "topicCircleId".
				bundle.putInt("circleId", circleType);
				bundle.putLong("topicCircleId", circleBean.getId());
				RouteNavigator.openForResult(this,
						RouteConstants.PUBLISH_TOPIC,
						requestCodePublish, bundle);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 发布成功后回调此方法，刷新列表
			if (requestCode == requestCodePublish) {
				// Sets the published flag: 0 or 2 become 2, and 1 or 3 become 3.
				if (resultState == 0 || resultState == 2) {
					resultState = 2;
				} else {
					resultState = 3;
				}
				// The topic count is raised locally, then the list refreshes from the top to show
				// the new topic.
				circleBean.setContents(circleBean.getContents() + 1);
				commentNumberText.setText(circleBean.getContents() + "");
				loadMode = 1;
				loadTopicList();
			} else if (requestCode == requestCodeNews) {
				// The detail screen returns "type" and "bean": type 2 replaces the topic with the
				// edited copy, and type 1 removes it, matched by id in both the main and pinned
				// lists.
				Bundle bundle = data.getExtras();
				if (bundle.containsKey("type")) {
					int type = bundle.getInt("type");
					CampusNews temp = null;
					if (bundle.containsKey("bean")) {
						temp = (CampusNews) bundle.getSerializable("bean");
					}
					if (temp != null) {
						if (type == 2) {
							List<CampusNews> newsList = topicAdapter.getDataList();
							// Only the first match in each list is replaced.
							for (int i = 0; i < newsList.size(); i++) {
								if(newsList.get(i).getId()==temp.getId()){
									topicAdapter.getDataList().set(i, temp);
									topicAdapter.notifyDataSetChanged();
									break;
								}
							}
							List<CampusNews> topNewsList = topTopicAdapter.getDataList();
							for (int i = 0; i < topNewsList.size(); i++) {
								if(topNewsList.get(i).getId()==temp.getId()){
									topTopicAdapter.getDataList().set(i, temp);
									topTopicAdapter.notifyDataSetChanged();
									break;
								}
							}
						} else if (type == 1) {
							Iterator<CampusNews> iterator=topicAdapter.getDataList().iterator();
							while (iterator.hasNext()) {
								CampusNews news = iterator.next();
								if(news.getId()==temp.getId()){
									// Removes through the list, not the iterator; the break right
									// after stops the iterator from advancing over the changed
									// list, which would throw ConcurrentModificationException.
									topicAdapter.getDataList().remove(news);
									topicAdapter.notifyDataSetChanged();
									break;
								}
							}
							Iterator<CampusNews> iterator2=topTopicAdapter.getDataList().iterator();
							while (iterator2.hasNext()) {
								CampusNews news = iterator2.next();
								if(news.getId()==temp.getId()){
									topTopicAdapter.getDataList().remove(news);
									topTopicAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	class FollowCallback implements ResultCallback {
		@Override
		public void onGetResult(String apiName, String cmd, JSONObject result,
				int status) {
			DialogUtil.closeProgressDialog();
			if (status != 1 && result != null) {
				try {
					// State 1 means accepted; any other state shows the server's "msg".
					if (result.getInt("state") == 1) {
						// Toggles the local flag and moves the member count by one in the matching
						// direction.
						int following = circleBean.getFollowing();
						if (following == 1) {
							circleBean.setFollowing(0);
							followButton.setText("关注");
							TipUtil
									.showTip(GzCircleTopicListActivty.this,
											actionBar, "取消关注成功", false);
							circleBean.setUsers(circleBean.getUsers() - 1);
						} else if (following == 0) {
							circleBean.setFollowing(1);
							followButton.setText("关注");
							TipUtil.showTip(GzCircleTopicListActivty.this, actionBar,
									"关注成功", true);
							circleBean.setUsers(circleBean.getUsers() + 1);
						}
						// Updates the follow flag of resultState. If the state differs from
						// initialFollowing, 0 or 1 become 1 and 2 or 3 become 3. If it matches
						// again, 3 becomes 2, 1 becomes 0, and 0 or 2 stay.
						if (initialFollowing != circleBean.getFollowing()) {
							resultState = (resultState == 0 || resultState == 1) ? 1
									: 3;
						} else {
							resultState = resultState == 3 ? 2
									: ((resultState == 1 ? 0 : resultState));
						}
						// Sets the final text, background, listener and member count from the
						// updated bean, after the branch texts above.
						refreshFollowButton();

					} else {
						ToastUtil.showToast(GzCircleTopicListActivty.this, result
								.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(GzCircleTopicListActivty.this, "操作失败！");
				}
			} else {
				ToastUtil.showToast(GzCircleTopicListActivty.this, "网络连接出错，请稍后重试...");
			}
		}
	}

	/**
	 * Always reports RESULT_OK, with the bean carrying the current follow flag and counts, and
	 * resultState as "type".
	 */
	private void setResultData() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", circleBean);
		bundle.putInt("type", resultState);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here so the result is set before the screen finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultData();
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 贵州版话题详情（带 bean 与 circleId），改动或删除后带回 type 与 bean */
	static void openDetail(Activity activity, CampusNews news, int circleId, int requestCode) {
		// Callers pass circleType as circleId; the result returns to onActivityResult under the
		// given request code.
		Intent intent = new Intent(activity, TopicDetailActivity.class);
		intent.putExtra("bean", news);
		intent.putExtra("circleId", circleId);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 置顶话题：点开一条同点开列表中的话题 */
	static class CircleTopicAdapter extends TopTopicAdapter {
		private final GzCircleTopicListActivty activity;

		CircleTopicAdapter(GzCircleTopicListActivty activity, Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		public void onItemSelected(int location) {
			// Uses requestCodeNews so edits or deletes made from a pinned topic update both lists.
			openDetail(activity, getItem(location), activity.circleType, requestCodeNews);
		}
	}

	/** 列表取到（首次或刷新）后发来 1：再取置顶话题 */
	static class TopicListHandler extends Handler {
		private final GzCircleTopicListActivty activity;

		TopicListHandler(GzCircleTopicListActivty activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Skips the fetch once the activity is finishing, since the response would only update
			// a closing screen.
			if (msg.what == 1 && !activity.isFinishing()) {
				activity.loadTopTopics();
			}
		}
	}

	/** 点开一条话题（第 0 行是下拉刷新的头，第 1 行是置顶话题的头） */
	static class TopicItemClickListener implements AdapterView.OnItemClickListener {
		private final GzCircleTopicListActivty activity;

		TopicItemClickListener(GzCircleTopicListActivty activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 2 is the first topic, index 0; positions 0 and 1, and any past the
			// adapter's count, are ignored.
			int index = position - 2;
			if (index >= 0 && index < activity.topicAdapter.getCount()) {
				openDetail(activity, activity.topicAdapter.getItem(index), activity.circleType, requestCodeNews);
			}
		}
	}

	/** 下拉刷新（loadMode 1）、上拉取更早的（loadMode 2） */
	static class TopicRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final GzCircleTopicListActivty activity;

		TopicRefreshListener(GzCircleTopicListActivty activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The mode is set first because loadTopicList reads it.
			activity.loadMode = 1;
			activity.loadTopicList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadMode = 2;
			activity.loadTopicList();
		}
	}
}

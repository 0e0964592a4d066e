/*
 * Shows the comments on one news item and lets the user post a new one. The item is identified by
 * the title, id, url and count extras of the launching intent, and posting is supported by an
 * emoji panel and album and camera pickers. Comments load through ApiClient in pages keyed by the
 * last comment's dt, and loadState chooses between first load, pull-down and pull-up, as in the
 * news list. onGetResult tells replies apart by action: "100710" carries a comment list that is
 * merged into the adapter, while "10079" reloads the list and raises the header count.
 * ChatPublicUtil supplies the emoji pages and input state in onCreate, and initViews builds the
 * pager from them.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.ChatViewPagerAdapter;
import cn.teltaren.xxt.adapter.CommentListAdapter2;
import cn.teltaren.xxt.bean.NewsCommentsItemBean;
import cn.teltaren.xxt.bean.NewsCommentsItemList;
import cn.teltaren.xxt.request.news.ApiClient;
import app.core.lib.common.account.AccountUtil;
import cn.teltaren.xxt.util.ToastUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XiaoYuanNewsCommentListActivity extends XXTBaseActivity implements TextWatcher, OnClickListener,
		ResultCallback {

	private ImageView backImage;
	private TextView titleView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private CommentListAdapter2 adapter;
	private ArrayList<NewsCommentsItemBean> comments = new ArrayList<NewsCommentsItemBean>();
	private String startCommentId = "0";
	/**
	 * -1 means first load, 0 pull-down and 1 pull-up. onGetResult reads it to decide whether to
	 * replace or append.
	 */
	int loadState = -1;
	/**
	 * Filled from the intent extras; any of them stays null when its key is missing.
	 */
	private String newsId, newsTitle, newsUrl, commentCount;
	private Bundle bundle;
	private TextView countHeader;
	private Intent intent;
	private EditText inputEdit;
	TextView sendButton,originalButton;
	private TextView commentButton;
	//发布图片
	private ImageView imageButton, cameraButton, emojiButton;
	private File photoFile;
	/**
	 * Request codes that tell the album result from the camera result.
	 */
	private final static byte REQUEST_ALBUM = 3;
	private final static byte REQUEST_CAMERA = 4;
	// 管理表情ViewPager左右滑动
	private ViewPager emojiPager;
	// 底部容器，包含表情按钮和表情Tab
	LinearLayout emojiLayout;
	RelativeLayout emojiPanel;
	// ViewPager的Adapter
	private ChatViewPagerAdapter emojiPagerAdapter;
	// 表情下面的小点
	private ArrayList<View> dotViews;
	// 表情页Gridview的集合
	private List<GridView> emojiPages;
	// 暂存文本
	private String pendingText, draftText;

	private int currentPage;// 默认当前表情页

	private int selectedIndex;// 默认选中的表情
	
	private ImageView spareImage,placeholderImage,placeholderImage2,placeholderImage3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.xiaoyuan_news_comments_layout);
		mContext = this;
		// This must run before initViews, which reads newsTitle and commentCount.
		initIntentData();
		inputEdit = (EditText) findViewById(R.id.chat_edit2);
		ChatPublicUtil ash = new ChatPublicUtil();
		// ChatPublicUtil builds the emoji pages and state from these starting values, and the
		// results are read back into fields. This has to happen before initViews, which builds the
		// pager adapter from emojiPages and the page listener from currentPage.
		ash.initGridView(this, inputEdit, emojiPages, selectedIndex, currentPage, draftText);
		inputEdit = ash.getEditText();
		emojiPages = ash.getmLists();
		selectedIndex = ash.getNumber();
		currentPage = ash.getOldPosition();
		draftText = ash.getPossition();
		initViews();
		loadComments();
	}
	/**
	 * Each extra is read only when its key is present. The intent must carry extras, since bundle
	 * is used without a check, and initViews needs a title.
	 */
	private void initIntentData(){
		intent = getIntent();
		bundle = intent.getExtras();
		if (bundle.containsKey("title")) {
			newsTitle = bundle.getString("title");
		}
		if (bundle.containsKey("id")) {
			newsId = bundle.getString("id");
		}
		if (bundle.containsKey("url")) {
			newsUrl = bundle.getString("url");
		}
		if (bundle.containsKey("count")) {
			commentCount = bundle.getString("count");
		}
	}
	private void initViews() {

		backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		int count = newsTitle.length();
		// Titles longer than 10 characters are cut to the first 9 plus "...". Example: a
		// 12-character title shows 9 characters and the ellipsis, while a 10-character title shows
		// in full.
		titleView.setText(count > 10 ? newsTitle.substring(0, 9) + "..." : newsTitle);

		refreshListView = (PullToRefreshListView) findViewById(R.id.news_comments_refresh_id);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadState = 0;
				loadComments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadState = 1;
				loadComments();
			}

		});
		listView = refreshListView.getRefreshableView();
		adapter = new CommentListAdapter2(mContext, comments);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// The count line is added as a list header rather than an adapter item, so
		// adapter.getCount() in loadComments counts only comments.
		countHeader = new TextView(this);
		countHeader.setBackgroundColor(0xfff4f4f4);
		countHeader.setTextSize(16);
		countHeader.setGravity(Gravity.LEFT);
		countHeader.setPadding(10, 5, 10, 10);
		countHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		countHeader.setText("评论（" + commentCount + "）");
		this.listView.addHeaderView(countHeader);
		
		sendButton = (TextView) findViewById(R.id.news_details_fabiao_button_id);
		commentButton = (TextView) findViewById(R.id.news_details_pinlun_button_id);
		originalButton = (TextView) findViewById(R.id.news_details_pinlun_yuanwen_id);
		sendButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);	
		originalButton.setOnClickListener(this);
		// At the start only the button that opens the original article is visible; the comment and
		// send buttons are hidden.
		commentButton.setVisibility(View.GONE);
		originalButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		
		
		emojiLayout = (LinearLayout) findViewById(R.id.image_layout2);
		emojiPanel = (RelativeLayout) findViewById(R.id.viewPager_Relativelayout2);
		emojiPager = (ViewPager) findViewById(R.id.viewpager2);
		inputEdit.addTextChangedListener(this);
		emojiPagerAdapter = new ChatViewPagerAdapter(this, emojiPages);

		// Four indicator dots, handed with currentPage to the page change listener.
		dotViews = new ArrayList<View>();
		dotViews.add(findViewById(R.id.dot_02));
		dotViews.add(findViewById(R.id.dot_12));
		dotViews.add(findViewById(R.id.dot_22));
		dotViews.add(findViewById(R.id.dot_32));
		// 装入对应资源的图片
		emojiPager.setAdapter(emojiPagerAdapter);
		// 绑定页面切换监听
		emojiPager.setOnPageChangeListener(new MyOnPageChanger(dotViews, currentPage));
		inputEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 当获得焦点时，如果聊天表情面板是显示的，就影藏他
				if (v.isFocused()) {
					if (emojiPanel.getVisibility() == View.VISIBLE) {
						emojiPanel.setVisibility(View.GONE);
						emojiPager.setVisibility(View.GONE);
					}
				}
				// Returning false lets the EditText still handle the touch, so focus and the
				// keyboard behave normally after the panel is hidden.
				return false;
			}
		});
		emojiButton = (ImageView) findViewById(R.id.btn_chat_add_emoji2);
		emojiButton.setOnClickListener(this);
		imageButton = (ImageView) findViewById(R.id.chat_btn_image2);
		imageButton.setOnClickListener(this);
		cameraButton = (ImageView) findViewById(R.id.take_photo2);
		cameraButton.setOnClickListener(this);
	}

	/**
	 * Works like the news list, but for this newsId and with "15" as the last argument. A pull-up
	 * with no comments only closes the spinner.
	 */
	final void loadComments() {
		if (loadState == -1) {
			ApiClient.getInstance(mContext).requestComments(this, newsId, "0", "15");
		} else if (loadState == 0) {
			ApiClient.getInstance(mContext).requestComments(this, newsId, "0", "15");
		} else if (loadState == 1) {
			if (adapter.getCount() > 0) {
				ApiClient.getInstance(mContext).requestComments(this, newsId,
						adapter.getItem(adapter.getCount() - 1).getDt(), "15");
			} else {
				refreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_image) {
			this.finish();
		}else if(id==R.id.news_details_fabiao_button_id){
			// The panels are hidden and the buttons restored before the restriction check, so a
			// restricted user gets the same reset without posting.
			KeyboardUtility.closeKeyboard(this);
			emojiPanel.setVisibility(View.GONE);
			emojiLayout.setVisibility(View.GONE);
			originalButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
			if(!AccountUtil.isRestrictedUser(mContext,role.getUserId())){
				sendComment();
				// The input is cleared right after the request is sent, without waiting for the
				// reply.
				inputEdit.setText("");
			}
			
		}else if(id==R.id.news_details_pinlun_yuanwen_id){
			openOriginalNews("1", newsTitle,commentCount, newsId+"");
		}else if(id==R.id.btn_chat_add_emoji2){
			KeyboardUtility.closeKeyboard(this);
			emojiLayout.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.VISIBLE);
		}else if(id==R.id.chat_btn_image2){
			Intent intent = new Intent(this, PreviewPopup.class);
			intent.putExtra("openMethod", "album");
			startActivityForResult(intent,REQUEST_ALBUM);
		}else if(id==R.id.take_photo2){
			Intent intent = new Intent(this, PreviewPopup.class);
			intent.putExtra("openMethod", "camera");
			startActivityForResult(intent,REQUEST_CAMERA);
		}else if(id==R.id.webview){
			KeyboardUtility.closeKeyboard(this);
			emojiPanel.setVisibility(View.GONE);
			emojiLayout.setVisibility(View.GONE);
			originalButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		}	
	}
	/**
	 * Emptiness is judged on the trimmed text, but the untrimmed text is posted. Example: "  "
	 * gives the toast, while " hi " is sent with its spaces.
	 */
	private void sendComment(){
		String comment = inputEdit.getText().toString().trim();
		if(comment!=null&&comment.length()!=0){
			ApiClient.getInstance(mContext).postComment(this, newsId, inputEdit.getText().toString());
		}else{
			ToastUtil2.showToast(mContext, "评论内容不能为空");
		}
		
	}
	/**
	 * Only the id argument is used. The url, title and count come from the fields read in
	 * initIntentData, and type is always 1.
	 */
	private void openOriginalNews(String type, String Title, String count, String id) {
		Intent intent = new Intent(mContext, XiaoYuanNewsDetailsActivity.class);
		intent.putExtra("url", newsUrl);
		intent.putExtra("type", 1);
		intent.putExtra("title", newsTitle);
		intent.putExtra("id", id);
		intent.putExtra("count", commentCount);
		intent.putExtra("ishideshard", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);
	}
	@Override
	public void onGetResult(String modelName, String action, JSONObject jsonObject, int responseCode) {
		// The spinner is stopped before the response code is checked, so a failed request also
		// ends the pull gesture.
		refreshListView.onRefreshComplete();
		if (responseCode == 0) {
			if (action.equals("100710")) {
				NewsCommentsItemList items = FastJsonUtil.parseObject(jsonObject.toString(),
						NewsCommentsItemList.class);
				if (items != null && items.getItems() != null) {
					// Copied into a new list, so the adapter is given its own list rather than the
					// parsed one.
					ArrayList<NewsCommentsItemBean> commentsBeans = items.getItems();
					ArrayList<NewsCommentsItemBean> commentResults = new ArrayList<NewsCommentsItemBean>();
					for (NewsCommentsItemBean commentBean : commentsBeans) {

						commentResults.add(commentBean);

					}
					// The first load and pull-down replace the contents, and pull-up appends.
					// Example: with 15 shown and 15 more returned, 30 are shown and loadState goes
					// back to -1.
					if (loadState == 0) {
						comments = commentResults;
						adapter.clear();
						adapter.addItems(comments);
					} else if (loadState == -1) {
						adapter.clear();
						comments = commentResults;
						adapter.addItems(comments);
						loadState = -1;
					} else if (loadState == 1) {
						adapter.addItems(commentResults);
						loadState = -1;
					}
					adapter.notifyDataSetChanged();
				}
			} else if (action.equals("10079")) {
				// Reloads using the current loadState, then shows the intent's count plus one,
				// which requires commentCount to be numeric. Example: a count of "5" makes the
				// header show 6.
				loadComments();
				countHeader.setText("评论（" + String.valueOf(1 + Integer.parseInt(commentCount)) + "）");
			}
		}
	}
	@Override
	public void afterTextChanged(Editable arg0) {
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
}

/*
 * Shows one expert topic and lets the user read, comment on and reply to it. The header holds the
 * expert's name, description, avatar, time, state and title, with the HTML body in a WebView.
 * Below it is a pull-to-refresh list that switches among three feeds. onCreate reads the
 * ExpertTopic from the intent, builds the views, fills the header and requests the first page of
 * feed 0. Each feed has its own cache list indexed by currentType. PageCallback subclasses fill
 * the matching cache and show it only while that tab is still selected. Comments and replies go
 * through TopicApi, and a successful one reloads the current feed's first page.
 */
package cn.teltaren.xxt.ui.gz.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.gz.topic.GZCommentsAdapter;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.gz.ExpertTopic;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.NoScrollGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExportDetailActivity extends XXTBaseActivity {

	/**
	 * Sent as the page size argument of every list request and of sendComment and replyComment,
	 * and also passed to CommentListAdapter as its second constructor argument.
	 */
	static int pageSize = 8;

	/**
	 * Feed codes sent to TopicApi. TYPE_TOPIC goes with tab 0 and commentsA, TYPE_COMMENT with tab
	 * 1 and commentsB, and TYPE_PRAISE with tab 2 and commentsC.
	 */
	private static int TYPE_COMMENT = 1;
	private static int TYPE_PRAISE = 2;
	/**
	 * Passed unchanged to every getTopicCommentList call, just after the first-page or more-page
	 * flag.
	 */
	private static int pageCount = 10;
	private static int TYPE_TOPIC = 3;
	/**
	 * Request code matched in onActivityResult; results that carry any other code are ignored.
	 */
	static int REQUEST_EDIT_COMMENT = 100;
	private WebView webView;
	private WebSettings webSettings;
	private NoScrollGridView gridView;
	RadioGroup bottomRadioGroup;
	GZCommentsAdapter commentAdapter;// 评论数据适配器
	Context context;
	LinkedList<CampusNewsComment> commentList;// 评论集合

	ExpertTopic topic;

	private View topActionBar;
	private ImageView rightImageView;
	private TextView titleView;
	private TextView sendView;
	EditText commentEdit;// 评论编辑框
	PullToRefreshListView commentListView;// 评论列表
	private ListView commentListRefreshable;// 刷新控件内的列表
	private View headView;// head头视图

	private TextView expertNameView;// 专家名称视图
	private TextView expertDescView;// 专家简介视图
	private CircleImageView expertPictureView;// 头像视图
	private TextView validTimeView;// 日期
	private TextView stateView;// 状态
	private TextView topicTitleView;;// 标题
	private TextView unusedView;
	/**
	 * Set when a list item is tapped, and cleared when the input box becomes empty or a submission
	 * succeeds. Its presence decides whether submitComment replies or comments.
	 */
	CampusNewsComment replyTarget;// 评论回复目标

	String[] copyMenuItems = new String[] { "复制" };

	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	String emptyText = "";

	/**
	 * Per-tab caches: commentsA for tab 0, commentsB for tab 1, commentsC for tab 2, always
	 * reached through cached(type). The adapter shows a copy of one of them.
	 */
	LinkedList<CampusNewsComment> commentsA = new LinkedList<CampusNewsComment>();// 缓存的A数据
	LinkedList<CampusNewsComment> commentsB = new LinkedList<CampusNewsComment>();// 缓存的B数据
	LinkedList<CampusNewsComment> commentsC = new LinkedList<CampusNewsComment>();// 缓存的C数据
	/**
	 * Index of the checked bottom tab (0, 1 or 2). It selects the cache, the loader and whether an
	 * arriving page is displayed.
	 */
	int currentType = 0;//当前的类型

	boolean expertPraised = false;
	boolean expertCommented = false;

	Html.ImageGetter imageGetter = new ContentImageGetter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gz_detail_export_activity);
		context = this;
		// Must run first because topic is dereferenced by the header setup and by every load call
		// that follows.
		readIntentBean();
		// Inflates headView and creates the adapter, so it has to precede findHeadViews, which
		// looks up views inside headView.
		initViews();
		findHeadViews();
		setupTabListener();
		initHeaderData();
		bindListeners();
		// The dialog is closed by PageCallback.onGetResult when the first topic page answers,
		// whether or not the request succeeded.
		DialogUtil.showProgressDialog(context, "加载数据中，请稍候...");
		loadTopicFirstPage();
	}

	boolean needRefresh = false;

	@Override
	protected void onResume() {
		super.onResume();

		if (needRefresh) {
			loadPraiseFirstPage();
		}

	}

	/**
	 * 初始化头部数据
	 */
	private void initHeaderData() {
		// Every case falls back to person_face_img: while loading, on failure and for an empty
		// URI. Images are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.showImageOnFail(R.drawable.person_face_img)
				.showStubImage(R.drawable.person_face_img)
				.showImageForEmptyUri(R.drawable.person_face_img).build();

		titleView.setText("专题详情");
		expertNameView.setText(mContext.getString(R.string.topicExpert,
				topic.getExpertName()));
		expertDescView.setText(topic.getExpertDescription());

		if (!StringUtil.isEmpty(topic.getExpertThumb())) {
			imageLoader.displayImage(topic.getExpertThumb(),
					expertPictureView, imageOptions);
		} else {
			expertPictureView.setImageResource(R.drawable.person_face_img);
		}
		validTimeView.setText(topic.getValidTime());

		// Only states 0, 1 and 2 set text and colours; any other value leaves stateView and
		// validTimeView in their layout defaults.
		switch (topic.getState()) {
		case 0:// 未开始
			stateView.setText("未开始");
			validTimeView.setTextColor(mContext.getResources().getColor(
					R.color.hot_topic_txt_green));

			stateView.setTextColor(mContext.getResources().getColor(
					R.color.hot_topic_txt_green));
			break;
		case 1:// 进行中
			stateView.setText("进行中");
			validTimeView.setTextColor(mContext.getResources().getColor(
					R.color.hot_topic_txt_orange));

			stateView.setTextColor(mContext.getResources().getColor(
					R.color.hot_topic_txt_orange));
			break;
		case 2:// 已结束
			stateView.setText("已结束");
			validTimeView.setTextColor(mContext.getResources().getColor(
					R.color.hot_topic_txt_light_gray));

			stateView.setTextColor(mContext.getResources().getColor(
					R.color.hot_topic_txt_light_gray));
			break;

		default:
			break;
		}

		topicTitleView.setText(topic.getTitle());

		// The topic's HTML is fed straight into the WebView below rather than into a TextView.
		String htmlContent = topic.getHtmlContent();
		webSettings = webView.getSettings();
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		// 是否允许访问文件
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSavePassword(false);
		// 禁止webview的放大缩小功能
		webSettings.setSupportZoom(false);

		// Overridden a few lines later by setUseWideViewPort(true) and
		// setLoadWithOverviewMode(true); the later calls are the ones in effect.
		webSettings.setUseWideViewPort(false);

		webSettings.setLoadWithOverviewMode(false);

		/**
		 * 允许加载网络图片
		 */
		webSettings.setBlockNetworkImage(false);
		/**
		 * 设置网页布局类型: 1、LayoutAlgorithm.NARROW_COLUMNS :
		 * 适应内容大小 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
		 */
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSettings.setUseWideViewPort(true);

		webSettings.setLoadWithOverviewMode(true);

		// API 17及以上仅暴露带@JavascriptInterface注解的方法
		if (isJellyBeanMr1OrLater()) {
			// Exposes this activity to page scripts as the object "android". On API 17 and above
			// only methods marked @JavascriptInterface are reachable.
			webView.addJavascriptInterface(this, "android");
		}

		// 获得焦点
		webView.requestFocus();

		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Runs before loadData so the interface is already gone when the page first loads.
		removeSearchBridge();
		// Appends a script that, once the page loads, walks every img element and sets its style
		// width to 100%. In the Java literal, "100\\%" becomes '100\%' in JavaScript, which
		// evaluates to '100%'. The null encoding lets the charset in the MIME type govern.
		webView.loadData(htmlContent
				+ "<script >"
				+ "window.onload=function(){"
				+ "for(var index in document.getElementsByTagName('img')){"
				+ "var img=document.getElementsByTagName('img')[index];" // 获得img对象
				+ "if(img){img.style.width='100\\%';" // 将图片宽度设为100%
				+ "}"
				+ "}"
				+ "}"
				+ "</script>",
				"text/html; charset=UTF-8", null);
	}

	private Drawable scaleDrawable(Drawable drawable, int width, int height) {
		int tempW = drawable.getIntrinsicWidth();
		int tempH = drawable.getIntrinsicHeight();
		Bitmap tempBitmap = drawableToBitmap(drawable);
		Matrix tempMatrix = new Matrix();
		float sx = ((float) width / tempW);
		float sy = ((float) height / tempH);
		tempMatrix.postScale(sx, sy);// 长和宽放大缩小的比例
		Bitmap resizeBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempW,
				tempH, tempMatrix, true);
		return new BitmapDrawable(null, resizeBitmap);
	}

	private Bitmap drawableToBitmap(Drawable drawable) {

		int tempW = drawable.getIntrinsicWidth();
		int tempH = drawable.getIntrinsicHeight();

		Bitmap dBitmap = Bitmap.createBitmap(tempW, tempH,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas tempCanvas = new Canvas(dBitmap);
		drawable.setBounds(0, 0, tempW, tempH);
		drawable.draw(tempCanvas);
		return dBitmap;
	}

	/**
	 * 按id查找头部视图
	 */
	private void findHeadViews() {
		// headView is inflated in initViews, so calling this first would fail on a null headView.
		gridView = (NoScrollGridView) headView.findViewById(R.id.gridView);
		expertNameView = (TextView) headView
				.findViewById(R.id.expert_topic_expert_name);
		expertDescView = (TextView) headView
				.findViewById(R.id.expert_inducation);
		expertPictureView = (CircleImageView) headView
				.findViewById(R.id.expert_topic_picture);
		validTimeView = (TextView) headView.findViewById(R.id.expert_topic_time);
		stateView = (TextView) headView.findViewById(R.id.expert_topic_state);
		topicTitleView = (TextView) headView
				.findViewById(R.id.expert_topic_title);
		webView = (WebView) headView.findViewById(R.id.expert_topic_content);
		// The tab group lives in the list header, so it scrolls together with the comments.
		bottomRadioGroup = (RadioGroup) headView.findViewById(R.id.rg_bottom);
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		topActionBar = findViewById(R.id.top_action_bar);
		rightImageView = (ImageView) findViewById(R.id.gz_my_circle_right_iv);
		rightImageView.setVisibility(View.GONE);
		rightImageView.setImageResource(R.drawable.create_topic_icon);
		titleView = (TextView) findViewById(R.id.gz_my_circle_middle_tv);
		titleView.setText("专题详情");
		sendView = (TextView) findViewById(R.id.tv_send);
		commentEdit = (EditText) findViewById(R.id.et_comment);
		commentListView = (PullToRefreshListView) findViewById(R.id.comment_listview);
		commentListView.setOnRefreshListener(new CommentRefreshListener(this));
		// BOTH enables pulling down and pulling up, which CommentRefreshListener maps to reloading
		// the first page and appending the next page.
		commentListView.setMode(PullToRefreshBase.Mode.BOTH);

		commentListRefreshable = commentListView.getRefreshableView();
		headView = getLayoutInflater().inflate(
				R.layout.gz_special_detail_head, null);
		// Added as not selectable with null data, so getItemAtPosition returns null for it and the
		// item click listener ignores it.
		commentListRefreshable.addHeaderView(headView, null, false);
		// Expert mode is switched on right after construction and before the adapter is attached
		// to the list.
		commentAdapter = new CommentListAdapter(this, this, pageSize);
		commentAdapter.setExpertMode(true);
		commentListRefreshable.setAdapter(commentAdapter);
		// Lets an emptied input box drop the pending reply target.
		commentEdit.addTextChangedListener(new CommentTextWatcher(this));
	}

	private void readIntentBean() {
		Bundle receiver = this.getIntent().getExtras();
		// getExtras() returns null when the intent has no extras, so the launcher must supply
		// them. Without a "bean" entry topic stays null.
		if (receiver.containsKey("bean")) {
			topic = (ExpertTopic) receiver.getSerializable("bean");
		}
	}

	/**
	 * 底部按钮监听
	 */
	private void setupTabListener() {
		bottomRadioGroup.setOnCheckedChangeListener(new BottomTabListener(this));
	}

	private void bindListeners() {
		sendView.setOnClickListener(new SendClickListener(this));
		topicTitleView.setOnLongClickListener(new TitleLongClickListener(this));
		commentListRefreshable.setOnItemClickListener(new CommentItemClickListener(this));
	}

	final void loadTopicFirstPage() {
		// A first-page request sends page flag 1, timestamp 0 and last id 0; its callback replaces
		// commentsA.
		TopicApi.getInstance().getTopicCommentList(context,
				0, topic.getId(),
				TYPE_TOPIC, 1, pageCount, 0, pageSize,
				0, new TopicFirstPageCallback(this));
	}
	final void loadTopicMorePage() {
		// The cursor is the last cached topic item's dt parsed as a long, for example "1400000000"
		// becomes 1400000000L. An empty cache sends 0. dt must be a decimal string, or parseLong
		// throws.
		long timeStamp = commentsA != null && commentsA.size() > 0 ? Long
				.parseLong(commentsA.get(commentsA.size() - 1).getDt()) : 0;
		TopicApi.getInstance().getTopicCommentList(context,
				0, topic.getId(),
				TYPE_TOPIC, 2, pageCount, timeStamp, pageSize,
				0, new TopicMorePageCallback(this));
	}


	// 加载评论第一页
	final void loadExpertCommentFirstPage() {
		TopicApi.getInstance().getTopicCommentList(context,
				0, topic.getId(),
				TYPE_COMMENT, 1, pageCount, 0, pageSize,
				0, new ExpertCommentFirstCallback(this));
	}

	// 加载评论更多
	final void loadExpertCommentMorePage() {
		// Same cursor rule as the topic feed, but taken from commentsB.
		long timeStamp = commentsB != null && commentsB.size() > 0 ? Long
				.parseLong(commentsB.get(commentsB.size() - 1).getDt()) : 0;
		TopicApi.getInstance().getTopicCommentList(context,
				0, topic.getId(),
				TYPE_COMMENT, 2, pageCount, timeStamp, pageSize,
				0, new ExpertCommentMoreCallback(this));
	}

	// 加载赞的第一页
	final void loadPraiseFirstPage() {
		TopicApi.getInstance().getTopicCommentList(context,
				0, topic.getId(),
				TYPE_PRAISE, 1, pageCount, 0, pageSize,
				0, new PraiseFirstCallback(this));
	}

	// 加载赞更多
	final void loadPraiseMorePage() {

		// Unlike the other two more-page loaders, this cursor comes from the adapter's last shown
		// comment and also carries its id. With no last comment, both stay 0.
		long timeStamp = 0;
		int lastId = 0;

		if (commentAdapter != null && commentAdapter.getLastComment() != null) {

			timeStamp = Long.parseLong(commentAdapter.getLastComment().getDt());
			lastId = commentAdapter.getLastComment().getId();

		}

		TopicApi.getInstance().getTopicCommentList(context,
				0, topic.getId(),
				TYPE_PRAISE, 2, pageCount, timeStamp, pageSize,
				lastId, new PraiseMoreCallback(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for REQUEST_EDIT_COMMENT that carries both "type" and "bean"
		// changes anything. data must be non-null in that case, because its extras are read
		// directly.
		if (resultCode == RESULT_OK && requestCode == REQUEST_EDIT_COMMENT) {
			Bundle bundle = data.getExtras();
			if (bundle.containsKey("type")) {
				int type = bundle.getInt("type");
				CampusNewsComment bean = null;
				if (bundle.containsKey("bean")) {
					bean = (CampusNewsComment) bundle.getSerializable("bean");
				}
				if (bean != null) {
					CampusNewsComment temp;
					int index = 0;
					// Type 1 removes the matching comment by id from all three caches and from the
					// adapter list. The loop breaks right after the removal, so the iterator is
					// not advanced on the changed list.
					if (type == 1) {// 删除
						Iterator<CampusNewsComment> iterator = commentAdapter.getCommentList().iterator();
						while (iterator.hasNext()) {
							temp = iterator.next();
							if (temp.getId() == bean.getId()) {
								commentsA.remove(temp);
								commentsB.remove(temp);
								commentsC.remove(temp);
								commentAdapter.getCommentList().remove(temp);
								commentAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						// Any other type replaces the comment in place. index counts adapter
						// positions, which match cached(currentType) because showComments copies
						// that cache in order.
						for (CampusNewsComment comment : commentAdapter.getCommentList()) {
							if (comment.getId() == bean.getId()) {
								// Example: on tab 1 with the edited comment at adapter position 3,
								// commentsB[3] is replaced. commentsC is then searched by id, so
								// the same comment shown under tab 2 stays in sync. Tab 0 updates
								// only commentsA. If index is past the cache's end, the loop
								// breaks before the adapter is touched.
								if(currentType == 0){
									if(index < commentsA.size()){
										commentsA.set(index, bean);
									}else{
										break;
									}
								}else if(currentType == 1){
									if(index < commentsB.size()){
										commentsB.set(index, bean);
										for(int i=0;i<commentsC.size();i++){
											if(commentsC.get(i).getId() == bean.getId()){
												commentsC.set(i, bean);
												break;
											}
										}
									}else{
										break;
									}
								}else if(currentType == 2){
									if(index < commentsC.size()){
										commentsC.set(index, bean);
										for(int i=0;i<commentsB.size();i++){
											if(commentsB.get(i).getId() == bean.getId()){
												commentsB.set(i, bean);
												break;
											}
										}
									}else{
										break;
									}
								}

								// Reached only after the cache update succeeded, so the adapter
								// and the cache hold the same object at this index.
								commentAdapter.getCommentList().set(index, bean);
								commentAdapter.notifyDataSetChanged();
								break;
							}
							index++;
						}
					}
				}
			}
		}
	}

	// 评论或回复评论
	final void submitComment() {
		// The keyboard closes before any check, so it also closes when the submission is rejected.
		KeyboardUtility.closeKeyboard(this);
		// The application-level sensitive-word check gets the left title view and the trimmed
		// text. A true result stops the submission without a network call.
		if (((BaseApplication) getApplication()).isContainSensitive(this.findViewById(R.id.gz_my_circle_left_iv),
				commentEdit.getText().toString().trim())) {
			return;
		}
		// Whitespace-only input counts as empty. The text actually sent below is untrimmed.
		if (StringUtil.isEmpty(commentEdit.getText().toString().trim())) {
			ToastUtil.showToast(mContext, "评论内容不能为空");
			return;
		}
		if (replyTarget != null) {// 回复
			DialogUtil.showProgressDialog(ExportDetailActivity.this, "正在回复，请稍候...");
			DialogUtil.setDialogCancelable(true);
			// Replies send the id of the tapped comment; ReplyCallback handles the answer exactly
			// like a plain comment.
			TopicApi.getInstance().replyComment(mContext,topic.getId(), 0, replyTarget.getId(),
					commentEdit.getText().toString(), pageSize,
					new ReplyCallback(this));
		} else {// 评论
			DialogUtil.showProgressDialog(ExportDetailActivity.this, "正在评论，请稍候...");
			DialogUtil.setDialogCancelable(true);
			TopicApi.getInstance().sendComment(this, topic.getId(), pageSize,
					commentEdit.getText().toString(), new CommentCallback(this));
		}
	}

	/**
	 * 在API 11到16之间移除searchBoxJavaBridge_接口
	 */
	private boolean removeSearchBridge() {
		// True only on API 11 through 16. Newer versions take the annotation-only JavaScript path
		// in initHeaderData instead.
		if (isHoneycombOrLater() && !isJellyBeanMr1OrLater()) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			return true;
		}
		return false;
	}

	/** Returns true if Android version is API Level 11 (Honeycomb) or later */
	private boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** Returns true if Android version is API Level 17 (Jelly Bean MR1) or later */
	private boolean isJellyBeanMr1OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public class TopicImageGetter implements Html.ImageGetter {
		private Context context;
		private TextView textView;

		public TopicImageGetter(Context context, TextView textView) {
			super();
			this.context = context;
			this.textView = textView;
		}

		@Override
		public Drawable getDrawable(String url) {
			// The cache file name is "<external storage>/<package>/<stamp>.<suffix>". The stamp is
			// the current time to the second, and the suffix is the text after the URL's last dot,
			// so "a/b.jpg" gives suffix "jpg". A URL without a dot yields the whole URL as the
			// suffix.
			SimpleDateFormat formall = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = formall.format(new Date());
			String rootPath = Environment.getExternalStorageDirectory()
					.toString();
			String suffix = url.split("\\.")[url.split("\\.").length - 1];
			String fileName = rootPath + "/" + context.getPackageName() + "/"
					+ date + "." + suffix;
			Drawable drawable = null;

			// An existing file is decoded synchronously, with bounds set to its own intrinsic
			// size.
			if (new File(fileName).exists()) {
				drawable = Drawable.createFromPath(fileName);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			} else {
				Resources res = context.getResources();
				PlaceholderDrawable placeholder = new PlaceholderDrawable(
						res.getDrawable(R.drawable.empty_photo));
				// Otherwise a placeholder is returned at once, and the download swaps its inner
				// image later. Html lays out the placeholder at the empty_photo size until then.
				new ImageDownloadTask(placeholder).execute(fileName, url);
				drawable = placeholder;

			}
			return drawable;

		}

		/**
		 * A drawable whose content can be replaced after Html has already placed it. Both its
		 * bounds and its drawing follow the inner drawable.
		 */
		public class PlaceholderDrawable extends BitmapDrawable {

			private Drawable innerDrawable;

			public PlaceholderDrawable(Drawable drawable) {
				super();
				setInnerDrawable(drawable);
			}

			/**
			 * Sets the inner drawable's bounds and this drawable's bounds to the same intrinsic
			 * size, so replacing the image also resizes the slot it takes in the text.
			 */
			private void setInnerDrawable(Drawable drawable) {
				this.innerDrawable = drawable;
				innerDrawable.setBounds(0, 0, innerDrawable.getIntrinsicWidth(),
						innerDrawable.getIntrinsicHeight());
				this.setBounds(0, 0, innerDrawable.getIntrinsicWidth(),
						innerDrawable.getIntrinsicHeight());
			}

			@Override
			public void draw(Canvas canvas) {
				innerDrawable.draw(canvas);
			}

		}

		/**
		 * Downloads one image on a worker thread and writes it to the given file. The result is
		 * delivered back on the UI thread.
		 */
		private class ImageDownloadTask extends
				AsyncTask<String, Void, Drawable> {

			private PlaceholderDrawable placeholder;

			public ImageDownloadTask(PlaceholderDrawable placeholder) {
				super();
				this.placeholder = placeholder;
			}

			@Override
			protected Drawable doInBackground(String... params) {
				// params must be (fileName, url), in the order getDrawable passes them.
				String fileName = params[0];
				String url = params[1];
				InputStream in = null;
				try {

					HttpGet request = new HttpGet(url);
					HttpClient client = new DefaultHttpClient();
					// Any failure here, whether a bad URL, no network or an I/O error, leaves in
					// null and the placeholder image stays.
					HttpResponse response = client.execute(request);
					in = new BufferedHttpEntity(response.getEntity())
							.getContent();
				} catch (Exception e1) {
					// 下载失败时使用占位图
				}

				if (in == null) {
					return null;
				} else {
					try {
						File file = new File(fileName);
						String parentPath = file.getParent();
						File parnetFile = new File(parentPath);
						// Creates the package directory under external storage the first time an
						// image is saved.
						if (!parnetFile.exists()) {
							parnetFile.mkdirs();
						}
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						byte[] data = new byte[4096];
						int length;
						// Copies the body in 4096-byte chunks until read returns -1.
						while ((length = in.read(data)) != -1) {
							fos.write(data, 0, length);
						}

						fos.flush();
						fos.close();
						// The saved file is decoded from disk; a decode or write failure returns
						// null and leaves the placeholder unchanged.
						return Drawable.createFromPath(fileName);
					} catch (Exception e) {
						return null;
					}

				}
			}

			@Override
			protected void onPostExecute(Drawable result) {
				this.applyDrawable(result);
			}

			protected void applyDrawable(Drawable drawable) {
				super.onPostExecute(drawable);
				if (drawable != null) {
					// Only a non-null result replaces the image. Resetting the same text makes the
					// TextView lay itself out again, so the new bounds and bitmap appear.
					placeholder.setInnerDrawable(drawable);
					// 重新设置文本以立即显示图片
					textView.setText(textView.getText());
				}
			}

		}

	}

	/** 正文里的图片：下载到本地后显示在标题下 */
	static class ContentImageGetter implements Html.ImageGetter {
		private final ExportDetailActivity activity;

		ContentImageGetter(ExportDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public Drawable getDrawable(String source) {
			// Builds a new TopicImageGetter for every image, always tied to topicTitleView, so a
			// finished download refreshes that view's text.
			return activity.new TopicImageGetter(activity, activity.topicTitleView).getDrawable(source);
		}
	}

	/** 评论列表：currentType 0 专题、1 评论、2 赞 */
	static class CommentListAdapter extends GZCommentsAdapter {
		CommentListAdapter(Context context, ExportDetailActivity activity, int mode) {
			// The activity argument is not kept; pageSize arrives as mode and goes to
			// GZCommentsAdapter.
			super(context, mode);
		}
	}

	/** 下拉重新加载当前一类的第一页，上拉取更多 */
	static class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final ExportDetailActivity activity;

		CommentRefreshListener(ExportDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling down reloads page one of whichever tab is showing, replacing that tab's
			// cache.
			activity.loadFirstPage(activity.currentType);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling up appends to the current tab; each loader builds its own cursor.
			if (activity.currentType == 0) {
				activity.loadTopicMorePage();
			} else if (activity.currentType == 1) {
				activity.loadExpertCommentMorePage();
			} else {
				activity.loadPraiseMorePage();
			}
		}
	}

	/**
	 * Any type other than 0 or 1 loads the praise feed, so callers are expected to pass 0, 1 or 2.
	 */
	final void loadFirstPage(int type) {
		if (type == 0) {
			loadTopicFirstPage();
		} else if (type == 1) {
			loadExpertCommentFirstPage();
		} else {
			loadPraiseFirstPage();
		}
	}

	/** 输入框清空后不再是回复 */
	static class CommentTextWatcher implements TextWatcher {
		private final ExportDetailActivity activity;

		CommentTextWatcher(ExportDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires on every edit. Only a fully empty box resets, including the clear done after a
			// successful send.
			if (s.length() == 0) {
				activity.replyTarget = null;
				activity.commentEdit.setHint("");
			}
		}
	}

	/** 底部三个按钮：显示那一类已取到的，没有时加载第一页 */
	static class BottomTabListener implements RadioGroup.OnCheckedChangeListener {
		private final ExportDetailActivity activity;

		BottomTabListener(ExportDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The tab index is the checked button's position among the group's children, so the
			// button order in the layout must match the 0, 1, 2 feed order.
			activity.currentType = group.indexOfChild(group.findViewById(checkedId));
			LinkedList<CampusNewsComment> cached = activity.cached(activity.currentType);
			activity.showComments(cached);
			// A tab with cached items shows them without any request. Only an empty cache triggers
			// a first-page load, and pulling down is how to refresh a tab that has items.
			if (cached.isEmpty()) {
				activity.loadFirstPage(activity.currentType);
			}
		}
	}

	final LinkedList<CampusNewsComment> cached(int type) {
		// Example: type 1 returns commentsB. Any value other than 0 or 1 falls to commentsC.
		return type == 0 ? commentsA : type == 1 ? commentsB : commentsC;
	}

	final void showComments(List<CampusNewsComment> comments) {
		// Copies the items into the adapter's own list, so later changes to a cache show only
		// after another showComments call.
		commentAdapter.getCommentList().clear();
		commentAdapter.getCommentList().addAll(comments);
		commentAdapter.notifyDataSetChanged();
	}

	static class SendClickListener implements View.OnClickListener {
		private final ExportDetailActivity activity;

		SendClickListener(ExportDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submitComment();
		}
	}

	/** 长按标题：菜单"复制" */
	static class TitleLongClickListener implements View.OnLongClickListener {
		private final ExportDetailActivity activity;

		TitleLongClickListener(ExportDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onLongClick(View v) {
			// The title is read when the long press happens, and the menu's click handler uses
			// that value.
			final String str = activity.topic.getTitle();
			DialogUtil.showListViewDialog(activity, activity.copyMenuItems, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the title as plain text labelled "pcClipData". Position 0 is the
						// single "复制" entry.
						cmb.setPrimaryClip(android.content.ClipData.newPlainText("pcClipData", str));
					}
				}
			});
			// Returning true consumes the long press so no normal click follows it.
			return true;
		}
	}

	/** 点一条评论：回复它 */
	static class CommentItemClickListener implements AdapterView.OnItemClickListener {
		private final ExportDetailActivity activity;

		CommentItemClickListener(ExportDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position includes the header row, and the list resolves it through its wrapped
			// adapter. The header and footers are not CampusNewsComment and are skipped.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof CampusNewsComment) {
				activity.replyTarget = (CampusNewsComment) item;
				activity.commentEdit.setHint("回复 " + activity.replyTarget.getUserName() + "：");
				activity.commentEdit.requestFocus();
			}
		}
	}

	/** 一页评论：type 为 commentsA/B/C 的下标，more 为追加（子类各自写上 ResultCallback：回调的代理只取类自己的接口） */
	class PageCallback implements ResultCallback {
		private final int type;
		private final boolean more;

		PageCallback(int type, boolean more) {
			this.type = type;
			this.more = more;
		}

		@Override
		public void onGetResult(String url, String cmd, JSONObject json, int status) {
			// Runs on every answer, so the loading dialog and the refresh spinner always stop,
			// even on error.
			DialogUtil.closeProgressDialog();
			commentListView.onRefreshComplete();
			// Status 1 or a missing body counts as a network error: a toast is shown and the cache
			// is left as it was.
			if (status == 1 || json == null) {
				ToastUtil.showToast(context, "网络连接出错，请重试...");
				return;
			}
			// Comments come from the "items" field of the response, parsed into CampusNewsComment
			// objects.
			List<CampusNewsComment> page = JsonParser.fromJsonList(json.optString("items"), CampusNewsComment.class);
			LinkedList<CampusNewsComment> list = cached(type);
			// A first page replaces the cache; a more-page appends to it. Example: commentsB holds
			// 8 items, a more-page brings 8, and it then holds 16.
			if (!more) {
				list.clear();
			}
			list.addAll(page);
			// A page that arrives after the user switched tabs only fills its cache and appears
			// when that tab is chosen again.
			if (type == currentType) {
				showComments(list);
			}
		}
	}

	/**
	 * Each subclass fixes one (type, more) pair: 0 for topic, 1 for comment and 2 for praise, each
	 * in first-page (false) and more-page (true) form.
	 */
	class TopicFirstPageCallback extends PageCallback implements ResultCallback {
		TopicFirstPageCallback(ExportDetailActivity activity) {
			super(0, false);
		}
	}

	class TopicMorePageCallback extends PageCallback implements ResultCallback {
		TopicMorePageCallback(ExportDetailActivity activity) {
			super(0, true);
		}
	}

	class ExpertCommentFirstCallback extends PageCallback implements ResultCallback {
		ExpertCommentFirstCallback(ExportDetailActivity activity) {
			super(1, false);
		}
	}

	class ExpertCommentMoreCallback extends PageCallback implements ResultCallback {
		ExpertCommentMoreCallback(ExportDetailActivity activity) {
			super(1, true);
		}
	}

	class PraiseFirstCallback extends PageCallback implements ResultCallback {
		PraiseFirstCallback(ExportDetailActivity activity) {
			super(2, false);
		}
	}

	class PraiseMoreCallback extends PageCallback implements ResultCallback {
		PraiseMoreCallback(ExportDetailActivity activity) {
			super(2, true);
		}
	}

	/** 评论、回复的结果：成功时清空输入框，重新加载当前一类的第一页 */
	class CommentCallback implements ResultCallback {
		/**
		 * Shows the server's "msg" on any answer that is not an error, whether the send succeeded
		 * or not.
		 */
		CommentCallback(ExportDetailActivity activity) {
		}

		@Override
		public void onGetResult(String url, String cmd, JSONObject json, int status) {
			DialogUtil.closeProgressDialog();
			// On a network error the input text and the reply target are kept, so the user can
			// resend.
			if (status == 1 || json == null) {
				ToastUtil.showToast(context, "网络连接出错，请重试...");
				return;
			}
			ToastUtil.showToast(context, json.optString("msg"));
			// State 1 means success. Clearing the text also fires CommentTextWatcher, and
			// replyTarget is nulled here as well. The current tab's first page is then reloaded,
			// so a new comment appears even when it is not in that tab's feed.
			if (json.optInt("state") == 1) {
				expertCommented = true;
				commentEdit.setText("");
				replyTarget = null;
				loadFirstPage(currentType);
			}
		}
	}

	class ReplyCallback extends CommentCallback implements ResultCallback {
		/**
		 * Adds no behaviour; a reply's result is handled exactly like a comment's.
		 */
		ReplyCallback(ExportDetailActivity activity) {
			super(activity);
		}
	}
}

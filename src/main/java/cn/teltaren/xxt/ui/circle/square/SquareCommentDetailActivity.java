/*
 * Shows one circle post with its comments. The post arrives as a serialized intent extra. A list
 * header shows its author, its text (with inline emoji tags turned into images), counts, time and
 * image grid, and comments are paged into a pull-to-refresh list below. Every network call
 * (comment pages, like, unlike, delete, send comment, favorite) reports to the single onGetResult
 * callback, which branches on the result code and updates both the views and the post object. The
 * shared loadMode field tells loadComments and onGetResult which kind of page is in flight, so it
 * must be set before each loadComments call.
 */
package cn.teltaren.xxt.ui.circle.square;

import java.util.Comparator;
import com.google.gson.reflect.TypeToken;
import android.os.Message;
import android.content.DialogInterface;
import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.PopupWindowUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.SquareCommentAdapter;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.SharePopup;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.image.ImageGridAdapter;
import cn.teltaren.xxt.ui.image.ImagePagerActivity;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.emoji;
import cn.teltaren.xxt.widget.CommentPopupWindow;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareCommentDetailActivity extends XXTBaseActivity implements android.view.View.OnClickListener,AdapterView.OnItemClickListener,ResultCallback{

	PopupWindow sharePopup;
	/**
	 * Menu labels for the more-popup, by index: 0 is share and 1 is the favorite toggle.
	 * MorePopupClickListener depends on this order.
	 */
	private List<String> menuItems;
	CampusNews campusNews;
	CampusNews otherNews;
	// 评论数
	public TextView commentCountView;
	NoScrollGridView imageGridView;
	CommentPopupWindow commentPopupWindow;
	LinearLayout albumImageLayout;
	// 评论总数
	public TextView commentCountLabel;
	// 返回上一页
	private ImageView backButton;
	// 分享
	private ImageView shareButton;
	// 点赞图片
	private ImageView praiseIcon;
	// 赞布局
	private LinearLayout praiseLayout;
	// 评论布局
	private LinearLayout commentLayout;
	// 用户头像
	private CircleImageView userPicture;
	// 用户名称
	private TextView userNameView;  
	// 动态内容
	private TextView contentView;
	// 点赞数
	private TextView praiseCountView;
	// 发布时间
	private TextView timeView;
	// 删除
	private TextView deleteView;
	// 发送评论
	private TextView sendView;
	// 评论输入
	private EditText commentEditText;
	// 评论列表
	private ListView commentListView;
	// pull to refresh功能支持
	private PullToRefreshListView pullToRefreshListView = null;

	/**
	 * Kept newest first, by comment time. The adapter holds this same list, so changes to it show
	 * after notifyDataSetChanged.
	 */
	LinkedList<CampusNewsComment> comments = new LinkedList<CampusNewsComment>();
	// 适配器
	SquareCommentAdapter commentAdapter = null;
	
	// 用户id
	private int userId = BaseApplication.getRole().getUserId();
	
	int pageSize = 15;
	/**
	 * Stays at its last value after a response, so every caller of loadComments sets it first.
	 */
	public int loadMode = -1; // 设置加载模式,-1为初始加载,0为下拉刷新,1为上拉加载更多
	
	
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.square_detail_activity);
		campusNews = (CampusNews) getIntent().getSerializableExtra("CampusNews");

		// Must run first: it creates the views and the menuItems list that refreshMenuItems and
		// initSharePopup use. fillData comes last because it starts the first comment load.
		initHeaderViews();
		
		refreshMenuItems();
		
		initSharePopup();
		
		bindListeners();
		
		fillData();
	}

	private void bindListeners() {
		backButton.setOnClickListener(SquareCommentDetailActivity.this);
		praiseLayout.setOnClickListener(SquareCommentDetailActivity.this);
		commentLayout.setOnClickListener(SquareCommentDetailActivity.this);
		deleteView.setOnClickListener(SquareCommentDetailActivity.this);
		sendView.setOnClickListener(SquareCommentDetailActivity.this);
		shareButton.setOnClickListener(SquareCommentDetailActivity.this);
	}

	private void initHeaderViews() {
		// The post details live in a header view added to the comment list, so they scroll
		// together with the comments.
		View header = getLayoutInflater().inflate(
				R.layout.dynamic_comment_detail_head, null);
		backButton = (ImageView) findViewById(R.id.btn_back);
		praiseIcon = (ImageView) header.findViewById(R.id.school_dynamic_praise);
		if (campusNews.getIsLike() == 0) {
			praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_n);
		} else {
			praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_s);
		}
		userPicture = (CircleImageView) header.findViewById(R.id.school_dynamic_picture);
		userNameView = (TextView) header.findViewById(R.id.school_dynamic_title);
		contentView = (TextView) header.findViewById(R.id.school_dynamic_content);
		praiseCountView = (TextView) header.findViewById(R.id.school_dynamic_praise_number);
		commentCountView = (TextView) header.findViewById(R.id.school_dynamic_comment_number);
		commentCountLabel = (TextView) header.findViewById(R.id.tv_comment_count);
		timeView = (TextView) header.findViewById(R.id.school_dynamic_time);
		imageGridView = (NoScrollGridView) header.findViewById(R.id.gridView);
		deleteView = (TextView) header.findViewById(R.id.tv_delete);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		// Only the post's author sees the delete text; for anyone else the label is empty.
		deleteView.setText(userId == campusNews.getUserId() ? "删除" : "");
		praiseLayout = (LinearLayout) header.findViewById(R.id.ll_school_dynamic_praise);
		commentLayout = (LinearLayout) header.findViewById(R.id.ll_school_dynamic_comment);
		albumImageLayout = (LinearLayout)header.findViewById(R.id.album_image_layout);//相册图片布局
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment);
		sendView = (TextView) findViewById(R.id.tv_send);
		commentEditText = (EditText) findViewById(R.id.et_comment);
		commentListView = pullToRefreshListView.getRefreshableView();
		commentListView.setAdapter(null);
		// Pulling from the end is the only refresh gesture; CommentRefreshListener maps it to
		// loading older comments.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		commentListView.setOnItemClickListener(this);
		// The header is added with isSelectable false, so taps on it give no item click.
		commentListView.addHeaderView(header,null,false);
		// The adapter gets the shared comments list and the handler. The handler is already built,
		// because field initializers run before onCreate.
		commentAdapter = new SquareCommentAdapter(SquareCommentDetailActivity.this, campusNews.getUserId(), comments, handler, campusNews.getCircleId());
		commentListView.setAdapter(commentAdapter);
		menuItems = new ArrayList<String>();
	}

	private void fillData() {
		// For this one package name the share/more area is hidden but still takes its space
		// (INVISIBLE, not GONE).
		if ("com.kuaike.app".equals(getPackageName())){
			findViewById(R.id.ll_view_share).setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.ll_view_share).setVisibility(View.VISIBLE);
		}
		ImageLoader imageLoader = RequestManager.getImageLoader();
		// The avatar is loaded only when the thumb URL is non-empty and passes the URL check;
		// otherwise the view keeps its default image.
		if (!StringUtil.isEmpty(campusNews.getUserThumb())){
			if (ToastUtil2.isValidUrl(campusNews.getUserThumb())) {
				userPicture.setImageUrl(campusNews.getUserThumb(), imageLoader);
			}
		}
		userNameView.setText(campusNews.getUserName());  
		// Text holding emoji tags of the form <f followed by word characters and > is split into
		// plain pieces and tag pieces, which are then appended one by one.
		if (campusNews.getContent()!=null && campusNews.getContent().contains("<f") && campusNews.getContent().contains(">")){
			contentView.setText("");
			String source = campusNews.getContent();
			List list = new ArrayList();
			List tags = new ArrayList();
			Pattern compile = Pattern.compile("<f[\\w]*>");
			Matcher matcher = compile.matcher(campusNews.getContent());
			// The number of tags found sets how many rounds the splitting loop makes; each round
			// takes off one tag plus the text around it.
			while(matcher.find()){
				tags.add(matcher.group());
			}
				for (int i = 0; i < tags.size(); i++) {
					// Each tag is taken as exactly six characters. For example "<f001>ab<f002>"
					// gives "<f001>" and "ab" in the first round, and "<f002>" in the second.
					if(source.startsWith("<f")){
						list.add(source.substring(0,Math.min(6,source.length())));
						source = source.substring(Math.min(6,source.length()),source.length());
							if(source.length()>0 && !source.startsWith("<f")){
								if(source.contains("<f") && source.contains(">")){
									int index = source.indexOf("<f");
									list.add(source.substring(0,index));
									source = source.substring(index, source.length());
								}else{
									list.add(source);
								}
							}
					}else{
						// This text does not start with a tag, so the text up to the next tag is
						// added as one piece, then the six-character tag that follows.
						int index = source.indexOf("<f");
						list.add(source.substring(0,index));
						source = source.substring(index, source.length());
						list.add(source.substring(0,Math.min(6,source.length())));
						source = source.substring(Math.min(6,source.length()),source.length());
						// Trailing text after the last tag is kept only on this branch. For
						// example "hi<f001>yo" yields "hi", "<f001>" and "yo".
						if(i == tags.size()-1 && source.length()>0){
							list.add(source);
						}
					}
				}
				// A parallel list with one null slot per piece, so replacement images line up with
				// their pieces by index.
				ArrayList dishlist = new ArrayList();
				for (int i = 0; i < list.size(); i++) {
					dishlist.add(null);
				}
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).toString().startsWith("<f") && list.get(i).toString().length()>=6){
						// For a tag piece, removing the angle brackets and taking characters 1 to
						// 3 gives the key: "<f001>" becomes "f001", then "001".
						dishlist.set(i,emoji.getImg(SquareCommentDetailActivity.this,list.get(i).toString().replace("<", "").replace(">", "").substring(1,4)));
					}
					Log.e("mesitem", "-------->"+list.get(i).toString());
				}
				for (int i = 0; i < dishlist.size(); i++) {
					// A piece is replaced only where an image came back; otherwise the raw tag
					// text stays in the output.
					if(dishlist.get(i)!=null){
						list.set(i,dishlist.get(i));
					}
				}
				for (int i = 0; i < list.size(); i++) {
					contentView.append((CharSequence) list.get(i));
				}
		} else {
			contentView.setText(campusNews.getContent());  
		}
		praiseCountView.setText(campusNews.getLikeCount() + "");
		commentCountView.setText(campusNews.getCommentCount() + "");
		commentCountLabel.setText(campusNews.getCommentCount() + "");
		String dateString = campusNews.getDt();
		// The post time is stored as a numeric string and is parsed as a long before formatting.
		String date = DateUtil.dateToString(DateUtil.getDate(Long.parseLong(dateString)));
		timeView.setText(DateUtil.getDynamicFormateDate(date));
		Collection<Image> images = campusNews.getImages();
		
		if (images != null && images.size() > 0) {
			Iterator<Image> iterator = images.iterator();
			int size = images.size();
			// Thumbnails go to the grid and originals go to the image pager, both in the same
			// order, so a grid position points to the matching original.
			String[] paths = new String[size];
			String[] oPaths = new String[size];
			int i = 0;
			while (iterator.hasNext()) {
				Image image = iterator.next();
				paths[i] = image.getThumb();
				oPaths[i] = image.getOriginal();
				i++;
			}
			// A single image gets a wrap-content grid with one column, so it shows at its own
			// size; two or more images fill the width in four columns.
			if (images.size() == 1) {
				imageGridView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				imageGridView.setColumnWidth(-2);
				imageGridView.setNumColumns(paths.length);
			} else {
				imageGridView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				imageGridView.setNumColumns(4);
			}
			imageGridView.setVisibility(android.view.View.VISIBLE);
			imageGridView.setAdapter(new ImageGridAdapter(paths, this));
			imageGridView.setOnItemClickListener(new ImageItemClickListener(
					this, oPaths));
		} else {
			imageGridView.setVisibility(android.view.View.GONE);
		}
		
		// The listener is set here, after the header is filled, and then the initial load runs
		// with loadMode still -1.
		pullToRefreshListView.setOnRefreshListener(new CommentRefreshListener(this));
		loadComments();
	}

	private void openImagePager(int position, String[] paths) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The pager reads the full URL array and the index of the tapped image from these two
		// extras.
		intent.putExtra("image_urls", paths);
		intent.putExtra("image_index", position);
		this.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		Role userRole =BaseApplication.getRole();
		// Clicks are handled only when a role is present and its user id is not the excluded one;
		// otherwise a login tip is shown instead.
		if(userRole!=null && userRole.getUserId()!=112){
		    	final int id = v.getId();
		    	if (id == R.id.btn_back) {
		    		// Returns the post, with its current like state, to the caller. The count here
		    		// comes from campusNews, unlike onBackPressed, which reads the count label.
		    		Intent mIntent = new Intent();  
		    		mIntent.putExtra("flag", "praise");  
		    		mIntent.putExtra("campusNews", campusNews);
		    		mIntent.putExtra("count", campusNews.getCommentCount());
		    		setResult(RESULT_OK, mIntent); 
		    		finish();
		    	} else if (id == R.id.ll_school_dynamic_praise) {
		    		// The stored like flag decides the request; the icon and flag change only when
		    		// the matching result code arrives.
		    		if (campusNews.getIsLike() == 0) {
		    			praise();
		    		} else {
		    			cancelPraise();
		    		}
		    	} else if (id == R.id.ll_school_dynamic_comment) {
		    		// The comment popup is built from the post; nothing from it comes back through
		    		// this activity.
		    		commentPopupWindow = new CommentPopupWindow(SquareCommentDetailActivity.this, campusNews);
		    	} else if (id == R.id.tv_delete) {//删除
		    		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		    		dialog.setTitle("操作提示");
		    		dialog.setMessage("是否删除此动态？");
		    		dialog.setPositiveButton("确定", new DeleteConfirmListener(this));
		    		dialog.setNegativeButton("取消", new DeleteCancelListener(this));
		    		dialog.show();
		    	} else if (id == R.id.tv_send) {
		    		boolean canComment;
		    		KeyboardUtility.closeKeyboard(SquareCommentDetailActivity.this);
		    		// A comment is sent only when the sensitive-word check returns false and the
		    		// trimmed text is non-empty. The untrimmed text is what gets sent.
		    		canComment = ((BaseApplication)getApplication()).isContainSensitive(backButton, commentEditText.getText().toString().trim());
		    		if (!canComment) {
		    			if (StringUtil.isEmpty(commentEditText.getText().toString().trim())) {
		    				ToastUtil.showToast(mContext, "评论内容不能为空");
		    			} else {
		    				DialogUtil.showProgressDialog(SquareCommentDetailActivity.this, "正在评论，请稍候...");
		    				DialogUtil.setDialogCancelable(true);
		    				ApiClient.getInstance(mContext).sendComment(campusNews.getId(), 4, commentEditText.getText().toString(), this);
		    			}
		    		}
		    	} else if(id == R.id.iv_share) {
		    		if (sharePopup.isShowing()) {
		    			sharePopup.dismiss();
		    		} else {
		    			// The popup toggles: a second tap while it shows closes it.
		    			sharePopup.showAsDropDown(findViewById(R.id.ll_view_share), -130, 3);
		    		}
		    	}
		}else{
			Navigator.showLoginTip(this,PrefKeys.LOGIN_TIP);
		}
	}

	private void refreshMenuItems() {
		// Rebuilt from scratch, so it can be called again after a favorite change without
		// duplicating labels.
		menuItems.clear();
		menuItems.add("分享");
		// For this package only the share item stays, so index 1 does not exist there.
		if ("com.kuaike.app".equals(getPackageName())){
			// 快课应用没有收藏功能
		}else{
			shareButton.setBackgroundResource(R.drawable.home_ring_more);
			if (campusNews.getIsFavorite() == 1) {
				menuItems.add("取消收藏");
			} else {
				menuItems.add("收藏");
			}
		}
	}
	
	private void initSharePopup() {
		// The popup is built from menuItems as they are now, so refreshMenuItems must already have
		// run.
		sharePopup = PopupWindowUtil.createPopupView(mContext, pkName, menuItems, new MorePopupClickListener(SquareCommentDetailActivity.this));
	}
	
	final void share() {
		Intent shareIntent = new Intent(SquareCommentDetailActivity.this, SharePopup.class);
		Bundle shareBundle = new Bundle();
		shareBundle.putInt("fromType", 1);
		shareBundle.putString("content", campusNews.getContent());
		// Only the first image's original URL is shared; the title is added only when it is
		// non-empty.
		if (campusNews.getImages() != null && campusNews.getImages().size() > 0) {
			shareBundle.putString("imageUrl", campusNews.getImages().get(0).getOriginal());
		}
		String title = campusNews.getTitle();
		if (!StringUtil.isEmpty(title)){
			shareBundle.putString("title", title);
		}
		shareIntent.putExtras(shareBundle);
		startActivity(shareIntent);
	}
	
	private void praise() {
		DialogUtil.showProgressDialog(SquareCommentDetailActivity.this, "点赞中，请稍候...");
		DialogUtil.setDialogCancelable(true);
		// The response comes to onGetResult, which updates the count and icon on its success code.
		ApiClient.getInstance(mContext).praise(campusNews.getId(), 0, this);
	}
	
	private void cancelPraise() {
		DialogUtil.showProgressDialog(SquareCommentDetailActivity.this, "取消点赞中，请稍候...");
		DialogUtil.setDialogCancelable(true);
		ApiClient.getInstance(mContext).cancelPraise(campusNews.getId(), 0, this);
	}
	
	private void doAction(int type, int id) {
		DialogUtil.showProgressDialog(SquareCommentDetailActivity.this, "正在执行操作，请稍候...");
		DialogUtil.setDialogCancelable(true);
		// The operation type is passed through as given; the favorite toggle calls this with
		// 100411 and reads the reply under that code.
		ApiClient.getInstance(mContext).doAction(4, type, id, this);
	}
	
	public void loadComments() {
		// Mode -1 loads the first page with a zero time anchor. Mode 0 anchors at the newest
		// comment (index 0), and mode 1 at the oldest (last index) with the other direction
		// argument.
		if(loadMode == -1){
			ApiClient.getInstance(mContext).loadComments(campusNews.getId(), 1, pageSize, "0", 4, this);
		}else if(loadMode == 0){
			if(comments.size()>0){
				ApiClient.getInstance(mContext).loadComments(campusNews.getId(), 1, pageSize, comments.get(0).getDt(), 4, this);
			}else{
				ApiClient.getInstance(mContext).loadComments(campusNews.getId(), 1, pageSize, "0", 4, this);//下拉刷新没有数据
			}
		}else if(loadMode == 1){
			if(comments.size()>0){
				ApiClient.getInstance(mContext).loadComments(campusNews.getId(),2, pageSize, comments.get(comments.size()-1).getDt(), 4, this);
			}else{
				// Loading older comments needs an oldest comment to anchor on; with none, the
				// spinner is stopped here because no request is made.
				Toast.makeText(this,"没有评论",Toast.LENGTH_SHORT).show();
				pullToRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onGetResult(String url, String code, JSONObject result, int flag) {
		// The progress dialog is closed for every response before the code is looked at.
		DialogUtil.closeProgressDialog();
		if (flag == 1) {
			// A failure flag also ends the pull spinner, so a failed page load does not leave it
			// spinning.
			Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
			pullToRefreshListView.onRefreshComplete();
			return;
		} else {
			if (code.equals("10049")) {
				Type commentListType = new CommentListTypeToken(SquareCommentDetailActivity.this).getType();
				Gson gson = new Gson();
				LinkedList<CampusNewsComment> commentList = null;
				try {
					commentList = gson.fromJson(result.get("items").toString(), commentListType);
					// Comments are sorted newest first. If the sort throws, the list from Gson
					// stays assigned but unsorted.
					Collections.sort(commentList,new CommentComparator(SquareCommentDetailActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (commentList == null) {
					commentList = new LinkedList<CampusNewsComment>();
				}
				if(loadMode == -1){// 初始加载
					if(commentList != null && commentList.size() > 0){
						comments.addAll(commentList); 
						// After the first load, both counters show the count stored in campusNews.
						commentCountLabel.setText(campusNews.getCommentCount() + "");
						commentCountView.setText(campusNews.getCommentCount() + "");
						// A new adapter replaces the old one after the first page.
						commentAdapter = new SquareCommentAdapter(SquareCommentDetailActivity.this, campusNews.getUserId(), comments, handler, campusNews.getCircleId());
						commentListView.setAdapter(commentAdapter);
					}
				}else if(loadMode == 0){// 下拉刷新更多
					// Inserting from the end backward keeps the page's order at the front. For
					// example, page [c3, c2] with comments [c1] gives [c2, c1], then [c3, c2, c1].
					for (int i = commentList.size()-1; i >= 0; i--) {
						comments.addFirst(commentList.get(i));
					}
					commentAdapter.notifyDataSetChanged();
				}else if(loadMode == 1){// 底部加载更多
					// A failed parse leaves commentList empty, so this mode, like mode 0, adds
					// nothing.
					comments.addAll(commentList);
					commentAdapter.notifyDataSetChanged();
				}
				pullToRefreshListView.onRefreshComplete();
			} else if (code.equals("10045")) {
				// The shown count text is the source of truth: it is parsed, increased by one,
				// shown, and then copied into campusNews.
				praiseCountView.setText((Integer.parseInt(praiseCountView.getText().toString().trim()) + 1) + "");
				campusNews.setLikeCount(Integer.parseInt(praiseCountView.getText().toString().trim()));
				campusNews.setIsLike(1);
				praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_s);
			} else if (code.equals("10048")) {
				praiseCountView.setText((Integer.parseInt(praiseCountView.getText().toString().trim()) - 1) + "");
				campusNews.setLikeCount(Integer.parseInt(praiseCountView.getText().toString().trim()));
				campusNews.setIsLike(0);
				praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_n);
			} else if (code.equals("10046")) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				Intent mIntent = new Intent();  
	    		mIntent.putExtra("flag", "delete");  
	    		mIntent.putExtra("count", campusNews.getCommentCount());
	    		setResult(RESULT_OK, mIntent); 
	    		finish();
			} else if (code.equals("10043")) {
				try {
					Toast.makeText(this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					loadMode = 0;
					// If msg is missing, the JSONException skips every update in this block, so
					// the counts, input text and comment list stay as they were.
					commentCountLabel.setText((Integer.parseInt(commentCountLabel.getText().toString())+1)+"");
					// Reloads in refresh mode, anchored at the current newest comment, so the
					// just-sent comment is fetched and inserted at the top.
					loadComments();
					campusNews.setCommentCount(Integer.parseInt(commentCountView.getText().toString()) + 1);
					commentEditText.setText(null);
					KeyboardUtility.closeKeyboard(SquareCommentDetailActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (code.equals("100411")) {
				try {
					// The command value in the body must match too before the favorite flag is
					// flipped.
					if (result.getInt("cmd") == 100411) {
						if (campusNews.getIsFavorite() == 0) {
							campusNews.setIsFavorite(1);
							Toast.makeText(SquareCommentDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							campusNews.setIsFavorite(0);
							Toast.makeText(SquareCommentDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						}
						// Rebuilds the labels so index 1 names the opposite action next time.
						refreshMenuItems();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SquareCommentDetailActivity.this, "操作失败，请重试...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Built at construction time, before onCreate, so it is non-null when the adapter receives it.
	 */
	private Handler handler = new CommentHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Sets the input hint to reply to the tapped comment's author, indexing comments by the
		// list position offset by two.
		CampusNewsComment c = comments.get(position-2);
		commentEditText.setHint("回复" + c.getUserName());
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		Intent mIntent = new Intent();  
		mIntent.putExtra("flag", "praise");  
		mIntent.putExtra("campusNews", campusNews);
		// The count comes from the comment label, which grows by one on each successful send.
		mIntent.putExtra("count", Integer.valueOf(commentCountLabel.getText().toString()));
		setResult(RESULT_OK, mIntent); 
		finish();
	}

	/** 评论行请求刷新时重新加载最新评论 */
	static class CommentHandler extends Handler {
		private final SquareCommentDetailActivity activity;

		CommentHandler(SquareCommentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message, whatever its contents, triggers a load of comments newer than the
			// current newest.
			activity.loadMode = 0;
			activity.loadComments();
		}
	}

	/**
	 * A subclass captures the generic LinkedList type so Gson can build CampusNewsComment
	 * elements.
	 */
	static class CommentListTypeToken extends TypeToken<LinkedList<CampusNewsComment>> {
		CommentListTypeToken(SquareCommentDetailActivity activity) {
		}
	}

	/** 新的评论在前 */
	static class CommentComparator implements Comparator<CampusNewsComment> {
		CommentComparator(SquareCommentDetailActivity activity) {
		}

		@Override
		public int compare(CampusNewsComment lhs, CampusNewsComment rhs) {
			// Descending by time parsed as a long: a comment with time "200" sorts before one with
			// "100". Non-numeric times throw.
			return Long.valueOf(rhs.getDt()).compareTo(Long.valueOf(lhs.getDt()));
		}
	}

	/** 上拉加载更早的评论 */
	static class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final SquareCommentDetailActivity activity;

		CommentRefreshListener(SquareCommentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-from-end is the only mode set, so each refresh loads older comments below the
			// oldest one shown.
			activity.loadMode = 1;
			activity.loadComments();
		}
	}

	/** 确认删除：删除本条动态（10046） */
	static class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private final SquareCommentDetailActivity activity;

		DeleteConfirmListener(SquareCommentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			DialogUtil.showProgressDialog(activity, "正在执行操作，请稍候...");
			// The reply comes back to the activity's onGetResult; under code 10046 it finishes
			// with a delete flag.
			ApiClient.getInstance(activity).executeOperation(0, 10046, activity.campusNews.getId(), activity);
		}
	}

	static class DeleteCancelListener implements DialogInterface.OnClickListener {
		DeleteCancelListener(SquareCommentDetailActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 点图片打开大图浏览 */
	static class ImageItemClickListener implements AdapterView.OnItemClickListener {
		private final SquareCommentDetailActivity activity;
		private final String[] urls;

		ImageItemClickListener(SquareCommentDetailActivity activity, String[] urls) {
			this.activity = activity;
			this.urls = urls;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the originals array, which has the same order as the thumbnails
			// in the grid.
			activity.openImagePager(position, urls);
		}
	}

	/** 菜单：第 0 项分享，第 1 项收藏或取消收藏（100411） */
	static class MorePopupClickListener implements View.OnClickListener {
		private final SquareCommentDetailActivity activity;

		MorePopupClickListener(SquareCommentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The popup is dismissed before acting. The tapped view's tag must hold its Integer
			// index, since it is unboxed here.
			activity.sharePopup.dismiss();
			if ((Integer) v.getTag() == 0) {
				activity.share();
			} else {
				activity.doAction(100411, activity.campusNews.getId());
			}
		}
	}
}

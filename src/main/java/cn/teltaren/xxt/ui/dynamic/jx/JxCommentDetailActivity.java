/*
 * Shows one campus news item with its author, text, emoji, images, like count and a paged comment
 * list, and lets the user like or unlike it, comment, delete, share or favourite it. onCreate
 * reads the news from the intent, findViews builds a header view inside the pull-to-refresh list,
 * and populateView renders the item and requests the first page of comments. Every server call
 * passes this activity as the ResultCallback, and onGetResult branches on the response code to
 * update the views, the shared comments list and the news object. The loadMode field decides both
 * how loadComments queries the server and how onGetResult merges the returned page. Leaving the
 * screen returns the possibly changed news object and a comment count to the caller through
 * setResult.
 */
package cn.teltaren.xxt.ui.dynamic.jx;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import java.util.Comparator;
import com.google.gson.reflect.TypeToken;
import android.os.Message;
import android.content.DialogInterface;
import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CommentListAdapter;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.SharePopup;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.image.ImagePagerActivity;
import cn.teltaren.xxt.ui.image.ImageGridAdapter;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.EmojiTable;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.emoji;
import cn.teltaren.xxt.widget.CommentPopupWindow;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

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

/**
 * 校讯通校园动态评论详情界面
 */
public class JxCommentDetailActivity extends XXTBaseActivity implements OnClickListener, ResultCallback,
		OnItemClickListener {
	private ImageView backButton;
	private Button reportButton;
	/* head Views */
	private ImageView praiseIcon;
	private CircleImageView pictureView;
	private TextView titleText;
	private TextView contentText;
	private TextView praiseCountText;
	public TextView commentCountText;
	/**
	 * Its text is parsed as an integer when the user leaves the screen, so it must stay a plain
	 * number.
	 */
	public TextView commentCountLabel;
	private TextView timeText;
	private LinearLayout praiseLayout;
	private LinearLayout commentLayout;
	LinearLayout imageLayout;
	NoScrollGridView imageGrid;

	private EditText commentInput;
	private TextView sendText;// 发送评论
	private PullToRefreshListView refreshList = null;

	private TextView deleteText;
	private ListView commentListView;
	/**
	 * This list is shared with commentAdapter and kept newest first. loadComments uses the dt of
	 * its first and last entries as page cursors. While showingEmpty is true, it holds only a
	 * placeholder comment with id -1.
	 */
	LinkedList<CampusNewsComment> comments = new LinkedList<CampusNewsComment>();
	CommentListAdapter commentAdapter = null;
	CampusNews campusNews;
	/**
	 * Read once, when the activity is constructed. It is compared with the poster's id to decide
	 * whether the delete label is shown.
	 */
	private int userId = BaseApplication.getRole().getUserId();

	/**
	 * Number of comments requested per page for every loadComments query.
	 */
	int pageSize = 15;
	/**
	 * -1 means the first load, 0 means fetch newer comments and 1 means fetch older ones. The
	 * handler, the refresh listener and a successful comment post each set it before calling
	 * loadComments.
	 */
	public int loadMode = -1;
	
	/**
	 * The comment count carried in by the intent. The back button returns the larger of this value
	 * and the label.
	 */
	private int commentCount=0;
	
	/**
	 * Passed to the adapter. Any message it receives reloads the newest comments.
	 */
	private Handler commentHandler = new CommentDetailHandler(this);
	CommentPopupWindow commentPopup;		// 弹出回复会话框

	private ImageView shareButton;
	PopupWindow sharePopup;
	/**
	 * True while the list holds only the id -1 placeholder. In that state the cursors are not
	 * taken from the list.
	 */
	private boolean showingEmpty = false;
	private List<String> popupItems;
	CampusNews savedNews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_detail_activity);
		// The news object has to be present. findViews and populateView read it without a null
		// check.
		campusNews = (CampusNews) getIntent().getSerializableExtra("CampusNews");
		if (campusNews != null) {
			commentCount=campusNews.getCommentCount();
		}
		// findViews creates popupItems and shareButton, which initMenuOptions uses, and the header
		// views that populateView fills. It must therefore run first.
		findViews();
		initMenuOptions();
		createSharePopup();

		bindClickListeners();
		// populateView ends by calling loadComments with loadMode still -1.
		populateView();
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		sendText.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
	}

	private void findViews() {

		// The header is inflated without a parent, so its views are found through HeaderView. The
		// back, share, send and input views belong to the activity layout.
		View HeaderView = getLayoutInflater().inflate(R.layout.jx_dynamic_comment_detail_head, null);

		backButton = (ImageView) findViewById(R.id.btn_back);
		reportButton = (Button) HeaderView.findViewById(R.id.homework_report_btn);
		praiseIcon = (ImageView) HeaderView.findViewById(R.id.school_dynamic_praise);
		// An isLike of 0 shows the unliked drawable. Any other value shows the liked one.
		if (campusNews.getIsLike() == 0) {
			praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_n);
		} else {
			praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_s);
		}
		pictureView = (CircleImageView) HeaderView.findViewById(R.id.school_dynamic_picture);
		titleText = (TextView) HeaderView.findViewById(R.id.school_dynamic_title);
		contentText = (TextView) HeaderView.findViewById(R.id.school_dynamic_content);
		praiseCountText = (TextView) HeaderView.findViewById(R.id.school_dynamic_praise_number);
		commentCountText = (TextView) HeaderView.findViewById(R.id.school_dynamic_comment_number);
		commentCountLabel = (TextView) HeaderView.findViewById(R.id.tv_comment_count);
		timeText = (TextView) HeaderView.findViewById(R.id.school_dynamic_time);
		imageGrid = (NoScrollGridView) HeaderView.findViewById(R.id.gridView);

		deleteText = (TextView) HeaderView.findViewById(R.id.tv_delete);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		// Only the author of the news sees the delete label text.
		if (userId == campusNews.getUserId()) {
			deleteText.setText("删除");
		} else {
			deleteText.setText("");
		}

		praiseLayout = (LinearLayout) HeaderView.findViewById(R.id.ll_school_dynamic_praise);
		commentLayout = (LinearLayout) HeaderView.findViewById(R.id.ll_school_dynamic_comment);
		imageLayout = (LinearLayout) HeaderView.findViewById(R.id.album_image_layout);

		refreshList = (PullToRefreshListView) findViewById(R.id.lv_comment);
		sendText = (TextView) findViewById(R.id.tv_send);
		commentInput = (EditText) findViewById(R.id.et_comment);

		commentListView = refreshList.getRefreshableView();

		commentListView.setAdapter(null);

		// Pulling at the bottom of the list fires CommentRefreshListener, which loads older
		// comments.
		refreshList.setMode(Mode.PULL_FROM_END);

		commentListView.setOnItemClickListener(this);

		// The header is added before commentAdapter is set, and it is not selectable. Because of
		// the header rows, list positions are offset from indexes in comments.
		commentListView.addHeaderView(HeaderView, null, false);

		// The adapter gets the poster's user id, the shared comments list and the reload handler.
		commentAdapter = new CommentListAdapter(this, campusNews.getUserId(), comments, commentHandler);
		commentListView.setAdapter(commentAdapter);

		popupItems = new ArrayList<String>();

		// For a fixed set of package names the share button is removed from the layout.
		if ("cn.teltaren.xxt.zhejiang".equals(pkName) || "teltaren.xxt.gz".equals(pkName)||"cn.teltaren.xxt.android.teacher".equals(pkName) ) {// 这些版本不显示分享按钮
			shareButton.setVisibility(View.GONE);
		}
	}

	private void populateView() {
		ImageLoader imageLoader = RequestManager.getImageLoader();
		// The avatar is loaded only when the thumbnail is non-empty and ToastUtil2.isValidUrl
		// accepts it. Otherwise the view keeps its default image.
		if (!StringUtil.isEmpty(campusNews.getUserThumb())) {
			if (ToastUtil2.isValidUrl(campusNews.getUserThumb())) {
				pictureView.setImageUrl(campusNews.getUserThumb(), imageLoader);
			}

		}
		titleText.setText(campusNews.getUserName());

		// Each "[text]" from EmojiTable.texts is rewritten as "<f" + codes[j] + ">", using the
		// same index. For example, if texts[3] were "a" and codes[3] "03", "[a]" would become
		// "<f03>". The news object itself is changed, so the returned news also carries the tag
		// form.
		if(!StringUtil.isEmpty(campusNews.getContent())){
				for (int j = 0; j < EmojiTable.texts.length; j++) {
					if (campusNews.getContent().contains("[" + EmojiTable.texts[j] + "]")) {
						String str = campusNews.getContent().replaceAll("\\[" + EmojiTable.texts[j] + "\\]", "<f" + EmojiTable.codes[j] + ">");
						campusNews.setContent(str);
					}
				}
			}
		
		// Content of type 4 is rendered as HTML, and its emoji tags are not turned into images.
		if(campusNews.getType()==4){
			Spanned s = Html.fromHtml(campusNews.getContent());
			contentText.setText(s);
		}
		else if(campusNews.getContent()!= null && campusNews.getContent().contains("<f") && campusNews.getContent().contains(">")){
			contentText.setText("");
			String content = campusNews.getContent();
			List<String> temp = new ArrayList<String>();
			List<Object> fcontent = new ArrayList<Object>();
			//匹配正则表达式
			Pattern p = Pattern.compile("<f[\\w]*>");
			// A tag is "<f" followed by word characters and ">". The matches are collected in the
			// order they appear.
			Matcher m = p.matcher(campusNews.getContent());
			while (m.find()){
				temp.add(m.group());
			}
			// Each pass consumes the current tag and any text before it from content. The text
			// after the tag is also taken now when no later tag starts right there. After the last
			// tag, any remaining text becomes the final piece.
			for(int i=0;i<temp.size();i++){
				
				String tag = temp.get(i);
				if(content.startsWith(tag)){
					// Each tag is the matched "<f" + code + ">"; for example "<f001>hi" yields
					// "<f001>" then "hi".
					fcontent.add(content.substring(0, tag.length()));
					content = content.substring(tag.length(), content.length());
					if(content.length()> 0 && !(i + 1 < temp.size() && content.startsWith(temp.get(i + 1)))){
						if(i + 1 < temp.size()){
							int a= content.indexOf(temp.get(i + 1));
							fcontent.add(content.substring(0, a));
							content=content.substring(a, content.length());
						}else{
							fcontent.add(content);
						}
					}
				}else{
					// Text before the next tag is taken as a plain piece, then the tag after it.
					int a= content.indexOf(tag);
					fcontent.add(content.substring(0, a));
					content=content.substring(a, content.length());
					fcontent.add(content.substring(0, tag.length()));
					content=content.substring(tag.length(), content.length());
					if(i == temp.size()-1 && content.length()> 0){
						fcontent.add(content);
					}
				}
				
			}
			// blist has the same size as fcontent. Tag positions get the emoji object and all
			// other positions stay null, so the merge below replaces only the tags and keeps the
			// order.
			ArrayList<Object> blist = new ArrayList<Object>();
			for(int j = 0; j<fcontent.size();j++){
				blist.add(null);
			}
			for(int k = 0;k< fcontent.size();k++){
				if(fcontent.get(k).toString().startsWith("<f")){
					// Strips the angle brackets and the leading "f", leaving the code passed to
					// emoji.getImg.
					Object bp = emoji.getImg(this, fcontent.get(k).toString().replace("<", "").replace(">", "").substring(1));
					blist.set(k, bp);
				}
			}
			for(int j =0;j<blist.size();j++){
				if(blist.get(j)!=null){
					fcontent.set(j, blist.get(j));
				}
			}
			for(int j=0;j<fcontent.size();j++){
				// Every piece is appended as a CharSequence, so the objects from emoji.getImg are
				// appended in the same way as the text pieces.
				contentText.append((CharSequence) fcontent.get(j));
			} 			
		}else{
			contentText.setText(campusNews.getContent());
		}

		// commentCountText is overwritten later with the number of comments actually loaded. The
		// label keeps the news count.
		praiseCountText.setText(campusNews.getLikeCount() + "");
		commentCountText.setText(campusNews.getCommentCount() + "");
		commentCountLabel.setText(campusNews.getCommentCount() + "");
		String dt = campusNews.getDt();
		// dt must parse as a long, or parseLong throws here.
		timeText.setText(DateUtil.getDynamicFormateDate(DateUtil.dateToString(DateUtil.getDate(Long.parseLong(dt)))));

		Collection<Image> temp = campusNews.getImages();

		// Thumbnail and original URLs are copied into parallel arrays in iteration order. Grid
		// cell i shows thumbnail i and opens original i.
		if (null != temp && temp.size() > 0) {
			Iterator<Image> it = temp.iterator();
			int count = temp.size();
			final String[] imageUrlOrign = new String[count];
			final String[] imageUrlSmall = new String[count];
			int index = 0;
			while (it.hasNext()) {
				Image image = it.next();
				imageUrlSmall[index] = image.getThumb();
				imageUrlOrign[index] = image.getOriginal();
				index++;
			}
			// A single image keeps its own size in one wrap-content column. Two or more images
			// fill the width in four columns.
			if (temp.size() == 1) {
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				imageGrid.setLayoutParams(lp);
				imageGrid.setColumnWidth(LayoutParams.WRAP_CONTENT);
				imageGrid.setNumColumns(imageUrlSmall.length);
			} else {
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				imageGrid.setLayoutParams(lp);
				imageGrid.setNumColumns(4);
			}
			imageGrid.setVisibility(View.VISIBLE);
			imageGrid.setAdapter(new ImageGridAdapter(imageUrlSmall, this));
			imageGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					openImagePager(position, imageUrlOrign);
				}
			});
		} else {
			imageGrid.setVisibility(View.GONE);
		}
		// The listener is set before the first load, so pulling works as soon as the first page
		// arrives.
		refreshList.setOnRefreshListener(new CommentRefreshListener(this));

		loadComments();
	}

	private void openImagePager(int position, String[] imageUrls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The news object goes back with the "praise" flag and a count. For example, commentCount
		// 5 with label "3" returns 5, and label "7" returns 7. With commentCount 0, the label
		// value is always returned.
		if (id == R.id.btn_back) { // back
			
			Intent intent = new Intent();
			intent.putExtra("flag", "praise");
			intent.putExtra("campusNews", campusNews);
			try {
				if (commentCount != 0) {
					if (commentCount >= Integer.valueOf(commentCountLabel.getText().toString())) {
						intent.putExtra("count",commentCount);
					} else {
						intent.putExtra("count", Integer.valueOf(commentCountLabel.getText().toString()));
					}
				} else {
					intent.putExtra("count", Integer.valueOf(commentCountLabel.getText().toString()));
				}
			} catch (NumberFormatException e) {
				// Reached when the label text is not an integer. The news object's own count is
				// returned instead.
				intent.putExtra("count", campusNews.getCommentCount());
				e.printStackTrace();
			}
			setResult(RESULT_OK, intent);
			this.finish();
		} else if (id == R.id.ll_school_dynamic_praise) { // praise
			// The like or unlike request only shows a progress dialog and sends the call. The icon
			// and count change only when the result reaches onGetResult.
			if (campusNews.getIsLike() == 0) { // 未点赞，可点赞
				likeNews();
			} else { // 已点赞
				cancelLikeNews();
			}
		} else if (id == R.id.ll_school_dynamic_comment) { // comment

			// 弹出回复会话框
			commentPopup = new CommentPopupWindow(JxCommentDetailActivity.this, campusNews);

		} else if (id == R.id.tv_delete) { // delete
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("操作提示");
			builder.setMessage("是否删除此动态？");
			builder.setPositiveButton("确定", new DeleteConfirmListener(this));
			builder.setNegativeButton("取消", new DeleteCancelListener(this));
			builder.show();
		} else if (id == R.id.tv_send) { // send
			KeyboardUtility.closeKeyboard(JxCommentDetailActivity.this);
			// Nothing is sent when isContainSensitive reports a match in the trimmed input.
			if (!((BaseApplication) getApplication()).isContainSensitive(backButton,
					commentInput.getText().toString().trim())) {
				if (commentInput.getText().toString() != null
						&& commentInput.getText().toString().length() > 0) {
					DialogUtil.showProgressDialog(this, "正在评论，请稍候...");
					DialogUtil.setDialogCancelable(true);

					// The reply reaches onGetResult, whose success branch increments the counts
					// and reloads the newest comments.
					ApiClient.getInstance(mContext).sendComment(campusNews.getId(), 1,
							commentInput.getText().toString(), this);
				} else {
					Toast.makeText(mContext, "评论不能为空!", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (id == R.id.iv_share) { // 分享动态
			// With this exact package name, sharing opens SharePopup with the content, the first
			// image's original URL and the title. With any other package it toggles the dropdown
			// menu built by createSharePopup.
			if ("cn.teltaren.xxt".equals(getPackageName())) {
				Intent intent1 = new Intent(this, SharePopup.class);

				Bundle bundle = new Bundle();
				bundle.putInt("fromType", 1);// 动态分享标识
				bundle.putString("content", campusNews.getContent());
				if (campusNews.getImages() != null && campusNews.getImages().size() > 0) {
					bundle.putString("imageUrl", campusNews.getImages().get(0).getOriginal());
				}
				bundle.putString("title", campusNews.getTitle());
				intent1.putExtras(bundle);
				startActivity(intent1);

			} else {
				if (sharePopup.isShowing()) {
					sharePopup.dismiss();
				} else {
					sharePopup.showAsDropDown(findViewById(R.id.ll_view_share), -160, 8);
				}
			}
		} else if (id == R.id.homework_report_btn) {//作业统计
			HomeworkListBean b=new HomeworkListBean();
			b.setId(campusNews.getHomeworkId());
			String classType = PrefKeys.HOMEWORK_REPORT_TYPE_ONE;
			// A user type of 1 selects the first report type and every other type selects the
			// default. The value set at the declaration is always replaced.
			if(BaseApplication.getRole().getUserType()==1){
				classType =PrefKeys.HOMEWORK_REPORT_TYPE_ONE;	
			}else{
				classType =PrefKeys.HOMEWORK_REPORT_DEFAULT;
			}
			Navigator.openActivity((Activity) mContext, classType, "bean", b);
		}
	}

	/**
	 * 初始化菜单选项
	 * */
	private void initMenuOptions() {
		// The list is cleared first, so calling this again after a favourite toggle does not add
		// duplicates.
		popupItems.clear();
		popupItems.add("分享动态");
		 // The second menu item is added, and the share icon switched to the "more" drawable, only
		 // for certain package names and user types 2 or 3. The item's index 1 is what
		 // ShareItemClickListener treats as favourite.
		 if(("cn.teltaren.xxt.guangdong".equals(getPackageName()) ||
		 "com.kuaike.app".equals(getPackageName()) ||
		 "cn.teltaren.xxt.hebei".equals(getPackageName())||
		 "cn.qtong.xxt.shandong".equals(getPackageName()))&&
		 (BaseApplication.getRole().getUserType() == 2||
		 BaseApplication.getRole().getUserType() == 3)){
		 shareButton.setBackgroundResource(R.drawable.home_ring_more);
		 popupItems.add("收藏到成长树");
		 }
		 
	}

	/**
	 * 创建分享菜单
	 * */
	private void createSharePopup() {
		// The popup is built from popupItems as they are at this point.
		sharePopup = PopupWindowUtil.createPopupView(mContext, pkName, popupItems, new ShareItemClickListener(this));
	}

	/***
	 * 点赞动态
	 */
	private void likeNews() {
		// The progress dialog is closed at the start of onGetResult, whatever the reply.
		DialogUtil.showProgressDialog(this, "点赞中，请稍候...");
		DialogUtil.setDialogCancelable(true);
		ApiClient.getInstance(mContext).likeNews(campusNews.getId(), 1, this);
	}

	/***
	 * 取消点赞
	 */
	private void cancelLikeNews() {
		DialogUtil.showProgressDialog(this, "取消点赞中，请稍候...");
		DialogUtil.setDialogCancelable(true);
		ApiClient.getInstance(mContext).cancelLikeNews(campusNews.getId(), 1, this);
	}

	/***
	 * 点赞评论
	 */
	private void praiseComment(int typeId, int commentId) {
		DialogUtil.showProgressDialog(this, "正在执行操作，请稍候...");
		DialogUtil.setDialogCancelable(true);
		ApiClient.getInstance(mContext).praiseComment(0, typeId, commentId, this);
	}

	public void loadComments() {
		// The first load always starts from cursor "0".
		if (loadMode == -1) {
			ApiClient.getInstance(mContext).getCommentList(campusNews.getId(), 1, pageSize, "0", 1, this);
		} else if (loadMode == 0) {
			if (comments.size() > 0 && !showingEmpty) {
				ApiClient.getInstance(mContext).getCommentList(campusNews.getId(), 1, pageSize, comments.get(0).getDt(), 1, this);
			} else {
				ApiClient.getInstance(mContext).getCommentList(campusNews.getId(), 1, pageSize, "0", 1, this);
			}
		} else if (loadMode == 1) {
			if (comments.size() > 0 && !showingEmpty) {
				ApiClient.getInstance(mContext).getCommentList(campusNews.getId(), 2, pageSize, comments.get(comments.size() - 1).getDt(), 1,
						this);
			} else {
				Toast.makeText(JxCommentDetailActivity.this, "没有评论", Toast.LENGTH_SHORT).show();
				refreshList.onRefreshComplete();
			}
		}
	}

	@Override
	public void onGetResult(String api, String code, JSONObject result, int status) {
		// Every reply closes the progress dialog, including comment-list replies that never opened
		// one.
		DialogUtil.closeProgressDialog();

		// A status of 1 counts as failure for every api. The pull-to-refresh animation is also
		// ended so it does not stay spinning.
		if (status == 1) { // 错误
			Toast.makeText(JxCommentDetailActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
			refreshList.onRefreshComplete();
		} else {
			// The reply's "items" array is parsed with Gson into a LinkedList. Comments whose
			// status is "2" are dropped, and the rest are sorted newest first.
			if (code.equals("10049")) { // 获取评论列表
				java.lang.reflect.Type type = new CommentListType(this)
						.getType();
				// If parsing throws, items stays null. If the filter or sort throws after parsing,
				// items keeps the last list assigned to it.
				List<CampusNewsComment> items = null;
				Gson gson = new Gson();
				try {
					items = gson.fromJson(result.get("items").toString(), type);
					final List<CampusNewsComment> temp = new LinkedList<CampusNewsComment>();
					for (int i = 0; i < items.size(); i++) {
						if (!items.get(i).getStatus().equals("2")) {
							temp.add(items.get(i));
						}
					}
					items = temp;
					// temp and items are the same list here, so this sort orders items.
					Collections.sort(temp, new CommentComparator(this));

				} catch (Exception e) {
					e.printStackTrace();
				}

				// On the first load, real comments are appended. With none, the label shows "0"
				// and a single placeholder with id -1 is added instead.
				if (loadMode == -1) {
					if (items != null && items.size() > 0 ) {
						comments.addAll(items);
						commentCountText.setText(comments.size() + "");
						commentAdapter.setCommentList(comments);
						commentAdapter.notifyDataSetChanged();
					} else {
						commentCountLabel.setText("0");
						showingEmpty = true;
						CampusNewsComment comment = new CampusNewsComment();
						comment.setId(-1);
						comments.add(comment);
						commentAdapter.setCommentList(comments);
						commentAdapter.notifyDataSetChanged();
					}
				} else if (loadMode == 0) {// 刷新最新评论
					// For this package the list is replaced by the fetched page. Otherwise the
					// page is put in front of the existing comments.
					if (pkName.equals("teltaren.xxt.gz")) {
						if (items != null && items.size() > 0) {
							if (showingEmpty) {
								showingEmpty = false;
								comments.clear();
							}
							comments.clear();
							comments.addAll(items);
							commentCountText.setText(comments.size() + "");
							commentAdapter.setCommentList(comments);
							commentAdapter.notifyDataSetChanged();
						}
						commentAdapter.notifyDataSetChanged();
					} else {
						if (items != null && items.size() > 0) {
							if (showingEmpty) {
								showingEmpty = false;
								comments.clear();
							}
							// Walking the page from its end and calling addFirst keeps its order.
							// For example, page [c3, c2] and list [c1] become [c2, c1], then [c3,
							// c2, c1].
							for (int i = items.size() - 1; i >= 0; i--) {
								comments.addFirst(items.get(i));
							}
						}

						commentAdapter.setCommentList(comments);
						commentAdapter.notifyDataSetChanged();
					}
				} else if (loadMode == 1) {
					// The placeholder is removed only when real older comments arrive. Otherwise
					// the count text stays "0".
					if (showingEmpty) {
						if (items != null && items.size() > 0) {
							showingEmpty = false;
							comments.clear();
						}
					}
					// If parsing failed, items is null here and nothing is added.
					if (items != null) {
						comments.addAll(items);
					}
					commentCountText.setText(showingEmpty ? "0" : comments.size() + "");
					commentAdapter.setCommentList(comments);
					commentAdapter.notifyDataSetChanged();
				}
				// Every comment-list reply ends the pull-to-refresh animation, whichever mode
				// started it.
				refreshList.onRefreshComplete();
			}
			/**
			 * 点赞动态
			 * */
			else if (code.equals("10045")) { // 点赞动态
				// The new count is derived from the displayed text plus one. It is written back to
				// the news object, so the caller receives it along with isLike 1.
				praiseCountText.setText((Integer.parseInt(praiseCountText.getText().toString().trim()) + 1) + "");
				campusNews.setLikeCount(Integer.parseInt(praiseCountText.getText().toString().trim()));
				campusNews.setIsLike(1);
				praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_s);

			}

			else if (code.equals("10048")) {// 取消点赞
				praiseCountText.setText((Integer.parseInt(praiseCountText.getText().toString().trim()) - 1) + "");
				campusNews.setLikeCount(Integer.parseInt(praiseCountText.getText().toString().trim()));
				campusNews.setIsLike(0);
				praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_n);
			}

			else if (code.equals("10046")) { // 删除动态
				Toast.makeText(JxCommentDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

				// A deleted news item is reported to the caller with the "delete" flag and the
				// news object's comment count, then the screen closes.
				Intent intent = new Intent();
				intent.putExtra("flag", "delete");
				intent.putExtra("count", campusNews.getCommentCount());
				setResult(RESULT_OK, intent);
				this.finish();
			} else if (code.equals("10043")) { // 发表评论
				// After a post, the news count and the label each go up by one, and the newest
				// comments are reloaded in mode 0. If "msg" is missing, the exception skips all of
				// these steps.
				try {
					Toast.makeText(this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					loadMode = 0;
					campusNews.setCommentCount(campusNews.getCommentCount() + 1);
					commentCountLabel.setText((Integer.parseInt(commentCountLabel.getText().toString()) + 1) + "");
					loadComments();
					commentInput.setText(null);
					KeyboardUtility.closeKeyboard(JxCommentDetailActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (code.equals("100411")) {

				try {
					// The favourite state is toggled only when the reply's "cmd" is 100411. The
					// menu items are then rebuilt from the updated news.
					int cc = result.getInt("cmd");
					if (cc == 100411) {
						if (campusNews.getIsFavorite() == 0) {
							campusNews.setIsFavorite(1);
							Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							campusNews.setIsFavorite(0);
							Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						}
						initMenuOptions();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "操作失败，请重试...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击评论列表项
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count two header rows before the first comment, so position 2 maps to index 0.
		CampusNewsComment comment = comments.get(position - 2);
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("flag", "praise");
		intent.putExtra("campusNews", campusNews);
		try {
			// Unlike the back button, this always returns the label value, falling back to the
			// news count when the label is not an integer.
			intent.putExtra("count", Integer.valueOf(commentCountLabel.getText().toString()));
		} catch (NumberFormatException e) {
			intent.putExtra("count", campusNews.getCommentCount());
			e.printStackTrace();
		}
		setResult(RESULT_OK, intent);
		this.finish();
	}

	/** 评论行请求刷新时重新加载最新评论 */
	static class CommentDetailHandler extends Handler {
		private final JxCommentDetailActivity activity;

		CommentDetailHandler(JxCommentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored. Every message triggers a reload of the newest
			// comments.
			activity.loadMode = 0;
			activity.loadComments();
		}
	}

	/**
	 * The subclass captures the generic type LinkedList<CampusNewsComment> so Gson can build typed
	 * elements.
	 */
	static class CommentListType extends TypeToken<LinkedList<CampusNewsComment>> {
		CommentListType(JxCommentDetailActivity activity) {
		}
	}

	/** 新的评论在前 */
	static class CommentComparator implements Comparator<CampusNewsComment> {
		CommentComparator(JxCommentDetailActivity activity) {
		}

		@Override
		public int compare(CampusNewsComment lhs, CampusNewsComment rhs) {
			// Arguments are swapped to give descending order. For example, dt "200" sorts before
			// dt "100". A dt that is not a number throws NumberFormatException.
			return Long.valueOf(rhs.getDt()).compareTo(Long.valueOf(lhs.getDt()));
		}
	}

	/** 上拉加载更早的评论 */
	static class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final JxCommentDetailActivity activity;

		CommentRefreshListener(JxCommentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull at the bottom loads older comments.
			activity.loadMode = 1;
			activity.loadComments();
		}
	}

	/** 确认删除：删除本条动态（10046） */
	static class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private final JxCommentDetailActivity activity;

		DeleteConfirmListener(JxCommentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed before the request is sent. The reply arrives in the
			// activity's onGetResult.
			dialog.dismiss();
			DialogUtil.showProgressDialog(activity, "正在执行操作，请稍候...");
			ApiClient.getInstance(activity).executeOperation(0, 10046, activity.campusNews.getId(), activity);
		}
	}

	static class DeleteCancelListener implements DialogInterface.OnClickListener {
		DeleteCancelListener(JxCommentDetailActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 分享菜单：第 0 项分享动态，第 1 项收藏到成长树（100411） */
	static class ShareItemClickListener implements View.OnClickListener {
		private final JxCommentDetailActivity activity;

		ShareItemClickListener(JxCommentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sharePopup.dismiss();
			// Each menu item's tag must be an Integer. Tag 0 opens SharePopup with the content
			// only, without the image or title used by the direct share path.
			if ((Integer) v.getTag() == 0) {
				Intent intent = new Intent(activity, SharePopup.class);
				intent.putExtra("fromType", 1);
				intent.putExtra("content", activity.campusNews.getContent());
				activity.startActivity(intent);
			} else {
				// Any other tag sends operation 100411 for this news item.
				ApiClient.getInstance(activity).executeOperation(0, 100411, activity.campusNews.getId(), activity);
			}
		}
	}
}

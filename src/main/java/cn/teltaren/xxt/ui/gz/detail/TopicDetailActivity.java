/*
 * Shows one topic passed in through the intent: a list header with author, title, body, likes,
 * images and tabs, above a pull-to-refresh list of comments, with an input bar for commenting or
 * replying. onCreate must read the extras first, since circleId and topic decide which views show,
 * and must find the activity views before the header views, because the header is inflated there.
 * Comments come from TopicApi.getComments into commentCallback, which keeps latestComments and
 * hotComments and copies the one chosen by sortMode into the adapter's list. Posting, replying and
 * liking set needRefresh, which onResume consumes by reloading through ReplyCallback; leaving
 * hands the topic back with a result type.
 */
package cn.teltaren.xxt.ui.gz.detail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.topic.GZCommentsAdapter;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.gz.PraiseListActivity;
import cn.teltaren.xxt.ui.gz.topic.GZCommentsDetailsActivity;
import cn.teltaren.xxt.ui.image.ImageGridAdapter;
import cn.teltaren.xxt.ui.image.ImagePagerActivity;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.util.EmojiTable;
import app.navigation.IntentHelper;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.emoji;

import cn.teltaren.xxt.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements OnClickListener only for the like-names line, which bindLikeDesc registers when there
 * are names or a like to show.
 */
public class TopicDetailActivity extends XXTBaseActivity implements OnClickListener{
	/**
	 * Topic shown; read from the 'bean' extra and changed in place by emoji conversion, liking and
	 * favoriting, then handed back by finishWithResult.
	 */
	CampusNews topic;
	
	ImageView favoriteButton;//收藏
	private TextView circleNameView;
	private TextView sendView;
	EditText commentInput;
	
	PullToRefreshListView pullToRefreshList;
	GZCommentsAdapter commentAdapter;
	
	/**
	 * Inner ListView of pullToRefreshList; headerView sits above its data rows.
	 */
	private ListView commentList;
	
	private Display display;

	private View headerView;//ListView頭部
	private TextView userNameView;//用戶名字
	private CircleImageView avatarView;
	private TextView timeView;
	private TextView titleView;
	private TextView contentView;
	private TextView praiseCountView;
	private TextView deleteView;
	
	private TextView praiseNamesView;//点赞的用户名字
	
	/**
	 * Hot/latest tabs inside headerView, hidden when circleId is 1.
	 */
	RadioGroup bottomTabGroup;//熱評 最新
	
	private NoScrollGridView imageGrid;
	
    private DisplayImageOptions avatarOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    public static int REQUEST_EDIT_COMMENT = 100;
    
    /**
     * Passed to getComments as the kind of list requested; loadComments and loadMoreComments use
     * this, loadReplies and loadMoreReplies use replyType.
     */
    private static int commentType = 1;//获取评论
    private static int replyType = 2;//获取回复
    
    /**
     * Page size sent with each of the four getComments calls.
     */
    private static int pageSize = 10;//每页评论条数
    
    /**
     * Column cap for the image grid and the divisor for each cell's width in bindTopicData.
     */
    private static final int IMAGE_COLUMN_COUNT = 3;
    LinkedList<CampusNewsComment> pendingComments;
    
    /**
     * Last text accepted by the 140-character watcher on commentInput, restored when an edit would
     * go past the cap.
     */
    String commentText = "";//评论内容
    /**
     * Read from the 'circleId' extra; the value 1 hides the favorite star and the tabs, and the id
     * is sent with each TopicApi call here.
     */
    int circleId;//圈子id
    
    /*选择菜单以及菜单选项*/
	View topActionBar;
	/**
	 * Favorite value when the screen opened; finishWithResult compares it with the current value
	 * to flag alterFavorite.
	 */
	private int initialFavorite;
	/**
	 * Long-press menu for title and body; index 0 copies the text.
	 */
	String [] menuItems = { "复制"};
	
	/**
	 * 热评和最新两个列表
	 */
	LinkedList<CampusNewsComment> latestComments = new LinkedList<CampusNewsComment>();
	/**
	 * Subset of loaded comments whose isHot is 1. Both lists are filled by commentCallback,
	 * patched by onActivityResult and copied into the adapter by the tabs; the adapter holds its
	 * own list, so both sides must be changed together.
	 */
	LinkedList<CampusNewsComment> hotComments = new LinkedList<CampusNewsComment>();
	
	/**
	 * The adapter's list mirrors the list picked here, so onActivityResult can use an adapter
	 * index as an index into that list.
	 */
	int sortMode = 0;//排序方式  1：热评 0：最新
	boolean loading = false;//数据加载中
	/**
	 * Set by the reply, comment and like callbacks; while true, onResume reloads through
	 * loadReplies, and ReplyCallback clears it on success.
	 */
	boolean needRefresh = false;//数据是否更新到服务器 如回复评论
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gz_detail_topic_activity);
		context = this;
		display = this.getWindowManager().getDefaultDisplay();
		// Order matters: readIntentExtras sets topic and circleId that view setup reads,
		// findActivityViews inflates headerView before findHeaderViews looks inside it, and
		// binding and listeners need those header views.
		readIntentExtras();
		findActivityViews();
		findHeaderViews();
		initTabListener();
		bindTopicData();
		initClickListeners();
		initListListener();
		// The dialog stays up until commentCallback closes it, on success or failure.
		DialogUtil.showProgressDialog(context, "加载数据中，请稍候...");
		loadComments();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A plain resume does nothing extra; only an earlier post or like marks the list stale and
		// triggers a reload.
		if(needRefresh){
			loadReplies();
		}
	}
	
	private void initListListener(){
		commentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(TopicDetailActivity.this,GZCommentsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// position counts the ListView's header rows, headerView among them, so 2 is
				// subtracted to reach the index in the adapter's data list.
				bundle.putSerializable("comment", (Serializable) commentAdapter.getDataList().get(position-2));
				bundle.putInt("topicId", topic.getId());
				intent.putExtras(bundle);
				intent.putExtra("circleId", circleId);
				// GZCommentsDetailsActivity answers with an edited or deleted comment, handled in
				// onActivityResult.
				startActivityForResult(intent, REQUEST_EDIT_COMMENT);
			}
			
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent bean) {

		// Result type 2 replaces a changed comment and type 1 removes a deleted one; both are
		// matched by id and applied to the adapter list as well as latestComments and hotComments,
		// so a later tab switch does not bring back stale entries.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_COMMENT)
		{
			Bundle bundle = bean.getExtras();
			if(bundle.containsKey("type") ){
				int type = bundle.getInt("type");
				CampusNewsComment news = null;
				if(bundle.containsKey("bean")){
					news = (CampusNewsComment) bundle.getSerializable("bean");
				}
				if(news != null){
					if(type == 2){
						//更新某一条评论
						List<CampusNewsComment> list = commentAdapter.getDataList();
						for(int i=0;i<list.size();i++){
							if(list.get(i).getId() == news.getId()){
								// The adapter mirrors the current sortMode's list, so i also
								// indexes that list, while the other list is searched by id. If i
								// lies past the current list, the method returns without changing
								// anything.
								if(sortMode==0){
									if(i>=latestComments.size()) return;
									latestComments.set(i, news);
									for(int j=0;j<hotComments.size();j++){
										if(hotComments.get(j).getId() == news.getId()){
											hotComments.set(j, news);
											break;
										}
									}
								}else if(sortMode==1){
									if(i>=hotComments.size()) return;
									hotComments.set(i, news);
									for(int j=0;j<latestComments.size();j++){
										if(latestComments.get(j).getId() == news.getId()){
											latestComments.set(j, news);
											break;
										}
									}
								}
								commentAdapter.getDataList().set(i, news);
								commentAdapter.notifyDataSetChanged();
								// Stops at the first id match, treating ids as unique.
								break;
							}
						}
						
					}else if(type == 1){
						//删除评论
						for(CampusNewsComment bean1:commentAdapter.getDataList()){
							// Removes by object, then breaks at once: carrying on a for-each over
							// a list just modified would throw ConcurrentModificationException.
							if(bean1.getId() == news.getId()){
								latestComments.remove(bean1);
								hotComments.remove(bean1);
								commentAdapter.getDataList().remove(bean1);
								commentAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Wires the star, send, like and delete controls; topic and the header views must already be
	 * bound.
	 */
	private void initClickListeners() {

		favoriteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
			
		});
		
		sendView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
			
		});
		
		praiseCountView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isLike 1 means the user already liked, so the tap undoes it; any other value
				// sends a like.
				if(topic.getIsLike() == 1){
					cancelPraise();
				}else{
					praise();
				}
			}
		});
		
		// Delete is offered only when both the user id and the user type of the current role match
		// the topic's author.
		if(BaseApplication.getRole().getUserId() == topic.getUserId() && BaseApplication.getRole().getUserType() == topic.getUserType()){
			deleteView.setVisibility(View.VISIBLE);
		}else{
			deleteView.setVisibility(View.GONE);
		}
		
		deleteView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

		    	// Confirmation dialog; only '是' calls deleteTopic, whose outcome DeleteCallback
		    	// handles.
		    	DialogUtil.showAlertDialog(context, "智慧校园", "是否删除动态？",
						new OnCancelListener() {
							@Override
				            public void onCancel(DialogInterface dialog) {
				            }
				        }, "是", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            	DialogUtil.showProgressDialog(TopicDetailActivity.this, "删除中，请稍候...");
				            	DialogUtil.setDialogCancelable(true);
				            	TopicApi.getInstance().deleteTopic(mContext, topic.getId(), circleId, new DeleteCallback());
				            }
				        }, "否", null
				        ,false);
			
			}
			
		});
	}
	/**
	 * Sets the result without finishing: the topic, the type (2 for a normal exit, 1 after
	 * deletion) and alterFavorite 1 when the favorite value differs from the one at open. Callers
	 * call finish afterwards.
	 */
	private void finishWithResult(int type) {
		Intent bean = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", topic);
		if(topic.getIsFavorite() != initialFavorite){
			bundle.putInt("alterFavorite", 1);
		}
		bundle.putInt("type", type);
		bean.putExtras(bundle);
		setResult(Activity.RESULT_OK, bean);
	}

	/**
	 * 发送评论
	 */
	final void sendComment(){
		// Rejects text flagged by the application's sensitive-word check or empty once trimmed,
		// then posts either a reply to replyTarget or a new top-level comment. Success is result
		// code 10001, which clears the input, restores the hint and sets needRefresh so onResume
		// reloads.
		KeyboardUtility.closeKeyboard(this);
		if( ((BaseApplication) getApplication()).isContainSensitive(findViewById(R.id.gz_my_circle_left_iv) , commentInput.getText().toString().trim())){
			return;
		}
		if(StringUtil.isEmpty(commentInput.getText().toString().trim())){
			ToastUtil.showToast(mContext, "评论内容不能为空");
			return;
		}
		
		// replyTarget picks reply over comment; a successful reply clears it, so the next send is
		// a plain comment again.
		if(replyTarget != null){
			DialogUtil.showProgressDialog(this, "正在回复，请稍候...");
			DialogUtil.setDialogCancelable(true);
			TopicApi.getInstance().replyComment(mContext, topic.getId(), 0, replyTarget.getId(), commentInput.getText().toString(), circleId, new ResultCallback() {
				
				@Override
				public void onGetResult(String msg, String resultCode, JSONObject data, int type) {
					DialogUtil.closeProgressDialog();
					if(type == 0 && data != null){
						if(resultCode.equals("10001")){
							commentInput.setText("");
							replyTarget = null;
							commentInput.setHint("写有关" + topic.getTitle() + "的评论");
							
							needRefresh = true;
						}else{
							ToastUtil.showToast(mContext, msg);
						}
					}else{
						ToastUtil.showToast(mContext, msg);
					}
					// Set whatever the reply outcome, unlike the comment branch, which sets it
					// only on 10001.
					needRefresh = true;
				}
			});
		}else{
			DialogUtil.showProgressDialog(this, "正在评论，请稍候...");
			DialogUtil.setDialogCancelable(true);
			TopicApi.getInstance().addComment(this, topic.getId(), circleId, commentInput.getText().toString() , new ResultCallback() {

				@Override
				public void onGetResult(String msg, String resultCode, JSONObject data, int type) {
					DialogUtil.closeProgressDialog();
					if(type == 0 && data != null){
						if(resultCode.equals("10001")){
							commentInput.setText("");
							commentInput.setHint("写有关" + topic.getTitle() + "的评论");
							
							needRefresh = true;
						}else {
							ToastUtil.showToast(mContext, msg);
						}
					}else{
						ToastUtil.showToast(mContext, msg);
					}
				}
			});
		}
	}
	
	/**
	 * Comment being replied to; null makes sendComment post a top-level comment.
	 */
	CampusNewsComment replyTarget;
	
	/**
	 * 点赞
	 */
	final void praise(){
		DialogUtil.showProgressDialog(this, "点赞中，请稍候...");
		DialogUtil.setDialogCancelable(true);
		TopicApi.getInstance().praise(this, topic.getId(), circleId, new ResultCallback() {

			@Override
			public void onGetResult(String msg, String resultCode, JSONObject data, int type) {
				DialogUtil.closeProgressDialog();
				if(type == 0 && data != null){
					// On result code 10016 the like is applied locally: isLike becomes 1 and the
					// count grows by one, so '4赞' turns into '5赞'; a non-empty like_desc from the
					// server replaces the names line.
					if(resultCode.equals("10016")){
						topic.setIsLike(1);
						topic.setLikeCount(topic.getLikeCount()+1);
						refreshPraiseState();
						String likeDesc = data.optString("like_desc");
						if(!StringUtil.isEmpty(likeDesc)){
							topic.setLikeDesc(likeDesc);
							bindLikeDesc();
						}
					}else{
						ToastUtil.showToast(mContext, msg);
					}
				}else{
					ToastUtil.showToast(mContext, msg);
				}
				// needRefresh is set whatever the outcome.
				needRefresh = true;
			}
		});
	}
	
	/**
	 * 取消点赞
	 */
	private void cancelPraise(){
		DialogUtil.showProgressDialog(this, "取消点赞中，请稍候...");
		DialogUtil.setDialogCancelable(true);
		TopicApi.getInstance().cancelPraise(this, topic.getId(), circleId, new ResultCallback() {

			@Override
			public void onGetResult(String msg, String resultCode, JSONObject data, int type) {
				DialogUtil.closeProgressDialog();
				if(type == 0 && data != null){
					if(resultCode.equals("10016")){
						// Unlike praise, cancelling takes like state, count and names from the
						// response; is_like_member must be a numeric string, since it goes through
						// Integer.valueOf.
						topic.setIsLike(Integer.valueOf(data.optString("is_like_member")));
						topic.setLikeCount(data.optInt("like_count"));
						String likeDesc = data.optString("like_desc");
						topic.setLikeDesc(likeDesc);
						refreshPraiseState();
					}else{
						ToastUtil.showToast(mContext, msg);
					}
				}else{
					ToastUtil.showToast(mContext, msg);
				}
			}
		});
		
	}

	/**
	 * 收藏或取消收藏
	 */
	final void toggleFavorite(){
		DialogUtil.showProgressDialog(this, (topic.getIsFavorite() == 0 ? "正在收藏，请稍候..." : "正在取消收藏，请稍候..." ));
		DialogUtil.setDialogCancelable(true);
		// opera 1 asks to add the favorite and 0 to remove it; an isFavorite of 0 means not
		// favorited.
		int opera = 0;
		if(topic.getIsFavorite() == 0){
			opera = 1;
		}
		TopicApi.getInstance().favorite(TopicDetailActivity.this, circleId, topic.getId(), opera, new ResultCallback() {
			
			@Override
			public void onGetResult(String msg, String resultCode, JSONObject data, int type) {
				DialogUtil.closeProgressDialog();
				if(type == 0 && data != null){
					if(resultCode.equals("10009")){
						// isFavorite then holds the returned favorite_id: 0 shows the empty star
						// and any other value the filled one, and finishWithResult compares it
						// with initialFavorite.
						topic.setIsFavorite(Integer.valueOf(data.optString("favorite_id")));
						if(topic.getIsFavorite() == 0){
							favoriteButton.setImageResource(R.drawable.collection_star_icon_n);
						}else{
							favoriteButton.setImageResource(R.drawable.collection_star_icon_y);
						}
					}else{
						ToastUtil.showToast(mContext, msg);
					}
				}else{
					ToastUtil.showToast(mContext, msg);
				}
			}
		});
	}

	/**
	 * Switches the adapter between latest and hot lists without a network call.
	 */
	private void initTabListener(){
		bottomTabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Tapping the active tab does nothing. An empty target list is seeded from the
				// other list, so the tab is not blank while the other holds entries; the adapter's
				// list is then refilled from it.
				if(checkedId == R.id.zuixin_btn){
					if(sortMode == 0){
						return;
					}
					sortMode = 0;
					if(latestComments.size() <= 0){
						latestComments.clear();
						latestComments.addAll(hotComments);
					}
					commentAdapter.getDataList().clear();
					commentAdapter.getDataList().addAll(latestComments);
					commentAdapter.notifyDataSetChanged();
				}else if(checkedId == R.id.rege_btn){
					if(sortMode == 1){
						return;
					}
					sortMode = 1;
					if(hotComments.size() <= 0 ){
						hotComments.clear();
						hotComments.addAll(latestComments);
					}
					commentAdapter.getDataList().clear();
					commentAdapter.getDataList().addAll(hotComments);
					commentAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Fills the header from topic: author, time, emoji-rendered title and body with copy menus,
	 * likes, circle name and the image grid.
	 */
	private void bindTopicData(){
		// Avatar options: cached in memory and on disk, with the default face shown while loading,
		// on failure and for an empty URL.
		avatarOptions=new DisplayImageOptions.Builder()
        .cacheInMemory() 
        .cacheOnDisc() 
        .showImageOnFail(R.drawable.person_face_img) 
        .showStubImage(R.drawable.person_face_img) 
        .showImageForEmptyUri(R.drawable.person_face_img) 
        .build();
		
		userNameView.setText(topic.getUserName());
		String dt = topic.getDt();
		if(!StringUtil.isEmpty(dt)){
			// dt must be a numeric string; it is parsed as a long before DateUtil formats it.
			timeView.setText(DateUtil.getClassCircleDate(DateUtil.getDate(Long.parseLong(dt))));
		}
		
		titleView.setText(topic.getTitle());
		contentView.setText(topic.getContent());
		
		praiseCountView.setText(topic.getLikeCount() + "赞");
		if (!StringUtil.isEmpty(topic.getUserThumb())) {
            imageLoader.displayImage(topic.getUserThumb(),
            		avatarView, avatarOptions);
        } else {
            avatarView.setImageResource(R.drawable.person_face_img);
        }
		
		if (StringUtil.isEmpty(topic.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            
            // Replaces each '[name]' from EmojiTable with its '<f' + code + '>' token and writes
            // the result back into topic, so the copy menu and the returned topic carry tokens.
            for (int i = 0; i < EmojiTable.names.length; i++) {
				if (topic.getTitle().contains("[" + EmojiTable.names[i] + "]")) {

					String str = topic.getTitle().replaceAll("\\["+ EmojiTable.names[i] + "\\]", "<f" + EmojiTable.codes[i] + ">");
					topic.setTitle(str);
				}
			}
			if(topic.getTitle() != null){
				if(topic.getTitle().contains("<f") && topic.getTitle().contains(">")){
					
					titleView.setText("");
					String str = topic.getTitle();
					List<Object> list = new ArrayList<Object>();
					List<String> cuts = new ArrayList<String>();
					
					Pattern pattern = Pattern.compile("<f[\\w]*>");
					Matcher matcher = pattern.matcher(topic.getTitle());
					
					// cuts only supplies the token count; the loop below runs once per token,
					// peeling pieces off the front of str.
					while(matcher.find()){
						cuts.add(matcher.group());
					}
					// Splits str into text pieces and 6-character tokens, relying on each token
					// being '<f', three characters and '>'. Trace: 'hi<fXYZ>yo' takes the else
					// branch, giving 'hi', '<fXYZ>' and, on the last pass, 'yo'; '<fXYZ>a<fUVW>'
					// gives '<fXYZ>' and 'a', then '<fUVW>' on the next pass.
					for (int i = 0; i < cuts.size(); i++) {
						if (str.startsWith("<f")) {
							list.add(str.substring(0, Math.min(6, str.length())));
							str = str.substring(Math.min(6, str.length()), str.length());
							if (str.length() > 0) {
								// Back-to-back tokens: nothing to add now, the next pass takes the
								// token.
								if (str.startsWith("<f")) {

								} else {
									if (str.contains("<f") && str.contains(">")) {
										int index = str.indexOf("<f");
										list.add(str.substring(0, index));
										str = str.substring(index,str.length());
	
									} else {
										list.add(str);
									}
								}
							}
						} else {
							// This branch assumes the remaining text holds a token; text that does
							// not start with a token is cut off up to the next token.
							int index = str.indexOf("<f");
							list.add(str.substring(0, index));
	
							str = str.substring(index, str.length());
							list.add(str.substring(0, Math.min(6, str.length())));
							str = str.substring(Math.min(6, str.length()), str.length());
							if (i == cuts.size() - 1 && str.length() > 0) {
								list.add(str);
							}
							
	
						}
					}
					// Parallel list: null for text pieces, the emoji object for tokens.
					List<Object> errorData = new ArrayList<Object>();
					for (int i = 0; i < list.size(); i++) {
						errorData.add(null);
					}
	
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).toString().startsWith("<f") && list.get(i).toString().length() >= 6) {
							// Drops the angle brackets and the 'f' and keeps three characters, so
							// '<fXYZ>' becomes 'XYZ' for emoji.getImg.
							String path = list.get(i).toString()
									.replace("<", "").replace(">", "")
									.substring(1, 4);
							errorData.set(i, emoji.getImg(mContext, path));
						}
					}
	
					// Tokens for which getImg returned null stay as plain text.
					for (int i = 0; i < errorData.size(); i++) {
						if (errorData.get(i) != null) {
							list.set(i, errorData.get(i));
	
						}
					}
	
					for (int i = 0; i < list.size(); i++) {
						// Each piece is appended as a CharSequence, so getImg's result must be
						// one.
						titleView.append((CharSequence) list.get(i));
					}
					}else{
						titleView.setText(topic.getTitle());
					}
			}
			titleView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Copies the topic's current title, which by now carries tokens in place of
					// '[name]' markers.
					final String str = topic.getTitle();
					DialogUtil.showListViewDialog(TopicDetailActivity.this, menuItems,
							new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										final int position, long id) {
									switch (position) {
										case 0:
											ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
											cmb.setPrimaryClip(ClipData.newPlainText("pcClipData", str));
											break;
									}
								}
							});
					return true;
				}
			});
        }
		
		if (StringUtil.isEmpty(topic.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
        	contentView.setVisibility(View.VISIBLE);
            
            // Same conversion, splitting and emoji lookup as for the title, applied to the body
            // and written back into topic.
            if (!StringUtil.isEmpty(topic.getContent())) {
    			for (int i = 0; i < EmojiTable.names.length; i++) {
    				if (topic.getContent().contains("[" + EmojiTable.names[i] + "]")) {

    					String str = topic.getContent().replaceAll("\\["+ EmojiTable.names[i] + "\\]", "<f" + EmojiTable.codes[i] + ">");
    					topic.setContent(str);
    				}
    			}
    		}
            
            if(topic.getContent() != null){
          		if(topic.getContent().contains("<f") && topic.getContent().contains(">")){
          			
          			contentView.setText("");
          			String str = topic.getContent();
          			List<Object> list = new ArrayList<Object>();
          			List<String> cuts = new ArrayList<String>();
          			
          			Pattern pattern = Pattern.compile("<f[\\w]*>");
          			Matcher matcher = pattern.matcher(topic.getContent());
          			
          			while(matcher.find()){
          				cuts.add(matcher.group());
          			}
          			for (int i = 0; i < cuts.size(); i++) {
          				if (str.startsWith("<f")) {
          					list.add(str.substring(0, Math.min(6, str.length())));
          					str = str.substring(Math.min(6, str.length()), str.length());
          					if (str.length() > 0) {
          						if (str.startsWith("<f")) {

          						} else {
          							if (str.contains("<f") && str.contains(">")) {
          								int index = str.indexOf("<f");
          								list.add(str.substring(0, index));
          								str = str.substring(index,str.length());

          							} else {
          								list.add(str);
          							}
          						}
          					}
          				} else {
          					int index = str.indexOf("<f");
          					list.add(str.substring(0, index));

          					str = str.substring(index, str.length());
          					list.add(str.substring(0, Math.min(6, str.length())));
          					str = str.substring(Math.min(6, str.length()), str.length());
          					if (i == cuts.size() - 1 && str.length() > 0) {
          						list.add(str);
          					}
          					

          				}
          			}
          			List<Object> errorData = new ArrayList<Object>();
          			for (int i = 0; i < list.size(); i++) {
          				errorData.add(null);
          			}

          			for (int i = 0; i < list.size(); i++) {
          				if (list.get(i).toString().startsWith("<f") && list.get(i).toString().length() >= 6) {
          					String path = list.get(i).toString()
          							.replace("<", "").replace(">", "")
          							.substring(1, 4);
          					errorData.set(i, emoji.getImg(mContext, path));
          				}
          			}

          			for (int i = 0; i < errorData.size(); i++) {
          				if (errorData.get(i) != null) {
          					list.set(i, errorData.get(i));

          				}
          			}

          			for (int i = 0; i < list.size(); i++) {
          				contentView.append((CharSequence) list.get(i));
          			}
          		}else{
          			contentView.setText(topic.getContent());
          		}
          	}
            // Copies the converted body, tokens included.
            contentView.setOnLongClickListener(new OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    final String str = topic.getContent();
                    DialogUtil.showListViewDialog(TopicDetailActivity.this, menuItems,
                            new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                                    switch (position) {
                                        case 0:
                                            ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                            cmb.setPrimaryClip(ClipData.newPlainText("pcClipData", str));
                                            break;
                                    }
                                }
                            });
                    return true;
                }
            });
        }
		// A topic without a circle leaves the name empty.
		circleNameView.setText(topic.getTopicCircle() != null ? topic.getTopicCircle().getName() : null);
		/** 显示点赞状态**/
		refreshPraiseState();
		/**图片部分**/
		if(StringUtil.isEmpty(topic.getTitle()) ){
        	titleView.setVisibility(View.GONE);
        }
	        
			// Thumbnails fill the grid and originals go to the pager, both in the collection's
			// iteration order, so a tapped position maps to the same image.
			Collection<Image> images = topic.getImages();
			if(images!=null&&images.size()>0){
				Iterator<Image> iterator = images.iterator();
				int size = images.size();
				String [] thumbs = new String[size];//缩略图数组
				final String []originals = new String[size];//原始图数组
				int index=0;
				while(iterator.hasNext()){
					Image image = iterator.next();
					thumbs[index] = image.getThumb();
					originals[index] = image.getOriginal();
					index++;
				}
				float paddingDP = 24;
				int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDP, mContext.getResources().getDisplayMetrics());//减去内边距和间距的宽度
				// Cell width is the screen width less 24dp, divided by three. Example: 1080px at
				// density 3 gives (1080 - 72) / 3 = 336px per cell.
				int gridImageWidth = (display.getWidth() - padding)/IMAGE_COLUMN_COUNT;//每张图显示宽度
				
				// Three or more images use three columns at full width (1008px in the example);
				// fewer use one column per image, so two images span 672px.
				if(images.size() > IMAGE_COLUMN_COUNT){//多行
					LayoutParams params = new LayoutParams(IMAGE_COLUMN_COUNT*gridImageWidth, LayoutParams.WRAP_CONTENT);
					imageGrid.setLayoutParams(params);
					imageGrid.setNumColumns(IMAGE_COLUMN_COUNT);
				}else if(images.size() == IMAGE_COLUMN_COUNT){//一行IMAGE_COLUMN_COUNT
					
					LayoutParams params = new LayoutParams(IMAGE_COLUMN_COUNT*gridImageWidth, LayoutParams.WRAP_CONTENT);
					imageGrid.setLayoutParams(params);
					imageGrid.setNumColumns(IMAGE_COLUMN_COUNT);
				}else if(images.size() < IMAGE_COLUMN_COUNT){//一行
					LayoutParams params = new LayoutParams(thumbs.length * gridImageWidth, LayoutParams.WRAP_CONTENT);
					imageGrid.setLayoutParams(params);
					imageGrid.setNumColumns(thumbs.length);
				}else{
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					imageGrid.setLayoutParams(params);
					imageGrid.setColumnWidth(LayoutParams.WRAP_CONTENT);
					imageGrid.setNumColumns(thumbs.length);
				}
				imageGrid.setVisibility(View.VISIBLE);
				//利用gridview显示图片
				ImageGridAdapter gridAdapter = new ImageGridAdapter(thumbs, this, gridImageWidth);
				imageGrid.setAdapter(gridAdapter);
				imageGrid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						openImagePager(position, originals);
					}
					
				});
			}
			else {
	        	imageGrid.setVisibility(View.GONE);
	        }
			
	}
	
	/**
	 * Chooses the names line from likeDesc and isLike.
	 */
	private void bindLikeDesc(){
		
		
		// Three cases: no names and not liked shows a gray prompt that is not clickable; no names
		// but liked shows the role's username followed by '等人赞过'; otherwise the server's text.
		// Only the last two open the like list through onClick.
		if(StringUtil.isEmpty(topic.getLikeDesc()) && topic.getIsLike()==0){
			praiseNamesView.setText("内容挺精彩，点个赞支持一下");
			praiseNamesView.setOnClickListener(null);
			praiseNamesView.setTextColor(getResources().getColor(R.color.hot_topic_txt_gray));
		}else{
			if(StringUtil.isEmpty(topic.getLikeDesc()) && topic.getIsLike()==1){
				praiseNamesView.setText(role.getUsername()+"等人赞过");
			}else{
				praiseNamesView.setText(topic.getLikeDesc());
			}
			praiseNamesView.setOnClickListener(this);
			praiseNamesView.setTextColor(getResources().getColor(R.color.hot_topic_txt_black));
		}
	}
	
	/**
	 * 启动新的activity浏览图片
	 */
	final void openImagePager(int position, String [] originals){
		
		// Opens the full-size viewer on the tapped image's original URL.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", originals);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * 刷新用户是否赞过
	 */
	final void refreshPraiseState(){
		praiseCountView.setText(topic.getLikeCount() + "赞");
		if(topic.getIsLike() == 0){
			Drawable d = this.getResources().getDrawable(R.drawable.photo_praise_n);
			// setCompoundDrawables draws a drawable within its bounds, so they are set to its
			// minimum size first.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			praiseCountView.setCompoundDrawables(null, d, null, null);
		}else{
			Drawable d = this.getResources().getDrawable(R.drawable.photo_praise_s);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			praiseCountView.setCompoundDrawables(null, d, null, null);
		}
		// The names line depends on isLike, so it is redrawn here as well.
		bindLikeDesc();
	}
	
	/**
	 * Finds the bar views, sets up the list, its header and adapter, and caps the input length.
	 */
	private void findActivityViews(){
		pullToRefreshList = (PullToRefreshListView)findViewById(R.id.comment_listview);
		favoriteButton = (ImageView) findViewById(R.id.gz_my_circle_right_iv);
		circleNameView = (TextView) findViewById(R.id.gz_my_circle_middle_tv);
		sendView = (TextView) findViewById(R.id.tv_send);
		commentInput = (EditText) findViewById(R.id.et_comment);
		topActionBar = findViewById(R.id.top_action_bar);
		// circleId and topic are already set by readIntentExtras at this point.
		if(circleId == 1){
			favoriteButton.setVisibility(View.GONE);
		}else{
			favoriteButton.setVisibility(View.VISIBLE);
			if(topic.getIsFavorite() == 0){
				favoriteButton.setImageResource(R.drawable.collection_star_icon_n);
			}else{
				favoriteButton.setImageResource(R.drawable.collection_star_icon_y);
			}
		}
		
		pullToRefreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reloads the first page; pulling up at the bottom fetches the next
				// one.
				if (refreshView.isHeaderShown()) {
					loadComments();
				} else {
					loadMoreComments();
				}
			}
			
		});
		pullToRefreshList.setMode(Mode.BOTH);
		commentList = pullToRefreshList.getRefreshableView();
		
		headerView = getLayoutInflater().inflate(R.layout.gz_detail_head ,null);
		// Added as a non-selectable header before setAdapter, which older Android versions require
		// for header views.
		commentList.addHeaderView(headerView,null,false);
		
		// Anonymous subclass with no overrides; detail mode and the activity's handler are passed
		// on.
		commentAdapter = new GZCommentsAdapter(this, circleId) {
		};
		commentAdapter.setDetailMode(true);
		commentAdapter.setHandler(handler);
		commentList.setAdapter(commentAdapter);
		
		commentInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Input is capped at 140 characters by restoring commentText and moving the cursor
				// to the end; commentText holds the last accepted text, so an overlong edit is
				// reset to that value.
				if(s.length() > 140){
					commentInput.setText(commentText);
					CharSequence charSequence = commentInput.getText();
					if(charSequence instanceof Spannable){
						Spannable spannable = (Spannable) charSequence;
						Selection.setSelection(spannable, charSequence.length());
					}
				}else{
					commentText = s.toString();
				}
			}
		});
	}
	
	/**
	 * Looks inside headerView, so it must run after findActivityViews has inflated it.
	 */
	private void findHeaderViews(){
		deleteView = (TextView) headerView.findViewById(R.id.tv_delete);
		userNameView = (TextView) headerView.findViewById(R.id.school_dynamic_name);
		avatarView = (CircleImageView) headerView.findViewById(R.id.school_dynamic_picture);
		timeView = (TextView) headerView.findViewById(R.id.school_dynamic_time);
		titleView = (TextView) headerView.findViewById(R.id.school_dynamic_title);
		contentView = (TextView) headerView.findViewById(R.id.school_dynamic_content);
		praiseCountView = (TextView) headerView.findViewById(R.id.praise_count_tv);
		praiseNamesView = (TextView) headerView.findViewById(R.id.tv_praise_names);
		imageGrid = (NoScrollGridView) headerView.findViewById(R.id.gridView);
		bottomTabGroup = (RadioGroup) headerView.findViewById(R.id.rg_bottom);
		if(circleId == 1){
			bottomTabGroup.setVisibility(View.GONE);
		}else{
			bottomTabGroup.setVisibility(View.VISIBLE);
		}
	}
	
	private void readIntentExtras(){
		Bundle bundle = getIntent().getExtras();
		// Callers must pass 'bean'; the rest of onCreate dereferences topic right after.
		if(bundle.containsKey("bean")){
			topic = (CampusNews) bundle.getSerializable("bean");
			initialFavorite = topic.getIsFavorite();
		}
		if(bundle.containsKey("circleId")){
			circleId = bundle.getInt("circleId");
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_praise_names){
			
			// With no role, or the role id tested here, the login screen opens instead of the like
			// list.
			if(role == null || role.getUserId() == 112){
				RouteNavigator.navigate(this, RouteConstants.LOGIN);
			}else{
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", topic);
				bundle.putInt("circleId",circleId);
				IntentHelper.startActivityWithBundle(this, PraiseListActivity.class, bundle);
			}
		}
	}
	
	@Override
	public void back(View v) {
		// Result type 2 marks a normal return, as opposed to 1 after deletion.
		finishWithResult(2);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// The back key sets the result and finishes here, so the superclass's back handling is
			// not reached.
			finishWithResult(2);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	final void loadComments(){
		// First page: the fifth argument is 1 and the timestamp 0; commentCallback rebuilds both
		// lists when the server answers 10014.
		TopicApi.getInstance().getComments(context, 0,topic.getId(), commentType, 1, pageSize, 0, circleId, 0, new commentCallback());
		
	}
	
	final void loadMoreComments(){
		long dt = 0;
		if(latestComments!=null && latestComments.size() > 0){
			// The next page is anchored at the dt of the last entry in latestComments, or 0 when
			// nothing is loaded; that dt must be numeric.
			dt = Long.parseLong(latestComments.get(latestComments.size()-1).getDt());
		}
		TopicApi.getInstance().getComments(context,0, topic.getId(), commentType, 2, pageSize, dt, circleId, 0, new commentCallback());
	}
	
	final void loadReplies(){
		// Reloads the first page of replyType into ReplyCallback, which replaces the adapter's
		// list outright.
		TopicApi.getInstance().getComments(context, 0,topic.getId(), replyType, 1, pageSize, 0, circleId, 0, new ReplyCallback());
	}
	
	final void loadMoreReplies(){
		int fReplyId = 0;
		long dt = 0;
		// Anchors on the adapter's last comment, sending its dt when non-empty and its id; with no
		// last comment both stay 0.
		if(commentAdapter != null  && commentAdapter.getLastComment() != null ){
			String dts = commentAdapter.getLastComment().getDt();
			if(!StringUtil.isEmpty(dts)){
				dt = Long.valueOf(dts);
			}
			fReplyId = commentAdapter.getLastComment().getId();
		}
		
		TopicApi.getInstance().getComments(context, 0, topic.getId(), replyType, 2, pageSize, dt, circleId, fReplyId, new ReplyCallback());
	}
	
	/**
	 * Handles replyType loads, including the reload from onResume; failures close the dialog and
	 * show msg.
	 */
	class ReplyCallback implements ResultCallback{

		@Override
		public void onGetResult(String msg, String resultCode, JSONObject data, int type) {
			if(type != 0 || data == null){
				DialogUtil.closeProgressDialog();
				ToastUtil.showToast(mContext, msg);
				return;
			}
			
			// Only the adapter's list is replaced; latestComments and hotComments keep their old
			// content, so a later tab switch rebuilds from them.
			needRefresh = false;
			
			List<CampusNewsComment> list = JsonParser.fromJsonList(data.optString("commentList"), CampusNewsComment.class);
			if(list != null){
				commentAdapter.getDataList().clear();
				commentAdapter.getDataList().addAll(list);
				
				commentAdapter.notifyDataSetChanged();
				
			}
			DialogUtil.closeProgressDialog();
		}
	}
	
	/**
	 * Created with the activity on its main thread; posts refresh completion and is passed to the
	 * adapter.
	 */
	private Handler handler = new Handler();
	
	/**
	 * 获取评论的回调方法
	 */
	class commentCallback implements ResultCallback{

		@Override
		public void onGetResult(String msg, String resultCode, JSONObject data, int type) {
			if(type != 0 || data == null){
				DialogUtil.closeProgressDialog();
				ToastUtil.showToast(mContext, msg);
				if(pullToRefreshList != null){
					// On failure the pull indicator is reset 10 ms later through postDelayed
					// rather than at once.
					pullToRefreshList.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							pullToRefreshList.onRefreshComplete();
						}
					}, 10);
				}
				return;
			}
			List<CampusNewsComment> list = JsonParser.fromJsonList(data.optString("commentList"), CampusNewsComment.class);
			// 10014 means a fresh list: both lists are rebuilt, each comment going into latest and
			// those with isHot 1 into hot as well. Any other code appends the page.
			if(!StringUtil.isEmpty(resultCode) && resultCode.equals("10014")){
				if(list != null){
					if(latestComments == null){
						latestComments = new LinkedList<CampusNewsComment>();
					}else{
						latestComments.clear();
						if(hotComments != null){
							hotComments.clear();
						}
					}
					for(CampusNewsComment bean : list){
						latestComments.add(bean);
						if(bean.getIsHot() == 1){
							if(hotComments==null){
								hotComments = new LinkedList<CampusNewsComment>();
							}
							hotComments.add(bean);
						}
					}
					
					// The adapter is refilled from the list the current tab shows.
					if(sortMode == 0){
						commentAdapter.getDataList().clear();
						commentAdapter.getDataList().addAll(latestComments);
					}else if(sortMode == 1){
						commentAdapter.getDataList().clear();
						commentAdapter.getDataList().addAll(hotComments);
					}
					commentAdapter.notifyDataSetChanged();
					pullToRefreshList.onRefreshComplete();
				}
			}else{
				if(list != null){
					LinkedList<CampusNewsComment> tempData = new LinkedList<CampusNewsComment>();
					for(CampusNewsComment bean : list){
						tempData.add(bean);
						if(bean.getIsHot() == 1){
							if(hotComments==null){
								hotComments = new LinkedList<CampusNewsComment>();
							}
							hotComments.add(bean);
							
						}
					}
					
					// In this branch refresh completion is posted to the handler.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							pullToRefreshList.onRefreshComplete();
						}
					});
					
					if(latestComments == null){
						latestComments = new LinkedList<CampusNewsComment>();
					}
					
					latestComments.addAll(tempData);
					
					if(hotComments != null){
						// After a page load, when more than three hot comments are held, the last
						// three are moved from hotComments to the front of latestComments, which
						// already holds them. Example: with 5 hot comments, hot keeps 2 and those 3
						// move to latest's head, the last one moved ending up first.
						if(hotComments.size() > 3){
							for(int i=0;i<3;i++){
								CampusNewsComment bean = hotComments.remove(hotComments.size()-1);
								latestComments.remove(bean);
								latestComments.addFirst(bean);
							}
						}
					}
					
					// In hot mode the adapter is left as is; the appended page shows once the user
					// switches back to latest.
					if(sortMode==0){
						commentAdapter.getDataList().clear();
						commentAdapter.getDataList().addAll(latestComments);
						commentAdapter.notifyDataSetChanged();
					}
				}
			}
			
			DialogUtil.closeProgressDialog();
		}
	}
	
	/**
	 * Closes the screen after a confirmed delete.
	 */
	class DeleteCallback implements ResultCallback{

		@Override
		public void onGetResult(String msg, String resultCode,
				JSONObject data, int flag) {

			DialogUtil.closeProgressDialog();
			if(flag == 0 && data != null){
				// 10046 confirms deletion: result type 1 is set and the screen closes. Any other
				// code on a successful call only closes the dialog.
				if(resultCode.equals("10046")){
					finishWithResult(1);
					finish();
					ContextUtil.showToast(mContext, "删除成功");
				}
			}else{
				// A transport failure shows a fixed network message instead of msg.
				ToastUtil.showToast(mContext, "网络连接出错，请稍后重试...");
			}
		
		}
		
	}
}

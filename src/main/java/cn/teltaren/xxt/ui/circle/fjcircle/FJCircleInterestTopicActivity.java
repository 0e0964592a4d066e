/*
 * Shows one interest circle: its picture, name, description and member count, a follow or join
 * button, and an embedded InterestCircleFragment built from the same circle. onCreate reads the
 * circle from the intent, adds the fragment, then finds views, builds the menu items and popup,
 * binds the circle data and the listeners, in that order because each step uses what an earlier
 * one set up. Following and unfollowing go through the API client to a FollowReply callback that
 * updates the circle, the count and the button label. Actions other than back require a role whose
 * user id is not 112.
 */
package cn.teltaren.xxt.ui.circle.fjcircle;

import cn.teltaren.xxt.ui.dynamic.MyTopicActivity;
import cn.teltaren.xxt.ui.dynamic.MyReplyActivity;
import cn.teltaren.xxt.ui.dynamic.MyColletionActivity;
import android.widget.AdapterView;
import org.json.JSONObject;
import org.json.JSONException;
import app.http.ResultCallback;
import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.circle.InterestCircleFragment;
import cn.teltaren.xxt.ui.circle.square.HotFragment;
import cn.teltaren.xxt.ui.circle.square.NewFragment;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.CircleImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FJCircleInterestTopicActivity extends FragmentActivity implements View.OnClickListener {

	private ImageLoader imageLoader = RequestManager.getImageLoader();
	/* 兴趣圈对象 */
	SquareBean bean;
	private ImageView backButton;
	private TextView titleText;
	private CircleImageView circleImage;
	private TextView itemTitleText;
	private TextView introText;
	TextView numText;
	Button actionButton;
	private ImageView sendButton;
	private ListView menuList;
	PopupWindow menuPopup;
	FragmentManager fragmentManager = null;
	FragmentTransaction transaction = null;
	/**
	 * Following flag from the intent; a value of 1 overrides whatever the circle bean says.
	 */
	private int followingFlag = 0;
	List<Map<String, String>> shareItems;
	private float menuHeightFactor = 2.5f;
	public static int selectedIndex = -1;
	
	/**
	 * 活动
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.fj_interest_topic_activity );
		/* 读取兴趣圈对象 */
		readIntentExtras();

		addCircleFragment();
		/* 初始化视图 */
		findViews();
		/* 初始化分享列表 */
		initShareItems();
		initPopupMenu();
		/* 绑定兴趣圈数据 */
		bindCircleInfo();
		/* 绑定监听器 */
		bindListeners();
	}
	
	private void addCircleFragment() {
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// bean must already be read from the intent, since the fragment stores it in its
		// arguments; commitAllowingStateLoss lets the commit run even after state is saved, at the
		// cost of it being lost on restore.
		transaction.add( R.id.fj_interest_circle_framelayout, new InterestCircleFragment( bean ) );
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 读取兴趣圈数据
	 * 
	 */
	private void readIntentExtras() {
		bean = (SquareBean) getIntent().getSerializableExtra( "bean" );
		// A missing extra gives 0, which leaves bindCircleInfo to use the bean's own following
		// flag.
		followingFlag = getIntent().getIntExtra( "following",0 );
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		actionButton.setOnClickListener( this );
		backButton.setOnClickListener( this );
		sendButton.setOnClickListener( this );
	}
	
	/**
	 * 绑定兴趣圈数据
	 */
	private void bindCircleInfo() {
		//圈子图片
		if ( !StringUtil.isEmpty( bean.getThumb() ) && ToastUtil2.isValidUrl( bean.getThumb() ) ){
			// The picture is loaded only when the thumb is non-empty and passes the URL check;
			// otherwise nothing is set on the image view.
			circleImage.setImageUrl( bean.getThumb() , imageLoader );
		}
		titleText.setText( bean.getName() );
		itemTitleText.setText( bean.getName() );
		introText.setText( bean.getDesc() );
		// Member count with the 人 suffix, for example 12 becomes '12人'; FollowReply rewrites it
		// the same way.
		numText.setText( bean.getUsers() + "人" );
		if( 1 == followingFlag){
			// An intent flag of 1 also marks the bean as followed, so a later click on the button
			// takes the unfollow path.
			bean.setFollowing( 1 );
			// The cn.teltaren.xxt package uses join/leave wording; other packages use
			// follow/unfollow.
			if( "cn.teltaren.xxt".equals( BaseApplication.getConfig().getPkName() ) ){
				actionButton.setText( "退出" );
			}else{
				actionButton.setText( "取消关注" );
			}
		}else{
			// Without the intent flag the bean's own following value picks the label.
			if( bean.getFollowing() == 1 ){
				if( "cn.teltaren.xxt".equals( BaseApplication.getConfig().getPkName() ) ){
					actionButton.setText( "退出" );
				}else{
					actionButton.setText( "取消关注" );
				}
			}else{
				if( "cn.teltaren.xxt".equals( BaseApplication.getConfig().getPkName() ) ){
					actionButton.setText( "加入" );
				}else{
					actionButton.setText( "关注" );
				}
			}	
		}
	}
	
	/**
	 * 初始化视图
	 * 
	 */
	private void findViews() {
		circleImage = (CircleImageView) findViewById(R.id.more_circle_list_image);
		itemTitleText = (TextView) findViewById(R.id.fj_more_circle_listview_item_title);
		introText = (TextView) findViewById(R.id.fj_more_circle_listview_item_introduce);
		numText = (TextView) findViewById(R.id.fj_more_circle_listview_item_num);
		actionButton = (Button) findViewById(R.id.fj_more_circle_listview_item_btn);
		backButton = (ImageView) findViewById(R.id.fj_btn_back);
		sendButton = (ImageView) findViewById(R.id.fj_tv_send_dynamic);
		titleText = (TextView) findViewById(R.id.fj_tv_title_circle);
	}
	
	/**
	 * 初始化分享列表
	 */
	private void initShareItems() {
		// The order of these four entries is the order MenuItemClickListener switches on: publish,
		// my replies, my topics, my favourites.
		shareItems = new ArrayList<Map<String,String>>();
		Map<String,String> m1 = new HashMap<String, String>();
		m1.put( "share_key", "发表话题" );
		shareItems.add(m1);
		
		Map<String,String> m2 = new HashMap<String, String>();
		m2.put( "share_key", "我的回复" );
		shareItems.add(m2);
		
		Map<String,String> m3 = new HashMap<String, String>();
		m3.put( "share_key", "我的话题" );
		shareItems.add(m3);
		
		Map<String,String> m4 = new HashMap<String, String>();
		m4.put( "share_key", "我的收藏" );
		shareItems.add(m4);
	}
	
	/**
	 * 初始化弹出菜单
	 */
	@SuppressLint("NewApi")
	private void initPopupMenu() {
		LayoutInflater inflater =  (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		View contentView = inflater.inflate( R.layout.task_detail_popupwindow, null);
		menuList = (ListView) contentView.findViewById(R.id.lv_popup_list);
		menuPopup = new PopupWindow(contentView);
		menuPopup.setFocusable(true); 
		SimpleAdapter adapter = new SimpleAdapter(this, shareItems,
				R.layout.list_item_popupwindow, new String[] { "share_key" },
				new int[] { R.id.tv_list_item});
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new MenuItemClickListener(this));
		
        // Measuring with 0 for both specs means unspecified size, so the list reports its natural
        // size before the popup is sized; for a measured height of 100 pixels the popup gets 250.
        menuList.measure(0, 0);
        int menuWidth = menuList.getMeasuredWidth();
		menuPopup.setWidth( menuWidth );
        int menuHeight = menuList.getMeasuredHeight();
		menuPopup.setHeight( (int) ( menuHeight * menuHeightFactor ) );
		menuPopup.setBackgroundDrawable( getResources().getDrawable( R.drawable.bg_popupwindow ) ); 
		menuPopup.setOutsideTouchable(true); 
	}

	@Override
	public void onClick( View v ) {
		int id = v.getId();
		// Back needs no login; every other click first checks the role, and a missing role or user
		// id 112 opens the login screen instead.
		if( id == R.id.fj_btn_back ){
			finish();
		}else {
			Role role = BaseApplication.getRole();
			if( null == role || role.getUserId() == 112 ){
				Navigator.launch( this, PrefKeys.LOGIN );
				return ;
			}
			if( id == R.id.fj_more_circle_listview_item_btn ){
				// The button toggles on the bean's current flag: 1 asks the server to set 0 with
				// an UnfollowCallback, anything else asks for 1 with a FollowCallback; FollowReply
				// closes the progress dialog.
				if ( bean.getFollowing() == 1 ){
					DialogUtil.showProgressDialog(this, "正在取消关注，请稍候...");
					ApiClient.getInstance(this).setFollowState(bean.getId(), 0, new UnfollowCallback(this));
				}else {
					DialogUtil.showProgressDialog(this, "正在关注，请稍候...");
					ApiClient.getInstance(this).setFollowState(bean.getId(), 1, new FollowCallback( this ));
				}
			}else if( id == R.id.fj_tv_send_dynamic ){
				// Posting needs the circle followed; the circle id goes to the send screen under
				// 'circleId'.
				if ( bean.getFollowing() == 1 ){
					Bundle bundle = new Bundle();
					bundle.putLong( "circleId", bean.getId() );
					Navigator.launchWithExtras( this, PrefKeys.SEND_DYNAMIC, bundle );
				}else {
					ToastUtil.showToast( this, "请关注该圈子" );
				}
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		// Sets RESULT_OK before finishing so a caller that used startActivityForResult, such as
		// FJCircleFragment, gets a result.
		setResult( RESULT_OK, new Intent() );
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tab fragments keep their adapter in a static field, which would otherwise outlive
		// this activity.
		NewFragment.adapter = null;
		HotFragment.adapter = null;
	}

	/** 按钮文字：cn.teltaren.xxt 用加入/退出，其他包用关注/取消关注 */
	final void showFollowing(boolean following) {
		boolean join = "cn.teltaren.xxt".equals(BaseApplication.getConfig().getPkName());
		// Example: following true in the cn.teltaren.xxt package gives '退出'; following false in
		// any other package gives '关注'.
		actionButton.setText(following ? (join ? "退出" : "取消关注") : (join ? "加入" : "关注"));
	}

	/**
	 * 关注（following 1）或取消关注（0）的回复：成功时改人数和按钮，否则提示 msg。子类自己也声明
	 * ResultCallback：请求层的代理只取回调类自身声明的接口。
	 */
	static class FollowReply implements ResultCallback {
		private final FJCircleInterestTopicActivity activity;
		private final int following;

		FollowReply(FJCircleInterestTopicActivity activity, int following) {
			this.activity = activity;
			this.following = following;
		}

		@Override
		public void onGetResult(String url, String cmd, JSONObject result, int status) throws JSONException {
			// Closed before any check so the dialog goes away on failure as well.
			DialogUtil.closeProgressDialog();
			// A transport status of 1 or a null result counts as a network failure; a 'state'
			// other than 1 shows the server message and changes nothing.
			if (status == 1 || result == null) {
				ToastUtil.showToast(activity, "网络连接出错，请重试...");
				return;
			}
			if (result.getInt("state") != 1) {
				ToastUtil.showToast(activity, result.optString("msg"));
				return;
			}
			activity.bean.setFollowing(following);
			// The count moves by one with the new state: 20 members become 21 on follow, 19 on
			// unfollow.
			activity.bean.setUsers(activity.bean.getUsers() + (following == 1 ? 1 : -1));
			activity.numText.setText(activity.bean.getUsers() + "人");
			activity.showFollowing(following == 1);
			ToastUtil.showToast(activity, result.optString("msg"));
		}
	}

	/**
	 * Fixed to following 1 for follow requests; UnfollowCallback below is the same with 0.
	 */
	static class FollowCallback extends FollowReply implements ResultCallback {
		FollowCallback(FJCircleInterestTopicActivity activity) {
			super(activity, 1);
		}
	}

	static class UnfollowCallback extends FollowReply implements ResultCallback {
		UnfollowCallback(FJCircleInterestTopicActivity activity) {
			super(activity, 0);
		}
	}

	/** 菜单：发表话题、我的回复、我的话题、我的收藏 */
	static class MenuItemClickListener implements AdapterView.OnItemClickListener {
		private final FJCircleInterestTopicActivity activity;

		MenuItemClickListener(FJCircleInterestTopicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.menuPopup.dismiss();
			if (position == 0) {
				// Position 0 goes through onClick with the send view, so it gets the same login
				// and following checks as the send button.
				activity.onClick(activity.findViewById(R.id.fj_tv_send_dynamic));
			} else if (position == 1) {
				activity.startActivity(new Intent(activity, MyReplyActivity.class));
			} else if (position == 2) {
				activity.startActivity(new Intent(activity, MyTopicActivity.class));
			} else {
				// Any position past 2 opens the favourites screen.
				activity.startActivity(new Intent(activity, MyColletionActivity.class));
			}
		}
	}
}

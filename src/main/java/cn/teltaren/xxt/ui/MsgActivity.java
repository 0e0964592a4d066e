/*
 * Builds the message home screen: a header with add, more and send-message controls, a tab area
 * that switches between a message fragment and an SMS fragment, and a drop-down menu of four
 * actions. onCreate must run initViews first, because bindClickListeners attaches to views found
 * there. initShareItems must also run before initPopupWindow, because the popup's adapter reads
 * the shareItems list. Every click goes through onClick, which opens the message list, toggles the
 * popup or changes the add button's background. Picking a popup item records its position and
 * restores that background.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshSwipeListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.ChatListAdapter;
import cn.teltaren.xxt.adapter.FragmentTabAdapter;
import cn.teltaren.xxt.config.ExtraKeys;
import cn.teltaren.xxt.ui.fragment.MsgFragment;
import cn.teltaren.xxt.ui.fragment.SMSFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息首页
 **/
public class MsgActivity extends FragmentActivity implements OnClickListener{
	private ImageView userHeadImage;
	private ImageView addButton;
	private RelativeLayout headLayout;
	Context context;
	
	/***侧滑***/
	private PullToRefreshSwipeListView pullListView;
	
	private LinearLayout popupMenuLayout;
	private ImageView sendMsgButton,sendSmsButton; 
	private TextView sendMsgText;
	private ChatListAdapter adapter;
	
	/**
	 * Backs the popup list; each map holds one label under the key share_key, which the
	 * SimpleAdapter binds to the row's text view.
	 */
	List<Map<String,String>> shareItems;//功能
    PopupWindow popupWindow;
    private ListView popupList;//存放功能的list
    /**
     * Written only by the popup item click, so it holds the last chosen row, starting at 0.
     */
    private int selectedIndex=0;//被选中的position
    private RadioGroup radioGroup;
    
    private List<Fragment> fragments = new ArrayList<Fragment>();
    
    private ImageView moreButton;
    /**
     * Multiplier for the popup height: the list's measured height times this value sets how tall
     * the popup is.
     */
    private int visibleRows=3;//功能最多几个条目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不显示标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come after requestWindowFeature, because Android rejects window feature requests
		// once content has been set.
		setContentView(R.layout.msg_activity);
		initViews();
		
		initShareItems();// 初始化数据
		
		// Depends on shareItems being filled already, since the SimpleAdapter is built from that
		// list.
		initPopupWindow();
		
		bindClickListeners();//绑定事件
		
		//加载fragment
		fragments.add(new MsgFragment());
		fragments.add(new SMSFragment());
		radioGroup = (RadioGroup)this.findViewById(R.id.home_school_circle_radiogroup);
		// The instance is not kept in a field; its constructor receives the activity, both
		// fragments, the content container id and the radio group.
		new FragmentTabAdapter(this, fragments,R.id.home_school_circle_cotent, radioGroup);
		
		LogUtil.showLog("timeactivity", "msgactivity2");
	}
	
	private void bindClickListeners() {
		addButton.setOnClickListener(this);
		sendMsgButton.setOnClickListener(this);
		sendSmsButton.setOnClickListener(this);
		userHeadImage.setOnClickListener(this);
		sendMsgText.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	private void initViews() {
		context=this;
		userHeadImage = (ImageView) findViewById(R.id.home_activity_head_user);
		addButton = (ImageView) findViewById(R.id.home_activity_head_btn_add);
		headLayout = (RelativeLayout) findViewById(R.id.table_head);
		
		// The menu tree is inflated without a parent; the two send buttons are looked up inside
		// this detached tree, while sendMsgText and the header controls come from the activity
		// layout.
		popupMenuLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulldown_menu_layout, null).findViewById(R.id.pulldown_menu_layout_id);
		sendMsgButton = (ImageView) popupMenuLayout.findViewById(R.id.menu_layout_send_msg);
		sendSmsButton=(ImageView) popupMenuLayout.findViewById(R.id.menu_layout_send_sms);
		sendMsgText=(TextView) findViewById(R.id.tv_send_msg);
		
		moreButton=(ImageView) findViewById(R.id.home_activity_head_btn_more);
		
		// Any touch on the menu hides it and consumes the event by returning true.
		popupMenuLayout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupMenuLayout.setVisibility(View.GONE);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		// Swaps the add button to pull_down_n; resetAddButtonBackground later sets pull_down_s
		// after a popup item is chosen.
		if (id == R.id.home_activity_head_btn_add) {
			addButton.setBackgroundResource(R.drawable.pull_down_n);
		} else if (id == R.id.tv_send_msg) {
			intent=new Intent();
			intent.putExtra(ExtraKeys.SHOW_TYPE,ExtraKeys.SHOW_TYPE_MSG);
			intent.setClass(context, ShowMsgAndSmsActivity.class);
			startActivity(intent);
		} else if (id == R.id.home_activity_head_btn_more) {
			// Acts as a toggle: tapping more while the menu is open closes it. Otherwise the popup
			// is anchored below ll_add_view, shifted 130 px left and 8 px down.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}else{
				/**
				 * 顶层view
				 * x:向右偏移的距离
				 * y:向下偏移的距离
				 */
	        	popupWindow.showAsDropDown(this.findViewById(R.id.ll_add_view), -130, 8);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	protected void resetAddButtonBackground(){
		addButton.setBackgroundResource(R.drawable.pull_down_s);
	}
	
	 /** 
     * 初始化数据 
     */  
    private void initShareItems() {
    	// Four rows in display order, so the position reported by the list click is the index
    	// here, 0 through 3.
    	shareItems = new ArrayList<Map<String,String>>();
    	Map<String, String> m1 = new HashMap<String, String>();
    	m1.put("share_key", "布置作业");
    	shareItems.add(m1);
    	Map<String, String> m2 = new HashMap<String, String>();
    	m2.put("share_key", "发布通知");
    	shareItems.add(m2);
    	Map<String, String> m3 = new HashMap<String, String>();
    	m3.put("share_key", "发起群聊");
    	shareItems.add(m3);
    	Map<String, String> m4 = new HashMap<String, String>();
    	m4.put("share_key", "群发短信");
		shareItems.add(m4);
    }
    
    
    private void initPopupWindow(){
		//自定义布局文件作为弹出框的Content 
    	LayoutInflater inflater = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);  
		View popupWindow_view = inflater.inflate(R.layout.task_detail_popupwindow, null);
    	//自定义控件初始化
    	popupList=(ListView)popupWindow_view.findViewById(R.id.lv_popup_list); 
    	//创建一个PopupWindow对象 
    	popupWindow = new PopupWindow(popupWindow_view);
    	//使其聚焦
        popupWindow.setFocusable(true); 
		
		//设置list的回掉事件和配置list
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, shareItems, R.layout.list_item_popupwindow, new String[]{"share_key"}, new int[]{R.id.tv_list_item});
		popupList.setAdapter(simpleAdapter);
		popupList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is kept; the popup then closes and the add button's background
				// is reset.
				selectedIndex=position;
				resetAddButtonBackground();
				popupWindow.dismiss();
			}
			 
		 });
		
		//按列表的测量大小设置弹出框宽高
		popupList.measure(0, 0);
		// measure(0, 0) passes UNSPECIFIED specs, so the list reports its natural size. For
		// example, a measured height of 60 px with visibleRows 3 gives a 180 px popup.
		popupWindow.setWidth(popupList.getMeasuredWidth());
		popupWindow.setHeight(popupList.getMeasuredHeight()*visibleRows);
        // PopupWindow relies on a background drawable to handle outside touches and the back key,
        // so the background is set before enabling outside touch.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popupwindow));  
        popupWindow.setOutsideTouchable(true);
	}
}

/*
 * Shows one of two lists: hot-topic study messages when the launching intent's type extra is
 * "istudy", or otherwise the sent (boxType 1) or received (boxType 2) SMS conversations, which
 * only user type 1 can switch between. onResume calls refreshMessageList, which reads
 * ChatMessageDao, filters and orders the rows and sets the adapter. Taps then open a conversation
 * history screen or a study message. A study message goes to BrowserActivity, or to the installed
 * study app through an async login-token request. onGetResult handles both async replies, the
 * class list and the token, and reads targetUrl, title and clickedIndex, which must be set before
 * each request is sent.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.SwipeListView;
import cn.teltaren.xxt.adapter.SmsHistoryAdapter;
import cn.teltaren.xxt.adapter.StudyMessageAdapter;
import cn.teltaren.xxt.api.business.BusinessListApi;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.bean.ClassBean;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.IStudyMessBean;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.bean.StudyCpAppLoginResponse;
import cn.teltaren.xxt.db.ChatMessageDao;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.DeviceUtil;
import cn.teltaren.xxt.utils.UserActionLogger;

import com.chinaMobile.MobileAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 短信,消息展示界面
 * 
 */

public class ShowMsgAndSmsActivity extends XXTBaseActivity implements OnClickListener,ResultCallback{

	private BaseApplication app;
	private TextView emptyText;
	private LinearLayout emptyLayout;
	private SwipeListView listView;
	private Context activityContext;
	private ChatMessageDao messageDao = null;
    /**
     * Hot-topic rows exactly as the adapter shows them: rows with isRead 2 removed, newest first,
     * at most 10. clickedIndex and popupPosition index into this list.
     */
    List<IStudyMessBean> studyMessages;
    /**
     * Raw rows from the last SMS box query; groupMessages is derived from it.
     */
    private List<SendGroupsMsgBean> sendGroups;
    /**
     * Rows the SMS adapter shows, with adjacent rows for the same contact name collapsed into one.
     */
    List<SendGroupsMsgBean> groupMessages;
    /**
     * Created on the first showCopyPopup call and reused afterwards.
     */
    PopupWindow copyPopup;
    StudyMessageAdapter studyAdapter;
    String msgType; //istudy
    /**
     * Read by the token callback to pick the clicked message from studyMessages; set when a
     * hot-topic row is tapped.
     */
    int clickedIndex;
    /**
     * Row whose text the copy listener copies. It is set on every showCopyPopup call because that
     * listener is built only once.
     */
    int popupPosition;
    private String token;
    
    /**
     * Set in the token callback from the clicked message's content type (8 for type 1, 9
     * otherwise) and passed to the study app.
     */
    private String bizType = "";
    /** 应用包名 */
    private String appPackage = "com.istudy.school.add";
	/** 启动界面 */
	private String appLaunchClass = "com.istudy.activity.XXTLuanch";
	/** 短信发送和接收，1发送2接收 */
	int boxType = 2;
    /**
     * Built by openStudyMessage and read again in onGetResult when the class list arrives, so it
     * must still hold the URL of the message that started that request.
     */
    private String targetUrl;
	
    /**
     * Title of the last opened study message, kept for the browser intent built after the class
     * list reply.
     */
    private String title;
    /**班级列表集合*/
	private List<ClassItem> classItems = new ArrayList<ClassItem>();

	/**
	 * Wires views and listeners and decides which controls are visible; the list itself is filled
	 * in onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_msg_layout);
		activityContext = this;
		emptyLayout=(LinearLayout)findViewById(R.id.nodata_layout);
        emptyText=(TextView)findViewById(R.id.nodata_text);
		
		app = (BaseApplication) getApplicationContext();
		//message_layout中发送短信的按钮
		TextView titleTextView=(TextView)findViewById(R.id.title_text);
		ImageView add_msgBtn=(ImageView)findViewById(R.id.create_msgBtn);
		add_msgBtn.setOnClickListener(this);
		RadioButton sendMsg=(RadioButton)findViewById(R.id.sendMsg);
		RadioButton readMsg=(RadioButton)findViewById(R.id.readMsg);
		// In these package builds the two box tabs drop the radio circle and use segmented left
		// and right backgrounds.
		if("cn.teltaren.xxt.guangdong".equals(pkName) || "teltaren.xxt.gz".equals(pkName) || "cn.teltaren.xxt.zhejiang".equals(pkName)
				|| "cn.teltaren.xxt.android.teacher".equals(pkName)){
			sendMsg.setButtonDrawable(null);
			sendMsg.setBackgroundResource(R.drawable.gd_home_left_rb);
			
			readMsg.setButtonDrawable(null);
			readMsg.setBackgroundResource(R.drawable.gd_home_right_rb);
		}
		
		// A view keeps only one click listener, so the box-switching listener registered further
		// down replaces this one.
		readMsg=(RadioButton)findViewById(R.id.readMsg);
		readMsg.setOnClickListener(this);
		listView=(SwipeListView)findViewById(R.id.msg_listview);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Hot-topic mode: remember the row for the token callback, then open it.
					if(msgType != null && msgType.equals("istudy")){
						clickedIndex = position;
						openStudyMessage(studyMessages.get(position));
						return;
					}
					if(boxType == 1){
					if (position > 3) {//前三条信息为提示信息
						// Positions above 3 are shifted down by one before groupMessages is
						// indexed, so tapping row 5 reads entry 4.
						position -= 1;
						String receiver = groupMessages.get(position) 
								.getRecevierName();
						String recId = groupMessages.get(position) 
								.getReceiverId();
						double senderId = groupMessages.get(position)
								.getSenderId();
						String senderName = groupMessages.get(position)
								.getSenderName();
						Intent intent = new Intent(activityContext,
								MsgAndSmsHistoryActivity.class);
						intent.putExtra("name", receiver);
						intent.putExtra("receiverId", recId);
						intent.putExtra("senderId", senderId);
						intent.putExtra("senderName", senderName);
						intent.putExtra("issend", 1);
						intent.putExtra("target", "2");
						startActivity(intent);
					}
				}else{
					// Indexes the de-duplicated groupMessages the adapter shows.
					String recId = String.valueOf(groupMessages.get(position)
							.getSenderId());
					String receiver = groupMessages.get(position)
							.getSenderName();
					Intent intent  = new Intent(activityContext, MsgAndSmsHistoryActivity.class);
					intent.putExtra("receiverId", recId);
					intent.putExtra("name", receiver);
					intent.putExtra("directReply", true);
					intent.putExtra("issend", 2);
					intent.putExtra("target", "2");
					startActivity(intent);
				}

			}
		});
		
		
		
		//发布短信
		RadioGroup teacher_layout=(RadioGroup)findViewById(R.id.teacher_layout);
		RadioButton sendmsg=(RadioButton)findViewById(R.id.sendMsg);
		sendmsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// boxType must be set before reloading, because refreshMessageList picks its query
				// from it.
				boxType = 1;
				refreshMessageList();
			}
		});
		
		readMsg=(RadioButton)findViewById(R.id.readMsg);
		readMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boxType = 2;
				refreshMessageList();

			}
		});
		
		// User type 1 gets the box tabs and the compose button; everyone else gets a plain title.
		if(role.getUserType()==1){
			teacher_layout.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.GONE);
			add_msgBtn.setVisibility(View.VISIBLE);
		}else{
			add_msgBtn.setVisibility(View.GONE);
			teacher_layout.setVisibility(View.GONE);
			titleTextView.setVisibility(View.VISIBLE);
		}
		// This runs after the role check, so hot-topic mode overrides the teacher controls.
		Intent intent = getIntent();
		if(intent != null){
			msgType = intent.getStringExtra("type");
			if(msgType != null && msgType.equals("istudy")){
				titleTextView.setVisibility(View.VISIBLE);
				titleTextView.setText("热门话题");
				teacher_layout.setVisibility(View.GONE);
				add_msgBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 打开爱学消息：已安装应用时走应用，否则走H5页面
	 */
	private void openStudyMessage(IStudyMessBean studyMsg) {
		
		
		// With the study app installed, content type 3 still opens a web page with the user id
		// appended. Other types need a login token, and the launch continues in onGetResult.
		if(ActivityNavigator.isAppInstalled(ShowMsgAndSmsActivity.this, "com.istudy.school.add")){

			reportMessageClick("message_app_xiaoyuan_plus");
			UserActionLogger.logEvent(this,"message_app_xiaoyuan_plus");
            if(studyMsg.getContentType() == 3){
                targetUrl = studyMsg.getH5Url() + "?xxtId=" + role.getUserId();
                openBrowser(targetUrl, studyMsg);
            }else{
                requestStudyToken();
            }

		}else {
			reportMessageClick("message_h5_xiaoyuan_plus");
			UserActionLogger.logEvent(this,"message_h5_xiaoyuan_plus");
			
			// For content type 2 with id 55, the URL becomes the user's study base URL followed by
			// xxtCircle/postdetailforplus.html?postId=55.
			if (studyMsg.getContentType() == 1) {
				targetUrl  = role.getiStudyUrl() + "xxtCircle/postlist.html?circleId=" + studyMsg.getContentId();

			} else if (studyMsg.getContentType() == 2) {
				targetUrl  = role.getiStudyUrl() + "xxtCircle/postdetailforplus.html?postId="
						+ studyMsg.getContentId();
			} else if (studyMsg.getContentType() == 3) {
                targetUrl = studyMsg.getH5Url() + "?xxtId=" + role.getUserId();
			}
			
			openBrowser(targetUrl, studyMsg);

		}
		
	
	}
	
	/**
	 * 热门H5消息点击接口
	 * @param type  上报的点击类型
	 */
	protected void reportMessageClick(String type){
		// Only the guangdong package reports; other packages send nothing. With no role, the user,
		// school and class fields are sent as -1 or empty strings.
		if("cn.teltaren.xxt.guangdong".equals(pkName) ){
			if(role!=null){
				//发送热门信息点击（动态）
				MessageApi.getInstance().reportTrace(mContext, role.getUserId(),
						role.getAreaAbb(), BaseApplication.getSession(),
						role.getSchoolId(), role.getUserType(), pkName,
						103, "爱学网", 0, 2, type, 1, "2", "1",
						"1", DeviceUtil.getDeviceId(activityContext), role.getClassId(), role.getGradebank(), systemVersion, networkType,this);
			}else{
				//发送热门信息点击（动态）
				MessageApi.getInstance().reportTrace(mContext, -1,
						"", "",
						-1, -1, pkName,
						103, "爱学网", 0, 2, type, 1, "2", "1",
						"1", DeviceUtil.getDeviceId(activityContext), -1, "", systemVersion, networkType,this);
			}
		}
	}
	
	private void showCopyPopup(View v,int position) {
		// The popup and its copy listener are built once, so the row reaches the listener through
		// popupPosition.
		popupPosition = position;
		if (copyPopup == null) {
			//创建一个 PopupWindow
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View copyView = inflate.inflate(R.layout.copy_popup, null);
			((TextView)copyView.findViewById(R.id.popup_copy)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					IStudyMessBean msg = studyMessages.get(popupPosition);
					ClipboardManager cm = (ClipboardManager) (getSystemService(Context.CLIPBOARD_SERVICE));
					cm.setText(msg.getAContent());
					copyPopup.dismiss();
				}
			});
			copyPopup = new PopupWindow(copyView, screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			copyPopup.setAnimationStyle(R.style.PopupAnimStyle);
			copyPopup.setFocusable(true);
			copyPopup.setOutsideTouchable(true);
			copyPopup.setBackgroundDrawable(new BitmapDrawable());
		}
		
		
		// showAsDropDown offsets are measured from the anchor's bottom-left corner. With screen
		// width 1080 and popup width 540, x is 540 - 270 = 270. The negative y lifts the popup by
		// the anchor's height plus its own, placing it above the row.
		int popupX = screenWidth/2 - copyPopup.getWidth()/2;
		int popupY = -v.getHeight() - copyPopup.getHeight();
		
		//显示窗口
		copyPopup.showAsDropDown(v, popupX, popupY); 
		
		
	}
	/**
	 * 获取班级列表
	 */
    private void loadClassList() {
		// The reply arrives in onGetResult as cmd 20005, which opens the browser with the class
		// list.
		DialogUtil.showProgressDialog(ShowMsgAndSmsActivity.this, "获取班级列表中，请稍候...");
		DialogUtil.setDialogCancelable(true);
		BusinessListApi.getInstance(mContext).requestClassList(this);
	}
	
	protected void openBrowser(String url,IStudyMessBean msg){
			Intent intent = new Intent(activityContext, BrowserActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("type", 1);
			intent.putExtra("title", msg.getATitle());
			title = msg.getATitle();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // For type 3 the intent built here is not started. loadClassList runs instead, and
            // onGetResult builds a new browser intent from targetUrl and title, which is why title
            // is stored above.
            if(msg.getContentType() == 3){
                loadClassList();
            }else{
                startActivity(intent);
            }

	}
	
	private void requestStudyToken(){
		// The reply comes back to onGetResult and is handled by its non-20005 branch.
		FoundCpApi.getInstance(mContext).requestAppLogin("21", this);
	}
	
	 /**
	  * Rebuilds the visible list from the local database each time it runs; any exception is
	  * printed and swallowed.
	  */
	 final void refreshMessageList() {
		try {
			if(msgType != null && msgType.equals("istudy")){
				studyMessages = ChatMessageDao.getInstance(
						getApplicationContext()).getIStudyMessList(role.getUserId());
				if (studyMessages != null && studyMessages.size() > 0) {
					// Removing through the iterator lets the list shrink while it is being walked.
					for (Iterator<IStudyMessBean> it= studyMessages.iterator();it.hasNext();) {  
						IStudyMessBean s=it.next(); 
						if (s.getIsRead() == 2) {
							it.remove();
						}
					}
					// Orders rows newest first by dateCreate.
					Collections.sort(studyMessages, new Comparator<IStudyMessBean>(){
						@Override
						public int compare(IStudyMessBean lhs, IStudyMessBean rhs) {
							if (lhs.getDateCreate() > rhs.getDateCreate()) {
								return -1;
							} else {
								return 1;
							}
						}
					});
					// Keeps the first 10 after sorting, that is, the 10 newest; 15 rows become 10.
					if(studyMessages.size() > 10){
						List<IStudyMessBean> maxTen = new ArrayList<IStudyMessBean>();
						for(int i = 0;i < 10;i++){
							maxTen.add(studyMessages.get(i));
						}
						studyMessages = maxTen;
					}
					studyAdapter = new StudyMessageAdapter(
							getApplicationContext(), studyMessages, listView);
					listView.setAdapter(studyAdapter);
					studyAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
				}else{
					// In hot-topic mode an empty result hides the list until messages exist
					// again.
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText("您暂时还没有数据哦");
				}
			}else{
				messageDao = ChatMessageDao.getInstance(
						ShowMsgAndSmsActivity.this);
				if(boxType == 1){
					
					// The sent box groups rows by receiver; the received box groups them by
					// sender.
					sendGroups = messageDao.queryGroupByReceiver(role.getUserId(), 4);
				}else{
					sendGroups = messageDao.queryGroupBySender(role.getUserId(), 4,1);
				}
				if (sendGroups != null && sendGroups.size() > 0) {
					groupMessages = new ArrayList<SendGroupsMsgBean>();
					String senderName = "";
					// Only adjacent rows with the same name are collapsed: names A, A, B, A give
					// A, B, A. A row after a blank-named row is always kept, because the blank
					// name matches the start state.
					for (SendGroupsMsgBean s : sendGroups) {
						if(boxType == 1){
							if(senderName.equals("") || !senderName.equals(s.getRecevierName()))
								groupMessages.add(s);
							senderName = s.getRecevierName();
						}else{
							if(senderName.equals("") || !senderName.equals(s.getSenderName()))
								groupMessages.add(s);
							senderName = s.getSenderName();
						}
					}
					SmsHistoryAdapter groupAdapter = new SmsHistoryAdapter(
							ShowMsgAndSmsActivity.this,
							groupMessages,boxType);
					listView.setAdapter(groupAdapter);
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
					if(boxType == 2) emptyText.setText("还没收到新短信");
					else
					emptyText.setText("还没有发过短信哦！\n请点击右上角加号去尝试吧");
					listView.setVisibility(View.GONE);
					listView.setAdapter(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
		// Reloads on every return to the screen, so a tab change or a newly stored message shows
		// after another screen closes.
		refreshMessageList();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.create_msgBtn){
			Navigator.start(this, PrefKeys.SEND_SMS);
		}
	}

	@Override
	public void onGetResult(String serverUrl, String cmdKey, JSONObject content,
			int tag) {
		try {
			// Only tag 0 replies are handled; all others are ignored.
			if(tag == 0){
				int cmd = content.getInt("cmd");
				// cmd 20005 is the class list requested by loadClassList; every other cmd is read
				// as the study app login reply.
				if(cmd == 20005){
					// Cleared first so that repeated replies don't accumulate classes.
					if(classItems!=null){
						classItems.clear();
					}
					ClassList classList = FastJsonUtil.parseObject(content.toString(), ClassList.class);
					for (ClassItem item : classList.getItems()) {
						classItems.add(item);
					}
					List<ClassBean> classBeans = new ArrayList<ClassBean>();
					for (ClassItem classItem : classItems) {
						int id = classItem.getId();
						String name = classItem.getName();
						ClassBean classBean = new ClassBean();
						classBean.setClassId(id);
						classBean.setClassName(name);
						classBeans.add(classBean);
					}

					// Opens the type-3 page that openBrowser deferred, adding the classes as a
					// JSON array of id and name pairs.
					Intent intent = new Intent(activityContext, BrowserActivity.class);
					String allClass = FastJsonUtil.toJSONString(classBeans);
					intent.putExtra("url", targetUrl);
					intent.putExtra("type", 1);
					intent.putExtra("title", title);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("allClass" , allClass);
					startActivity(intent);
				}else {
					DialogUtil.closeProgressDialog();
                    StudyCpAppLoginResponse response = FastJsonUtil.parseObject(content.toString(),StudyCpAppLoginResponse.class);
					// clickedIndex must still point at the row tapped before requestStudyToken; a
					// refresh in between changes which message it selects.
					IStudyMessBean studyMsg = studyMessages.get(clickedIndex);
					if(studyMsg.getContentType() == 1){
						bizType = "8";//到圈子
						appPackage = "com.istudy.school.add";
						/** 启动界面 */
						appLaunchClass = "com.istudy.activity.XXTLuanch";
					}else{
						bizType = "9";//到帖子
						appPackage = "com.istudy.school.add";
						/** 启动界面 */
						appLaunchClass = "com.istudy.activity.XXTLuanch";

					}
					token = response.getToken();
					// With an empty token nothing is launched and nothing is shown to the user.
					if(!TextUtils.isEmpty(token)) {
						ActivityNavigator.launchApp(activityContext, appPackage, appLaunchClass, 1, bizType, token, studyMsg.getContentId());

					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}

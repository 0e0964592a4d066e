/*
 * Shows a list of message categories (homework, chat, notices, class notice), each summed up by
 * the latest message that ChatMessageDao returns. buildItems appends one map per row into the
 * shared itemList, and the adapter renders that list. Every refresh uses the same sequence: clear
 * the list, rebuild it, then send handler message 1 (give the list to the adapter) and message 2
 * (redraw). A broadcast receiver triggers rebuilds or swaps in a list carried by an intent.
 * Tapping a row navigates according to its "type", and the contact button opens contacts after a
 * role-based access check.
 */
package cn.teltaren.xxt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.MessageListAdapter;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.MsgItemTypes;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.RoleUtil;
import cn.teltaren.xxt.view.HighlightImageView;
import cn.teltaren.xxt.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JXScripListActivity extends XXTBaseActivity implements OnClickListener{
	
	NoScrollListView listView;
	MessageListAdapter adapter;
	/**
	 * Shared by buildItems, the handler and the receiver; buildItems only appends, so every
	 * refresh path clears the list before rebuilding.
	 */
	List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
	
	private HighlightImageView contactButton;

	private MessageChangeReceiver messageReceiver;
	
	private ChatMessageDao dbHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_scrip_activity);
		
		try {
			// If getInstance throws, the trace is printed and dbHelper stays null.
			dbHelper = ChatMessageDao.getInstance(JXScripListActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		registerMessageReceiver();
		
		// Rows are built before the adapter exists, so the adapter starts with a filled list;
		// initViews must run before initAdapter because the adapter is attached to the listView it
		// finds.
		buildItems();
		initViews();
		initAdapter();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only these three package names rebuild on restart, the same set for which buildItems
		// creates any rows.
		if(this.pkName.equals("com.kuaike.app") ||this.pkName.equals("cn.teltaren.xxt.hebei") || this.pkName.equals("cn.qtong.xxt.shandong")){
			itemList.clear();
			buildItems();
			GlobalState.refreshFlag = 1;
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call made in onCreate.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
	
	final void scheduleRefresh() {
		// After a 10 ms delay it rebuilds and refreshes, without clearing itemList first.
		handler.postDelayed(new Runnable() {
			public void run() {
				buildItems();
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			}
		}, 10);
	}
	
	/**
	 * Messages run in the order sent, so 1 always hands the current itemList to the adapter before
	 * 2 redraws; message 1 matters after ACTION_HOME_DATA replaces the list reference.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
					adapter.updateItems(itemList);
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	private void registerMessageReceiver() {
		messageReceiver = new MessageChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionNames.RECEIVED_ACTION);
		filter.addAction(ActionNames.MESSAGE_CHANGE_ACTION);
		filter.addAction(ActionNames.ACTION_HOME_DATA);
		registerReceiver(messageReceiver, filter);
	}
	
	private void initViews(){
		listView = (NoScrollListView) findViewById(R.id.jx_scrip_listview);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's "type" value picks the destination; a type matching none of the four
				// branches does nothing.
				Map<String, String> item = (Map<String, String>) arg0.getItemAtPosition(arg2);
				if(item.get("type").equals(MsgItemTypes.CLASS_NOTICE)){
					Bundle bundle = new Bundle();
                	bundle.putString("running", item.get("type"));
                	bundle.putString("userId", String.valueOf(role.getUserId()));
        			Navigator.navigate(context, PrefKeys.CLASS_NOTICE, bundle);
				}else if (item.get("type").equals(MsgItemTypes.HOMEWORK)) {
					Navigator.navigateTo(JXScripListActivity.this, PrefKeys.HOMEWORK);
				}else if(item.get("type").equals(MsgItemTypes.CHAT)){
					Navigator.navigateTo(JXScripListActivity.this, PrefKeys.GROUP_CHAT);
				}else if(item.get("type").equals(MsgItemTypes.SMS)){
					Navigator.navigateTo(context, PrefKeys.SMS_LIST);
				}
			}
		});
		contactButton = (HighlightImageView) findViewById(R.id.jx_scrip_contact_btn);
		contactButton.setOnClickListener(this);
	}
	
	private void initAdapter(){
		adapter = new MessageListAdapter(JXScripListActivity.this, itemList);
		listView.setAdapter(adapter);
	}
	
	@SuppressWarnings("static-access")
	final void buildItems(){
		    // Each row map holds name, type, image (a drawable id as a string) and context, plus
		    // time and unRead only when a latest message is shown.
		    Map<String, String> item = new HashMap<String, String>();
			if(this.pkName.equals("com.kuaike.app")||this.pkName.equals("cn.teltaren.xxt.hebei")|| this.pkName.equals("cn.qtong.xxt.shandong")){
				item.put("name", "作业");
				item.put("type",MsgItemTypes.HOMEWORK);
				
				// The message fetched with argument 7 feeds the homework row.
				SendGroupsMsgBean hwMsgBean = dbHelper.getLatestMessage(7);
				
				// With no message, or a user id of 112 or -1, the row shows placeholder text
				// instead, chosen by whether getUserType() is 1.
				if(hwMsgBean!=null && role.getUserId()!=112  && role.getUserId()!=-1){
					item.put("time", String.valueOf(hwMsgBean.getDt()));
					item.put("context", hwMsgBean.getContent());
					item.put("unRead", hwMsgBean.getUnreadcount()+"");
				}else {
					if (role.getUserType() == 1)
					item.put("context", "还没收到家长的反馈~");
					else
						item.put("context", "老师还没有布置新的作业~");
				}
				item.put("image", String.valueOf(R.drawable.jx_send_homework));
				itemList.add(item);
				
				//创建聊天
				hwMsgBean = dbHelper.getLatestChatMsg();
				item = new HashMap<String, String>();
				item.put("name", "聊天");
				item.put("type", MsgItemTypes.CHAT);
				item.put("image", String.valueOf(R.drawable.jx_group_chat));
				if(hwMsgBean!=null && role.getUserId()!=112  && role.getUserId()!=-1){
					
					// An empty content still keeps the sender prefix, e.g. "Li: ".
					if(TextUtils.isEmpty(hwMsgBean.getContent())){
						
						item.put("context", hwMsgBean.getSenderName()+": ");
					}else {
						
						item.put("context", hwMsgBean.getSenderName()+": "+hwMsgBean.getContent());
					}
					item.put("unRead", hwMsgBean.getUnreadcount()+"");
					item.put("time", String.valueOf(hwMsgBean.getDt()));
					
					// The image check runs after the audio check, so a message with both audio and
					// images shows the image label. Either label replaces the sender text.
					if(hwMsgBean.getAudios()!=null && hwMsgBean.getAudios().size()>0){
						item.put("context","[音频]");
					}
					if(hwMsgBean.getImages()!=null && hwMsgBean.getImages().size()>0){
						item.put("context","[图片]");
					}
				}
				else
					item.put("context", "暂时没有新的聊天~");
				itemList.add(item);
				
			SendGroupsMsgBean smsMsgBean = dbHelper.getLatestMessage(4);
			
			item = new HashMap<String, String>();
			// User type 1 gets the "通知" label and icon; every other type gets "老师说".
			if(role.getUserType() == 1){
				item.put("name", "通知");
				item.put("image", String.valueOf(R.drawable.jx_class_inform));
			}else{
				item.put("name", "老师说");
				item.put("image", String.valueOf(R.drawable.jx_send_sms));
			}
			item.put("type", MsgItemTypes.SMS);
			if (smsMsgBean!=null && role.getUserId()!=112  && role.getUserId()!=-1) {
				item.put("time", String.valueOf(smsMsgBean.getDt()));
				item.put("unRead", smsMsgBean.getUnreadcount()+"");
				// A null or empty content falls back to the placeholder; otherwise the text is
				// "sender:content", with no space after the colon, unlike the chat row.
				item.put("context", ((smsMsgBean != null)&&("".equals(smsMsgBean.getContent()) || smsMsgBean.getContent() == null)) ? "您还没有收到新短信~" : (smsMsgBean.getSenderName()+":"+smsMsgBean.getContent()));
			}else {
				item.put("context", "您还没有收到新短信~");
			}
			
			itemList.add(item);
			
			//班级公告
			SendGroupsMsgBean atdMsgBean = dbHelper.getLatestMessage(9);
			item = new HashMap<String, String>();
			
			item.put("name", "班级公告");
			item.put("type",MsgItemTypes.CLASS_NOTICE);
			item.put("image", String.valueOf(R.drawable.jx_class_notic));
			
			// The class-notice row never gets a "time" key.
			if(atdMsgBean!=null && role.getUserId()!=112  && role.getUserId()!=-1){
				item.put("context", atdMsgBean.getContent());
				item.put("unRead", atdMsgBean.getUnreadcount()+"");
			}else {
				item.put("context", "暂时没有新公告~");
			}
			itemList.add(item);
			}
	}
	
	public class MessageChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ActionNames.RECEIVED_ACTION.equals(action) || ActionNames.MESSAGE_CHANGE_ACTION.equals(action)){
				// Broadcasts flagged istudy=true are ignored here.
				boolean istudy=intent.getBooleanExtra("istudy", false);
				if(!istudy){//除掉学习新闻，其他消息都放到这里处理
					// Posting keeps the clear, rebuild and adapter messages in one ordered run on
					// the handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							itemList.clear();
							buildItems();
							handler.sendEmptyMessage(1);
							handler.sendEmptyMessage(2);
						}
					});
				}
			}else if(ActionNames.ACTION_HOME_DATA.equals(action)){
				itemList.clear();
				// The list object is replaced by the one in the intent. The old list, which the
				// adapter may still hold, is emptied first, and message 1 then hands the new list
				// to the adapter.
				itemList = (List<Map<String, String>>) intent.getSerializableExtra("data");
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.jx_scrip_contact_btn) {
			// com.kuaike.app and the hebei/shandong packages both require checkClassAccess. Any
			// other package opens contacts directly; for example, "cn.qtong.xxt.shandong" goes
			// through the check.
			if("com.kuaike.app".equals(pkName) ? RoleUtil.checkClassAccess(context, role.getLevel()) : (!"cn.teltaren.xxt.hebei".equals(pkName) && !"cn.qtong.xxt.shandong".equals(pkName)) ? true : RoleUtil.checkClassAccess(context, role.getLevel())) {
				Bundle bundle = new Bundle();
				// The key "formeIndex" is passed as spelled, with the value 1.
				bundle.putInt("formeIndex", 1);
				Navigator.navigate(this, PrefKeys.CONTACTS,bundle);
			}
		}
	}

	
}

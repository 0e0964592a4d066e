/*
 * Shows the stored message history with one receiver, sorted by time, and lets the user copy a
 * message or start a new one. Each onResume reloads the list from intent extras: issend selects
 * received (2) or sent (1) messages, receiverId picks the conversation and name labels the header.
 * A long press opens one shared copy popup, which puts the text of the pressed message on the
 * clipboard. The create button forwards receiverId, name and usertype to the send screen, and
 * tapping the header name opens ReceiverSmsPersonActivity with receiverId.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.SmsHistoryAdapter;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 历史消息界面
 */
public class MsgAndSmsHistoryActivity extends XXTBaseActivity implements OnClickListener {

	private ListView historyListView;//显示历史记录
	private Button createMsgButton;//新建消息
	
	private ChatMessageDao database = null;
	/**
	 * Replaced on each load by the issend extra, which defaults to 0 when absent.
	 */
	private int sendType=-1;//1发送，2接收
	
	PopupWindow copyPopupWindow;
	/**
	 * Set by every long press before the popup shows; the copy click reads messages at this index.
	 */
	int selectedPosition;
	
	List<SendGroupsMsgBean> messages;
	private TextView receiverNameView;
	private String userName,userType,receiverId;//用户名,用户类型,接收者ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_sms_history_activity);
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadHistory();
	}

	/**
	 * 加载历史记录 
	 */
	private void loadHistory() {
		try {
			// initViews also fetches the DAO inside its own try; this covers the case where that
			// attempt threw and left it null.
			if(database == null){
				database = ChatMessageDao.getInstance(this);
			}
			userName = this.getIntent().getStringExtra("name");
			userType = this.getIntent().getStringExtra("usertype");
			receiverId = this.getIntent().getStringExtra("receiverId");
			// A missing issend yields 0, which matches neither branch, so messages keeps its
			// earlier value and no new adapter is set.
			sendType=this.getIntent().getIntExtra("issend", 0);
			
			if(sendType==2){
				messages = database.getReceivedMessages(receiverId, 4);//接收的消息
				receiverNameView.setText("来自："+userName);
			}else if(sendType==1){
				messages = database.getSentMessages(receiverId, 4);//发送的消息
				receiverNameView.setText("发给："+userName);
			}
			
			if(messages!=null && messages.size()>0){
				// Orders by getDt ascending: for dt 200 and 100 the compare returns 1, so 100
				// comes first.
				Collections.sort(messages, new Comparator<SendGroupsMsgBean>() {
					@Override
					public int compare(SendGroupsMsgBean o1, SendGroupsMsgBean o2) {
						if(o1.getDt()> o2.getDt()){
							return 1;
						}else {
							return -1;
						}
					}
				});
				
				//给listview设置适配器
				SmsHistoryAdapter historyAdapter = new SmsHistoryAdapter(MsgAndSmsHistoryActivity.this, messages, sendType);
				historyListView.setAdapter(historyAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		createMsgButton.setOnClickListener(this);
	}

	private void initViews() {
		this.historyListView = (ListView) this.findViewById(R.id.msgHistory_listview);
		this.receiverNameView = (TextView) findViewById(R.id.receive_name);
		this.receiverNameView.setOnClickListener(this);
		role = BaseApplication.getRole();
		this.createMsgButton = (Button) this.findViewById(R.id.create_msgBtn);
		try {
			this.database = ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		historyListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					showCopyPopup(view, position);
					// Returning false leaves the long click unconsumed, so other long-click
					// handling on the list can still run.
					return false;
				}
			});
	}
	
	final void showCopyPopup(View parent, int position) {
		this.selectedPosition = position;
		// The popup is built on the first long press and then reused; later calls only update the
		// position and reposition it.
		if (copyPopupWindow == null) {
			LayoutInflater inflater;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.copy_popup, null);
			//绑定listener
			((TextView) view.findViewById(R.id.popup_copy)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// Reads the current messages list, so after a reload the stored position
					// indexes the newly sorted list.
					cmb.setText((messages.get(selectedPosition)).getContent());
					copyPopupWindow.dismiss();
				}
			});
			copyPopupWindow = new PopupWindow(view, this.screenWidth/2, LayoutParams.WRAP_CONTENT);
			copyPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			copyPopupWindow.setFocusable(true);
			copyPopupWindow.setOutsideTouchable(true);
			// An empty background drawable lets outside taps dismiss the popup.
			copyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// The popup is half the screen wide, so this x offset equals a quarter of the screen. For
		// example, a 720 px screen gives a 360 px popup and an offset of 180.
		int xPos =this.screenWidth/2 - copyPopupWindow.getWidth() / 2;
		// A negative y lifts the popup from below the row to above it: minus the row height
		// reaches the row's top, and minus the popup height clears it.
		int yPos = -parent.getHeight() - copyPopupWindow.getHeight();
		copyPopupWindow.showAsDropDown(parent, xPos, yPos);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.create_msgBtn){
			Bundle bdl = new Bundle();
			bdl.putString("addnewsms", receiverId);
			bdl.putString("name", userName);
			bdl.putString("usertype", userType);
			bdl.putString("sendmore", "1");
			Navigator.navigate(context,PrefKeys.SEND_SMS, bdl);
			
		}else if(id==R.id.receive_name){
			Intent intent=new Intent(MsgAndSmsHistoryActivity.this,ReceiverSmsPersonActivity.class);
			intent.putExtra("receiverId",receiverId);
			startActivity(intent);
		}
	}
}

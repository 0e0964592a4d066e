/*
 * Shows the SMS history between the user and one receiver, read from ChatMessageDao according to
 * the intent's "issend" value and sorted newest first. Long-pressing a message opens a popup with
 * a copy action. For one package name, and only for history that is not sent, the popup also has a
 * collect action. For sent history the receiver name opens ReceiverSmsPersonActivity, and the
 * create button opens SMS compose for the same receiver. History is reloaded on every onResume, so
 * coming back from compose shows new rows.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
 * 老师说历史消息页面
 */
public class LaoshiShuoHistoryActivity extends XXTBaseActivity implements OnClickListener {
	private Button createButton;
	private TextView receiverNameView;
	private ListView listView;
	private String receiverName, userType, receiverId;
	private ChatMessageDao dbHelper = null;
	/**
	 * Read from the "issend" extra with default 0. Value 2 loads received messages and 1 loads
	 * sent ones; any other value leaves historyList as it was.
	 */
	private int sendType = -1;
	List<SendGroupsMsgBean> historyList;
	/**
	 * selectedIndex is set by showCollectPopup and selectedPosition by showSavePopup.
	 */
	int selectedIndex, selectedPosition;
	/**
	 * Built once on the first long press and reused afterwards.
	 */
	PopupWindow savePopup;
	/**
	 * The popup click handlers read this field rather than a captured bean, because the popups are
	 * built only once.
	 */
	private SendGroupsMsgBean selectedBean;
	private PopupWindow collectPopup;
	private String  packageName = "";
	private DisplayMetrics displayMetrics;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.laoshishuo_history_activity);
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadHistory();
	}

	private void loadHistory() {
		try {
			// Usually already set by initViews; it is fetched again only if that call failed.
			if (dbHelper == null)
				dbHelper = ChatMessageDao.getInstance(this);
			packageName=getPackageName();
			receiverName = getIntent().getStringExtra("name");
			userType = getIntent().getStringExtra("usertype");
			receiverId = getIntent().getStringExtra("receiverId");
			sendType = getIntent().getIntExtra("issend", 0);
			if (sendType == 2) {
				if (pkName.equals("cn.teltaren.xxt.guangdong")) {
					// Received history is read by receiver id with 4 as the second argument.
					historyList = dbHelper.getReceivedMessages(receiverId, 4);
				} else
					historyList = dbHelper.getReceivedMessages(receiverId, 4);
				receiverNameView.setText("来自：" + receiverName);
				// The receiver name is clickable only for sent history.
				receiverNameView.setOnClickListener(null);
			} else if(sendType == 1){
				historyList = dbHelper.getSentMessages(receiverId, 4);
				receiverNameView.setText("发给：" + receiverName);
				receiverNameView.setOnClickListener(this);
			}
			// With no rows no adapter is set, so a list set on an earlier resume stays in place.
			if (historyList != null && historyList.size() > 0) {
				Collections.sort(historyList, new Comparator<SendGroupsMsgBean>() {
					// Descending by dt; equal values return 1.
					public int compare(SendGroupsMsgBean arg0, SendGroupsMsgBean arg1) {
						int result = 0;
						double dt0 = arg0.getDt();
						double dt1 = arg1.getDt();
						if( dt0 > dt1 ) {
							result = -1;
						} else {
							result = 1;
						}
						return result;
					}
				});
				// ListView展示
				SmsHistoryAdapter adapter = new SmsHistoryAdapter(this, historyList, sendType);
				listView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reattached on every resume, replacing the previous listener.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Without an adapter the press does nothing but is still consumed, because the
				// method returns true.
				if (arg0.getAdapter() != null) {
					SendGroupsMsgBean bean = (SendGroupsMsgBean) arg0.getItemAtPosition(position);
					showSavePopup(bean, view, position, sendType);
				}
				return true;
			}
		});
	}

	final void showSavePopup(final SendGroupsMsgBean bean, View view, int position, int type) {
		this.selectedPosition = position;
		this.selectedBean = bean;
		if (savePopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.public_show_save_h_item, null);
			TextView copyView = (TextView) popupView.findViewById(R.id.public_popup_h_save);
			View divider = popupView.findViewById(R.id.public_popup_h_view);
			TextView shareView = (TextView) popupView.findViewById(R.id.public_popup_h_share);
			copyView.setText("复制");
			// Checked only when the popup is first built, so the type of the first long press
			// decides the second action for the activity's lifetime.
			if ("cn.teltaren.xxt.guangdong".equals(packageName)&&type!=1) {
				divider.setVisibility(View.VISIBLE);
				shareView.setVisibility(View.VISIBLE);
				shareView.setText("收藏到成长树");
			}
			copyView.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					savePopup.dismiss();
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the trimmed content of the bean that was last long-pressed.
					cmb.setText(selectedBean.getContent().trim());
					Toast.makeText(LaoshiShuoHistoryActivity.this, "成功复制文本", Toast.LENGTH_SHORT).show();
				}
			});
			shareView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					savePopup.dismiss();
					if ("cn.teltaren.xxt.guangdong".equals(packageName)&&v.getVisibility()==View.VISIBLE) {
						showCollectPopup(v,-1,selectedBean);
					}
				}
			});
			// Full screen width, height -2 (wrap content). The BitmapDrawable background lets
			// touches outside the popup dismiss it.
			savePopup = new PopupWindow(popupView, screenWidth, -2);
			savePopup.setAnimationStyle(R.style.PopupAnimStyle);
			savePopup.setFocusable(true);
			savePopup.setOutsideTouchable(true);
			savePopup.setBackgroundDrawable(new BitmapDrawable());
		}
		// Centres the popup horizontally; since its width equals screenWidth, this gives 0, for
		// example 540 - 540 on a 1080 screen.
		int xOff = screenWidth/2 - savePopup.getWidth()/2;
		savePopup.showAsDropDown(view, xOff, -view.getHeight() - savePopup.getHeight());
	}
	
	private void showCollectPopup(View v,int position,SendGroupsMsgBean bean){
		selectedIndex=position;
		selectedBean=bean;
		if(collectPopup == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.group_list_operation, null);
			TextView tv = (TextView) popupView.findViewById(R.id.group_operation_collect);
			// Half the screen wide. The offset below centres it: on a 1080 screen, 540 - 270 =
			// 270.
			collectPopup = new PopupWindow(popupView,screenWidth/2,ViewGroup.LayoutParams.WRAP_CONTENT);
			collectPopup.setAnimationStyle(R.style.PopupAnimStyle);
			collectPopup.setFocusable(true);
			collectPopup.setOutsideTouchable(true);
			collectPopup.setBackgroundDrawable(new BitmapDrawable());
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The collect action only dismisses both popups.
					collectPopup.dismiss();
					savePopup.dismiss();
				}
			});
			
		}
		int xOff = screenWidth/2 - collectPopup.getWidth()/2;
		int yOff = -v.getHeight() -collectPopup.getHeight();
		collectPopup.showAsDropDown(v, xOff, yOff);
	}

	private void bindListeners() {
		createButton.setOnClickListener(this);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.msgHistory_listview);
		receiverNameView = (TextView) findViewById(R.id.receive_name);
		role = BaseApplication.getRole();
		createButton = (Button) findViewById(R.id.create_msgBtn);
		try {
			dbHelper = ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Compose receives the receiver id as "addnewsms", plus the name, the user type and
		// "sendmore" set to "1".
		if(id==R.id.create_msgBtn){
			Bundle b = new Bundle();
			b.putString("addnewsms", receiverId);
			b.putString("name", receiverName);
			b.putString("usertype", userType);
			b.putString("sendmore", "1");
			Navigator.navigate(context, PrefKeys.SEND_SMS, b);
		}else if(id==R.id.receive_name){
			// Opens the receiver's details screen with the same receiverId.
			Intent i=new Intent(LaoshiShuoHistoryActivity.this,ReceiverSmsPersonActivity.class);
			i.putExtra("receiverId", receiverId);
			startActivity(i);
		}		
	}

}

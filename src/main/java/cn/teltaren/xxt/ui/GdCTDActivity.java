/*
 * Lets the user pick contacts and place a phone call through the server, showing how many free
 * minutes remain this month. onCreate builds the contact groups from the contact passed in the
 * intent and the contacts database, collects the checked contacts into selectedContacts, and sets
 * up the views. Every onResume replaces the groups with those in ContactsCache, collects again,
 * asks GdCtdHandler to redraw the grid, and queries the remaining time. Answers to the time query
 * and to a call both come back to onGetResult, told apart by cmd 10015 and 10014. The sending flag
 * keeps one call request in flight at a time.
 */
package cn.teltaren.xxt.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.GdCtdGridViewAdapter;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.CTDContactLeftTimeBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.util.ContactsGroupUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨打电话
 */
public class GdCTDActivity extends XXTBaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener , ResultCallback {
	private static final byte DEFAULT_TYPE = 1;
	private TextView titleView;
	private ImageView backButton;
	private ImageView lineView;
	private ImageView callButton;
	private TextView leftTimeView;
	
	GridView gridView;
	ProgressDialog progressDialog;
	/**
	 * Set when a call request starts; onGetResult and a cancelled progress dialog both clear it.
	 */
	boolean sending;
	
	/**
	 * 通讯录GridButtAdapter
	 */
	GdCtdGridViewAdapter gridAdapter;
	private Bundle extras;
	Context context;
	
	//用于请求数据库获取通讯录数据
	private ContactsDao dbHelper;
	
	//通讯录联系人列表组
	private List<ContactsGroups> contactGroups;
	
	/**
	 * Last minute count read from a 10015 answer.
	 */
	private int leftMinutes;
	
	/**
	 * The checked contacts across all groups, rebuilt by collectSelected; the grid shows these.
	 */
	ArrayList<ContactsInformation> selectedContacts=new ArrayList<ContactsInformation>();
	private Handler handler=new GdCtdHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gd_ctd_list_activity);
		this.context=this;
		loadContacts();
        initViews();
	}
	
	/**
	 * 读取联系人
	 */
	private void loadContacts() {
		extras=this.getIntent().getExtras();
		// The caller must put the contact under "object"; getExtras returns null when the intent
		// carries no extras.
		ContactsInformation contact=(ContactsInformation) extras.getSerializable("object");
		
		try {
			dbHelper=ContactsDao.getInstance(mContext);
		} catch (SQLException e) {
			ToastUtil.showToast(mContext,"通讯录数据库获取异常！");
			e.printStackTrace();
		}
		contactGroups=ContactsGroupUtil.getContactsGroups(contact, dbHelper);
		collectSelected();
	}
	/**
	 * 界面初始化
	 */
	private void initViews() {
		titleView=(TextView) findViewById(R.id.title);
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			titleView.setText("拨打和教育电话");
		} else if(pkName.equals("cn.teltaren.xxt")) {
			titleView.setText("拨打和校园电话");
		}else if(pkName.equals("cn.teltaren.xxt.zhejiang")) {
			titleView.setText("拨打普陀智慧校园电话");
		}else if(pkName.equals("cn.teltaren.xxt.android.teacher")){
			titleView.setText("拨打和教育电话");
		}
		backButton=(ImageView) findViewById(R.id.btn_back);
		lineView=(ImageView) findViewById(R.id.line);
		backButton.setOnClickListener(this);
		callButton=(ImageView) findViewById(R.id.ctd_call);
		callButton.setOnClickListener(this);
		
		gridAdapter=new GdCtdGridViewAdapter(context);
		gridView=(GridView) findViewById(R.id.listview);
		gridView.setAdapter(gridAdapter);
		gridView.setVisibility(View.VISIBLE);
		gridView.setOnItemClickListener(this);
		
		leftTimeView=(TextView) findViewById(R.id.gd_ctd_time_id);
		// Fills the text once with 100 and hides it; only a 10015 answer makes the view visible
		// with the real count.
		showLeftMinutes(100);
		leftTimeView.setVisibility(View.INVISIBLE);
		
		/**浙江版和教育才有的，默认‘拨打’不显示*/
		if(pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")){
			// get(0) needs at least one selected contact; the call button shows only when that
			// first contact has a non-empty ctd number.
			if (null != selectedContacts.get(0).getCtd()&& !selectedContacts.get(0).getCtd().equals("")) {
				callButton.setVisibility(View.VISIBLE);
			}else{
				callButton.setVisibility(View.GONE);
			}
		}else{
			callButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示剩余时间
	 */
	private void showLeftMinutes(int minutes) {
		String content="您本月剩余"+minutes+"分钟的免费通话时间";
		// For minutes 37 the text is 您本月剩余37分钟的免费通话时间: indexOf finds 37 at 5, end is 5+2+2=9, so
		// 37分钟 turns red. The prefix holds no digits, so the first match is the inserted number.
		int start=content.indexOf(String.valueOf(minutes));
		int end=start+String.valueOf(minutes).length()+2;
		SpannableStringBuilder style=new SpannableStringBuilder(content);
		style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		leftTimeView.setText(style);
	}
	
	/**
	 * 数据校对
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so the groups from ContactsCache replace those built in
		// loadContacts.
		contactGroups=ContactsCache.getInstance().getContactsGroups();
		collectSelected();
		// Posted, so GdCtdHandler redraws the grid after this method returns, using the contacts
		// just collected.
		handler.sendEmptyMessage(2);
		
		queryLeftTime();
	}
	
	/**
	 * 联系人收集
	 */
	private void collectSelected(){
		// Cleared first so repeated calls from onCreate and onResume don't add the same contacts
		// twice.
		selectedContacts.clear();
		ContactsInformation information;
		for(ContactsGroups groups:contactGroups){
			for(int i=0;i<groups.getContactsGroupsList().size();i++){
				information=groups.getContactsGroupsList().get(i);
				if(information.isCheck()){
					selectedContacts.add(information);
				}
			}
		}
	}
	
	/**
	 * 请求剩余时间
	 */
	private void queryLeftTime(){
		ApiRequestManager.getInstance(mContext).queryLeftTime(this, this);
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back) {
			this.onBackPressed();
		} else if (id == R.id.add) {
			// Guangdong opens the contacts page through Navigator with fromType 2; other packages
			// start ContactsActivity for a result with request code 1.
			if(pkName.equals("cn.teltaren.xxt.guangdong")){
				Bundle b = new Bundle();
				b.putInt("fromType", 2);
				Navigator.openPageWithBundle(this, PrefKeys.CONTACTS,b);
			}else{
				Intent intent=new Intent(this, ContactsActivity.class);
				intent.putExtra("formIdentify", 1000);
				intent.putExtra("isaddgroup", "0");
				startActivityForResult(intent, 1);
			}
		} else if (id == R.id.ctd_call) {
			Intent intent2=new Intent(this, GdCtdPhoneActivity.class);
			intent2.putExtra("formIdentify", 1000);
			intent2.putExtra("isaddgroup", "0");
			startActivityForResult(intent2, 1);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last cell is the empty ContactsInformation that GdCtdHandler appends, so only that
		// cell opens the contacts page.
		if(position==gridAdapter.getCount()-1){
			Bundle b = new Bundle();
			b.putInt("fromType", 2);
			Navigator.openPageWithBundle(this, PrefKeys.CONTACTS,b);
		}
	}
	
	/**
	 * 开始拨打电话
	 */
	private void startCall(){
		// A second tap while a request is pending only shows a toast.
		if(sending){
			Toast.makeText(this,"正在发送", Toast.LENGTH_LONG).show();
		}else{
			sending=true;
			// Cancelable, so the back key closes it and ProgressCancelListener clears sending.
			progressDialog=ProgressDialog.show(this, null, "正在请求中...", true ,true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			// Zhejiang and teacher builds call the first selected contact's ctd number; the others
			// call every selected contact from the user's own phone.
			if(pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher")){
				if (null != selectedContacts.get(0).getCtd()&& !selectedContacts.get(0).getCtd().equals("")) {
					ApiRequestManager.getInstance(this).callCtd(context,
							selectedContacts.get(0).getCtd(), BaseApplication.getRole()
									.getPhone(), this);
				} else {
					progressDialog.dismiss();
					Toast.makeText(this, "不能拨打此CTD电话！",Toast.LENGTH_LONG).show();
				}
			}else{
				if(selectedContacts.size()>0&&BaseApplication.getRole().getPhone()!=null){
					ApiRequestManager.getInstance(this).callContacts(context, selectedContacts, BaseApplication.getRole().getPhone(), this);
				}else{
					Toast.makeText(this, "拨打电话或接收电话人电话不能为空！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 处理返回
	 */
	@Override
	public void onGetResult(String tagName, String method, JSONObject ret,int type) {
		// Cleared before any check, so every answer, even a null or failed one, allows the next
		// call.
		this.sending=false;
		try {
			if(ret==null){
				return;
			}
			// type must be 0 and cmd must not be -1; anything else ends here without feedback.
			if((type==1)||(ret.getInt("cmd")==-1)||type!=0){
				return;
			}
			switch (ret.getInt("cmd")) {
			// 剩余通话时间
			case 10015:
				// A parse that returns null leaves the old count and the view as they were.
				CTDContactLeftTimeBean data = FastJsonUtil.parseObject(ret.toString(), CTDContactLeftTimeBean.class);
				if(data!=null){
					leftMinutes=data.getMinutes();
					showLeftMinutes(leftMinutes);
					leftTimeView.setVisibility(View.VISIBLE);
				}
				break;
			// 拨打电话
			case 10014:
				// Zhejiang and teacher builds show the server's resultMsg; the base package shows
				// msg unless state is -1; any other package only reads state. A missing field
				// throws JSONException, which is logged.
				if(pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher")){
					if(type==1){
						Toast.makeText(context, "请求失败！", Toast.LENGTH_LONG).show();
					}else{
						try {
							Toast.makeText(context, ret.getString("resultMsg"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					if (pkName.equals("cn.teltaren.xxt")) {
						/** 和校园的处理 */
						try {
							if (ret.getInt("state") != -1) {
								Toast.makeText(this, ret.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						/** 广东的处理 */
						try {
							ret.getInt("state");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			// Any other failure, such as a missing cmd, is logged and the answer dropped.
			e.printStackTrace();
		}
	}
	
	/** what 2: the picked contacts changed; the grid shows them again, with its last cell adding more. */
	static class GdCtdHandler extends Handler {
		private final GdCTDActivity activity;

		GdCtdHandler(GdCTDActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// The adapter null check keeps a message that arrives before initViews from failing.
			if (msg.what == 2 && activity.gridAdapter != null) {
				// Copied so the extra empty cell never enters selectedContacts.
				List<ContactsInformation> cells = new ArrayList<ContactsInformation>(activity.selectedContacts);
				cells.add(new ContactsInformation());
				activity.gridAdapter.setContacts(cells);
				activity.gridAdapter.notifyDataSetChanged();
			}
		}
	}

	/** Cancelling the wait lets a new call start (the pending answer still closes it). */
	static class ProgressCancelListener implements android.content.DialogInterface.OnCancelListener {
		private final GdCTDActivity activity;

		ProgressCancelListener(GdCTDActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(android.content.DialogInterface dialog) {
			activity.sending = false;
		}
	}
}

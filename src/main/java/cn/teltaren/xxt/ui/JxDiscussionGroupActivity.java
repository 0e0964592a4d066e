/*
 * Lists the user's discussion groups in two lists, class groups and other groups. Every onRestart
 * and onResume posts message 1 to uiHandler, which calls loadGroups to request gzipped contacts
 * data. onGetResultZip passes the bytes to parseInBackground, which decompresses and parses them
 * with Gson on an IMThreadManager thread, stores both group lists in shared fields and posts
 * message 2. Message 2 rebinds the adapters and resizes the lists on the UI thread. Tapping a row
 * opens GroupDetailActivity with that group. The add button opens ContactsActivity. ContactsCache
 * is cleared on onStop.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.xxt.adapter.JxDiscussionGroupAdapter;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.api.callback.ContactsCallBack;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.view.HighlightImageView;
import cn.teltaren.xxt.view.NoScrollPullToRefreshSwipeListView;
import cn.torsalio.im.utils.IMThreadManager;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

@SuppressWarnings("all")
public class JxDiscussionGroupActivity  extends XXTBaseActivity implements
                                        OnClickListener ,
                                        ResultCallback ,
                                        ResultZipCallback,
                                        ContactsCallBack {
	/** 缓冲大小 */
	private static final int BUFFER_SIZE = 1024;
	ListView classListView;
	NoScrollPullToRefreshSwipeListView otherListView;
	JxDiscussionGroupAdapter  classAdapter;
	JxDiscussionGroupAdapter  otherAdapter;
	TextView classGroupTab;
	TextView otherGroupTab;
	
	int userId;
	Context context;
	/**
	 * Written on the background thread and read on the UI thread by the handler and click
	 * listeners. Stays null until the first successful parse; a null list in later data keeps the
	 * previous value.
	 */
	List<ContactsGroups> classGroups = null; 
	List<ContactsGroups> otherGroups = null; 

	ContactsBean selectedContact;
	private String packageName = "";   

	/**
	 * Message 1 reloads, message 2 binds whichever lists are non-null and resizes them, and
	 * message 3 shows the creation-failure toast. Every message closes the progress dialog
	 * afterwards.
	 */
	Handler uiHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
					loadGroups();
					break;
					
				case 2:
					if(classGroups != null){
						classAdapter.setContactGroupList(classGroups);
						// Rows change the list's fixed height, so it is recomputed each time the
						// data is rebound.
						setListViewHeight(classListView);
					}

					if(otherGroups != null){
						otherAdapter.setContactGroupList(otherGroups);
						setOtherListHeight(otherListView.getRefreshableView());
					}

					break;
				case 3:
					ToastUtil.showToast(mContext, "创建讨论组失败");
					break;
			}
			DialogUtil.closeProgressDialog();
		}
	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_discussion_group_activity);
		
		context = this;
		packageName = getPackageName();
		
		initViews();
        
	}
	
	private void initViews() {
		((ImageView)findViewById(R.id.dis_back)).setOnClickListener(this);
		((HighlightImageView)findViewById(R.id.add_disgroup)).setOnClickListener(this);
		
		// role comes from the base activity; the id is passed with every loadGroups request.
		userId = role.getUserId();
		classGroupTab = (TextView)findViewById(R.id.tv_classGroup_item);
		otherGroupTab = (TextView)findViewById(R.id.tv_otherGroup_item);
		
		initClassList();
		initOtherList();
	}
	
	private void initClassList() {
		classListView = (ListView)findViewById(R.id.lv_classGroup);
		classAdapter = new JxDiscussionGroupAdapter(context);
		classListView.setAdapter(classAdapter );
		classListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,GroupDetailActivity.class);
				
				// The position indexes classGroups directly. This matches the rows because message
				// 2 gives the adapter this same list.
				ContactsGroups group = classGroups.get(position);
				intent.putExtra("groups", group);
				startActivity(intent);
			}
		});
	}
	
	private void initOtherList(){
		
		
		otherListView = (NoScrollPullToRefreshSwipeListView)findViewById(R.id.lv_otherGroup);
		// Pulling is disabled; the view only hosts the inner ListView that holds the rows.
		otherListView.setMode(PullToRefreshBase.Mode.DISABLED);
		otherListView.setNextFocusLeftId(-1);
		otherAdapter = new JxDiscussionGroupAdapter(context , otherListView.getRefreshableView());
		otherListView.getRefreshableView().setAdapter(otherAdapter);
		otherListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,GroupDetailActivity.class);
				ContactsGroups group = otherGroups.get(position);
				intent.putExtra("groups", group);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Android calls onResume right after onRestart, so returning from the stopped state posts
		// message 1 twice and issues two loads.
		uiHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onResume() {
      super.onResume();
       uiHandler.sendEmptyMessage(1);
	}

	private void loadGroups(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10021");	
		params.put("type", "1");
		// The reply arrives in onGetResultZip, because this activity is passed as the callback.
		ApiRequestManager.getInstance(context).fetchContactsZip(params, userId, context, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dis_back) {
			finish();
		} else if (id == R.id.add_disgroup) {
			// the new discussion group's members are picked and named in the contacts picker (isaddgroup 1)
			startActivity(new Intent(this, ContactsActivity.class).putExtra("isaddgroup", "1").putExtra("formIdentify", 1));
		}
		
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Clears the shared contacts cache every time this screen stops.
		ContactsCache.getInstance().clear();
	}
	
	@Override
	public void onGetResult(String action, String code, JSONObject data,
			int fail) {
		// Any result, failed or not, triggers a fresh load of the groups.
		loadGroups();
		
	}

	@Override
	public void onContactsResult(String action, ContactsBean data, int fail) {
		if(fail!=1){
			
			uiHandler.sendEmptyMessage(3);
		}
	
		
	}
	
	
	@Override
	public void onGetResultZip(String action, String result, byte[] data,
			int fail) {
		// Failed or empty replies are dropped; the lists keep their previous contents.
		if(fail != 1 && data!=null){
			parseInBackground(data,fail);
		}
	}

	private void parseInBackground(final byte[] data , final int fail){
		IMThreadManager.getInstance().start(new Runnable(){
			@Override
			public void run() {
				try {
					// 解压gzip数据
					ByteArrayInputStream is = new ByteArrayInputStream(data);
					GZIPInputStream ungzip = new GZIPInputStream(is);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[BUFFER_SIZE];
					int n = 0;
					// read returns -1 at the end of the gzip stream, and the decompressed bytes
					// are then decoded as UTF-8.
					while ((n = ungzip.read(buffer)) >= 0) {
						baos.write(buffer, 0, n);
					}
					String source = baos.toString("UTF-8");
					baos.flush();
					baos.close();
					ungzip.close();
					ContactsBean dat = parseContact(source);
					// A parse failure yields null and nothing is posted. Any exception thrown in
					// this block is swallowed.
					if(dat!=null){
						if(dat.getCommunityGroupList()!=null){
							classGroups = dat.getCommunityGroupList();
						}
						if(dat.getOtherGroupList()!=null){
							otherGroups = dat.getOtherGroupList();
						}
						uiHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Gson maps the whole JSON into ContactsBean; any exception becomes a null result. The raw
	 * JSON is logged on success.
	 */
	private static ContactsBean parseContact(String value) {
		ContactsBean bean = null;
		try {
			Gson son = new Gson();
			bean = son.fromJson(value, ContactsBean.class);
			LogUtil.showLog("DiscussionGroupActivity","通讯录数据=="+value);
		} catch (Exception e) {
			bean = null;
		}
		return bean;

	}
	/**
	 * 设置classgroup一级列表的高度
	 */
	public void setListViewHeight(ListView listview){
		ListAdapter adapter = listview.getAdapter();
		if(adapter==null){
			return;
		}
		int height = 0;
		for(int i=0 ; i<adapter.getCount() ; i++){
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(1, 1);
			height += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		int increase= listview.getDividerHeight();
		int divider = (adapter.getCount()-1)*(increase);
		height += divider+listview.getPaddingTop()+listview.getPaddingBottom();
		params.height = height;
		listview.setLayoutParams(params);
		listview.invalidate();
		
		
	}
	/**
	 * 设置othergroup一级列表的高度
	 */
	public void setOtherListHeight(ListView listview){
		ListAdapter adapter = listview.getAdapter();
		if(adapter==null){
			return;
		}
		int height = 0;
		for(int i=0 ; i<adapter.getCount() ; i++){
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(1, 1);
			height += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = otherListView.getLayoutParams();
		int increase= listview.getDividerHeight();
		int divider = (adapter.getCount()-1)*(increase);
		height += divider+listview.getPaddingTop()+listview.getPaddingBottom();
		params.height = height;
		
		otherListView.setLayoutParams(params);
	}
}

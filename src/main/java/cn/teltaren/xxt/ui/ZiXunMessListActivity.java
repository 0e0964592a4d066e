/*
 * Shows a paged list of items fetched with ApiClient.getZiXunList, and opens a web page for a
 * tapped item. loadState records why a load was started: -1 for the first load, 0 for pull-down, 1
 * for pull-up. onGetResult reads it to replace or append the adapter's items. While the screen is
 * in the foreground, the shared GlobalState.ziXunListForeground flag is 1, and it is 0 otherwise.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.ZiXunLiPinAdapter;
import cn.teltaren.xxt.api.zixun.ApiClient;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ZiXunLiPinItemBean;
import cn.teltaren.xxt.bean.ZiXunLiPinItemList;
import cn.teltaren.xxt.util.GlobalState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ZiXunMessListActivity extends XXTBaseActivity implements OnClickListener , ResultCallback{
	Context context;
	private ImageView backButton;
	private TextView titleView;
	private List<ChatMessage> chatMessages;
	private PullToRefreshListView refreshListView;
	private ZiXunLiPinAdapter adapter;
	private String title;
	private int zixunId;
	
	private Bundle intentExtras;
	@SuppressWarnings("unused")
	private String extraText;
	
	
	@SuppressWarnings("unused")
	private Handler handler;
	
	private  ListView	listView;
	private  ArrayList<ZiXunLiPinItemBean> items = new  ArrayList<ZiXunLiPinItemBean>();
	private  ZiXunLiPinItemList itemList;

	
	
	int loadState = -1;// -1 is init,0 is pulltodown, 1 is pulltoup
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onStart runs before onResume, so the flag is 0 while starting and becomes 1 once the
		// screen is visible.
		GlobalState.ziXunListForeground = 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalState.ziXunListForeground = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		GlobalState.ziXunListForeground = 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zixun_messlist);
		context = this;
		// Must run before initViews, which reads the title.
		readIntentExtras();
		this.initViews();
		
		chatMessages = GlobalState.chatMessages;
		loadMessages();
	}

	
	
	/**
	 * 读取意图扩展数据
	 */
	private void readIntentExtras() {
		this.intentExtras = this.getIntent().getExtras();
		if (this.intentExtras.containsKey("title")) {
			title = this.intentExtras.getString("title");
		}
		if (this.intentExtras.containsKey("id")) {
			zixunId = this.intentExtras.getInt("id");
		}
	}
	
	private void initViews() {
		handler = new Handler();


		this.backButton = (ImageView) findViewById(R.id.back_image);
		this.backButton.setOnClickListener(this);
		this.titleView = (TextView) findViewById(R.id.title);
		// The title extra must be present, since its length is read. Titles over 15 characters are
		// cut to 13 plus "...": a 20-character title shows as 16 characters.
		if (title.length() > 15){
			this.titleView.setText(title.substring(0, 13) + "...");
		}else{
			this.titleView.setText(title);
		}


		refreshListView = (PullToRefreshListView) findViewById(R.id.zixunlipin_main_refresh_id);
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					loadState = 0;
					loadMessages();
				} else if (refreshView.isFooterShown()) {
					loadState = 1;
					loadMessages();
				}
			}

		});
		
		listView = refreshListView.getRefreshableView();
		adapter = new ZiXunLiPinAdapter(context, items);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 跳转到HTML5页面
				ZiXunLiPinItemBean mItemBean = adapter.getItem(position-1);
				Intent intent = new Intent(context,WebMissionActivity.class);
				// The page address carries the tapped item's id as a query parameter.
				String webURL = "http://app.example:9080/selenic-utility/find/contract?id="+mItemBean.getId()+"&auth=YOUR_AUTH_TOKEN";
				intent.putExtra("url", webURL);
				intent.putExtra("mark", "Http");
				intent.putExtra("miu", "HTML5听力大师详细");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		
		

	}
	
	
	/**
	 * 加载消息内容
	 */
	final void loadMessages() {
		// The first load and a pull-down make the same request from "0", so both fetch the first
		// page again.
		if (loadState == -1) {
			ApiClient.getInstance(context).getZiXunList(this, "", "0", "5");
		} else if (loadState == 0) {
			ApiClient.getInstance(context).getZiXunList(this, "", "0", "5");
		} else if (loadState == 1
				&& adapter.getCount() > 0) {
			// Loading more passes the dt of the last shown item as the starting point; with no
			// items shown, nothing is requested and the footer is closed here.
			ApiClient.getInstance(context).getZiXunList(this, "",  adapter.getItem(adapter.getCount() - 1).getDt(), "5");
		} else if (loadState == 1) {
			refreshListView.onRefreshComplete();
		}
	}


	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_image) {
			finish();
		}
	
	}
	
	@Override
	public void onGetResult(String apiName, String apiCode, JSONObject result,
			int restCode) {
		// Closes the header or footer before anything else, so the spinner stops even when the
		// reply is ignored.
		refreshListView.onRefreshComplete();
		// Only restCode 0 (success) is treated as a response for this call.
		if (restCode == 0 && apiCode.equals("100711")) {
			this.itemList = FastJsonUtil.parseObject(result.toString(), ZiXunLiPinItemList.class);
			if(itemList != null && itemList.getItems() != null){
				// Copies the parsed items into a fresh list, so the result can either replace the
				// adapter's items or be appended to them.
				Iterator<ZiXunLiPinItemBean> cardTypesIterator = itemList.getItems().iterator();
				ArrayList<ZiXunLiPinItemBean> itemsjsons = new ArrayList<ZiXunLiPinItemBean>();
				while (cardTypesIterator.hasNext()) {
					ZiXunLiPinItemBean	itemJson = cardTypesIterator.next(); 
					itemsjsons.add(itemJson);
				}
				
				// Pull-down and the first load replace the adapter's items. Only the first-load
				// branch resets loadState, so after a pull-down it stays 0.
				if (loadState == 0) {
					adapter.clearItems();
					items = itemsjsons;
					adapter.addItems(items);
				} else if (loadState == -1) {
					adapter.clearItems();
					items = itemsjsons;
					adapter.addItems(items);
					loadState = -1;
				} else if (loadState == 1) {
					adapter.addItems(itemsjsons);
					loadState = -1;
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	
	
	
}

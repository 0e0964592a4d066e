/*
 * Shows a business list screen with a back button and a ListView backed by BusinessAdapter. On
 * creation it shows a loading dialog and asks FoundCpApi for the list, using the current role's
 * user id as a string. The reply goes to a BusinessListCallback built around this activity. On
 * restart it posts message 1 to its handler instead of calling loadBusinessList again.
 */
package cn.teltaren.xxt.ui.setting.business;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.xxt.adapter.BusinessAdapter;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;

/**
 * 业务列表福建版
 */
public class BusinessListActivityFJ extends XXTBaseActivity{
	
	private  ImageView backButton;
	
	private ListView listView;
	
	BusinessAdapter adapter;
	
	private Handler handler = new FjHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate and before setContentView, because Android rejects window
		// features requested once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business_list_fj_activity);
		
		initViews();
		
		loadBusinessList();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		handler.sendEmptyMessage(1);
	}

	@SuppressLint("NewApi")
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.business_fj_btn_back);
		backButton.setOnClickListener(new BackClickListener(this));
		listView = (ListView) findViewById(R.id.business_fj_listview);
		adapter = new BusinessAdapter(context);
		listView.setAdapter(adapter);
	}
	
	final void loadBusinessList(){
		showDialog("正在加载中...");
		FoundCpApi.getInstance(mContext).queryBusinessList(String.valueOf(role.getUserId()), new BusinessListCallback(this));
	}
}

/*
 * Shows the details of one downloadable app whose id arrives in the starting intent, and starts a
 * download service for it on request. onCreate reads the id, binds the views with the scroll area
 * hidden, and asks FoundCpApi for the details with this activity as the callback. onGetResult
 * turns a cmd 10083 answer into a FoundCpDetailsBean through Gson and passes it as message 1
 * straight to FoundDetailHandler. showDetail swaps the loading view for the filled scroll area.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.bean.FoundCpDetailsBean;
import cn.teltaren.xxt.service.APKDownloadService;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情页
 */
public class FoundDetailActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	FoundCpDetailsBean detailBean;
	
	private String cpId;
	private Bundle extras;
	
	private TextView downloadButton;
	private LinearLayout picLayout;
	private ImageView iconView;
	private TextView nameView;
	private TextView versionView;
	private TextView contentView;
	private ScrollView scrollView;
	
	/**
	 * Receives the parsed detail as message 1 from onGetResult, which calls it directly rather
	 * than posting to it.
	 */
	private Handler handler = new FoundDetailHandler(this);
	private Context context;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.cpdetail_activity);
		this.context = this;
		readIntentExtras();
		initViews();
		requestDetail();
	}

	/**
	 * 从上个页面接收参数
	 */
	private void readIntentExtras(){
		// getExtras returns null when the intent carries no extras, so this activity must be
		// started with a bundle holding an "id" string; a missing key leaves cpId null.
		extras=getIntent().getExtras();
		cpId=extras.getString("id");
	}

	/**
	 * 初始化控件
	 */
	// title
	private TextView titleText;
	private ImageView backButton;
	private ImageView emptyImage;
	View loadingLayout;
	private LinearLayout.LayoutParams itemParams;
	private void initViews() {
		titleText=(TextView) findViewById(R.id.cpdetails_title);
		backButton=(ImageView) findViewById(R.id.cpdetails_btn_back);
		emptyImage=(ImageView) findViewById(R.id.cpdetails_data_load_empty);
		loadingLayout=findViewById(R.id.cpdetails_refresh_loading_layout);
		scrollView=(ScrollView) findViewById(R.id.cpdetails_scrollview);
		
		// Stays hidden while the request runs; showDetail makes it visible and hides the loading
		// layout.
		scrollView.setVisibility(View.GONE);
		
		backButton.setOnClickListener(this);
		
		iconView=(ImageView) findViewById(R.id.cpdetails_cp_icon);
		nameView=(TextView) findViewById(R.id.cpdetails_cp_name);
		versionView=(TextView) findViewById(R.id.cpdetails_cp_version);
		contentView=(TextView) findViewById(R.id.cpdetails_cp_content);
		downloadButton=(TextView) findViewById(R.id.cpdetails_cp_download);
		
		picLayout=(LinearLayout) findViewById(R.id.cpdetails_cp_pic_layout);
		
		downloadButton.setOnClickListener(this);
	}
	
	/**
	 * 显示信息
	 */
	protected void showDetail(FoundCpDetailsBean bean) {
		loadingLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		titleText.setText(bean.getName());
		nameView.setText(bean.getName());
		versionView.setText(bean.getVersion());
		contentView.setText(bean.getDesc());
		
		// displayImage loads the thumbnail URL in the background and sets it on iconView when
		// ready, so the text fields show first.
		imageLoader.displayImage(bean.getThumb(), iconView);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cpdetails_btn_back) {
			onBackPressed();
		} else if (id == R.id.cpdetails_cp_download) {
			// A tap does nothing until a bean has been stored in detailBean; the service gets the
			// URL and the app name as extras.
			if(detailBean!=null){
				Intent intent=new Intent(this, APKDownloadService.class);
				intent.putExtra("downloadUrl", detailBean.getUrl());
				intent.putExtra("apkName", detailBean.getName());
				startService(intent);
			}
		}
	}

	/**
	 * 请求数据
	 */
	private void requestDetail(){
		FoundCpApi.getInstance(context).requestCpDetail(cpId, this);
	}
	/**
	 * 数据请求回调
	 */
	@Override
	public void onGetResult(String tagName, String method, JSONObject ret,int status) {
		try {
			// Only status 0 responses whose cmd is not -1 are handled; anything else is dropped
			// silently.
			if((status!=1)&&(ret.getInt("cmd")!=-1)&& status==0){
				FoundCpDetailsBean bean=null;
				Type dataType=null;
				Message msg=new Message();
				switch(ret.getInt("cmd")){
					// 应用详情
					case 10083:
						// Gson needs the full generic Type, taken here from CpDetailTypeToken, to
						// build the bean from the whole response object.
						dataType=new CpDetailTypeToken(this).getType();
						Gson gson=new Gson();
						try {
							// A parse failure is only logged: bean stays null and message 1 is
							// still sent with a null obj.
							bean=gson.fromJson(ret.toString(), dataType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg=new Message();
						msg.what=1;
						msg.obj=bean;
				
						// handleMessage is a plain method call here, so the handler runs at once
						// on the thread that delivered the callback instead of going through the
						// message queue.
						handler.handleMessage(msg);
						break;
				}
			}
		} catch (JSONException e) {
			// Thrown when the response has no int cmd field; the answer is then dropped.
			e.printStackTrace();
		}
	}
	
}

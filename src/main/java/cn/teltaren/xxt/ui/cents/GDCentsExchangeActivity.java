/*
 * Shows the user's growth value and a paged, pull-to-refresh list of gifts to exchange. onCreate
 * wires the views, reads the balance from the intent and shows it. It then requests the first page
 * of gifts (page size 10, gift type -1) and after that the recommended gifts. Both replies arrive
 * in onGetResult, which acts only on command 1001110. A request offset of 0 replaces the list and
 * any other offset appends to it. Requests tied to this context are cancelled in onDestroy.
 */
package cn.teltaren.xxt.ui.cents;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.CentsExchangeAdapter;
import cn.teltaren.xxt.bean.cents.CentsGiftBean;
import cn.teltaren.xxt.bean.cents.CentsGiftBeanList;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;

import com.gc.flashview.FlashView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** description：成长值兑换首页
 */
public class GDCentsExchangeActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback{
	private Button exchangeRecordButton;//兑换记录按钮
	private TextView myCentsNumberText;//我的成长值文本框
	private PullToRefreshListView listView;//listView
	CentsExchangeAdapter exchangeAdapter;//奖品兑换适配器
	/**
	 * Paging offset passed to loadGifts. onGetResult reads it to choose between replacing the rows
	 * (0) and appending them.
	 */
	long requestOffset;
	int centsNumber;//我的成长值数量
	/**
	 * Sent unchanged as the gift type of every list request made here.
	 */
	int giftType = -1;
	private FlashView bannerView;//频道滚动
	private Bundle savedBundle;
	private long pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gdcents_exchange);
		initViews();
		// Must run before initAdapter, which prints centsNumber. If the order were swapped, the
		// label would always show 0.
		readIntent();
		initAdapter();
		requestCentsInfo();
	}

	private void requestCentsInfo() {
		// Its reply also lands in onGetResult, where any command other than 1001110 is ignored.
		CentsGiftApi.getInstance().requestRecommendGifts(this, 4, this);
	}
	private void initAdapter() {
		// Appending "" turns the int into text. Passing a bare int to setText would be read as a
		// string resource id.
		myCentsNumberText.setText(centsNumber + "");
		exchangeAdapter = new CentsExchangeAdapter(mContext);
		listView.setAdapter(exchangeAdapter);
		loadGifts(requestOffset);
	}

	private void readIntent() {
		Intent intent = getIntent();
		// Falls back to 0 when the caller passes no "centsNumber" extra.
		centsNumber = intent.getIntExtra("centsNumber", 0);
	}

	private void initViews() {
		exchangeRecordButton = (Button) findViewById(R.id.exchange_record);
        myCentsNumberText = (TextView) findViewById(R.id.my_cents_number);
        bannerView = (FlashView) findViewById(R.id.fv_banner);
        exchangeRecordButton.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.prize_exchange_listview);
        // BOTH enables pull-down and pull-up gestures, and both are handled by the refresh
        // listener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new GDCentsExchangeRefreshListener(this));
        listView.getRefreshableView().setOnItemClickListener(new GDCentsExchangeItemClickListener(this));
	}
	private void loadGifts(long requestOffset) {
		CentsGiftApi.getInstance().requestGiftList(mContext, requestOffset,giftType,pageSize, this);
	}
	/**
	 * 跳转到相应页面
	 */
	private void startAction(String action){
	    	Intent intent = new Intent(action);
	    		startActivity(intent);
	 }
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Opens the exchange record route with an empty bundle.
		if(id == R.id.exchange_record){
			Bundle bundle = new Bundle();
			RouteNavigator.navigateWithBundle(this, RouteConstants.EXCHANGE_RECORD, bundle);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Cancels requests registered under mContext once the screen is destroyed.
		 CentsGiftApi.getInstance().cancelRequests(mContext);
	}
	@Override
	public void onGetResult(String serviceName, String actionName,
			JSONObject response, int responseStatus) throws JSONException {
		// Status 1 means no network. Other statuses enter the try block, but only status 0 with a
		// usable cmd is processed.
		if(responseStatus != 1){
			try {
				if (response != null && response.getInt("cmd") != -1 && responseStatus == 0) {
					
					int cmd = response.getInt("cmd");
					if (cmd == 10071) {
						
					} else {
						if (cmd == 1001110) {//查询礼品
							CentsGiftBeanList centsGiftBeanList = FastJsonUtil.parseObject(response
									.toString(), CentsGiftBeanList.class);
							// A null parse result or an empty item list is logged and returns
							// early. Because that return skips the closeDialog at the end, the
							// dialog is closed here instead.
							if (centsGiftBeanList == null || centsGiftBeanList.getItems().isEmpty()){//礼品列表是否有数据
								LogUtil.showLog("GDCentsExchangeActivity", "服务端没有奖品数据");
								closeDialog();
								return;
							}
							ArrayList<CentsGiftBean> giftList = centsGiftBeanList.getItems();//获取礼品列表数据
							
							// For example, offset 0 clears the old rows and shows the first 10
							// gifts. Offset 10 keeps those rows and adds the next page after them.
							if(requestOffset == 0){//判断请求的偏移量
								exchangeAdapter.clearData();//清除防数据的list
								exchangeAdapter.addData(giftList);//重新赋值
								exchangeAdapter.notifyDataSetChanged();//刷新界面
							}else{
								exchangeAdapter.addData(giftList);//重新赋值
								exchangeAdapter.notifyDataSetChanged();//刷新界面
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showToast(mContext, R.string.toast_no_network);
		}
		 // Runs after handled and ignored replies alike. The early return above is the only path
		 // that skips it.
		 closeDialog();
	}
}

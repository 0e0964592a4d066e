/*
 * Shows one of three paged lists chosen by the "type_page" extra: growth value history, golden
 * bean history, or the goods shop. Setup fills the balance line and title, picks the matching
 * adapter, and starts the first load. Pull-down reloads from time 0; pull-up asks for the next 10
 * items from the last row's time. onGetResult tells the responses apart by command code: it fills
 * the balance or parses items, replacing the list on a pull-down and appending otherwise. In the
 * shop, tapping a good opens its exchange page with the current balance.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;

import cn.teltaren.xxt.R;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CentDetailAdapter;
import cn.teltaren.xxt.adapter.GoodAdapter;
import cn.teltaren.xxt.adapter.XXTWrapBaseAdapter;
import cn.teltaren.xxt.bean.CentDetailBean;
import cn.teltaren.xxt.bean.Good;
import cn.teltaren.xxt.http.cents.CentsRequestApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长值详情
 */

public class CentDetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResultCallback {


	/**
	 * Values of the "type_page" extra; the two detail types are also passed on to the adapter and
	 * the request API.
	 */
	public static final int PAGE_GROWTH_DETAIL = 1;
	public static final int PAGE_GOLDEN_BEAN_DETAIL = 2;
	public static final int PAGE_SHOPPING = 3;

	private PullToRefreshListView pullToRefreshListView;
	private TextView centCount;
	private TextView right;

	private String textStr;
	private XXTWrapBaseAdapter adapter;
	private int pageType;
	/**
	 * Starts at 0, so the first load (asyncData(1) from asyncForData) is appended without clearing
	 * the list.
	 */
	private int pullType; //1刷新/2加载更多
	private int centsNum;

	@Override
	protected void getIntentData() {
		// Defaults to the growth page and a balance of 0 when the extras are missing.
		pageType=getIntent().getIntExtra("type_page",PAGE_GROWTH_DETAIL);
		centsNum=getIntent().getIntExtra("count_cent",0);
	}


	@Override
	protected int getLayout() {
		return R.layout.activity_cent_detail;
	}

	@Override
	protected void findWidgets() {
		centCount= (TextView) findView(R.id.tv_cent_remain_count);
		right= (TextView) findView(R.id.tv_common_right1);
		pullToRefreshListView=(PullToRefreshListView)findView(R.id.lv_cent_detail);
	}

	@Override
	protected void initComponent() {

		textStr="金豆";

		// Only the shop shows the record button, and it takes its balance from the intent instead
		// of a request.
		if(pageType==PAGE_SHOPPING){
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(this);
			adapter=new GoodAdapter(mContext,role.getUserType());
			rightTvTitleBar("商城","兑换记录");
			centCount.setText(String.format(getString(R.string.cent_remain_count),textStr,centsNum,textStr));
		}else{
			adapter=new CentDetailAdapter(mContext,pageType);
			right.setVisibility(View.GONE);

			// The golden bean page keeps textStr as "金豆"; only the growth page changes it.
			if(pageType==PAGE_GROWTH_DETAIL)textStr="成长值";
			normalTitleBar(String.format(getString(R.string.cents_detail),textStr));
		}
		pullToRefreshListView.setAdapter(adapter);

	}

	@Override
	protected void asyncForData() {
		// Detail pages fetch their balance here, and its reply arrives through onGetResult as
		// command "100122".
		if(pageType==PAGE_SHOPPING){
			pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		}else{
			CentsRequestApi.getInstance().getCentNum(mContext,pageType,this);
		}
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			/**下拉刷新*/
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullType=1;
				asyncData(pullType);
			}
			/**上拉加载*/
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullType=2;
				asyncData(pullType);
			}
		});

		// Runs the first page load directly, without touching pullType.
		asyncData(1);
	}


	/**
	 * Type 1 reloads from timestamp 0. Type 2 pages from the last item's time, 10 items at a time,
	 * and on an empty list only ends the pull.
	 */
	private void asyncData(int type){
		if(type==1){
			if(pageType==PAGE_SHOPPING){
				CentsRequestApi.getInstance().getGoodsItem(mContext,0L,10,0,this);
			}else{
				CentsRequestApi.getInstance().getCentsDetailItem(mContext,0L,type,pageType,10,this);
			}
		}else{
			// With an empty list there is no last item to page from, so the pull just ends.
			if(adapter.getCount()>0){
				long dt;
				if(pageType==PAGE_SHOPPING){
					// The last row's time is the cursor: if it is T, the next request asks for 10
					// items starting from T.
					dt=((GoodAdapter)adapter).getLastItem().getUpDateTime();
					CentsRequestApi.getInstance().getGoodsItem(mContext,dt,10,0,this);
				}else{
					dt=((CentDetailAdapter)adapter).getLastItem().getOperationDt();
					CentsRequestApi.getInstance().getCentsDetailItem(mContext,dt,type,pageType,10,this);
				}
			}else{
				pullToRefreshListView.onRefreshComplete();
			}
		}
	}
	@Override
	public void onClick(View view) {
		int id=view.getId();
		if (id == R.id.tv_common_right1) {
			IntentHelper.startActivityOfClass(this,ExchangedRecordActivity.class);
		}
	}

	@Override
	public void onGetResult(String requestTag, String command, JSONObject jsonObject, int errorCode) {
		// The refresh indicator is stopped first, so it ends even when the reply is an error.
		pullToRefreshListView.onRefreshComplete();
		if(errorCode!=0||jsonObject==null){
				ToastUtil.show(mContext,getString(R.string.toast_msg_get_fail));
		}else{
			try {
				if(jsonObject.getInt("state")==1){
					List<?> items=null;
					// The command code identifies the reply: "100118" is goods, "100117" is
					// history rows and "100122" is the balance.
					if("100118".equals(command)){
						items= JsonParser.parseList(jsonObject, Good.class);
					}else if("100117".equals(command)){
						items= JsonParser.parseList(jsonObject, CentDetailBean.class);
					}else if("100122".equals(command)){
						// The growth page uses a format with the count alone, while the golden
						// bean page also fills in its unit name on both sides.
						if(pageType==PAGE_GROWTH_DETAIL){
							centCount.setText(String.format(getString(R.string.cent_remain_count1),jsonObject.getInt("count")));
						}else{
							centCount.setText(String.format(getString(R.string.cent_remain_count),textStr,jsonObject.getInt("count"),textStr));
						}
					}
					// Only a pull-down's list clears the list; the balance response (100122) has no
					// items and leaves it as it is.
					if(pullType==1 && items!=null) {
						adapter.clearNoRefresh();
					}
					// After a pull-up the parsed page is added after the existing rows.
					adapter.appendToList(items);
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.show(mContext,jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.show(mContext,getString(R.string.toast_parsing_data_exception));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Row positions are offset by one from adapter indexes, so row i is item i-1.
		Good good=(Good) adapter.getItem(i-1);
		String id=good.getGoodId();
		Bundle bundle=new Bundle();
		bundle.putString("id_java_bean",id);
		bundle.putInt("count_cent",centsNum);
		IntentHelper.startActivityWithBundle(this,ExchangeGoodsActivity.class,bundle);
	}
}

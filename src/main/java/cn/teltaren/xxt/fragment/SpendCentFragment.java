/*
 * Points-spending screen that lists goods which can be exchanged for points, collects ad banners
 * and keeps the user's current point count. onViewCreated builds the views and then sends three
 * requests, for goods, ads and the point count. All three are answered through the single
 * onGetResult, which tells them apart by request code. The stored count, centNum, is passed to the
 * point-detail and exchange screens when the user taps.
 */
package cn.teltaren.xxt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.adapter.GoodAdapter;
import cn.teltaren.xxt.bean.Good;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.http.home.HomeRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.CentDetailActivity;
import cn.teltaren.xxt.ui.ExchangeGoodsActivity;
import cn.teltaren.xxt.ui.XXTBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpendCentFragment extends XXTBaseFragment implements View.OnClickListener,ResultCallback,
		AdapterView.OnItemClickListener {


	private FrameLayout banner;
	private TextView tv_gotoShopping;
	private ArrayList<GuangGaoBean> gaoBeanArrayList;
	private ListView listView;
	/**
	 * Stays 0 until the 100122 reply arrives, so a tap before then passes 0 to the next screen.
	 */
	private int centNum;
	private GoodAdapter goodAdapter;

	private void initData() {
		gaoBeanArrayList = new ArrayList<>();
	}

	private void initView() {
		banner= (FrameLayout) findView(R.id.fl_banner);
		listView= (ListView) findView(R.id.rv_recommend_good);
		tv_gotoShopping = (TextView) findView(R.id.tv_gotoShopping);
		tv_gotoShopping.setOnClickListener(this);
		// The adapter is built with the current role's user type.
		goodAdapter = new GoodAdapter(mContext, BaseApplication.getRole().getUserType());
		listView.setAdapter(goodAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Only url and name go into the bundle, with name stored under the "title" key.
	 */
	protected void gotoWebView(String url, String id, String name) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", name);
		IntentHelper.startActivityWithBundle(mActivity,
				BrowserActivity.class, bundle);
	}
	@Override
	public void onClick(View v) {
		// Opens the point-detail screen with the current count and page type 3.
		if (v.getId() == R.id.tv_gotoShopping) {

			Bundle bundle = new Bundle();
			bundle.putInt("count_cent", centNum);
			bundle.putInt("type_page", 3);
			IntentHelper.startActivityWithBundle(mActivity, CentDetailActivity.class,
					bundle);
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// The inflated view is also stored in mView.
		return mView = inflater.inflate(R.layout.fragment_spend_cent,container,false);
	}

	@Override
	public void onGetResult(String eventId, String requestCode, JSONObject result, int statusCode) {
		// A failed status or a null body on any of the three requests shows the same fetch-failure
		// toast.
		if(statusCode == 0 && result!=null) {
			try {
				int state = result.getInt("state");
				if ("10071".equals(requestCode)) {
					if (state == 1) {
						List<GuangGaoBean> listBean = JsonParser.parseList(result, GuangGaoBean.class);
						if (listBean.size() > 0) {
							// Ads are added to gaoBeanArrayList, which initData must have created
							// before this reply arrives.
							gaoBeanArrayList.addAll(listBean);
							List<String> images = new ArrayList<>();
							for (GuangGaoBean bean : listBean) {
								images.add(bean.getAdImage());
							}

						}
					} else {
						ToastUtil.showToast(mContext, result.getString("msg"));
					}
				}else if("100118".equals(requestCode)){
					if(state==1){
						List<Good> list = JsonParser.parseList(result, Good.class);
						if(list.size()>0){
							// Goods are appended rather than replaced, so each goods reply adds to
							// the rows already shown.
							goodAdapter.appendToList(list);
							goodAdapter.notifyDataSetChanged();
						}
					}else{
						ToastUtil.showToast(mContext,result.getString("msg"));
					}
				}else if("100122".equals(requestCode)){
					// The count is read without checking state; if the "count" key is missing, the
					// read throws and the parsing-error toast is shown.
					centNum=result.getInt("count");

				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
			}
		}else{
			ToastUtil.showToast(mContext, getString(R.string.toast_msg_get_fail));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's good supplies its id, and centNum is passed along as the current
		// balance.
		Good good = goodAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("id_java_bean", good.getGoodId());
		bundle.putInt("count_cent", centNum);
		IntentHelper.startActivityWithBundle(mActivity,ExchangeGoodsActivity.class,bundle);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView runs first so the adapter exists, and initData runs before the requests so the
		// ad list is ready; the three requests follow.
		initView();
		initData();
		CentsRequestApi.getInstance().getGoodsItem(mContext,0L,10,1,this);
		HomeRequestApi.getInstance().getFujianShouyeAds(mContext,0L,3,this);
		CentsRequestApi.getInstance().getCentNum(mContext,2,this);
	}
}

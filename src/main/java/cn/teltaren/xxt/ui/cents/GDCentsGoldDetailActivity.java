/*
 * Shows a paged list of detail records and a balance, read from the response's centBalance field,
 * in a pull-to-refresh list. initViews builds the list, a header row and an empty/error view, then
 * makes the first request through loadData. Pulling down sets loadMode to -1 and reloads the first
 * page. Pulling up sets loadMode to 2 and requests from the last shown item's dt value. Every
 * response arrives in onGetResult, which shows the balance, picks a 3- or 4-column display mode
 * from the items' operator values, and replaces or appends adapter rows according to loadMode.
 */
package cn.teltaren.xxt.ui.cents;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.DetailBeanAdapter;
import cn.teltaren.xxt.bean.cents.CentsDetailBean;
import cn.teltaren.xxt.bean.cents.CentsDetailBeanList;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：积分明细
 */
public class GDCentsGoldDetailActivity extends XXTBaseActivity implements ResultCallback {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private View headView;
	private LayoutInflater inflater;

	private TextView goldNumberText;
	private TextView realGoldNumberText;
	private CentsDetailBean currentDetail;
	private DetailBeanAdapter detailAdapter;

	private List<CentsDetailBean> detailList = new ArrayList<CentsDetailBean>();
	private int pageNumber = 1;
	private int pageSize = 10;
	private long offsetId = 0;

	private View emptyView;
	private RelativeLayout errorDataLayout;
	private RelativeLayout emptyDataLayout;
	private View placeholderView;

	/**
	 * loadMode decides how onGetResult applies a page: -1 clears and replaces the rows and also
	 * makes loadData show a progress dialog, while 2 appends. It is set just before each
	 * pull-triggered request.
	 */
	int loadMode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gdcnts_gold_detail);
		inflater = LayoutInflater.from(this);
		initViews();
	}

	private void initViews() {

		refreshListView = (PullToRefreshListView) findViewById(R.id.centsdetail_listview);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// The request is posted 10 ms later; isHeaderShown tells whether the gesture was a
				// pull-down, which reloads the first page, or a pull-up, which loads the next
				// page.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (refreshView.isHeaderShown()) {
							loadMode = -1;
							loadData();
						} else {
							loadMode = 2;
							loadMore();
						}
					}
				}, 10);
			}
		});

		listView = refreshListView.getRefreshableView();
		headView = inflater.inflate(R.layout.cents_gold_detail_head, listView, false);
		listView.addHeaderView(headView);

		goldNumberText = (TextView) findViewById(R.id.gold_number);
		realGoldNumberText = (TextView) findViewById(R.id.real_gold_number);

		detailAdapter = new DetailBeanAdapter(this);
		listView.setAdapter(detailAdapter);
		// The empty view is inflated without a parent and added to the list's parent so
		// setEmptyView can show it while the adapter is empty. It holds both the error and
		// empty-data layouts, and showEmptyData and showErrorView each leave exactly one of them
		// visible.
		emptyView = LayoutInflater.from(mContext).inflate(R.layout.cents_detail_emptview, null);

		errorDataLayout = (RelativeLayout) emptyView.findViewById(R.id.error_data);
		emptyDataLayout = (RelativeLayout) emptyView.findViewById(R.id.empty_data);
		((ViewGroup)listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		// The retry text always reloads the first page with a progress dialog, whatever loadMode
		// currently holds.
		TextView txt = (TextView)emptyView.findViewById(R.id.try_again_loading);
		txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});

		loadData();
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	/**
	 *    加载数据
	 */
	final void loadData() {
		// Only a full reload shows the progress dialog; onGetResult closes it once it has handled
		// the response.
		if(loadMode == -1){
			DialogUtil.showProgressDialog(this.mContext, "\u6b63\u5728\u8bf7\u6c42\u6570\u636e...");
		}
		// Requests from offset 0 with the literals 1 and 10, whereas loadMore passes the last
		// item's dt and 2.
		CentsGiftApi.getInstance().getCentsDetails(this, 0, 1, 10, this);
	}

	final void reloadData() {
		DialogUtil.showProgressDialog(this.mContext, "\u6b63\u5728\u8bf7\u6c42\u6570\u636e...");
		CentsGiftApi.getInstance().getCentsDetails(this, 0 , 1, 10, this);
	}

	final void loadMore() {
		// Paging is keyed on the last adapter item's dt value, not on a page number: if the list
		// ends with an item whose dt is X, the request passes X with mode 2 and size 10. With an
		// empty adapter or a null last item it falls back to loadData, but loadMode is still 2, so
		// no dialog is shown and the result is appended.
		if(detailAdapter.getCount() > 0 && detailAdapter.getItem(detailAdapter.getCount()-1) != null){
			CentsGiftApi.getInstance().getCentsDetails(this,detailAdapter.getItem(detailAdapter.getCount()-1).getDt() , 2, 10, this);
		}else{
			// 没数据刷新
			loadData();
			LogUtil.showLog("[app]","\u6ca1\u6570\u636e\u60f3\u4e0a\u62c9\u5237\u65b0\uff0c\u6ca1\u95e8,Fuck");
		}

	}

	private void showEmptyData() {
		emptyDataLayout.setVisibility(View.VISIBLE);
		errorDataLayout.setVisibility(View.GONE);
	}

	private void showErrorView() {
		emptyDataLayout.setVisibility(View.GONE);
		errorDataLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetResult(String flag, String msg, JSONObject result, int status) throws JSONException {
		// 关闭下拉刷新
		refreshListView.onRefreshComplete();
		try{
			// Success needs status 0, a non-null result and a cmd other than -1. Only cmd 100118
			// is processed; any other successful cmd just closes the dialog.
			if (status == 0 && result != null && result.getInt("cmd") != -1) {

				if (result.getInt("cmd") == 100118) {
					LogUtil.showLog("[app]","\u8bf7\u6c42\u6210\u529f");
					// 1.取得当前金币剩余的数量
					int numCents = result.getInt("centBalance");
					LogUtil.showLog("[app]","\u91d1\u5e01\u5269\u4f59\u7684\u6570\u91cf\u4e3a:"+numCents);
					// The balance is shown before the list is parsed, so it updates even when the
					// page comes back empty.
					realGoldNumberText.setText(numCents+"");
					// 解析数据
					CentsDetailBeanList listBean = FastJsonUtil.parseObject(result.toString(), CentsDetailBeanList.class);
					// 没有数据
					if (listBean == null || listBean.getItems().isEmpty()
							) {
						LogUtil.showLog("[app]","\u670d\u52a1\u7aef\u6ca1\u6709\u6570\u636e");
						DialogUtil.closeProgressDialog();
						// On an empty page the adapter is left untouched; only the empty view's
						// layout choice changes.
						showEmptyData();
						return;
					}
					// 服务端返回的数据
					ArrayList<CentsDetailBean> items = listBean.getItems();
					LogUtil.showLog("[app]","\u5f97\u5230\u7684\u96c6\u5408\u5927\u5c0f\u4e3a:"+items.size());
					if (items == null || items.isEmpty()
							|| items.size() == 0) {
						LogUtil.showLog("[app]","\u670d\u52a1\u7aef\u6ca1\u6709\u6570\u636e");
						detailAdapter.notifyDataSetChanged();
						showEmptyData();
						DialogUtil.closeProgressDialog();
						return;
					}
					// 判断data列数
					// 如果items内所有Operator字段都为null,只显示3列

					AtomicBoolean isCurrentModeXThree = new AtomicBoolean(true);
					AtomicBoolean isCurrentModeNoX = new AtomicBoolean(true);
					// The scan clears isCurrentModeNoX when any operator is non-null and clears
					// isCurrentModeXThree when any is null. Afterwards XThree means every operator
					// is non-null and NoX means every one is null.
					for (int i = 0; i < items.size(); i++) {
						LogUtil.showLog("[app]","\u7b2c"+i+"\u9879\u7684\u540d\u79f0\u4e3a:"+items.get(i).getOperator());
						if (items.get(i).getOperator() != null) {
							isCurrentModeNoX.set(false);
						} else if (items.get(i).getOperator() == null) {
							isCurrentModeXThree.set(false);
						} else {
							LogUtil.showLog("[app]","\u5176\u4e2d\u6709\u4e0d\u4e3a\u7a7a\u7684,\u663e\u793a4\u5217");
						}
					}
					// 定义要显示的列数
					int currentMode = 0;
					// Example: operators ["A","A"] give mode 3, ["A","B"] give 4, [null,null] give
					// 3 and ["A",null] give 4.
					if (isCurrentModeXThree.get() == true) {
						// 如果items里面的Operator都一样, 则显示3列, 否则显示4列
						int isOneColumn = 0;
						// currentName cannot be null here, because this branch runs only when
						// every operator is non-null.
						String currentName = items.get(0).getOperator();
						for (int i = 0; i < items.size(); i++) {
							if(currentName.equals(items.get(i).getOperator())){
								isOneColumn++;
							}
						}
						if(isOneColumn == items.size()){
							currentMode = 3;
						}else{
							currentMode = 4;
						}
					} else if (isCurrentModeNoX.get()) {
						// 显示3列
						currentMode = 3;
						LogUtil.showLog("[app]","\u5168\u90e8\u4e3a\u7a7a,\u663e\u793a3\u5217");
					} else {
						// 显示4列
						currentMode = 4;
						LogUtil.showLog("[app]","\u6709\u7a7a\u548c\u975e\u7a7a,\u663e\u793a4\u5217");
					}
					// 刷新数据
					if(loadMode == -1){
						detailAdapter.clearItems();
						detailAdapter.setItems(items);
						detailAdapter.notifyDataSetChanged();
					}else if(loadMode == 1){
						detailAdapter.clearItems();
						detailAdapter.setItems(items);
						detailAdapter.notifyDataSetChanged();
					}else if(loadMode == 2){
						if(items != null && items.size()>0){
							detailAdapter.appendItems(items);
							detailAdapter.notifyDataSetChanged();
						}
					}
					// 设置列数
					detailAdapter.setDisplayMode(currentMode);
				}
			} else {
				// Reached on a non-zero status, a null result or cmd -1; the empty view switches
				// to its error layout.
				ContextUtil.showToast(mContext, "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5..");
				showErrorView();
			}
			DialogUtil.closeProgressDialog();
		} catch (JSONException e) {
			e.printStackTrace();
			DialogUtil.closeProgressDialog();
			ContextUtil.showToast(mContext, "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5..");
			showErrorView();
		}
	}

}

/*
 * Lists the user's exchanged records in a pull-to-refresh list that supports pull-down reload and
 * pull-up paging. pullType records which pull sent the last request. onGetResult reads it for code
 * 100120 replies: type 1 clears the adapter before appending, while type 2 appends only. Tapping a
 * row opens ExchangeGoodsActivity in record mode for a result, and a RESULT_OK reply reloads the
 * first page.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.navigation.IntentHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.ExchangeGoodsAdapter;
import cn.teltaren.xxt.bean.ExchangedGoods;
import cn.teltaren.xxt.http.cents.CentsRequestApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：兑换记录
 */
public class ExchangedRecordActivity extends BaseActivity implements ResultCallback ,  AdapterView.OnItemClickListener{

    private ExchangeGoodsAdapter exchangeGoodsAdapter;

    private PullToRefreshListView pullToRefreshListView;

    /**
     * The request code for the detail page. onActivityResult checks it before reloading.
     */
    private static final int CODE_DETAILS = 100;

    /**
     * Shared between the request and its reply: it is set before every asyncData call so that
     * onGetResult knows whether to replace or append.
     */
    private int pullType;

    @Override
    protected void findWidgets() {
        initView();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_exchanged_record;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("兑换记录");
        initData();
    }

    @Override
    protected void asyncForData() {
        // The initial load calls asyncData directly without setting pullType. Its zero default
        // makes the reply append instead of clear, which leaves the same rows on an empty adapter.
        asyncData(1);
    }
    /**
     * 获取网络数据
     */
    private void asyncData(int type) {
        // Type 1 loads the first 10 items with a 0 cursor. Type 2 pages from the exchange time of
        // the last item, and on an empty list only ends the pull.
        if (type == 1) {
            CentsRequestApi.getInstance().getExchangedItem(mContext, 0, type, 10, this);
        } else {
            // With no items there is nothing to page after, so no request is sent and the pull
            // indicator is reset at once.
            if(exchangeGoodsAdapter.getCount()>0)
                CentsRequestApi.getInstance().getExchangedItem(mContext, exchangeGoodsAdapter.getLastItem().getExchangeDt(), type, 10, this);
            else
                pullToRefreshListView.onRefreshComplete();
        }
    }


    /**
     * Runs from initComponent, after initView has created the adapter, and binds pull-down to type
     * 1 and pull-up to type 2.
     */
    private void initData() {
        //适配器
        pullToRefreshListView.setAdapter(exchangeGoodsAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = 1;
                asyncData(pullType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = 2;
                asyncData(pullType);
            }
        });
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findView(R.id.lv_exchanged_record);
        // Mode BOTH enables both pull directions, which initData maps to reload and paging.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        exchangeGoodsAdapter = new ExchangeGoodsAdapter(mContext);

        pullToRefreshListView.setOnItemClickListener(this);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_DETAILS && resultCode == RESULT_OK) {
            pullType = 1;
            asyncData(pullType);
        }
    }


    @Override
    public void onGetResult(String apiFlag, String code, JSONObject response, int status) {
        // The pull indicator is reset before any branch, so it stops on success, on failure and on
        // a parse error.
        pullToRefreshListView.onRefreshComplete();
        if (status == 0 && response != null) {
            try {
                int resultState = response.getInt("state");
                if ("100120".equals(code)) {
                    if (resultState == 1) {
                        List<ExchangedGoods> goods = JsonParser.parseList(response, ExchangedGoods.class);
                        if (pullType == 1) {
                            // Only a reload clears the adapter first. Both cases append and then
                            // notify once.
                            exchangeGoodsAdapter.clearNoRefresh();
                        }
                        exchangeGoodsAdapter.appendToList(goods);
                        exchangeGoodsAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(mContext, response.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
            }
        } else {
            ToastUtil.showToast(mContext, getString(R.string.toast_msg_get_fail));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is offset by one to get the adapter index, so the first data row is
        // expected at list position 1.
        ExchangedGoods good = exchangeGoodsAdapter.getItem(position-1);
        Bundle bundle = new Bundle();
        // Only the record id and status are sent, with no "count_cent", so the detail page opens
        // in record mode.
        bundle.putString("id_java_bean", good.getRecordId());
        bundle.putInt("state_exchanged_good", good.getStatus());
        IntentHelper.startActivityForResultWithBundle(ExchangedRecordActivity.this, ExchangeGoodsActivity.class, CODE_DETAILS, bundle);
    }


}

/*
 * Lists exchanged-gift records in a pull-to-refresh list. onCreate builds the list, then
 * initAdapter attaches a CentsRecordAdapter and makes the first request with lastRecordId 0 and
 * loadMode -1. A pull-down requests from 0 with loadMode 1, and a pull-up requests from the
 * adapter's count plus one with loadMode 2. onGetResult clears the adapter only when the stored
 * lastRecordId is 0; otherwise it appends.
 */
package cn.teltaren.xxt.ui.cents;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CentsRecordAdapter;
import cn.teltaren.xxt.bean.cents.CentsExchangedGiftBean;
import cn.teltaren.xxt.bean.cents.CentsExchangedGiftList;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：兑换记录
 */
public class GDCentsRecordActivity extends XXTBaseActivity implements View.OnClickListener,ResultCallback {

    private PullToRefreshListView prizeListView;
    CentsRecordAdapter recordAdapter;
    /**
     * Position of the last request; when it is 0, onGetResult takes the clear-and-replace branch.
     */
    long lastRecordId;
    private long pageSize = 10;

    /**
     * loadMode is sent to the server with each request: -1 on the first load, 1 after a pull-down
     * and 2 after a pull-up.
     */
    int loadMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gdcents_record);
        initViews();
        initEmpty();
        initAdapter();
    }

    private void initEmpty() {
    }

    private void initAdapter() {
        recordAdapter = new CentsRecordAdapter(mContext);
        prizeListView.setAdapter(recordAdapter);
        // lastRecordId still holds its default 0 here, so the first response takes the
        // clear-and-replace branch.
        requestRecords(lastRecordId);
    }

    private void initViews() {
        prizeListView = (PullToRefreshListView) this.findViewById(R.id.prize_record_listview);
        prizeListView.setMode(PullToRefreshBase.Mode.BOTH);
        prizeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//判断下拉上拉加载更多
                        if(refreshView.isHeaderShown()){
                            loadMode = 1;
                            //刷新，更新数据
                            requestRecords(0);
						}else {
                            loadMode = 2;
                            //根据数据大小设定上拉刷新时获取数据下标
                            requestRecords(recordAdapter.getCount()+1);
						}
					}
				}, 10);
            }
        });
    }

    final void requestRecords(long lastRecordId) {
        // onGetResult reads this stored value to choose between clearing and appending. With
        // overlapping requests it reflects the latest call, not the one being answered.
        this.lastRecordId = lastRecordId;
        CentsGiftApi.getInstance().getExchangedGiftList(mContext,lastRecordId, loadMode, pageSize, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CentsGiftApi.getInstance().cancelRequest(mContext);
    }

    @Override
    public void onGetResult(String flag, String msg, JSONObject result, int status) throws JSONException {
        prizeListView.onRefreshComplete();
        // Status 1 is treated as no network. Any other status is parsed, but only status 0 with
        // cmd 1001113 updates the list; other statuses show nothing.
        if(status != 1){
            try {
                if (result != null && result.getInt("cmd") != -1 && status == 0 && result.getInt("cmd") == 1001113) {

                    // 解析数据
                    CentsExchangedGiftList listBean = FastJsonUtil.parseObject(result.toString(), CentsExchangedGiftList.class);
                    // 没有数据
                    if (listBean == null || listBean.getItems().isEmpty()) {
						LogUtil.showLog("GDCentsExchangeActivity", "\u670d\u52a1\u7aef\u6ca1\u6709\u5956\u54c1\u6570\u636e");
                        // An empty page returns early, which skips the closeDialog call at the end
                        // and leaves existing rows in place.
                        return;
                    }
                    // 服务端返回的数据
                    ArrayList<CentsExchangedGiftBean> items = listBean.getItems();
                    // 刷新数据
                    if(lastRecordId == 0){
                        //刷新数据
                        recordAdapter.clearItems();//每次刷新都清空数据避免重复加载
                        recordAdapter.appendItems(items);
                        recordAdapter.notifyDataSetChanged();
                    }else{
                        recordAdapter.appendItems(items);
                        recordAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
            }catch(Exception e){
                // Any other exception is only printed, with no toast, and closeDialog still runs.
                e.printStackTrace();
            }

        }else {
            ToastUtil.showToast(mContext, R.string.toast_no_network);
        }
        closeDialog();
    }
}

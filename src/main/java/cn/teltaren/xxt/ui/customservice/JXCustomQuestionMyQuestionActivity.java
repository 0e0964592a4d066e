/*
 * Lists the user's own submitted questions in a pull-to-refresh list that loads pageSize items per
 * request. asyncForData starts a first load that behaves like a pull-down refresh. Pulling down
 * asks again from 0, and pulling up asks from the dt value of the last item shown.
 * getCustomQuestionList stores the kind of request in refreshAction, and onGetResult reads it to
 * decide whether to clear the adapter before appending the new page. The result also decides which
 * of the list area, the hotline text and the empty layout are visible, and tapping an item opens
 * the details screen.
 */
package cn.teltaren.xxt.ui.customservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.JXMyCustomQuestionMsgAdapter;
import cn.teltaren.xxt.bean.CoustomQuestionBean;
import cn.teltaren.xxt.bean.JXQuestionBean;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class JXCustomQuestionMyQuestionActivity extends BaseActivity implements ResultCallback {
    /** 每页显示的数量 */
    private int pageSize = 10;
    /** listView控件*/
    private ListView pullListView;

    /**
     * Wraps pullListView, the ListView returned by getRefreshableView; both ends of the list can
     * trigger a load.
     */
    private PullToRefreshListView mRefreshListView;

    /**
     * Request kinds stored in refreshAction; any other value passed to getCustomQuestionList is
     * handled like PULL_REFRESH.
     */
    private final static int PULL_REFRESH = 1;
    private final static int PUSH_MORE = 2;

    /** 下拉刷新、上拉加载更多的标志*/
    private int refreshAction = -1;

    /** 自定义消息适配器 */
    private JXMyCustomQuestionMsgAdapter adapter;
    private LinearLayout linearlayout;
    private LinearLayout linearlayout_empty;
    private TextView tv_service_phone;

    /**
     * The last parsed page response; its phone feeds both the hotline text and item taps.
     */
    private CoustomQuestionBean mQuestionBean;

    @Override
    protected int getLayout() {
        return R.layout.activity_my_question_msg;
    }

    @Override
    protected void findWidgets() {
        initview();
    }

    @Override
    protected void initListener() {
        addListener();
    }

    @Override
    protected void initComponent() {
        normalTitleBar("我的提问");
    }

    /**
     * The initial load passes -1, which falls to the final branch of getCustomQuestionList and
     * acts as a pull-down refresh.
     */
    @Override
    protected void asyncForData() {
        initdata();
    }

    private void addListener() {
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCustomQuestionList(PULL_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCustomQuestionList(PUSH_MORE);

            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Subtracts 1 from the list position, so list position 1 maps to adapter item 0;
                // this assumes one row sits ahead of the adapter's items.
                JXQuestionBean jxQuestionBean = adapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("jxQuestionBean", jxQuestionBean);
                bundle.putString("phone", mQuestionBean.getServicePhone());
                IntentHelper.startActivityWithBundle(JXCustomQuestionMyQuestionActivity.this, JXCustomQuestionDetailsActivity.class, bundle);
            }
        });

        tv_service_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that the number is non-empty before dialling, with no digits-only
                // check.
                if (mQuestionBean != null && !TextUtils.isEmpty(mQuestionBean.getServicePhone())) {
                    startActivity(IntentHelper.createDialIntent(mQuestionBean.getServicePhone()));
                }
            }
        });
    }

    private void initdata() {
        getCustomQuestionList(-1);
    }

    private void initview(){
        tv_service_phone = (TextView) findViewById(R.id.tv_service_phone);
        linearlayout_empty = (LinearLayout) findViewById(R.id.linearlayout_empty);
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);

        mRefreshListView = (PullToRefreshListView) findViewById(R.id.custom_question_list);
        // Mode.BOTH turns on both pull-down and pull-up, which map to the two callbacks in
        // addListener.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView = mRefreshListView.getRefreshableView();

        adapter = new JXMyCustomQuestionMsgAdapter(this);
        pullListView.setAdapter(adapter);
    }

    private void getCustomQuestionList(int actoin){


        // The dialog can be cancelled; it is closed either in onGetResult or, when there is
        // nothing to page from, by the handler.
        showDialog("正在查询列表，请稍候...");
        ProgressDialogHelper.setProgressCancelable(true);
        if(actoin==PULL_REFRESH){
            refreshAction =PULL_REFRESH;
            SettingApi.getInstance().getMyQuestions(this, 0,pageSize, this);
        }else if(actoin==PUSH_MORE){
            refreshAction=PUSH_MORE;
            // Load-more uses the last item's dt as the cursor: if the last row has dt 1500, the
            // request is sent with 1500 and 10.
            if(adapter.getList().size() > 0) {
                long lastId = adapter.getList().get(adapter.getList().size() - 1).getDt();
                SettingApi.getInstance().getMyQuestions(this, lastId,pageSize, this);
            }
            else {
                // With an empty list there is no cursor, so no request is sent and the handler
                // only ends the refresh animation and closes the dialog.
                handler.sendEmptyMessage(REFRESH_DATA);
            }
        }else{
            refreshAction=PULL_REFRESH;
            SettingApi.getInstance().getMyQuestions(this, 0,pageSize, this);
        }

    }

    @Override
    public void onGetResult(String mMsgCode, String mCmdCode, JSONObject mValue,
            int type) {
        // The refresh indicator and dialog are ended first, whether or not the result can be used.
        if(mRefreshListView!=null){
            mRefreshListView.onRefreshComplete();
        }
        closeDialog();
        /**state:1--成功 返回非1都是失败*/
        if(type==0&&mValue!=null){

            try {
                // A failed state replaces the whole screen with the empty layout, even when
                // earlier pages were already shown.
                if (mValue.getInt("state") != 1) {
                    linearlayout.setVisibility(View.GONE);
                    tv_service_phone.setVisibility(View.GONE);
                    linearlayout_empty.setVisibility(View.VISIBLE);
                    return ;
                }

                // Only the my-questions command 100722 is processed.
                if (mCmdCode.equals("100722")) {

                    mQuestionBean = JsonParser.parseObject(mValue.toString(), CoustomQuestionBean.class);

                    if (mQuestionBean == null || mQuestionBean.getItems() == null) {
                        linearlayout.setVisibility(View.GONE);
                        tv_service_phone.setVisibility(View.GONE);
                        linearlayout_empty.setVisibility(View.VISIBLE);
                        return ;
                    }

                    List<JXQuestionBean> jxQuestionBeans = mQuestionBean.getItems();

                    // The adapter is cleared only when a refresh returns at least one item, so a
                    // refresh with no items keeps the earlier rows; load-more always appends.
                    if (jxQuestionBeans != null && jxQuestionBeans.size() > 0) {
                        if (refreshAction == PULL_REFRESH) {
                            adapter.clearNoRefresh();
                        }
                        if (TextUtils.isEmpty(mQuestionBean.getServicePhone())) {
                            tv_service_phone.setVisibility(View.GONE);
                        } else {
                            tv_service_phone.setVisibility(View.VISIBLE);
                            tv_service_phone.setText(Html.fromHtml("客服MM还没回复？欢迎拨打客服热线<font color=\"#56d384\">" + mQuestionBean.getServicePhone() + "</font>"));
                        }
                        linearlayout.setVisibility(View.VISIBLE);
                        tv_service_phone.setVisibility(View.VISIBLE);
                        linearlayout_empty.setVisibility(View.GONE);
                        adapter.appendToList(jxQuestionBeans);
                        adapter.notifyDataSetChanged();
                    }
                    // If the adapter is still empty after merging, as on a first load with no
                    // items, the screen switches to the empty layout.
                    if(adapter.getList().size()==0){
                        linearlayout.setVisibility(View.GONE);
                        tv_service_phone.setVisibility(View.GONE);
                        linearlayout_empty.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // A non-zero type or a null body ends here with the request-failed toast.
            ToastUtil.showToast(this, R.string.toast_request_fail);
        }
    }

    /**
     * Message code for the handler below; it is the only what value the handler acts on.
     */
    private final static int REFRESH_DATA = 0;
    /**
     * Handles REFRESH_DATA, sent when load-more has nothing to page from, on the main
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==REFRESH_DATA){
                if(mRefreshListView != null)
                    mRefreshListView.onRefreshComplete();
                closeDialog();
            }
        }
    };
}

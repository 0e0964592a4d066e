/*
 * Shows a parent's notification list, fetched page by page through MsgNotifyRequestApi with this
 * activity as the ResultCallback. pullflag records the request kind: 1 for a pull-down that
 * replaces the list, 2 for a pull-up that asks for items older than the last one held, and 0
 * before the first load. Replies arrive in onGetResult, which sorts each page newest first and
 * merges it into mNotifyListBeanlist, the list the adapter shows. Tapping a row opens the detail
 * screen, and a successful return marks that row as responded.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.ui.UiUtil;
import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.bean.NotifyList;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyListAdapter;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长端消息通知列表
 *
 */
public class ParentMsgNotifyListActivity extends BaseActivity implements ResultCallback {

    private TeacherMsgNotifyListAdapter mParentMsgNotifyListAdapter;
    /** 家长消息通知 */
    private ArrayList<NotifyListBean> mNotifyListBeanlist = new ArrayList<NotifyListBean>();
    private PullToRefreshListView mRefreshListView;
    private static final int UPDATE_LIST_VIEW = 1;
    /**
     * Adapter index of the last tapped row, read back in onActivityResult.
     */
    private int position;
    private ListView pullListView;

    public static final String TAG = "ParentMsgNotifyListActivity";
    /**
     * Read both by getData and by onGetResult, so it must still describe the request in flight
     * when the reply arrives.
     */
    private int pullflag = 0;
    private String teacherId;

    /** 家长列表刷新显示的 */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Appends the list in msg.obj, then switches to pull-down mode and reloads. The reply
            // to that reload replaces everything appended here.
            if (UPDATE_LIST_VIEW == msg.what) {
                List<NotifyListBean> list = (List<NotifyListBean>) msg.obj;
                if (null != list && list.size() > 0) {
                    mNotifyListBeanlist.addAll(list);
                    AppLogger.debug(TAG, "query data, list size = " + list.size());
                }
                mParentMsgNotifyListAdapter.notifyDataSetChanged();
                pullflag = 1;
                getData();

            }
        };
    };

    @Override
    protected int getLayout() {
        return R.layout.parent_msg_notify_list;
    }

    @Override
    protected void findWidgets() {
        initView();

    }

    @Override
    protected void getIntentData() {
        // 获取bundle传递过来的参数
        getBundle();
    }

    @Override
    protected void initComponent() {
        this.normalTitleBar("通知");
    }

    @Override
    protected void asyncForData() {
        // 刷新家长通知列表
        getData();
    }

    private void getData() {
        // A pull-up pages from the dt of the last held item, which is the oldest after sorting.
        // With an empty list there is nothing to page from, so only the spinner stops. The first
        // load and pull-downs both request from 0L.
        if (pullflag == 2) {
            if (null != mNotifyListBeanlist && mNotifyListBeanlist.size() > 0) {
                // 上拉刷新
                MsgNotifyRequestApi.getInstance().GetMsgNotifyList(this, mNotifyListBeanlist.get(
                        mNotifyListBeanlist.size() - 1).getDt(), 2, 10, 1, teacherId, "", this);

                AppLogger.debug(TAG, "getData more ");
            } else {
                mRefreshListView.onRefreshComplete();
            }
        } else {
            // 下拉刷新
            MsgNotifyRequestApi.getInstance().GetMsgNotifyList(this, 0L, 1, 10, 1, teacherId, "",
                    this);
            AppLogger.debug(TAG, "getData refresh ");
        }
    }

    /**
     * 初始化UI部件布局
     */
    private void initView() {
        // 刷新家长列表
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.parent_msg_notify_refresh_id);

        // 设置刷新模式（上拉加载更多，下拉加载更多）
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 刷新监听事件
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullflag = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullflag = 2;
                getData();
            }
        });

        // listview item点击事件
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView position is one more than the adapter index. The one is added back
                // when the row is redrawn in onActivityResult.
                ParentMsgNotifyListActivity.this.position = position - 1;
                NotifyListBean noticeVo = mParentMsgNotifyListAdapter
                        .getItem(ParentMsgNotifyListActivity.this.position);

                if (null != noticeVo) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, TeacherMsgNotifyDetailActivity.class);
                    intent.putExtra("java_bean", noticeVo);
                    intent.putExtra("msgNotifyType", 1);
                    // Request code 100 is the one onActivityResult checks for.
                    startActivityForResult(intent, 100);
                }
            }
        });
        // 获取当前的listView
        pullListView = mRefreshListView.getRefreshableView();
        mParentMsgNotifyListAdapter = new TeacherMsgNotifyListAdapter(this,
                mNotifyListBeanlist, 1);
        pullListView.setAdapter(mParentMsgNotifyListAdapter);

        pullListView.setEmptyView(UiUtil.createEmptyView(this, R.drawable.tongzhi,
                getString(R.string.no_reiceved_msg_notify_hint)));
    }

    @Override
    public void back(View view) {
        // 结束网络请求
        MsgNotifyRequestApi.getInstance().CancelRequest(this);
        // 停止刷新
        mRefreshListView.onRefreshComplete();
        // 取消对话框
        ProgressDialogHelper.dismissProgress();
        this.finish();
    }

    /**
     * 获得 员工ID
     */
    private void getBundle() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null && mBundle.containsKey("teacherid")) {
            // teacherId stays null when the extra is missing, and is sent as it is with every
            // request.
            teacherId = mBundle.getString("teacherid");
        }
        if (mBundle != null && mBundle.containsKey("sessionId")) {
            mBundle.getString("sessionId");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 结束语音
        AudioUtility mAudioUtility = mParentMsgNotifyListAdapter.mAudioUtility;
        if (null != mAudioUtility) {
            mAudioUtility.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束语音
        AudioUtility mAudioUtility = mParentMsgNotifyListAdapter.mAudioUtility;
        if (null != mAudioUtility) {
            mAudioUtility.stopPlay();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the detail screen opened with request 100 marks the stored row as
        // responded. That single row is then redrawn at list position index + 1.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            mNotifyListBeanlist.get(position).setIsResponsed(1);
            mParentMsgNotifyListAdapter.notifyDataSetChanged(pullListView, position + 1);
        }
    }

    @Override
    public void onGetResult(String requestTag, String msgCode, JSONObject json, int status) {
        // The indicator and dialog are cleared before any check, so they stop on every reply,
        // including failures.
        mRefreshListView.onRefreshComplete();
        // 取消对话框
        ProgressDialogHelper.dismissProgress();

        // Any status other than 0 is shown as a fetch failure.
        if (status == 0) {
            try {
                int state = json.getInt("state");
                // state 1 means success. Any other value is shown together with the message code,
                // the state and the reply's msg field.
                if (state == 1) {
                    // 通知列表
                    if ("100105".equals(msgCode)) {
                        NotifyList notifyList = JsonParser.fromJson(json.toString(),
                                NotifyList.class);
                        List<NotifyListBean> beans = notifyList.getItems();
                        // An empty page returns early, so even a pull-down leaves the current list
                        // in place when no items come back.
                        if (null == beans || 0 == beans.size()) {
                            AppLogger.debug(new Object[]{TAG, "No beans!"});
                            return;
                        }
                        // Each page is sorted on its own before it is merged; the combined list is
                        // not sorted again.
                        Collections.sort(beans, new DateComparator());
                        // 更新列表
                        if (pullflag == 1) {
                            // Only a pull-down clears the list. The first load (0) and pull-ups
                            // (2) append.
                            mNotifyListBeanlist.clear();
                        }
                        mNotifyListBeanlist.addAll(beans);
                        mParentMsgNotifyListAdapter.notifyDataSetChanged();
                    }

                } else {
                    ToastUtil.showToast(mContext, msgCode
                            + " Error Code:" + state + " " + json.getString("msg"));
                }
            } catch (JSONException e) {
                // A missing state or msg field, or any other JSON error, ends here and is reported
                // with the generic failure toast.
                e.printStackTrace();
                ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
            }
        } else {
            ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
        }
    }


    /**
     * Orders by dt descending. For dt values 5 and 9, compare returns 1, so the item with 9 comes
     * first. Equal dt values return -1.
     */
    private class DateComparator implements Comparator<NotifyListBean> {

        @Override
        public int compare(NotifyListBean lhs, NotifyListBean rhs) {
            if (lhs.getDt() < rhs.getDt()) {
                return 1;
            } else {
                return -1;
            }
        }

    }

}

/*
 * Shows the users who praised one post, in a pull-to-refresh list that can be pulled both ways.
 * onCreate reads the post and circle id from the launching intent, binds the views and starts the
 * first-page request behind a progress dialog. A pull down repeats that request, and a pull up
 * asks for the next page keyed on the last loaded item's dt. Both replies arrive in one callback
 * class, which clears the list for a first page and appends for a more page. The praises list
 * belongs to the activity and is shared with the adapter, so it is changed in place and the
 * adapter is only notified.
 */
package cn.teltaren.xxt.ui.gz;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.praise.PraiseListAdapter;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.homeschool.CirclePraiseBean;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 贴子点赞列表
 *
 */

public class PraiseListActivity extends XXTBaseActivity  {

    private CampusNews news;
    /**
     * pageSize is static; circleId belongs to each instance, so a launch without its own
     * circleId extra uses the default.
     */
    private static int pageSize = 10;
    private int circleId = 4;


    private TextView titleView;
    PullToRefreshListView listView;
    private ListView contentListView;


    /**
     * Handed to the adapter by reference, so the callbacks clear and fill this same instance;
     * assigning a new list here would leave the adapter showing the old one.
     */
    List<CirclePraiseBean> praises = new ArrayList<CirclePraiseBean>();
    PraiseListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gz_praise_list_acitivity);
        // readArguments must run first because loadFirstPage, reached through initPraiseList,
        // reads news and circleId; bindViews must come before initPraiseList, which uses titleView
        // and contentListView.
        readArguments();
        bindViews();
        initPraiseList();
    }


    private void initPraiseList() {

        titleView.setText(R.string.praiseText);

        adapter = new PraiseListAdapter(this, 0, praises);

        contentListView.setAdapter(adapter);

        // Closed by the first reply in PraiseFirstPageCallback, whether it succeeds or fails.
        DialogUtil.showProgressDialog(this, "加载数据中，请稍候...");

        loadFirstPage();
    }


    /**
     * 读取传入的参数
     *
     */
    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("bean")) {
            news = (CampusNews) bundle.getSerializable("bean");
        }

        if (bundle.containsKey("circleId")) {
            circleId = bundle.getInt("circleId");
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.gz_my_circle_middle_tv);
        listView = (PullToRefreshListView) findViewById(R.id.praise_listview);

        // BOTH enables pull down and pull up, which reach onPullDownToRefresh and
        // onPullUpToRefresh of PraiseRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        contentListView = listView.getRefreshableView();

        listView.setOnRefreshListener(new PraiseRefreshListener(this));
    }

    /**
     * 加载第一页数据
     *
     */
    final void loadFirstPage() {

        // Argument 1 with time 0L asks for the first page; the reply replaces the whole list.
        TopicApi.getInstance().getPraiseList(this, circleId, news.getId(), 1, 0L, pageSize,
                new PraiseFirstPageCallback(this));

    }


    /**
     * 加载更多
     *
     */
    final void loadMore() {

        // The cursor is the dt of the last item shown, or 0 when the list is empty. For example,
        // if ten praises are loaded and the tenth has dt 1500, the request passes 2 and 1500, and
        // the reply is appended after those ten.
        long dt = 0;
        if (praises.size() > 0) {
            CirclePraiseBean b = praises.get(praises.size() - 1);
            dt = b.getDt();
        }

        TopicApi.getInstance().getPraiseList(this, circleId, news.getId(), 2, dt, pageSize,
                new PraiseMoreCallback(this));

    }

    /** 下拉重新加载第一页，上拉加载更多 */
    static class PraiseRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        private final PraiseListActivity activity;

        PraiseRefreshListener(PraiseListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            activity.loadFirstPage();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            activity.loadMore();
        }
    }

    /** 第一页替换列表，更多接在后面 */
    static class PraiseFirstPageCallback implements ResultCallback {
        final PraiseListActivity activity;

        PraiseFirstPageCallback(PraiseListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGetResult(String url, String key, JSONObject obj, int flag) {
            // Both the dialog and the refresh indicator are ended before the error check, so a
            // failed request leaves neither of them spinning.
            DialogUtil.closeProgressDialog();
            activity.listView.onRefreshComplete();
            // On a failed or empty reply the list keeps its current contents.
            if (flag != 0 || obj == null) {
                app.ui.dialog.ToastUtil.showToast(activity, "网络连接出错，请重试...");
                return;
            }
            List<CirclePraiseBean> list = JsonParser.fromJsonList(obj.optString("items"), CirclePraiseBean.class);
            // The callback's runtime type decides the merge: a PraiseMoreCallback appends, and any
            // other instance clears first. If parsing gives null after a first-page request, the
            // list therefore ends up empty.
            if (!(this instanceof PraiseMoreCallback)) {
                activity.praises.clear();
            }
            if (list != null) {
                activity.praises.addAll(list);
            }
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds no behaviour; only its type, tested in onGetResult, makes a reply append instead of
     * replace.
     */
    static class PraiseMoreCallback extends PraiseFirstPageCallback {
        PraiseMoreCallback(PraiseListActivity activity) {
            super(activity);
        }
    }

}

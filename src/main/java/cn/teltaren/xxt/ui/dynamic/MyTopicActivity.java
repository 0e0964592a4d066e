/*
 * Shows a pull-to-refresh list of topic posts for the current role's class, fetched through
 * ApiClient with this activity as the ResultCallback. onCreate builds the views and listeners,
 * then starts the first load. A pull sets loadMode to 0 (header) or 1 (footer) before calling
 * loadNews, and onGetResult reads that same field to decide whether to replace, prepend to or
 * append to campusNewsList; it then sorts the list and ends the refresh. Tapping a row opens a
 * detail screen for a result, and onActivityResult removes or replaces the remembered selectedNews
 * when that screen reports a change.
 */
package cn.teltaren.xxt.ui.dynamic;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.TopicNewsAdapter;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.circle.square.SquareCommentDetailActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 班级圈
 */
public class MyTopicActivity extends Activity implements OnClickListener,
        OnItemClickListener, ResultCallback {
    /**
     * 页面标志
     */
    private static int detailRequestCode = 100;
    /**
     * 数据对象
     */
    LinkedList<CampusNews> campusNewsList = new LinkedList<CampusNews>();
    /**
     * Row last opened in the detail screen. onActivityResult finds it in campusNewsList by
     * equality to delete or replace it, so it must stay set from onItemClick until the result
     * arrives.
     */
    CampusNews selectedNews;
    /**
     * 适配器
     */
    TopicNewsAdapter newsAdapter;
    /**
     * Inflated from the search_edit layout in initViews. tipText and searchEdit are looked up
     * inside this view, not in the activity layout.
     */
    View headerView;
    TextView tipText;
    /**
     * 视图控件
     */
    PullToRefreshListView pullRefreshListView;
    EditText searchEdit;
    /**
     * Inner ListView of pullRefreshListView; item clicks and the header view are attached to it.
     */
    private ListView refreshableListView;
    /**
     * 加载模式：-1 首次加载，0 下拉刷新，1 上拉加载更多
     */
    int loadMode = -1;
    /**
     * Set to this activity in onCreate before initViews, because the refresh label, the adapters
     * and ApiClient all read it.
     */
    Context context;
    /**
     * 接口加载条数
     */
    private int pageSize = 15;

    /**
     * 创建页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the request
        // fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_topic_activity);
        context = MyTopicActivity.this;
        // Views must exist before bindListeners attaches to them. Both must run before loadNews,
        // whose callback touches pullRefreshListView and tipText.
        initViews();
        bindListeners();
        /** 加载列表数据 */
        loadNews(1);
    }

    /**
     * Rebuilds the list from the local CampusDatabase, keeping only stored news whose circleId is
     * 0 (the value onGetResult stamps on the items it saves), and installs a fresh adapter. The
     * adapter is installed even when the database read throws, so the list then shows whatever
     * campusNewsList already held. The tip shows the circle-user count only when a stored
     * CampusList exists. Each call adds headerView to the ListView again.
     */
    private void loadLocalNews() {
        refreshableListView.addHeaderView(headerView);
        CampusList clist = null;
        /** 获取班级圈列表数据 */
        Collection<CampusNews> result = new ArrayList<CampusNews>();
        try {
            CampusDatabase db = CampusDatabase.getInstance(context);
            clist = db.getCampusList();
            ArrayList<CampusNews> tmp = db.getCampusNewsList();
            for (CampusNews n : tmp) {
                if (n.getCircleId() == 0) {
                    result.add(n);
                }
            }
            // Clear followed by addAll keeps the same LinkedList instance that the adapters are
            // built on.
            campusNewsList.clear();
            campusNewsList.addAll(result);

            newsAdapter = new TopicNewsAdapter(
                    context, campusNewsList);
            refreshableListView.setAdapter(newsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            newsAdapter = new TopicNewsAdapter(
                    context, campusNewsList);
            refreshableListView.setAdapter(newsAdapter);
        }
        if (clist != null) {
            tipText.setText("今天有" + clist.getCircleUsers() + "位老师、家长在讨论话题");
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        /** 点击列表监听 */
        refreshableListView.setOnItemClickListener(this);
        // Both pull directions arrive here, and the visible side picks the mode. loadMode must be
        // set before loadNews, because loadNews and onGetResult both branch on it. If neither
        // header nor footer is shown, nothing loads.
        pullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Label is the current date and time with abbreviated names, shown as the
                // last-updated text in the loading layout.
                String label = DateUtils.formatDateTime(
                        context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (refreshView.isHeaderShown()) {
                    loadMode = 0;
                    loadNews(1);
                } else if (refreshView.isFooterShown()) {
                    loadMode = 1;
                    loadNews(1);
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        headerView = getLayoutInflater().inflate(
                R.layout.search_edit,
                null);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.school_dynamic_listview);
        tipText = (TextView) headerView.findViewById(R.id.tv_tip);
        tipText.setVisibility(View.GONE);
        refreshableListView = pullRefreshListView.getRefreshableView();
        searchEdit = (EditText) headerView.findViewById(R.id.et_search);

        /** 设置拉动模式 */
        pullRefreshListView.setMode(Mode.BOTH);

        /** 设置按钮监听 */
        findViewById(R.id.btn_back).setOnClickListener(
                this);

        // The search box acts as a launcher: when it gains focus it opens TopicSearchActivity
        // instead of searching in place.
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    Intent intent = new Intent(MyTopicActivity.this,TopicSearchActivity.class);
                    startActivity(intent);
                }

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 监听器
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        parent.getId();
        Intent intent = new Intent(this, SquareCommentDetailActivity.class);
        // Subtracts one from the list position to get the data index, so position 1 maps to
        // element 0 of campusNewsList. The offset expects exactly one row ahead of the first news
        // item.
        selectedNews = campusNewsList.get(position - 1);
        intent.putExtra("CampusNews", selectedNews);
        // The selected item travels as a serializable extra under the key CampusNews. The request
        // code lets onActivityResult pick out this screen's reply.
        startActivityForResult(intent, detailRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies from the detail screen are handled. The flag extra decides
        // between removing the item and swapping in the updated copy.
        if (requestCode == detailRequestCode) {
            if (resultCode == RESULT_OK) {
                String flag = data.getStringExtra("flag");
                if (flag.equals("delete")) {
                    campusNewsList.remove(selectedNews);
                    newsAdapter.notifyDataSetChanged();
                } else if ("praise".equals(flag)) {
                    // Inserting at index and then removing index + 1 replaces the old element in
                    // place. With index 2, the returned copy goes to position 2, the old item
                    // shifts to 3 and is removed, so the order is unchanged.
                    int index = campusNewsList.indexOf(selectedNews);
                    CampusNews n = (CampusNews) data
                            .getSerializableExtra("campusNews");
                    campusNewsList.add(index, n);
                    campusNewsList.remove(index + 1);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends one page request of pageSize items for the class of BaseApplication's current role,
     * with this activity as the callback; the first argument depends on loadMode. The first load,
     * and a pull-down on an empty list, send "0" and show a cancelable progress dialog. A
     * pull-down with data sends the dt of the head item, and a pull-up sends the dt of the tail
     * item. A pull-up on an empty list sends nothing and only ends the refresh. Every caller in
     * this file passes 1 as p.
     */
    final void loadNews(int p) {
        if (loadMode == -1) {
            DialogUtil.showProgressDialog(this, "正在加载列表数据，请稍候...");
            DialogUtil.setDialogCancelable(true);
            ApiClient.getInstance(context).requestCampusNews("0",
                    pageSize, p, 0, 0, 0, BaseApplication.getRole().getClassId(), MyTopicActivity.this);
        } else if (loadMode == 0) {
            /** 获取新的信息条数 */
            if (campusNewsList.size() > 0) {
                ApiClient.getInstance(context).requestCampusNews(
                        campusNewsList.get(0).getDt(), pageSize, p, 0, 0, 0, BaseApplication.getRole().getClassId(), this);
            } else {
                DialogUtil.showProgressDialog(this, "获取我的话题列表中，请稍候...");
                DialogUtil.setDialogCancelable(true);
                ApiClient.getInstance(context).requestCampusNews("0",
                        pageSize, p, 0, 0, 0, BaseApplication.getRole().getClassId(), MyTopicActivity.this);
            }
        } else if (loadMode == 1) {
            if (campusNewsList.size() > 0) {
                ApiClient
                        .getInstance(context)
                        .requestCampusNews(campusNewsList.get(campusNewsList.size() - 1).getDt(),
                                pageSize, p, 0, 0, 0, BaseApplication.getRole().getClassId(), MyTopicActivity.this);
            } else {
                Toast.makeText(this, "没有话题", Toast.LENGTH_SHORT).show();
                pullRefreshListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onGetResult(String flag, String actionname, JSONObject response,
                            int errorCode) {
        // errorCode 1 is the only value treated as a failure; every other value goes on to
        // parsing.
        if (errorCode != 1) {
            CampusList clist = FastJsonUtil.parseObject(response.toString(),
                    CampusList.class);
            // An unparsable body, or one without items, only closes the dialog and ends the
            // refresh. It leaves the list and adapter untouched and returns before the sort.
            if (clist == null || clist.getItems() == null) {
                DialogUtil.closeProgressDialog();
                pullRefreshListView.onRefreshComplete();
                return;
            }
            // Stamps each received item with circleId 0 and stores the whole CampusList through
            // CampusDatabase; loadLocalNews filters by this same value. A failure here is only
            // logged, and the list is still updated from the response.
            try {
                Collection<CampusNews> result = clist.getItems();
                for (CampusNews n : result) {
                    n.setCircleId(0);
                }
                CampusDatabase db = CampusDatabase.getInstance(context);
                db.saveCampusList(clist);
                ArrayList<CampusNews> tmp = db.getCampusNewsList();
                Collection<CampusNews> result1 = new ArrayList<CampusNews>();
                for (CampusNews n : tmp) {
                    if (n.getCircleId() == 0) {
                        result1.add(n);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            /** 获取班级圈列表数据 */
            Collection<CampusNews> result = clist.getItems();
            // The first load replaces the list and installs a new adapter on pullRefreshListView.
            // It then shows or hides the iv_no_data image depending on whether any item came back.
            if (loadMode == -1) {
                DialogUtil.closeProgressDialog();
                this.campusNewsList.clear();
                this.campusNewsList.addAll(clist.getItems());
                /** 如果没有数据，则显示没有数据提示 */
                newsAdapter = new TopicNewsAdapter(context, this.campusNewsList);
                pullRefreshListView.setAdapter(newsAdapter);
                if(this.campusNewsList.size() > 0){
                    findViewById(R.id.iv_no_data).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.iv_no_data).setVisibility(View.VISIBLE);
                }
            }
            if (loadMode == 0) {
                DialogUtil.closeProgressDialog();
                // Each item is taken in server order and pushed to the front. So server order [A,
                // B, C] ahead of an old list [X] becomes [C, B, A, X], and the sort below sets the
                // final order.
                if (result.size() > 0) {
                    // 倒序添加到前面，保证添加后最新的在最前面
                    Iterator<CampusNews> i = result.iterator();
                    for (int j = result.size() - 1; j >= 0; j--) {
                        campusNewsList.addFirst(i.next());
                    }
                }
            }
            if (loadMode == 1) {
                if (result.size() > 0) {
                    // Load-more appends the page after the existing tail. The sort below can still
                    // move pinned items ahead of it.
                    this.campusNewsList.addAll(result);
                }
            }

            // The circle-user count comes from every successful response, so it updates in every
            // load mode.
            tipText.setText("今天有" + clist.getCircleUsers() + "位老师、家长在讨论话题");

            // newsAdapter is set by onCreate's first load in the loadMode -1 branch, unless that
            // load failed or returned nothing; then it is created here.
            if (newsAdapter == null) {
                newsAdapter = new TopicNewsAdapter(context, this.campusNewsList);
                pullRefreshListView.setAdapter(newsAdapter);
            }
            newsAdapter.notifyDataSetChanged();

        } else {
            Toast.makeText(this, "网络连接出错，请重试...", Toast.LENGTH_SHORT).show();
        }
        // The sort runs after errors as well. Entries with isTop 1 come first, and within each
        // group newer publishTime comes first. Only the values 1 and 0 are split into separate
        // groups; other isTop values fall into the time branch. Entries with a null time go after
        // those with one. Equal dates compare as equal.
        Collections.sort(campusNewsList, new Comparator<CampusNews>() {
            @Override
            public int compare(CampusNews lhs, CampusNews rhs) {
                int status1 = lhs.getIsTop();
                int status2 = rhs.getIsTop();
                if (status1 == 1 && status2 == 1) {
                    String time1 = lhs.getPublishTime();
                    String time2 = rhs.getPublishTime();
                    if (time1 == null || time2 == null) {
                        return time1 == null ? (time2 == null ? 0 : 1) : -1;
                    }
                    Date date1 = DateUtil.parseString2Date(time1,
                            DateUtil.DATE_PATTERN);
                    Date date2 = DateUtil.parseString2Date(time2,
                            DateUtil.DATE_PATTERN);

                    // Comparing in reverse gives newest first: when lhs is older than rhs,
                    // date2.compareTo(date1) is positive, so lhs sorts after rhs.
                    return date2.compareTo(date1);

                } else if (status1 == 1 && status2 == 0) {
                    // A pinned lhs against an unpinned rhs goes first; the next branch handles the
                    // mirror case.
                    return -1;
                } else if (status1 == 0 && status2 == 1) {
                    return 1;
                } else {
                    String time1 = lhs.getPublishTime();
                    String time2 = rhs.getPublishTime();
                    if (time1 == null || time2 == null) {
                        return time1 == null ? (time2 == null ? 0 : 1) : -1;
                    }
                    Date date1 = DateUtil.parseString2Date(time1,
                            DateUtil.DATE_PATTERN);
                    Date date2 = DateUtil.parseString2Date(time2,
                            DateUtil.DATE_PATTERN);

                    return date2.compareTo(date1);
                }
            }
        });
        // Ends the pull animation on every path that reaches here, including the network error
        // toast.
        pullRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any progress dialog still open when the activity leaves the screen, since a
        // response may still be pending.
        DialogUtil.closeProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the back button is wired to this listener, and it closes the activity.
        if (viewId == R.id.btn_back) {
            finish();
        }
    }

}

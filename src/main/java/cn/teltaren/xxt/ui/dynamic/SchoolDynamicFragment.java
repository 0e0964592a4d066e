/*
 * Fragment showing the class circle feed in a pull-to-refresh list, loaded through ApiClient for
 * the current role's class with itself as the ResultCallback. onCreateView builds the views, wires
 * the pull and item listeners, registers a broadcast receiver and starts the first load. Later
 * refreshes come from pulls, from a "com.update.dyamic" broadcast, or from onResume when the
 * static pendingLoadMode is 0. loadMode is set before each loadNews call and read again in
 * onGetResult to choose between replacing and appending to campusNewsList. The package name picks
 * the request variant, the adapter type and whether the list is sorted.
 */
package cn.teltaren.xxt.ui.dynamic;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CampusNewsAdapter2;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.ui.BaseApplication;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 班级圈
 */
public class SchoolDynamicFragment extends Fragment implements OnItemClickListener, ResultCallback{
    /**页面标志*/
    private static int detailRequestCode = 100;
    /**
     * Static, so it is shared by every instance. onResume consumes it once: a value of 0 triggers
     * one pull-down style refresh, and onResume resets it to -1 either way, so later resumes do
     * not reload.
     */
    public static int pendingLoadMode = -1;
    /**数据对象*/
    LinkedList<CampusNews> campusNewsList = new LinkedList<CampusNews>();
    /**
     * Row last opened in CommentDetailActivity; onActivityResult looks it up by equality to delete
     * or replace it.
     */
    CampusNews selectedNews;
    /**适配器*/
    CampusNewsAdapter2 newsAdapter;
    View headerView;
    TextView tipText;
    /**视图控件*/
    PullToRefreshListView pullRefreshListView;
    EditText searchEdit;
    private ListView refreshableListView;
    /**
     * Shown when a first load or a refresh leaves the list empty, hidden otherwise.
     */
    private ImageView noDataImage;
    /**加载模式：-1 首次加载，0 下拉刷新，1 上拉加载更多*/
    int loadMode = -1;
    /**
     * Taken from the inflated view in onCreateView. Adapters and the refresh label use it, as do
     * loadLocalNews and the error toast.
     */
    private Context context;
    /**接口加载条数*/
    private int pageSize = 15;
    /**
     * Filled from the package config in initViews and compared with "cn.teltaren.xxt" to choose
     * adapter type 2 or 1 and to decide whether onGetResult sorts. It starts empty, so any
     * comparison made before initViews takes the non-matching branch.
     */
    private String packageName = "";
    /**
     * Registered on the hosting activity in onCreateView and unregistered in onDestroy.
     */
    private MyBroadcastReceiver receiver;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        // A refresh requested while this fragment was off screen runs when it returns, using the
        // same mode-0 path as a pull-down.
        if(pendingLoadMode==0){
            loadMode=0;
            loadNews(1);
        }
        pendingLoadMode = -1;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View v=inflater.inflate(R.layout.school_dynamic, null);
        context=v.getContext();
        // initViews must run first. bindListeners and loadNews use the views it finds, and
        // packageName must be set before an adapter type is chosen.
        initViews(v);
        bindListeners();
        // The receiver lets other screens request a refresh by broadcast.
        registerNewsReceiver();
        /** 加载列表数据 */
        loadNews(1);
        return v;
    }

    /**
     * Rebuilds the list from CampusDatabase, keeping only stored news whose circleId is 1, then
     * installs an adapter whose type follows packageName. The adapter is installed even if the
     * database read throws. When a stored CampusList exists, the tip is made visible with its
     * circle-user count. Each call adds headerView to the ListView again.
     */
    private void loadLocalNews(){
        refreshableListView.addHeaderView(headerView);
        CampusList clist = null;
        /** 获取班级圈列表数据 */
        Collection<CampusNews> result = new ArrayList<CampusNews>();
        try {
            CampusDatabase db = CampusDatabase.getInstance(context);
            clist = db.getCampusList();
            ArrayList<CampusNews> tmp = db.getCampusNewsList();
            for(CampusNews n:tmp){
                if(n.getCircleId()==1){
                    result.add(n);
                }
            }
            // Clear followed by addAll keeps the same LinkedList instance that the adapter wraps.
            campusNewsList.clear();
            campusNewsList.addAll(result);

            // Package "cn.teltaren.xxt" gets adapter type 2; every other package gets type 1. The
            // same choice is repeated wherever an adapter is created.
            if ("cn.teltaren.xxt".equals(packageName))
                newsAdapter = new CampusNewsAdapter2(context,
                        campusNewsList, 2);
            else
                newsAdapter = new CampusNewsAdapter2(context,
                        campusNewsList, 1);

            refreshableListView.setAdapter(newsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            if ("cn.teltaren.xxt".equals(packageName))
                newsAdapter = new CampusNewsAdapter2(context,
                        campusNewsList, 2);
            else
                newsAdapter = new CampusNewsAdapter2(context,
                        campusNewsList, 1);

            refreshableListView.setAdapter(newsAdapter);
        }
        if(clist!=null){
            tipText.setVisibility(View.VISIBLE);
            tipText.setText("今天有"+clist.getCircleUsers()+"位老师、家长在讨论话题");
        }
    }

    private void bindListeners() {
        refreshableListView.setOnItemClickListener(this);
        // Both pull directions arrive here, and the visible side sets loadMode before loadNews
        // runs; onGetResult reads the same value. If neither side is shown, nothing loads.
        pullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Label is the current date and time with abbreviated names, shown as the
                // last-updated text in the loading layout.
                String label = DateUtils.formatDateTime(
                        context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE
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

    private void initViews(View v) {
        // packageName is read before anything else, so the later adapter and sort choices see the
        // configured value.
        packageName = ContactsCache.getInstance().getPackageConfig().getPkName();
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.search_edit, null);
        pullRefreshListView=(PullToRefreshListView) v.findViewById(R.id.school_dynamic_listview);
        tipText=(TextView) headerView.findViewById(R.id.tv_tip);
        refreshableListView = pullRefreshListView.getRefreshableView();
        noDataImage = (ImageView) v.findViewById(R.id.iv_show);
        searchEdit = (EditText) headerView.findViewById(R.id.et_search);
        pullRefreshListView.setMode(Mode.BOTH);
        // The search box acts as a launcher: when it gains focus it opens TopicSearchActivity
        // instead of searching in place.
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    Intent intent = new Intent(getActivity(), TopicSearchActivity.class);
                    startActivity(intent);
                }

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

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
    /**监听器*/
    @Override
    public void onItemClick(AdapterView<?> parent, 
            View view, 
            int position,
            long id) {
        parent.getId();
        // Opens CommentDetailActivity with the tapped item. position - 1 turns the list position
        // into the data index, so position 1 maps to element 0.
        Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
        selectedNews = campusNewsList.get(position - 1);
        intent.putExtra("CampusNews", selectedNews);
        startActivityForResult(intent, detailRequestCode);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==detailRequestCode){
            if (resultCode == getActivity().RESULT_OK) {
                String flag=data.getStringExtra("flag");
                // count defaults to 0 when the detail screen sends none. It is written onto the
                // updated item in the praise and fallback branches.
                int count=data.getIntExtra("count",0);
                if(flag.equals("delete")){
                    // Removal runs only while the item is still in the list; a refresh during the
                    // detail screen may have replaced the list contents.
                    if(campusNewsList.contains(selectedNews)){
                        campusNewsList.remove(selectedNews);
                        newsAdapter.notifyDataSetChanged();
                    }
                }else if("praise".equals(flag)){
                    int index=campusNewsList.indexOf(selectedNews);
                    CampusNews n=(CampusNews) data.getSerializableExtra("campusNews");
                    n.setCommentCount(count);
                    // index is -1 when selectedNews is no longer in the list, and then nothing is
                    // replaced. Otherwise, adding at index and removing index + 1 swaps the
                    // element in place: with index 0, n goes to 0 and the old item is dropped from
                    // 1.
                    if (index >= 0) {
                        campusNewsList.add(index, n);
                        campusNewsList.remove(index + 1);
                        newsAdapter.notifyDataSetChanged();
                    }
                }else{
                    // Any other flag keeps the same object, updates its comment count and
                    // reinserts it at its own index. The order stays the same, and the adapter is
                    // told to redraw.
                    int index=campusNewsList.indexOf(selectedNews);
                    selectedNews.setCommentCount(count);
                    if (index >= 0) {
                        campusNewsList.add(index, selectedNews);
                        campusNewsList.remove(index + 1);
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Requests one page of pageSize items for the current role's class, with this fragment as the
     * callback. The running app's package name picks the fifth argument: 2 for
     * "cn.teltaren.xxt.guangdong", 1 otherwise; the two branches are otherwise alike. The first
     * load and a pull-down both send "0", and only the first load shows the cancelable progress
     * dialog. A pull-up sends the dt of the last item, or on an empty list shows a toast and ends
     * the refresh without a request.
     */
    private void loadNews(int p) {
        // Reads the running app's package name, which is a different source from the packageName
        // field taken from the package config.
        if (getActivity().getPackageName().equals("cn.teltaren.xxt.guangdong")) {
            if (loadMode == -1) {
                DialogUtil.showProgressDialog(getActivity(),
                        "正在查询动态，请稍候...");
                DialogUtil.setDialogCancelable(true);
                ApiClient.getInstance(getActivity())
                        .requestCampusNews("0", pageSize, p, 0,
                                2, 0, BaseApplication.getRole().getClassId(), this);
            } else if (loadMode == 0) {

                ApiClient.getInstance(getActivity()).requestCampusNews("0",
                        pageSize, p, 0, 2, 0, BaseApplication.getRole().getClassId(), this);

            } else if (loadMode == 1) {
                if (campusNewsList.size() > 0) {
                    ApiClient
                            .getInstance(getActivity())
                            .requestCampusNews(campusNewsList.get(campusNewsList.size() - 1).getDt(), pageSize, p, 0, 2, 0,BaseApplication.getRole().getClassId(), this);
                } else {
                    Toast.makeText(getActivity(), "没有动态", Toast.LENGTH_SHORT)
                            .show();
                    pullRefreshListView.onRefreshComplete();
                }
            }

            // Returning here keeps the default branch below from sending a second request.
            return;
        }

        if (loadMode == -1) {
            DialogUtil.showProgressDialog(getActivity(), "正在查询动态，请稍候...");
            DialogUtil.setDialogCancelable(true);
            ApiClient.getInstance(getActivity())
                    .requestCampusNews("0", pageSize, p, 0, 1,
                            0, BaseApplication.getRole().getClassId(), this);
        } else if (loadMode == 0) {

            ApiClient.getInstance(getActivity()).requestCampusNews("0",
                    pageSize, p, 0, 1, 0, BaseApplication.getRole().getClassId(), this);

        } else if (loadMode == 1) {
            if (campusNewsList.size() > 0) {
                ApiClient
                        .getInstance(getActivity())
                        .requestCampusNews(campusNewsList.get(campusNewsList.size() - 1).getDt(),
                                pageSize, p, 0, 1, 0,BaseApplication.getRole().getClassId(), this);
            } else {
                Toast.makeText(getActivity(), "没有动态", Toast.LENGTH_SHORT).show();
                pullRefreshListView.onRefreshComplete();
            }
        }
    }
    @Override
    public void onGetResult(String flag, String actionname, JSONObject response,
            int errorCode) {
        if (errorCode != 1) {
            // A null parse result or a missing items list returns early, after stopping the
            // refresh indicator and closing the progress dialog.
            CampusList clist = new Gson().fromJson(response.toString(), CampusList.class);
            if(clist==null || clist.getItems()==null){
                pullRefreshListView.onRefreshComplete();
                DialogUtil.closeProgressDialog();
                return;
            }

            // 过滤状态为 2 的条目
            Collection<CampusNews> result = clist.getItems();
            // 需要删除的条目集合
            Collection<CampusNews> toRemove = new ArrayList<CampusNews>();
            // Matching items are collected first and removed afterwards with removeAll, because
            // removing from the collection inside a for-each loop over it would throw
            // ConcurrentModificationException.
            for (CampusNews n : result) {
                if (n.getStatus() == 2) {
                    toRemove.add(n);
                }
            }
            // 删除这些条目
            result.removeAll(toRemove);

            /** 获取班级圈列表数据 */
            if (loadMode == -1) {
                // The first load closes the dialog, fills the list from clist.getItems() and
                // creates a fresh adapter of the type packageName selects. It then shows or hides
                // the empty-list image.
                DialogUtil.closeProgressDialog();
                this.campusNewsList.clear();
                this.campusNewsList.addAll(clist.getItems());

                if ("cn.teltaren.xxt".equals(packageName))
                    newsAdapter = new CampusNewsAdapter2(context,
                            campusNewsList, 2);
                else
                    newsAdapter = new CampusNewsAdapter2(context,
                            campusNewsList, 1);

                refreshableListView.setAdapter(newsAdapter);

                if(this.campusNewsList.size() > 0){
                    noDataImage.setVisibility(View.GONE);
                }else{
                    noDataImage.setVisibility(View.VISIBLE);
                }

            }
            if (loadMode == 0) {

                // A pull-down sends "0" like the first load, and its reply replaces the whole list
                // with the filtered page instead of merging. An existing adapter is told to
                // redraw.
                campusNewsList.clear();
                campusNewsList.addAll(result);

                if (newsAdapter != null)
                    newsAdapter.notifyDataSetChanged();

                if(this.campusNewsList.size() > 0){
                    noDataImage.setVisibility(View.GONE);
                }else{
                    noDataImage.setVisibility(View.VISIBLE);
                }
            }
            if (loadMode == 1) {
                if (result.size() > 0) {
                    // A pull-up appends the filtered page after the current tail.
                    this.campusNewsList.addAll(result);
                }
            }

            tipText.setText("今天有"+clist.getCircleUsers()+"位老师、家长在讨论话题");

            // Handles a refresh or load-more reply that arrives before any adapter exists; after
            // that, the adapter is only notified.
            if(newsAdapter == null){
                if ("cn.teltaren.xxt".equals(packageName))
                    newsAdapter = new CampusNewsAdapter2(context,
                            campusNewsList, 2);
                else
                    newsAdapter = new CampusNewsAdapter2(context,
                            campusNewsList, 1);

                refreshableListView.setAdapter(newsAdapter);
            }
            newsAdapter.notifyDataSetChanged();
        }
        else {
            ToastUtil.showToast(context,"网络连接出错，请重试...");
        }
        // Only non-"cn.teltaren.xxt" packages sort by top flag and then by time; that package keeps
        // the server order.
        if (!"cn.teltaren.xxt".equals(packageName))
            Collections.sort(campusNewsList, new Comparator<CampusNews>() {
                @Override
                public int compare(CampusNews lhs, CampusNews rhs) {
                    int status1 = lhs.getIsTop();
                    int status2 = rhs.getIsTop();
                    if (status1 == 1 && status2 == 1) {
                        String time1 = lhs.getPublishTime();
                        String time2 = rhs.getPublishTime();
                        if (time1 == null || time2 == null) {
                            // At least one time is null at this point, so the references are equal
                            // only when both are null, which gives 0. Otherwise the null side
                            // sorts after the dated one.
                            if (time1 == time2) {
                                return 0;
                            }
                            return time1 == null ? 1 : -1;
                        }
                        Date date1 = DateUtil.parseString2Date(time1,
                                DateUtil.DATE_PATTERN);
                        Date date2 = DateUtil.parseString2Date(time2,
                                DateUtil.DATE_PATTERN);

                        // Newest first: an older lhs makes date2.compareTo(date1) positive, so lhs
                        // sorts later.
                        return date2.compareTo(date1);

                    } else if (status1 == 1 && status2 == 0) {
                        // A pinned lhs against an unpinned rhs goes first; the next branch handles
                        // the mirror case.
                        return -1;
                    } else if (status1 == 0 && status2 == 1) {
                        return 1;
                    } else {
                        String time1 = lhs.getPublishTime();
                        String time2 = rhs.getPublishTime();
                        if (time1 == null || time2 == null) {
                            if (time1 == time2) {
                                return 0;
                            }
                            return time1 == null ? 1 : -1;
                        }
                        Date date1 = DateUtil.parseString2Date(time1,
                                DateUtil.DATE_PATTERN);
                        Date date2 = DateUtil.parseString2Date(time2,
                                DateUtil.DATE_PATTERN);

                        return date2.compareTo(date1);
                    }
                }
            });
        // Ends the pull animation and closes any progress dialog on every path that reaches here,
        // including the network error toast.
        pullRefreshListView.onRefreshComplete();
        DialogUtil.closeProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in registerNewsReceiver on the same activity.
        getActivity().unregisterReceiver(receiver);
    }

    private void registerNewsReceiver(){
        IntentFilter filter = new IntentFilter();
        // The action string must match what senders broadcast; onReceive checks the same value
        // again.
        filter.addAction("com.update.dyamic");
        receiver = new MyBroadcastReceiver();
        getActivity().registerReceiver(receiver, filter);
    }
    /**
     * Inner, non-static class, so onReceive can set the fragment's loadMode and call loadNews
     * directly.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.update.dyamic")) {
                // Follows the pull-down path: mode 0 refetches from "0" and replaces the list in
                // onGetResult.
                loadMode =0;
                loadNews(1);
            }
        }
    }

}

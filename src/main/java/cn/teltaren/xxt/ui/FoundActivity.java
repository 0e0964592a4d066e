/*
 * Drives the "found" screen: a pull-to-refresh scroll view that holds an ad gallery with
 * page-indicator dots and a list of third-party (CP) apps. Each load clears both lists and asks
 * FoundCpApi for command 10081; onGetResult keeps only CP items with status 2 or 4, stores the
 * ads, saves both lists to CpDbHelper and posts handler messages 1 and 2 to bind the adapters.
 * Tapping a CP item calls authorizeCp, which stores the target package, extra and type in fields
 * and sends an app-login request. Its 10084 reply then launches the app using those stored fields.
 * Ads with open type 1 open their URL in BrowserActivity.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.adapter.FoundAdsAdapter;
import cn.teltaren.xxt.adapter.FoundCpAdapter;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.bean.FoundAdsBean;
import cn.teltaren.xxt.bean.FoundCpAndAdsList;
import cn.teltaren.xxt.bean.FoundCpAppLoginResponse;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.FoundCpDetailsBean;
import cn.teltaren.xxt.db.CpDbHelper;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.view.FoundGuideGalleryView;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现模块
 * 
 */
public class FoundActivity extends XXTBaseActivity implements View.OnClickListener,ResultCallback, FoundCpAdapter.FoundAdPageListener {



    FoundCpAdapter cpAdapter;
    FoundAdsAdapter adsAdapter;
    /**
     * Message 1 binds the CP list, 2 binds the ads, 3 scrolls to the top, 4 launches an app with a
     * login response in msg.obj.
     */
    private Handler handler;// 自身的handler
    /**
     * These three fields are written by authorizeCp and read only when the later 10084 reply
     * arrives, so they describe the last item tapped.
     */
    int appLoginType;
    String appPkgName;
    String appExtra;
    private SharedPreferences loginPrefs;

    /**
     * Read once in onCreate; an empty session key means the user counts as not logged in.
     */
    private String userKey;
    private PullToRefreshScrollView refreshView;// 刷新控件
    private LinearLayout headerView;
    private ScrollView scrollContent;
    private LayoutInflater inflater;


    /**
     * Cleared before each request and filled by onGetResult. The adapter is given this same list
     * object, so both the click handler and the adapter read the same items.
     */
    ArrayList<FoundCpBean> cpBeans = new ArrayList<FoundCpBean>();
    ArrayList<FoundAdsBean> adsBeans = new ArrayList<FoundAdsBean>();
    /**
     * 当前所在滚动图片前
     */
    private int currentAdPosition = 0;
    /**
     * 广告指示点容器
     */
    private LinearLayout adsPointContainer;
    FoundGuideGalleryView adsGallery;

    /**
     * 优教空白提示
     */
    private LinearLayout emptyView;

    /**
     * 优教应用的title文本
     */
    private TextView cpTitleText;

    /**
     * 列表
     */
    ListView listView;
    Context context;
    /**
     * onCreate方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.found_activity);
        context = this;

        // Must run before initViews, because the list click handler and the adapters depend on
        // fields set here.
        loginPrefs = getSharedPreferences("login.xml", Context.MODE_PRIVATE);
        userKey = BaseApplication.getSession();
        initViews();
        loadData();

    }

    /**
     * 页面初始化
     */
    private void initViews() {
        // On this package name the list header text is replaced and updateEmptyState hides the
        // title when there are no CP items.
        if(pkName.equals("teltaren.xxt.gz")){
            ((TextView)findViewById(R.id.found_learn_id)).setText("精品应用");
        }

        refreshView = (PullToRefreshScrollView) findViewById(R.id.fujian_zhejiang_found_refresh_id);
        // 设置刷新模式
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        // 添加刷新监听
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        loadData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        loadData();
                    }

                });

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // 显示CP组件
                        if(cpAdapter == null){
                            cpAdapter = new FoundCpAdapter(FoundActivity.this,cpBeans);
                            listView.setAdapter(cpAdapter);
                        }else{
                            cpAdapter.setCpList(cpBeans);
                            cpAdapter.notifyDataSetChanged();
                        }
                        UIUtil.setListViewHeightBasedOnChildren(listView);
                        break;
                    case 2:
                        //显示应用广告
                        if(adsAdapter == null){
                            Log.d("ADSADS",adsBeans.size() + "");
                            adsGallery.setAdapter(adsAdapter = new FoundAdsAdapter(FoundActivity.this, adsBeans));
                            if (adsBeans.size() > 0) {
                                showAdPoints(adsBeans.size());
                            }
                        }else{
                            Log.d("ADSADS", adsBeans.size() + "  2");
                            adsAdapter.setCpList(adsBeans);
                            adsAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 3:
                        scrollContent.smoothScrollTo(0, 0);
                        break;
                    case 4:
                        // Uses the package, type and extra stored by the last authorizeCp call.
                        ActivityNavigator.launchAppWithLogin(context, appLoginType, appPkgName, appExtra,
                                (FoundCpAppLoginResponse) msg.obj);
                        break;
                    default:
                        break;
                }

            }
        };

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header layout holds the gallery, dots, empty view and CP list, and is added as the
        // scroll view's only content at the end of initViews.
        headerView = (LinearLayout) inflater.inflate(R.layout.found_activity2, null);
        cpTitleText = (TextView) headerView.findViewById(R.id.found_cp_title_text_id);

        adsGallery = (FoundGuideGalleryView) headerView.findViewById(R.id.found_ads_list_id);
        adsGallery.setImageActivity(this);
        adsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only ads with open type 1 and a non-empty URL react to a tap; the empty string
                // is passed as the browser id.
                FoundAdsBean adsBean = adsBeans.get(position);
                if (1 == adsBean.getOpenType()) {
                    if (!TextUtils.isEmpty(adsBean.getOpenUrl())) {
                        openUrl(adsBean.getOpenUrl(), "");
                    }
                }
            }
        });
        adsPointContainer = (LinearLayout) headerView.findViewById(R.id.found_ads_list_point_linear);
        emptyView = (LinearLayout) headerView.findViewById(R.id.linear_no_found_list);
        listView = (ListView) headerView.findViewById(R.id.found_cp_list_id);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // When not logged in, every item goes to authorization. When logged in with
                // allowSwitch 1, the same happens. Otherwise type 2 needs a non-empty package name
                // and type 3 always proceeds, and any other type does nothing.
                FoundCpBean cpBean = cpBeans.get(position);
                if(!isLoggedIn()) {
                    authorizeCp(cpBean, cpBean.getPkName(), cpBean.getExtra(), cpBean.getAppType()) ;
                }else{
                    if (1 == cpBean.getAllowSwitch()) {
                        authorizeCp(cpBean, cpBean.getPkName(), cpBean.getExtra(), cpBean.getAppType());
                    } else {
                        if(cpBean.getAppType() == 2){
                            if(!TextUtils.isEmpty(cpBean.getPkName())){
                                authorizeCp(cpBean, cpBean.getPkName(), cpBean.getExtra(), cpBean.getAppType());
                            }
                        }else if(cpBean.getAppType() == 3){
                            authorizeCp(cpBean, cpBean.getPkName(), cpBean.getExtra(), cpBean.getAppType());
                        }
                    }
                }

            }

        });

        scrollContent = refreshView.getRefreshableView();
        scrollContent.addView(headerView);
    }

    /**
     * 检测注册登录   准备跳转
     */
    final boolean isLoggedIn(){
        // Only the session key read in onCreate is checked, so a login made later is not seen
        // until the screen is recreated.
        if(TextUtils.isEmpty(userKey)){
            return false;
        }
        return true;
    }

    /**
     * 加载数据
     */
    final void loadData(){
        requestFoundList();
    }

    /**
     * 列表缓存加载
     */
    private void loadFromDb(){
        // 加载CP信息列表
        try {
            // For each list, an empty or null result from the database triggers a server request,
            // and a non-empty one is bound directly. When both are empty, two requests are sent.
            List<FoundCpBean> temp = CpDbHelper.getInstance(context).getCpList();
            if (null == temp || temp.size() == 0) {
                requestFoundList();
            } else {
                cacheCpBeans(temp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 加载应用广告列表
        try {
            List<FoundAdsBean> temp = CpDbHelper.getInstance(context).getAdsList();
            if (null == temp || temp.size() == 0) {
                requestFoundList();
            } else {
                cacheAdsBeans(temp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存CP信息列表
     * @param temp
     */
    private void cacheCpBeans(List<FoundCpBean> temp) {
        // The cast assumes the list is an ArrayList. The field now refers to the given list, so
        // later clears affect it too.
        cpBeans = (ArrayList<FoundCpBean>) temp;
        handler.sendEmptyMessage(1);
    }

    /**
     * 缓存
     * @param temp
     */
    private void cacheAdsBeans(List<FoundAdsBean> temp) {
        adsBeans = (ArrayList<FoundAdsBean>) temp;
        handler.sendEmptyMessage(2);
    }

    /**
     * 请求CP和广告信息的列表
     */
    private void requestFoundList(){
        // Clearing before the request keeps the lists from holding the same items twice when the
        // reply appends to them.
        cpBeans.clear();
        adsBeans.clear();
        // Empty string and zeros are passed as the request arguments; the reply arrives in
        // onGetResult.
        FoundCpApi.getInstance(context).requestCpAndAdsList("", 0, 0, 0, this);
    }

    /**
     * 图片滚动显示的黑色小点
     * @param count 数量
     */
    private void showAdPoints(int count){
        // Rebuilds the dots from scratch; dot 0 is highlighted, but currentAdPosition is not reset
        // here.
        adsPointContainer.removeAllViews();
        for(int i=0; i<count; i++){
            ImageView point = new ImageView(this);
            point.setPadding(10, 0, 10, 0);
            if(i == 0){
                point.setImageResource(R.drawable.found_feature_point_cur);
            }else{
                point.setImageResource(R.drawable.found_feature_point);
            }
            adsPointContainer.addView(point);
        }
    }

    @Override
    public void onPageSelected(int position) {
        View cur = adsPointContainer.getChildAt(currentAdPosition);
        View cp = adsPointContainer.getChildAt(position);
        // If either index has no dot, nothing changes, including currentAdPosition.
        if(cur!=null && cp!=null){
            ImageView pre = (ImageView)cur;
            ImageView now = (ImageView)cp;
            pre.setImageResource(R.drawable.found_feature_point);
            now.setImageResource(R.drawable.found_feature_point_cur);
            currentAdPosition = position;
        }
    }

    @Override
    public void onGetResult(String task, String cmd, JSONObject data,
                            int state) {
        // The refresh spinner and the progress dialog are closed for every reply, including
        // failures.
        refreshView.onRefreshComplete();
        DialogUtil.closeProgressDialog();
        if(state != 1){
            try{
                // Because state 1 was excluded above, only state 0 with a cmd other than -1 is
                // handled; other states fall through to updateEmptyState.
                if(data.getInt("cmd") != -1 && 0 == state){
                    switch (data.getInt("cmd")) {
                        case 10081:
                            // 显示优教应用列表
                            FoundCpAndAdsList mb = FastJsonUtil.parseObject(data.toString(), FoundCpAndAdsList.class);
                            if (null != mb && null != mb.getItems()) {
                                for (FoundCpBean cpb : mb.getItems()) {
                                    // Only CP items with status 2 or 4 are kept; ads are kept
                                    // without filtering.
                                    if(cpb.getStatus() == 2 || cpb.getStatus() == 4){
                                        cpBeans.add(cpb);
                                    }
                                }
                                Collection<FoundAdsBean> mbb = mb.getAdvertisements();
                                if (null != mbb) {
                                    for (FoundAdsBean adsbean : mbb) {
                                        adsBeans.add(adsbean);
                                    }
                                }
                                    try {
                                        // 写入数据库
                                        CpDbHelper.getInstance(context).saveCpList(cpBeans);
                                        CpDbHelper.getInstance(context).saveAdsList(adsBeans);
                                        // 显示到列表
                                        if(cpBeans.size()>0){
                                            cacheCpBeans(cpBeans);
                                        }
                                        if(adsBeans.size()>0){
                                            showAdPoints(adsBeans.size());
                                            cacheAdsBeans(adsBeans);
                                        }

                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                            }else{
                                // When there is no parsed reply or no items, the CP list is left
                                // as it was cleared and the empty state is shown.
                                updateEmptyState();
                                return;
                            }
                            break;
                        case 10083:
                            //详情查询
                            Type type = new TypeToken<FoundCpDetailsBean>() {
                            }.getType();
                            Gson gson4 = new Gson();
                            FoundCpDetailsBean mb2 = null;
                            try {
                                // The parsed details are not used after this case.
                                mb2 = gson4.fromJson(data.toString(), type);

                            } catch (Exception err) {
                                err.printStackTrace();
                            }


                            break;

                        case 10084:
                            //第三方授权登录

                            if("com.istudy.school.add".equals(appPkgName) == false){

                                ActivityNavigator.launchApp(context, appLoginType, appPkgName, appExtra, data);

                            }else{
                                Type type2 = new TypeToken<FoundCpAppLoginResponse>() {
                                }.getType();
                                Gson gson5 = new Gson();
                                FoundCpAppLoginResponse mb3 = null;
                                try {
                                    mb3 = gson5.fromJson(data.toString(), type2);

                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = mb3;
                                // handleMessage is called directly, so the launch runs at once on
                                // the calling thread instead of being queued.
                                handler.handleMessage(msg);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        updateEmptyState();
    }

    /**
     * 修改显示状态
     */
    private void updateEmptyState(){
        /**
         * 优教应用为空时隐藏标题
         */
        if(pkName.equals("teltaren.xxt.gz")){
            // Treats a null or empty CP list as empty. It sets the empty view and hides the title,
            // and otherwise shows the title.
            if((cpBeans != null && cpBeans.size() <= 0) || cpBeans == null){
                if(listView != null){
                    listView.setEmptyView(emptyView);
                }

                if(cpTitleText != null){
                    cpTitleText.setVisibility(View.GONE);
                }

            }else{
                cpTitleText.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 打开应用广告的url
     */
    protected void openUrl(String url,String id) {
        // FLAG_ACTIVITY_NEW_TASK starts the browser in a new task; type 1 and the given id are
        // passed along as extras.
        Intent browserIntent = new Intent(this, BrowserActivity.class);
        browserIntent.putExtra("url", url);
        browserIntent.putExtra("type", 1);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.putExtra("id", id);
        startActivity(browserIntent);
    }

    /**
     * 授权跳转
     */
    final void authorizeCp(FoundCpBean cpBean, String pkName, String extra,int appType) {
        // The stored values are consumed by case 10084 in onGetResult once the login reply
        // arrives.
        this.appPkgName = pkName;
        this.appExtra = extra;
        this.appLoginType = appType;
        // The dialog stays up until onGetResult closes it; it can be cancelled by the user.
        DialogUtil.showProgressDialog(this, "正在登录授权...");
        DialogUtil.setDialogCancelable(true);
        FoundCpApi.getInstance(context).requestAppLogin(String.valueOf(cpBean.getId()),this);
    }

}

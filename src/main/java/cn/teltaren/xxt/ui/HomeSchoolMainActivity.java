/*
 * Shows a pull-to-refresh list of circles built from up to three chained server replies, and
 * routes taps on its rows to a message screen, a browser page or another installed app. onCreate
 * picks the first request by the free-user flag and the package name. Replies to requests sent
 * with this activity as callback arrive in onGetResult, which fills messageCircles, circleList,
 * growthCircles and freeCircles, rebuilds or appends to the one CircleAdapter, and sends the next
 * request. Taps that need a launch token store the pending action and the row's desc, minisite and
 * circleName in fields, then request cmd 10084, whose reply reads those fields back. Each
 * pull-to-refresh repeats the same branching as onCreate.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CircleAdapter;
import cn.teltaren.xxt.api.business.BusinessListApi;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.api.circle.GrowthHelperApi;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.home.HomeAdApi;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.bean.CircleItem;
import cn.teltaren.xxt.bean.CircleMessage;
import cn.teltaren.xxt.bean.CircleMessageResponse;
import cn.teltaren.xxt.bean.CircleResponse;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.StudyCpAppLoginResponse;
import cn.teltaren.xxt.bean.User;
import cn.teltaren.xxt.bean.homeschool.GrowthHelperBean;
import cn.teltaren.xxt.bean.homeschool.GrowthHelperResponse;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.DeviceUtil;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.utils.UserActionLogger;

import com.chinaMobile.MobileAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own ResultCallback, so one onGetResult serves every request sent with this as
 * callback. Any field that reply reads, such as pendingAction or minisite, must be set before the
 * request that leads to it.
 */
public class HomeSchoolMainActivity extends XXTBaseActivity implements ResultCallback{
    /**
     * UI点击参数定义
     */
    private static final int UI_FROM_SCHOOL_RING = 1;
    /**
     * Values for pendingAction, checked when the cmd 10084 token arrives. UI_FROM_SCHOOL_RING is
     * not a pendingAction value; it is passed as an argument to
     * ActivityNavigator.launchAppForCircle.
     */
    private static final int UI_FROM_CIRCLE = 2;
    private static final int UI_FROM_CREATE_ACTION = 3;
    private static final int UI_FROM_GENERAL = 4;

    //地址配置信息保存
    private SharedPreferences preferences;

    Context mContext;
    Role userRole;
    private BaseApplication application;

    /**
     * 地址url
     */
    private String guangdongCircleUrl = "http://circles.example/circle/myCircleList.do";
    /**
     * Both URLs are overwritten by loadUrlConfig during onCreate, so these initial values only
     * matter before that call.
     */
    private String circleListUrl = "http://circles.example/circle/myCircleList.do";
    /**
     * Package and action used by the 10084 branch to start the other app. launchCircleWithPlus
     * repeats the same package literal in its install check.
     */
    private String schoolAddAction = "com.istudy.school.add";
    private String launchActivityAction = "com.istudy.activity.XXTLuanch";

    /**
     * 广东
     */
    private int userType = 0;//用户类型
    /**
     * Filled from the role by requestGuangdongCircles just before being sent as request
     * parameters. Nothing else in this class reads them.
     */
    private String cityCode = "";//地区标识码
    private String grades = "";//年级编码列表
    private int userId = 0;//用户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_school_circle_activity_main);
        mContext = this;
        // Must run before any request, so that requestGuangdongCircles and requestFreeCircles post
        // to the stored URLs.
        loadUrlConfig();
        application= (BaseApplication)getApplicationContext();

        packageName=getPackageName();
        // The role may be null. The branching below treats a null role as a non-free user.
        userRole =BaseApplication.getRole();
        // The list, adapter and failure image must exist before the first request, because
        // onGetResult touches them on every reply.
        initViews();

        /**
         * 根据不同免费版加载不同地数据
         */
        if (userRole != null && userRole.getIsFreeUser() == 1){
            requestFreeCircles();
        }else{
            // For non-free users, the Guangdong package starts directly at the circle list
            // (80001). Others start at class messages (100412), whose reply then requests 80001 as
            // well.
            if ("cn.teltaren.xxt.guangdong".equals(getPackageName())) {
                requestGuangdongCircles();
            } else {
                requestDefaultData();
            }
        }
        /**
         * 广东用户校园圈点击事件
         */
        if ("cn.teltaren.xxt.guangdong".equals(packageName)){
            // On the Guangdong package with user type 1, the class-choice popup toggle and the
            // back button are enabled.
            if (userRole.getUserType() == 1){
                initPopupView();
                findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 加载配置地址
     */
    private void loadUrlConfig() {
        // Both URLs read the same key "url", so one stored value redirects both the Guangdong and
        // the free-user circle requests. Without a stored value, both fall back to the same
        // default.
        preferences = getSharedPreferences("quanzirul.xml", Context.MODE_PRIVATE);
        guangdongCircleUrl=preferences.getString("url", "http://circles.example/circle/myCircleList.do");
        circleListUrl=preferences.getString("url", "http://circles.example/circle/myCircleList.do");
        LogUtil.showLog("URL",guangdongCircleUrl);
    }
    private String packageName;
    /**
     * 班级列表弹出框
     */
    View popupView;
    private void initPopupView() {
        popupView = findViewById(R.id.popu_view);
        // The listeners are bound in a posted Runnable. It runs on a later pass of the current
        // thread's message loop rather than inside onCreate.
        new Handler().post(new Runnable() {
            public void run() {
                TextView tv_back = (TextView) findViewById(R.id.class_choose_txt);
                final ImageView img_back = (ImageView) findViewById(R.id.class_choose_icon);
                // Tapping the label forwards to the icon, so both share one toggle.
                tv_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        img_back.performClick();
                    }
                });
                img_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap flips the popup between visible and gone.
                        if (popupView.getVisibility() == View.VISIBLE) {
                            popupView.setVisibility(View.GONE);
                        } else {
                            popupView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载默认数据
     */
    final void requestDefaultData(){
        // The class-message reply (cmd 100412) closes this dialog in onGetResult and continues
        // with requestGuangdongCircles.
        showDialog("数据加载中……");
        ApiClient.getInstance(mContext).requestCircleMessages(1, "0", HomeSchoolMainActivity.this);
    }

    /**
     * 初始化控件
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;
    CircleAdapter circleAdapter;

    private void initViews() {

        refreshListView = (PullToRefreshListView) findViewById(R.id.teacher_listview);
        // Only a pull down from the top of the list triggers a refresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                /**
                 * 根据不同免费版加载不同地数据
                 */
                if (userRole != null && userRole.getIsFreeUser() == 1){
                    growthCircles.clear();
                    requestFreeCircles();
                    return;
                }

                if ("cn.teltaren.xxt.guangdong".equals(getPackageName())) {
                    requestGuangdongCircles();
                } else {
                    requestDefaultData();
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        circleAdapter = new CircleAdapter(mContext);
        listView.setAdapter(circleAdapter);
        listView.setOnItemClickListener(itemClickListener);


        moreCircleView = (TextView) findViewById(R.id.home_school_circle_more_circle);
        moreCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Targets the last row, which after a full load is the type 4 placeholder. With an
                // empty adapter this passes -1, which launchCircleWithPlus ignores only when it
                // does not take the installed-app path.
                HomeSchoolMainActivity.this.launchCircleWithPlus(circleAdapter.getCount() - 1);
            }
        });
        failureImage = (ImageView) findViewById(R.id.homeschool_load_failure);
    }

    /**
     * ListView监听事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Taps are ignored while no rows are loaded.
            if (circleAdapter.getCount() == 0) {
                return;
            }
            arg2 = arg2 - 1; // row 0 of the pull-to-refresh list is its header

            // These static fields of CircleMessageActivity are reset on every tap, before the row
            // type decides where to go.
            CircleMessageActivity.circleName = "班圈";
            CircleMessageActivity.circleId = "";
            //添加流量统计埋点
            if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
                // Guangdong builds also report the tap through reportTrace, besides the local
                // event log.
                requestAppLogin("log_circle_sys");
            }
            UserActionLogger.logEvent(mContext,"log_circle_sys");
            Intent intent = new Intent();

            Class clazz = null;
            Bundle extras = new Bundle();


            // Row types are the setType values given in onGetResult. 1 is the class message, 2
            // is a circle from the list, 3 is a guide circle and 4 is the placeholder.
            switch (circleAdapter.getItem(arg2).getType()) {
                // The single class-message row sits at adapter index 0, so arg2 is also its index
                // in messageCircles.
                case 1:
                    extras.putSerializable("circles", (Serializable) messageCircles);
                    extras.putInt("position", arg2);
                    clazz = CircleMessageActivity.class;
                    intent.putExtras(extras);
                    break;
                case 2:
                    // A free user's circle rows are opened like guide rows, through
                    // handleCircleClick, and never reach the message screen.
                    if (userRole != null && userRole.getIsFreeUser() == 1){
                        handleCircleClick(arg2);
                    }else {
                        extras.putSerializable("circles", (Serializable) circleList);
                        // circleList follows the message row in the adapter, so its index is the
                        // row index minus messageCircles.size(). For example, raw position 3
                        // becomes arg2 2, which with one message row is circleList index 1.
                        extras.putInt("position", arg2 - messageCircles.size());
                        clazz = CircleMessageActivity.class;
                        intent.putExtras(extras);
                    }
                    break;
                case 3:
                    handleCircleClick(arg2);
                    break;
                case 4:
                    launchCircleWithPlus(arg2);
                    break;
                default:
                    break;
            }

            // Only cases 1 and 2 set clazz. The other cases start their own screens or wait for a
            // token reply.
            if (clazz != null) {
                intent.setClass(mContext, clazz);
                startActivity(intent);
            }
        }
    };

    /**
     * 处理CircleItem Click事件
     *
     * @param position
     */
    private void handleCircleClick(int position) {
        // The three values are kept in fields because the 10084 reply in onGetResult builds the
        // browser URL and title from minisite and circleName.
        circleDesc = ((CircleItem) circleAdapter.getItems().get(position)).getDesc();
        minisite = ((CircleItem) circleAdapter.getItems().get(position)).getMinisite();
        circleName = ((CircleItem) circleAdapter.getItems().get(position)).getCircleName();
        // An empty desc means no token is needed, so the minisite URL opens as it is. Otherwise
        // desc (the cpId for guide rows) is sent to obtain a token first.
        if (TextUtils.isEmpty(circleDesc)) {
            openBrowser(minisite, 1, circleName);
        } else {
            pendingAction = UI_FROM_CREATE_ACTION;
            requestCpAuth(circleDesc);
        }
    }

    /**
     * 打开校园+圈子
     *
     * @param position
     */
    private void launchCircleWithPlus(int position) {
        // When the other app is installed and the user ID is not 112, the position is ignored and
        // the app launches after a token request with desc "21". This check comes before the
        // negative-position guard.
        if (ActivityNavigator.isAppInstalled(HomeSchoolMainActivity.this, "com.istudy.school.add")
                && userRole != null && userRole.getUserId() != 112) {
            //添加流量统计埋点
            if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
                requestAppLogin("circle_app_xiaoyuan_plus");
            }
            UserActionLogger.logEvent(this, "circle_app_xiaoyuan_plus");

            pendingAction = UI_FROM_GENERAL;
            requestCpAuth("21");
            return;
        }

        // Reached only on the browser path. A value of -1 comes from the more button when the list
        // is empty.
        if (position < 0) {
            return;
        }

        //添加流量统计埋点
        if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
            requestAppLogin("circle_h5_xiaoyuan_plus");
        }
        UserActionLogger.logEvent(this, "circle_h5_xiaoyuan_plus");

        // The suffix starts with "&", so it joins a query string already on the row's minisite
        // URL.
        circleUrl = circleAdapter.getItems().get(position).getMinisite() + "&msgType=circle";
        openBrowser(circleUrl, 1, circleAdapter.getItems().get(position).getCircleName());
    }

    /**
     * type is passed through to BrowserActivity as the "type" extra. Every call in this class
     * passes 1.
     */
    final void openBrowser(String minisite, int type, String circleName) {
        Intent i = new Intent(HomeSchoolMainActivity.this, BrowserActivity.class);
        i.putExtra("url", minisite);
        i.putExtra("type", type);
        i.putExtra("title", circleName);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HomeSchoolMainActivity.this.startActivity(i);
    }

    /**
     * 请求应用登录接口（日志统计专用）
     */
    protected void requestAppLogin(String content) {
        new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss").format(new Date());
        // Without a role, user, area, session, school, type, class and grade are sent as -1 or
        // empty strings. All other arguments match the call below, and the reply also comes to
        // onGetResult.
        if (userRole == null) {
            MessageApi.getInstance().reportTrace(mContext,-1,"", "",-1, -1,application.getAppVersion(),103,"示例平台", 0,2, content,1,"2","1","1", DeviceUtil.getDeviceId(context),-1,"",systemVersion, networkType, this);
        }else {
            MessageApi.getInstance().reportTrace(mContext, userRole.getUserId(), userRole.getAreaAbb(), BaseApplication.getSession(),userRole.getSchoolId(), userRole.getUserType(),application.getAppVersion(),103,"示例平台", 0,2, content,1,"2","1","1", DeviceUtil.getDeviceId(context),userRole.getClassId(),userRole.getGradebank(), systemVersion, networkType, this);
        }
    }

    /**
     * Holds the token from the latest cmd 10084 reply. Only that branch reads it.
     */
    private String token;
    private String circleUrl;

    /**
     * Set by handleCircleClick or launchCircleWithPlus right before requestCpAuth, and read when
     * cmd 10084 returns. A second tap before the reply overwrites it, so the reply acts on the
     * latest tap.
     */
    int pendingAction;
    int clickedPosition = 0;
    /**
     * These three are copied from the tapped row by handleCircleClick for use by the token reply.
     */
    private String circleDesc;
    private String minisite;
    private String circleName;


    /**
     * 处理通过广东端登录过来的数据
     */
    final void requestGuangdongCircles() {
        // Sends the user's type, area, grades and ID with cmd 80001. The free-user request sends
        // only the cmd, but both replies go through the same 80001 branch.
        userType = userRole.getUserType();
        cityCode = userRole.getAreaAbb();
        userId = userRole.getUserId();
        grades = userRole.getGradebank();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("roleScope", userType);//用户类型
        map.put("cityCode", cityCode);//地区标识码
        map.put("grades", grades);//年级编码列表
        map.put("xxtId", userId);
        map.put("cmd", "80001");
        DialogUtil.showProgressDialog(mContext, "获取数据中，请稍候...");
        HomeAdApi.getInstance(mContext).postRequest(guangdongCircleUrl, map, this);
    }

    final void requestClassList() {
        DialogUtil.showProgressDialog(mContext, "获取班级列表中,请稍候...");
        BusinessListApi.getInstance(mContext).requestBusinessList(new ResultCallback() {
            @Override
            public void onGetResult(String tag, String cmd, JSONObject result, int errorCode) {

            }
        });
    }

    /**
     * Each token request sends one identifier: the row's desc from handleCircleClick, or "21" from
     * launchCircleWithPlus. The reply is handled as cmd 10084.
     */
    private void requestCpAuth(String desc) {
        showDialog("授权登陆中……");
        FoundCpApi.getInstance(mContext).requestCpAppLogin(desc, this);
    }

    /**
     * 处理取GD端的引导入学圈信息
     */
    private void requestGdCircles() {
        // Without a role, area and grades are sent as empty strings and user ID and type as -1.
        // "gd" is sent either way.
        if (userRole != null) {
            GrowthHelperApi.getInstance(mContext).requestGrowthHelpers(mContext, userRole.getAreaAbb(), userRole.getUserId(), userRole.getUserType(), "gd",userRole.getGradebank(), this);
        } else {
            GrowthHelperApi.getInstance(mContext).requestGrowthHelpers(mContext, "", -1, -1, "gd", "", this);
        }
    }

    private ImageView failureImage;

    /**
     * 免费版占位数据
     */
    private void showFreeUserPlaceholder(){
            // Rebuilds freeCircles as a single type 4 row and appends it. The placeholder
            // therefore lands after whatever rows the adapter already holds.
            if (freeCircles != null) {
                freeCircles.clear();
            }
            CircleItem item = new CircleItem();
            item.setType(4);
            freeCircles.add(item);
            circleAdapter.addItems(freeCircles);
            circleAdapter.notifyDataSetChanged();
    }

    /**
     * 免费用户入学圈请求
     */
    final void requestFreeCircles() {
        // Sends only the command, with no role data, to circleListUrl. For a free user, the 80001
        // branch then appends the placeholder instead of requesting guide circles.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", "80001");//接口命令字
        showDialog("数据加载中……");
        HomeAdApi.getInstance(mContext).postRequest(circleListUrl, map, this);
    }

    private TextView moreCircleView;
    /**
     * 消息列表数据
     */
    private List<CircleItem> messageCircles = new ArrayList<CircleItem>();

    /**
     * 圈子列表数据
     */
    private List<CircleItem> circleList = new ArrayList<CircleItem>();

    /**
     * 引导入学圈列表数据
     */
    private List<CircleItem> growthCircles = new ArrayList<CircleItem>();

    /**
     * 免费用户入学圈列表数据
     */
    private List<CircleItem> freeCircles = new ArrayList<CircleItem>();


    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the MobileAgent analytics library, and onResume forwards the
        // resume the same way.
        MobileAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobileAgent.onResume(this);
    }

    /**
     * Single callback for every request this screen sends, told apart by cmd. The requests chain
     * through it. 100412 (class messages) always goes on to 80001 (circle list). 80001 goes on to
     * 80004 (guide circles) for non-free users, or adds the placeholder for free users. 80004 ends
     * by adding the placeholder. 10084 returns the token for a pending launch. Any exception
     * thrown here, such as a reply that can't be parsed, stops the rest of the chain and is then
     * handled like a failed request.
     */
    @Override
    public void onGetResult(String tag, String cmd, JSONObject result, int errorCode) {
        try {

            // Runs for every reply, success or not, so the dialog and the refresh spinner stop
            // after each step of the chain even when the next request starts right after.
            closeDialog();
            refreshListView.onRefreshComplete();
            // A nonzero errorCode is reported only when the adapter is empty, and the catch block
            // applies the same rule. With rows already shown, a failure stays silent and the chain
            // stops.
            if (errorCode == 0) {
                failureImage.setVisibility(View.GONE);
                if ("100412".equals(cmd)) {
                    // Cleared first, so a refresh does not keep the previous message row.
                    if (messageCircles != null) {
                        messageCircles.clear();
                    }
                    CircleMessageResponse circleMessageResponse = FastJsonUtil.parseObject(result.toString(), CircleMessageResponse.class);
                    List<CircleMessage> items = circleMessageResponse.getItems();
                    if (circleMessageResponse != null && items != null && items.size() >= 1) {
                        for (CircleMessage item : items) {
                            String content = item.getContent();
                            int userCount = item.getUserCount();
                            int commentCount = item.getCommentCount();
                            List<String> users = item.getUsers();
                            List<User> userList = new ArrayList<User>();

                            if (users != null && users.size() > 0) {
                                for (String image : users) {
                                    User user = new User();
                                    user.setImageUrl(image);
                                    userList.add(user);
                                }
                            }

                            // This break ends the loop after the first message, so at most one
                            // type 1 row is built. For example, three messages give one row from
                            // the first; the second message's user list is built and then dropped
                            // at the break.
                            if (messageCircles.size() > 0) break;
                            CircleItem circleItem = new CircleItem();
                            circleItem.setType(1);
                            circleItem.setCircleName("班圈");
                            circleItem.setCircleId("");
                            circleItem.setNewReplayTitle(content);
                            circleItem.setUserCount(userCount);
                            circleItem.setPostCount(commentCount);
                            circleItem.setImageUrl("1");
                            circleItem.setUsers(userList);
                            messageCircles.add(circleItem);
                        }
                        // Replaces whatever the adapter held with the message row. Circle rows are
                        // added back by the 80001 reply.
                        circleAdapter.clearItems();
                        circleAdapter.addItems(messageCircles);
                        circleAdapter.notifyDataSetChanged();
                        // Both outcomes continue to the circle list, so an empty message reply
                        // still loads circles.
                        requestGuangdongCircles();
                    } else {
                        requestGuangdongCircles();
                    }
                } else if ("80001".equals(cmd)) {
                    if (circleList != null) {
                        circleList.clear();
                    }

                    CircleResponse circleResponse = FastJsonUtil.parseObject(result.toString(), CircleResponse.class);
                    List<CircleItem> items = circleResponse.getMyCircleList();

                    if (circleResponse != null && items != null && items.size() >= 1) {
                        // Copies each server item into a new item with type 2, the value the click
                        // handler switches on.
                        for (CircleItem item : items) {
                            String circleName = item.getCircleName();
                            String circleId = item.getCircleId();
                            String replayTitle = item.getNewReplayTitle();
                            String minisite = item.getMinisite();
                            int userCount = item.getUserCount();
                            int postCount = item.getPostCount();
                            String imageUrl = item.getImageUrl();
                            List<User> users = item.getUsers();
                            CircleItem circleItem = new CircleItem();
                            circleItem.setType(2);
                            circleItem.setCircleName(circleName);
                            circleItem.setCircleId(circleId);
                            circleItem.setNewReplayTitle(replayTitle);
                            circleItem.setMinisite(minisite);
                            circleItem.setUserCount(userCount);
                            circleItem.setPostCount(postCount);
                            circleItem.setImageUrl(imageUrl);
                            circleItem.setUsers(users);
                            circleList.add(circleItem);
                        }

                        // Rebuilds the adapter with the type 1 row from 100412, if any, followed by
                        // the circle list. Later replies append after them.
                        circleAdapter.clearItems();
                        circleAdapter.addItems(messageCircles);
                        circleAdapter.addItems(circleList);

                        circleAdapter.notifyDataSetChanged();
                        // A null role is treated as non-free here and goes on to guide circles,
                        // while a free user gets the placeholder instead.
                        if ((this.userRole == null) || userRole.getIsFreeUser() != 1) {
                            requestGdCircles();
                        } else {
                            showFreeUserPlaceholder();
                        }
                    } else {
                        // With an empty circle list, the adapter is not cleared. Guide circles are
                        // requested only for a non-null, non-free role, and free users get no
                        // placeholder.
                        if (this.userRole != null && userRole.getIsFreeUser() != 1) {
                            requestGdCircles();
                        }
                    }
                } else if ("80004".equals(cmd)) {
                    // Guide rows are appended after the rows from 80001 rather than replacing
                    // them.
                    if (growthCircles != null) {
                        growthCircles.clear();
                    }
                    GrowthHelperResponse growthHelperResponse = FastJsonUtil.parseObject(result.toString(), GrowthHelperResponse.class);
                    List<GrowthHelperBean> items = growthHelperResponse.getItems();
                    if (growthHelperResponse != null && items != null && items.size() >= 1) {
                        for (GrowthHelperBean item : items) {

                            String circleId = item.getCircleId();
                            String title = item.getTitle();
                            String content = item.getContent();
                            int userCount = item.getUserCount();
                            int commentCount = item.getCommentCount();
                            String circleImageUrl = item.getCircleImageUrl();
                            String url = item.getUrl();
                            String cpId = item.getCpId();
                            List<String> users = item.getUsers();
                            List<User> userList = new ArrayList<User>();
                            if (users != null && users.size() > 0) {
                                for (String image : users) {
                                    User user = new User();
                                    user.setImageUrl(image);
                                    userList.add(user);
                                }
                            }

                            // Caps guide rows at three: items are added while the list holds 0, 1
                            // or 2. For example, five items give three rows.
                            if (growthCircles.size() > 2) break;

                            CircleItem circleItem = new CircleItem();
                            circleItem.setType(3);
                            circleItem.setCircleName(title);
                            circleItem.setCircleId(circleId);
                            circleItem.setNewReplayTitle(content);
                            circleItem.setUserCount(userCount);
                            circleItem.setPostCount(commentCount);
                            circleItem.setImageUrl(circleImageUrl);
                            // cpId goes into desc, which handleCircleClick later sends for a
                            // token. url goes into minisite, the browser target.
                            circleItem.setDesc(cpId);
                            circleItem.setMinisite(url);
                            circleItem.setUsers(userList);
                            growthCircles.add(circleItem);
                        }

                        circleAdapter.addItems(growthCircles);
                        circleAdapter.notifyDataSetChanged();
                        // Whether or not guide circles came back, the placeholder row is appended
                        // last.
                        showFreeUserPlaceholder();
                    } else {
                        showFreeUserPlaceholder();
                    }
                } else if ("10084".equals(cmd)) {
                    StudyCpAppLoginResponse studyCpAppLoginResponse = FastJsonUtil.parseObject(result.toString(), StudyCpAppLoginResponse.class);
                    token = studyCpAppLoginResponse.getToken();
                    // An empty token ends the tap's flow with no launch and no message to the
                    // user.
                    if (!TextUtils.isEmpty(token)) {
                        // pendingAction selects the launch: a circle in the other app, the stored
                        // minisite with the token appended, or the other app's general entry with
                        // "101".
                        if (pendingAction == UI_FROM_CIRCLE) {
                            CircleItem item = (CircleItem) circleAdapter.getItems().get(clickedPosition);
                            ActivityNavigator.launchAppForCircle(mContext, schoolAddAction, launchActivityAction, UI_FROM_SCHOOL_RING, token, item.getCircleId());
                        } else if (pendingAction == UI_FROM_CREATE_ACTION) {
                            // For example, a minisite ending in "?x=1" with token "abc" opens as
                            // "?x=1&token=abc", titled with the stored circleName.
                            openBrowser(minisite + "&token=" + token, 1, circleName);
                        } else if (pendingAction == UI_FROM_GENERAL) {
                            ActivityNavigator.launchApp(mContext, schoolAddAction, launchActivityAction, token, "101");
                        }
                    }
                } else if ("50005".equals(cmd)) {
                    // Replies with cmd 50005 are only written to the log.
                    Log.e("Dev", result + "");
                }
            } else {
                if (circleAdapter.getCount() == 0) {
                    failureImage.setVisibility(View.VISIBLE);
                    ToastUtil2.showToast(mContext, "请求失败,请重新刷新试下!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (circleAdapter.getCount() == 0) {
                failureImage.setVisibility(View.VISIBLE);
                ToastUtil2.showToast(mContext, "请求失败,请重新刷新试下!");
            }
        }
    }
}

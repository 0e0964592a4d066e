/*
 * Home tab fragment that shows the user's tool grid, an ad banner, school benefit cards and, for
 * user type 2, a row of recommended items. findWidgets binds views and sizes the banner pager.
 * initComponent reads the role and sets up the view-model observers. asyncForData sends the
 * network requests, and asyncForData depends on userType and userId, which initComponent sets.
 * Every network reply arrives in onGetResult, which routes it by its url code; the tool grid is
 * rebuilt through mHandler. Two layout listeners share the isFinish flag so that tool positions
 * reach the static guide listener only after the recommend grid has laid out.
 */
package cn.teltaren.xxt.ui.Fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.core.lib.common.screen.AppVersionUtil;
import common.app.base.util.log.AppLogger;
import common.app.base.util.json.JsonParser;
import app.image.ImageLoader2;
import app.core.lib.common.account.AccountUtil;
import app.common.PermissionHelper;
import app.navigation.IntentHelper;

import cn.teltaren.shop.viewmodel.HomeTabViewModel;
import cn.teltaren.ssp.base.LifecycleFragment1;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.SchoolQyi;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.http.home.HomeRequestApi;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.magicviewpager.transformer.ScaleInPageTrasnformer;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BannerAdapter;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.GroupContactsActivity;
import cn.teltaren.xxt.ui.adapter.MyToolsAdapter;
import cn.teltaren.xxt.ui.adapter.RecommendCpAdapter;
import cn.teltaren.xxt.ui.listener.ClassManagementListener;
import cn.teltaren.xxt.ui.listener.GuideViewLocationListener;
import cn.teltaren.xxt.ui.setting.GDSettingSelectRoleActivity;
import cn.teltaren.xxt.ui.zxing.CaptureActivity;
import cn.teltaren.xxt.utils.ContactUtils;
import cn.teltaren.xxt.view.JudgeNestedScrollView;

import cn.teltaren.xxt.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives network replies through ResultCallback, camera permission results through
 * EasyPermissions, and the adapter positions of tool items through ItemViewLocationListener.
 */
public class JXHuDongFragment extends LifecycleFragment1<HomeTabViewModel> implements ResultCallback, View.OnClickListener, EasyPermissions.PermissionCallbacks, MyToolsAdapter.ItemViewLocationListener {

    public static final String TAG = "JXHuDongFragment1";
    /**
     * What value both the tool-list success branch and the failure branch of onGetResult send to
     * mHandler to rebuild the tool grid.
     */
    private static final int REFRESH_TOOLS_UI = 0x297;
    private LinearLayout qyLinearLayout;
    private RecyclerView rv_recommend_cp;
    /**
     * Static, so it is shared by every instance; for user type 2 it must be assigned before the
     * tool grid lays out, because onGlobalLayout calls it without a null check.
     */
    public static GuideViewLocationListener guideViewLocationListener;
    private RecyclerView rv_tools;
    private Toolbar toolbar_title;
    private TextView title;
    private TextView image_qy0;
    private ViewPager mViewPager;
    private ImageView iv_scan_login;
    private SmartRefreshLayout refreshLayout;
    private JudgeNestedScrollView scrollView;
    private LinearLayout mIndicatorContainer;
    private RecommendCpAdapter cpAdapter;
    /**
     * Starts as the eight defaults from initToolsData and is replaced by the parsed server list;
     * the handler builds the grid from whichever list is current.
     */
    private List<ClassManagerAppItem> items;
    /**
     * With five columns, the eight default tools fill two rows, five and then three.
     */
    private static final int COLUMN_COUNT = 5;
    private int userType;
    private float lastX;
    private float lastY;
    private AvatarBroadCast avatarBroadCast;
    /**
     * Screen coordinates of the reported tool cells, collected once in onGlobalLayout.
     */
    private List<int[]> locations = new ArrayList<>();
    /**
     * Adapter positions that MyToolsAdapter reports through callback; cleared only on
     * pull-to-refresh.
     */
    private List<Integer> positions = new ArrayList<>();
    private ClassManagementListener managementListener;
    private int userId;
    private static final int ROW_COUNT = 2;
    int count = 0;
    private static final int line = 2;
    /**
     * Becomes true when the recommend grid has children or has nothing to show, and the tools
     * location report waits on it.
     */
    public boolean isFinish = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                if (msg.what == REFRESH_TOOLS_UI) {

                    // A new adapter and layout manager are made on every message, so each refresh
                    // replaces the whole grid and not only its data.
                    MyToolsAdapter adapter = new MyToolsAdapter(mActivity, 2, managementListener);
                    adapter.setDataList(items);
                    // Registering the fragment here is how positions gets filled, through
                    // callback.
                    adapter.setLocationListener(JXHuDongFragment.this);
                    GridLayoutManager manager = new GridLayoutManager(mContext, COLUMN_COUNT);
                    rv_tools.setLayoutManager(manager);
                    rv_tools.setAdapter(adapter);

            }
        }
    };

    /**
     * Caps the recommend row at four items; recommend_icon_count is the smallest span count used
     * for it.
     */
    private static final int recommend_count = 4;
    private static final int recommend_icon_count = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_jx_hudong;
    }

    /**
     * Builds the eight default tools from three parallel arrays, where index i ties a name, icon
     * and type together, so all three arrays need at least eight entries in matching order.
     */
    private void initToolsData() {
        String names[] = {"通知", "作业", "考勤", "班级相册", "通讯录", "课程表", "班级群", "成长值"};
        int icons[] = {R.drawable.icon_notice, R.drawable.icon_homework, R.drawable.icon_attendance, R.drawable.icon_class_album, R.drawable.icon_contacts
                , R.drawable.icon_schedule, R.drawable.icon_classgroup, R.drawable.icon_chengji
        };
        int types[] = {ContactUtils.MSG_NOTIFY, ContactUtils.HOME_WORK, ContactUtils.ATTENDANCE, ContactUtils.ALBUM, ContactUtils.CONTACTS
                , ContactUtils.COURSE_SCHEDULE, ContactUtils.GROUP_CHAT, ContactUtils.CENTS};
        SPreferenceUtil sPreferenceUtil = SPreferenceUtil.getInstance(mActivity, 2);
        ClassManagerAppItem item;

        // For user type 2, the saved class is seeded from the role only when none is stored yet,
        // so an earlier selection is kept.
        if (userType == 2 && TextUtils.isEmpty(sPreferenceUtil.getString("selected_class_name", ""))) {
            sPreferenceUtil.setString("selected_class_name", role.getClassName());
            sPreferenceUtil.setInt("selected_class_id", role.getClassId());
        }

        items = new ArrayList<>(8);
        for (int i = 0; i < 8; i++) {
            item = new ClassManagerAppItem();
            item.setName(names[i]);
            item.setType(types[i]);
            item.setResId(icons[i]);
            items.add(item);
        }
    }

    /**
     * load the advertisement
     */
    private void loadAds() {
        // Its result comes back to onGetResult under a url ending in 10071.
        HomeRequestApi.getInstance().getFujianShouyeAds(getActivity(), 0L, 1, this);
    }

    /**
     * Requests the class list from the server.
     */
    private void loadClassData() {
        SettingApi.getInstance().getClassList(mContext, this);
    }

    /**
     * The receiver registered here is the one onDestroy unregisters.
     */
    private void registerAvatarListener() {
        String action = "cn.teltaren.xxt.update_user_avatar";
        IntentFilter filter = new IntentFilter(action);
        avatarBroadCast = new AvatarBroadCast();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(avatarBroadCast, filter);
    }

    @Override
    protected void asyncForData() {
        registerAvatarListener();
        initToolsData();
        loadAds();
        // The tool list request goes out for every user, including user id 112, which returns
        // right after it.
        ContactsRequestApi.getInstance().getClassManagerApplication(mActivity, String.valueOf(role.getClassId()), 1, this);
        if(userId == 112){
            return;
        }
        // User type 1 fetches the class list, answered as url 50001; other types with level above
        // 1 fetch the group id, answered as 100630.
        if (userType == 1) {
            loadClassData();
        } else {
            if (role.getLevel() > 1) {
                MsgNotifyRequestApi.getInstance().getGroupIdByClassId(mActivity, role.getClassId() + "", this);
            }
        }
    }
    @Override
    public void callback(int position) {
        positions.add(position);
    }

    @Override
    protected void findWidgets() {
        // Reset so a recreated view waits again for the recommend grid before reporting tool
        // locations.
        isFinish = false;
        rv_tools = findView(R.id.rv_tools);
        mIndicatorContainer = findView(R.id.banner_indicator_container);
        iv_scan_login = findView(R.id.iv_scan_login);
        toolbar_title = findView(cn.teltaren.xxt.R.id.toolbar_title);
        title = findView(R.id.jx_hudong_title);
        mViewPager = findView(R.id.id_viewpager);
        refreshLayout = findView(R.id.refreshLayout);
        ClassicsHeader header = mView.findViewById(R.id.classicsheader);
        header.setArrowResource(cn.teltaren.xxt.R.drawable.ic_arrow);

        scrollView = findView(cn.teltaren.xxt.R.id.scrollView);
        qyLinearLayout = findView(R.id.school_quanyi);
        image_qy0 = findView(R.id.image_qy0);
        // The banner pager is 85% of screen width; for example, a 1080-pixel screen gives
        // (int)(1080 * 8.5 / 10) = 918.
        int layoutWidth = (int) (mActivity.screenWidth * 8.5F / 10F);
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        // A view without layout params gets new ones at that width and full height; otherwise only
        // the width is changed.
        if (params == null) {
            params = new ViewGroup.LayoutParams(layoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = layoutWidth;
        }
        mViewPager.setLayoutParams(params);
        mViewPager.setPageMargin(20);
        // Keeping up to three pages on each side attached lets the scale transformer act on the
        // neighbouring pages that show at the edges of the narrower pager.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageTransformer(true, new ScaleInPageTrasnformer());
        rv_recommend_cp = findView(R.id.rv_recommend_cp);
    }

    @Override
    protected void initComponent() {
        // Sets userType and userId, which asyncForData and initToolsData read later.
        managementListener = new ClassManagementListener(mActivity, role);
        userType = role.getUserType();
        userId = role.getUserId();
        String name = "我的班";
        if(userId != 112){
            mViewModel.loadSchoolQuanYi();
            // Null emissions are ignored, an empty list hides the cards and their header, and any
            // other list rebuilds the row from scratch; removeAllViews stops repeated emissions
            // from stacking cards.
            mViewModel.schoolQyiList.observe(this, qyi -> {
                if (qyi == null) return;
                if (qyi.size() == 0){
                    image_qy0.setVisibility(View.GONE);
                    qyLinearLayout.setVisibility(View.GONE);
                }else {
                    image_qy0.setVisibility(View.VISIBLE);
                    qyLinearLayout.setVisibility(View.VISIBLE);
                    qyLinearLayout.removeAllViews();
                    for (SchoolQyi schoolQyi : qyi) {
                        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getActivity()).
                                inflate(R.layout.qy_frame_layout, qyLinearLayout, false);
                        ImageView image_qy = (ImageView) frameLayout.findViewById(R.id.image_qy);
                        TextView text_qy = (TextView) frameLayout.findViewById(R.id.text_qy);

                        ImageLoader2.loadRoundedImage(mContext, schoolQyi.getImagePath(), image_qy, 20);
                        text_qy.setText(schoolQyi.getTitle());
                        // Each lambda captures its own loop item, so every card opens its own url
                        // and title in BrowserActivity.
                        frameLayout.setOnClickListener(v -> {
                            //跳转链接   title url
                            Intent intent = new Intent(getActivity(), BrowserActivity.class);
                            intent.putExtra("url", schoolQyi.getUrl());
                            intent.putExtra("title", schoolQyi.getTitle());
                            getActivity().startActivity(intent);
                        });
                        qyLinearLayout.addView(frameLayout);
                    }
                }
            });

            // User type 2 sees the class name and student name, and keeps the default title when
            // the class name is empty; other types see the school name and user name, and user id
            // 112 keeps the default.
            if(userType == 2){
                String className = role.getClassName();
                if(!TextUtils.isEmpty(className)){
                    name = className+"  " + role.getStuName();
                }
                // The recommend row is loaded only for user type 2, the same type for which
                // initListener adds the layout listeners that depend on it.
                setUpData();
            }else {
                name = role.getSchoolName()+"  " + role.getUsername();
            }
        }else {
            qyLinearLayout.setVisibility(View.GONE);
        }
        title.setText(name);
        title.setAlpha(1.0F);
    }

    @Override
    protected void initListener() {
        super.initListener();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                // The toolbar fades as the header is pulled; percent 0.4 gives alpha 0.6, and
                // anything at or above 1 is clamped to alpha 0.
                toolbar_title.setAlpha(1.0f - Math.min(percent, 1));
            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                toolbar_title.setAlpha(1.0f - Math.min(percent, 1));
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Positions are cleared before the tool list is fetched again, so the new
                // adapter's reports replace the old ones; only tools and ads are reloaded, not the
                // class list or group id.
                positions.clear();
                ContactsRequestApi.getInstance().getClassManagerApplication(mActivity, String.valueOf(role.getClassId()), 1, JXHuDongFragment.this);
                loadAds();
            }
        });
        iv_scan_login.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int lastScrollY = 0;
            int h = AppVersionUtil.dip2px(mContext, 170);


            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                lastScrollY = lastScrollY < h ? Math.min(h, scrollY) : scrollY;
            }
        });

        if (role.getUserType() == 2) {
            // Once the tool grid is laid out, report the screen locations of the registered items to the guide
            rv_tools.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AppLogger.debug("************", "*******TOOLS*********");
                    if (rv_tools.getChildCount() > 0 && isFinish) {
                        for (int i = 0; i < positions.size(); i++) {
                            int[] iArray = new int[2];
                            // Each reported adapter position is used as a child index, which holds
                            // only while every tool cell is laid out as a direct child of
                            // rv_tools.
                            rv_tools.getChildAt(positions.get(i)).getLocationOnScreen(iArray);
                            locations.add(iArray);
                        }
                        guideViewLocationListener.getLocation(locations);
                        rv_tools.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            // The first layout that has children sets isFinish, and the next layout removes this
            // listener; setUpData sets isFinish itself when there is nothing to show.
            rv_recommend_cp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AppLogger.debug("************", "********RECOMMEND********");
                    if (!isFinish) {
                        if (rv_recommend_cp.getChildCount() > 0) {
                            isFinish = true;
                        }
                    } else {
                        rv_recommend_cp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Restricted users return here before any click is handled.
        if (AccountUtil.isRestrictedUser((Context) mActivity, userId)) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_avatar:
            case R.id.tv_circle_name:
                IntentHelper.startActivityOfClass(mActivity, GroupContactsActivity.class);
                break;
            case R.id.iv_scan_login:
                // A true result opens the scanner at once; request code 100 is the value that
                // onPermissionsDenied checks before it shows the settings dialog.
                if (PermissionHelper.requestCameraPermission(JXHuDongFragment.this, 100)) {
                    //已经获得权限
                    IntentHelper.startActivityOfClass(mActivity, CaptureActivity.class);
                }
                break;
            case R.id.jx_hudong_title:
                Intent intent = new Intent(mContext, GDSettingSelectRoleActivity.class);
                intent.putExtra("from_type", 2);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard covers views that were destroyed before asyncForData registered the receiver.
        if (avatarBroadCast != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(avatarBroadCast);
        }
    }

    @Override
    public void onGetResult(String packageId, String url, JSONObject response, int status) {
        // Every reply ends the refresh animation, including replies to requests that a pull did
        // not start.
        refreshLayout.finishRefresh();
        // A failed or empty reply of any kind rebuilds the tool grid from the current items, which
        // are the defaults if the tool list has not yet replaced them.
        if (status == 0 && response != null) {
            try {
                // Replies whose state is not 1 are ignored without further action.
                if (response.getInt("state") == 1) {
                    if (url.equals("100228")) {
                        items = JsonParser.parseList(response, ClassManagerAppItem.class);
                        mHandler.sendEmptyMessage(REFRESH_TOOLS_UI);
                    } else if (url.endsWith("10071")) { //获取广告 0
                        List<GuangGaoBean> guangGaoList = JsonParser.parseList(response, GuangGaoBean.class);
                        BannerAdapter bannerAdapter = new BannerAdapter(mActivity, guangGaoList, true, role, mIndicatorContainer);
                        bannerAdapter.setUpViewViewPager(mViewPager);
                        // With three or more ads, starting on page 1 puts a page on each side of
                        // the current one.
                        if (guangGaoList != null && guangGaoList.size() >= 3) {
                            mViewPager.setCurrentItem(1);
                        }
                    } else if (url.equals("50001")) { //班级列表 0
                        // The raw items JSON is stored as well; when exactly one class comes back,
                        // it becomes the selected class automatically.
                        ClassList list = JsonParser.parseObject(response.toString(), ClassList.class);
                        SPreferenceUtil preferenceUtil = SPreferenceUtil.getInstance(mContext, 2);
                        preferenceUtil.setString("class_list", response.getString("items"));
                        managementListener.setClazz(list);
                        List<ClassItem> listItem = list.getItems();
                        if (1 == listItem.size()) {
                            preferenceUtil.setInt("selected_class_id", listItem.get(0).getId());
                            preferenceUtil.setString("selected_class_name", listItem.get(0).getName());
                        }
                    } else if (url.equals("100630")) {//获取groupid
                        // The role is passed back to the application after the change so that
                        // other screens read the new group id.
                        role.setGroupId(response.getString("groupId"));
                        BaseApplication.setRole(role);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mHandler.sendEmptyMessage(REFRESH_TOOLS_UI);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only for request code 100 and only when a permission was
        // permanently denied.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (requestCode == 100) {
                new AppSettingsDialog.Builder(this).setRationale(String.format(getString(R.string.refused_tip), "相机")).build().show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what makes onPermissionsGranted and
        // onPermissionsDenied run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, JXHuDongFragment.this);
    }

    /**
     * Limits the row to recommend_count items; six items show the first four in four columns,
     * three show in three columns, and zero uses one column and sets isFinish at once.
     */
    protected void setUpData() {
        cpAdapter = new RecommendCpAdapter();
        mViewModel.loadCategories();
        mViewModel.recommendCps.observe(this, cps -> {
            if (cps != null) {
                if (cps.size() > recommend_count) {
                    cpAdapter.setCount(recommend_count);
                    cpAdapter.addAll(cps.subList(0, recommend_count));
                    rv_recommend_cp.setLayoutManager(new GridLayoutManager(mContext, recommend_count));
                } else {
                    cpAdapter.setCount(cps.size());
                    cpAdapter.addAll(cps);
                    rv_recommend_cp.setLayoutManager(new GridLayoutManager(mContext, cps.size() > recommend_icon_count ? cps.size() : recommend_icon_count));
                }
                rv_recommend_cp.setAdapter(cpAdapter);

                if (cps.size() == 0) {
                    isFinish = true;
                }
            } else {
                isFinish = true;
                cpAdapter.setCount(0);
                cpAdapter.addAll(new ArrayList<>());
            }
        });
    }

    private class AvatarBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.teltaren.xxt.update_user_avatar".equals(intent.getAction())) {

            }
        }
    }
}

/*
 * Builds the main tabbed screen, chooses four tabs from the role, and runs the startup requests
 * that follow sign-in. asyncForData either asks the server whether the account still exists or,
 * when userId is 112, goes straight to requestData. The account reply comes back through
 * onGetResult, which posts CODE_ACCOUNT_NORMAL to mHandler so the join-class dialog and
 * requestData run next. requestData puts the version check, sensitive words, message switch,
 * services and contacts sync behind the privacy-policy flag. JSON replies all land in onGetResult,
 * told apart by their code, and zipped contacts land in onGetResultZip. Tab badges change through
 * local broadcasts, EventBus events and tab taps, and a four-page guide overlay opens when the
 * home fragment reports its locations.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.common.ContactsLoader;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.core.lib.common.screen.AppVersionUtil;
import app.core.lib.common.account.AccountUtil;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;
import app.ui.UiUtil;

import cn.teltaren.shop.fragment.ActionFragment;
import cn.teltaren.shop.fragment.ProductCategoryFragment;
import cn.teltaren.shop.fragment.ShopFragment;
import cn.teltaren.xxt.bean.MainAdvertise;
import cn.teltaren.xxt.bean.updataResponse;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.db.TrackPointDBHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.http.home.HomeRequestApi;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.service.APKDownloadManager;
import cn.teltaren.xxt.ui.Fragment.JXHuDongFragment;
import cn.teltaren.xxt.ui.Fragment.MineFragment;
import cn.teltaren.xxt.ui.Fragment.NoLoginFragment;
import cn.teltaren.xxt.ui.listener.GuideViewLocationListener;
import cn.teltaren.xxt.ui.login.JoinClassActivity;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.teltaren.xxt.ui.login.QuickLoginActivity;
import cn.teltaren.xxt.ui.setting.AdvFlipDialogActivity;
import cn.teltaren.xxt.ui.setting.SettingAccountChangePasswordActivity;
import cn.teltaren.xxt.ui.util.MoreUtil;
import android.support.v4.app.FragmentTabHost;
import cn.teltaren.xxt.xmppcore.ServiceManager;

import cn.teltaren.xxt.R;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主页面Activity
 *
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ResultCallback, ResultZipCallback,
        EasyPermissions.PermissionCallbacks, GuideViewLocationListener {
    private static final String TAG = "HomeActivity";
    /** The six section tabs of the older home, which IndexFragment's section headers check (this home has none: nothing sets them). */
    public static RadioButton hotTopicTab, teachResourceTab, educationInfoTab, teachGuidTab, schoolPortalTab, hotAppsTab;
    /**
     * Hosts the four tabs built in initModule; the tab positions 0 to 3 are what index,
     * addListener and the badge fields below refer to.
     */
    private FragmentTabHost mTabHost;
    /**
     * Created only when a code 50004 reply with state 1 arrives; the install and
     * storage-permission results in onActivityResult call into it.
     */
    private APKDownloadManager apkDownloadManager;
    /**
     * Copied from role in getIntentData; the value 112 changes the tabs, skips several requests
     * and hides every badge in the methods below.
     */
    private int userId;
    /**
     * Filled from the code 100033 reply and handed to JoinClassActivity when auditStatus is 2.
     */
    private int joinClassRecordId;
    /**
     * Tab labels set in initData; its length bounds the loop in addListener and it is indexed by
     * createIndicatorView, so it must be filled before either runs.
     */
    private String[] mTextArray;
    /**
     * Tab icons kept parallel to mTextArray; initData replaces this default with the array for the
     * current role.
     */
    private int[] images = new int[]{R.drawable.home_tab, R.drawable.activity_tab, R.drawable.parentask_tab,
            R.drawable.mine_tab};
    /**
     * Tab selected in initComponent, read from the selected_index extra with default 0.
     */
    private int index;
    /**
     * Kept so onDestroy can unregister the same instance that registerReceiver registered.
     */
    private MyCenterReceiver centerReceiver;
    /**
     * Request codes checked in onActivityResult; CODE_ACCOUNT_NORMAL is instead the message what
     * that mHandler acts on after the account check.
     */
    private static final int CODE_REQUEST_OPEN_GUIDE = 100;
    private static final int CODE_INSTALL_APP = 102;
    private static final int CODE_ACCOUNT_NORMAL = 5;
    /**
     * Badge views taken from the tab indicators in createIndicatorView: number_msg_tv belongs to
     * tab 0, number_msg_tv1 to tab 1 and number_msg_tv2 to tab 3, while number_msg_tv3 is set only
     * for indicator index 4 and may be null, which showRedPoint checks.
     */
    private TextView number_msg_tv;
    private TextView number_msg_tv1;
    private TextView number_msg_tv2;
    private TextView number_msg_tv3;
    /**
     * From the is_show_weak_pwd_dialog extra; when true initHasLogged shows the password dialog
     * and returns before the services start.
     */
    private boolean isShowWeakPwd;
    /**
     * First assigned in requestData; onActivityResult and the policy dialog read it, so both
     * depend on requestData having run first.
     */
    private SPreferenceUtil sp_app;
    /**
     * From the from_type extra with default -1; the value 101 selects contacts mode 2 in
     * checkIsUpdateContacts.
     */
    private int fromType;
    private static final String KEY_REFRESH_AD_TIME = "refresh_ad_time";

    /**
     * Guide overlay parts: the pager, its row of dots and the frame that initGuideDate shows and
     * hideGuide hides.
     */
    private ViewPager mGuideViewPager;
    private GuideAdapter guideAdapter;
    private LinearLayout mIndicatorContainer;
    private FrameLayout guideLayout;
    /**
     * 引导页当前页
     */
    private int mCurrentItem = 1;
    /**
     * 轮播指示器的ImageView数组
     */
    private ArrayList<ImageView> mIndicators = new ArrayList<>();
    /**
     * 指示器图标Drawable数组
     */
    private int[] mIndicatorRes = {R.drawable.indicator_selected, R.drawable.indicator_normal};
    // 上次按返回键的时间
    private long exitTime = 0;

    /**
     * The no-argument Handler binds to the thread creating the activity, so work posted here runs
     * on the UI thread; onGetResultZip hands it to ContactsLoader and the account check posts
     * CODE_ACCOUNT_NORMAL to it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // what 103 asks the server for contacts again with mode 3, so the next zipped reply
            // re-enters onGetResultZip.
            if (what == 103) {
                // 更新
                ContactsRequestApi.getInstance().contactsMobile2(mContext, 3, HomeActivity.this);
            } else if (what == 100) {
                AppLogger.log(TAG, getString(R.string.update_contacts_success));
            } else if (msg.what == CODE_ACCOUNT_NORMAL) { // 角色正常
                // The join-class prompt comes before requestData; both read auditStatus, which
                // onGetResult stored before posting this message.
                showJoinClassDialog();
                requestData();
            }
        }
    };
    /**
     * -2 matches none of the statuses showJoinClassDialog handles (-1, 1, 2), so no join-class
     * dialog appears until the 100033 reply stores a real value.
     */
    private int auditStatus = -2;
    /**
     * Screen positions reported by the home fragment through getLocation; this same list object is
     * what initGuideDate passes to GuideAdapter.
     */
    private List<int[]> locations = new ArrayList<>();

    /**
     * Supplies the layout whose tab host, realtabcontent container and guide views initModule
     * looks up.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_home_tab;
    }

    @Override
    protected void getIntentData() {

        // userId is read before the extras check so it is set even when no extras arrive; in that
        // case index stays 0, isShowWeakPwd false and fromType 0, not the -1 default used when
        // extras exist.
        userId = role.getUserId();
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            return;
        }
        index = bundle.getInt("selected_index", 0);
        isShowWeakPwd = bundle.getBoolean("is_show_weak_pwd_dialog");
        fromType = bundle.getInt("from_type", -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act; a cancelled install, guide or settings screen does nothing
        // here.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CODE_INSTALL_APP) {
            apkDownloadManager.showInstallDialog();
        } else if (requestCode == CODE_REQUEST_OPEN_GUIDE) {
            // Coming back from the guide screen shows the policy dialog again while it has not
            // been agreed; sp_app must already be set by requestData.
            if (!sp_app.getBoolean("IS_AGREE_POLICY", false)) {
                //同意隐私协议
                showPrivatePolicy();
            }
        } else if (requestCode == 104) {
            // Request 104 retries the download only when write-storage permission is now granted;
            // without it the result is ignored.
            if (EasyPermissions.hasPermissions(HomeActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                apkDownloadManager.downloadNewApk();
            }
        }
    }

    /**
     * 添加监听事件
     */
    private void addListener() {
        // One statistics id per tab position. Setting a click listener on each tab view replaces
        // the tab widget's own click handling, so these listeners must call setCurrentTab
        // themselves.
        String[] ids = {"10001", "20001", "", "30001", "40001"};

        for (int i = 0; i < mTextArray.length; i++) {
            final int index = i;
            mTabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(v -> {
                // Tapping the tab already shown does nothing, so no statistic is recorded for it.
                if (mTabHost.getCurrentTab() == index) {
                    return;
                }

                mTabHost.setCurrentTab(index);

                // Tab 2 records no statistic.
                if (index != 2) {
                    StatisticsUploader.recordStatistic(ids[index]);
                }

                // With four tabs this test passes only for index 3, which clears type 2;
                // showRedPoint maps type 2 to number_msg_tv2, the badge createIndicatorView took
                // from tab 3.
                if (index != 2 && index != 0 && index > 2) {
                    removeTabRedPoint(index - 1);
                }
            });
        }

    }

    /**
     * 创建界面上图
     *
     * @param index 下标
     * @return view
     */
    private View createIndicatorView(int index) {
        // Inflates one tab indicator from images and mTextArray at the same index, then keeps its
        // badge TextView in the field for that index; index 2 keeps no badge.
        View view = getLayoutInflater().inflate(R.layout.home_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_tabicon); // 图标
        TextView textView = (TextView) view.findViewById(R.id.tv_tabname);  // 文本
        TextView notice_count_tv = (TextView) view.findViewById(R.id.tv_new_msg_count); // 消息数目
        imageView.setImageResource(images[index]);
        textView.setText(mTextArray[index]);
        if (index == 0) {
            number_msg_tv = notice_count_tv;

        } else if (index == 1) {
            number_msg_tv1 = notice_count_tv;
        } else if (index == 3) {
            number_msg_tv2 = notice_count_tv;
        } else if (index == 4) {
            number_msg_tv3 = notice_count_tv;
        }
        return view;
    }

    @Override
    protected void findWidgets() {
        // initData must run first because createIndicatorView reads the arrays it fills, and
        // addListener needs the tab views that initModule adds.
        initData();
        initModule();
        addListener();
    }

    /**
     * 初始化选项卡
     */
    private void initData() {
        // userId 112 and user type 1 both get the category label and icon at slot 2; user type 2
        // gets the order label with the parentask icon.
        if (role.getUserId() == 112) {
            mTextArray = new String[]{getString(R.string.tab_home), getString(R.string.tab_found),
                    getString(R.string.tab_category), getString(R.string.tab_mine)};
            images = new int[]{R.drawable.home_tab, R.drawable.activity_tab, R.drawable.category_tab,
                    R.drawable.mine_tab};
        } else {
            if (role.getUserType() == 2) {
                mTextArray = new String[]{getString(R.string.tab_home), getString(R.string.tab_found),
                        getString(R.string.tab_order), getString(R.string.tab_mine)};
                images = new int[]{R.drawable.home_tab, R.drawable.activity_tab, R.drawable.parentask_tab,
                        R.drawable.mine_tab};
            } else if (role.getUserType() == 1) {
                mTextArray = new String[]{getString(R.string.tab_home), getString(R.string.tab_found),
                        getString(R.string.tab_category), getString(R.string.tab_mine)};
                images = new int[]{R.drawable.home_tab, R.drawable.activity_tab, R.drawable.category_tab,
                        R.drawable.mine_tab};
            }
        }

        // Registration happens here, once per findWidgets call, and onDestroy undoes both the
        // receiver and the EventBus registration.
        registerReceiver();
    }

    /**
     * 初始化界面
     */
    private void initModule() {
        // The guide views are looked up now, though the guide only appears later when getLocation
        // runs.
        mGuideViewPager = (ViewPager) findView(R.id.guidePager);
        mIndicatorContainer = (LinearLayout) findView(R.id.indicator_container);
        guideLayout = (FrameLayout) findViewById(R.id.guide_layout);
        // Stored on a static field of JXHuDongFragment so that fragment can call getLocation back
        // on this activity.
        JXHuDongFragment.guideViewLocationListener = this;
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab; each tab's fragment is placed in the realtabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Tab 0 is JXHuDongFragment for every role; tabs 1 to 3 depend on userId and user type and
        // match the labels initData chose.
        mTabHost.addTab(
                mTabHost.newTabSpec("JXHuDongFragment1").setIndicator(createIndicatorView(0)),
                JXHuDongFragment.class, null); // 主页

        if (userId == 112) {
            // userId 112 gets NoLoginFragment, product categories and MineFragment.
            mTabHost.addTab(mTabHost.newTabSpec("NoLoginFragment")
                    .setIndicator(createIndicatorView(1)), NoLoginFragment.class, null);
            mTabHost.addTab(
                    mTabHost.newTabSpec("ProductCategoryFragment").setIndicator(createIndicatorView(2)),
                    ProductCategoryFragment.class, null);
            mTabHost.addTab(mTabHost.newTabSpec("MineFragment")
                    .setIndicator(createIndicatorView(3)), MineFragment.class, null);

        } else {
            if (role.getUserType() == 1) {
                // Type 1 puts product categories at tab 2 and type 2 puts ShopFragment there; both
                // share ActionFragment at tab 1 and MineFragment at tab 3.
                mTabHost.addTab(mTabHost.newTabSpec("FoundHomeFragment")
                        .setIndicator(createIndicatorView(1)), ActionFragment.class, null);
                mTabHost.addTab(
                        mTabHost.newTabSpec("ProductCategoryFragment").setIndicator(createIndicatorView(2)),
                        ProductCategoryFragment.class, null);
                mTabHost.addTab(mTabHost.newTabSpec("MineFragment")
                        .setIndicator(createIndicatorView(3)), MineFragment.class, null);


            } else if (role.getUserType() == 2) {
                mTabHost.addTab(mTabHost.newTabSpec("FoundHomeFragment")
                        .setIndicator(createIndicatorView(1)), ActionFragment.class, null);
                mTabHost.addTab(mTabHost.newTabSpec("ShopFragment")
                        .setIndicator(createIndicatorView(2)), ShopFragment.class, null);
                mTabHost.addTab(mTabHost.newTabSpec("MineFragment")
                        .setIndicator(createIndicatorView(3)), MineFragment.class, null);


            }
        }

    }

    /**
     * 以登陆的状态下的数据请求
     */
    private void requestData() {


        // The CP whitelist and ad requests are sent before the policy check, so they go out even
        // while the policy dialog is waiting; everything in initHasLogged waits for agreement.
        checkIsUpdateCPWhitelist();
        initShowAdvData();
        // sp_app is assigned here for the first time; showPrivatePolicy writes the agreement flag
        // through it.
        sp_app = SPreferenceUtil.getInstance(this, 0);
        if (!sp_app.getBoolean("IS_AGREE_POLICY", false)) {
            //同意隐私协议
            showPrivatePolicy();
        } else {
            initHasLogged();
        }

    }

    /**
     * 登录后的初始化操作
     */
    private void initHasLogged() {
        // The version check runs for every account, and userId 112 stops right after it.
        checkVersion();
        if (userId == 112) {
            return;
        }
        // 检查敏感词是否需要更新
        checkIsUpdate_sensitive_words();

        // A weak-password warning returns before the message switch, services and contacts sync,
        // so none of those start on this pass.
        if (isShowWeakPwd) {
            showUpdateWakPwdDialog();
            return;
        }
        // 开启所有服务
        SPreferenceUtil sp_more = SPreferenceUtil.getInstance(this, 3);
        // The stored IM switch, defaulting to true, is sent to the server with this activity as
        // the reply callback.
        boolean openIMMessage = sp_more.getBoolean("OPEN_IM_MESSAGE", true);
        LoginRequestApi.getInstance().loginMsgNoticeSwitch(this, openIMMessage, this);
        MoreUtil.initMore();
        startAllService();

        // Contacts are synced only for accounts AccountUtil does not report as local.
        if (!AccountUtil.isLocalAccount(role.getAccountId())) { // 自动更新通讯录
            checkIsUpdateContacts();
        }
    }

    /**
     * 判断是否检查更新敏感词
     */
    private void checkIsUpdate_sensitive_words() {
        // The key and preference index 0 match those written when the code 100020 reply is
        // recorded in onGetResult, so the check and the record use the same slot.
        boolean isNewDay = UiUtil.isNewDay(this, 0, "refresh_sensitive_words");
        if (isNewDay) {
            LoginRequestApi.getInstance().getSensitiveWords(this, this);
        }
    }

    /**
     * 检查cp白名单
     */
    private void checkIsUpdateCPWhitelist() {
        // Uses the same key and preference index 2 that onGetResult records for the code 100827
        // reply.
        boolean isNewDay = UiUtil.isNewDay(this, 2, "refresh_cp_whitelist_time");
        if (isNewDay) {
            // 获取cp白名单
            FoundRequestApi.getInstance().getCPWhitelist(this, this);
        }
    }

    /**
     * 检查是否更新通讯录
     */
    private void checkIsUpdateContacts() {
        boolean isNewDay = UiUtil.isNewDay(this, 2, "refresh_contacts_time");
        if (isNewDay) {
            // fromType 101 asks with mode 2 and any other value with mode 1; the reply comes back
            // as zip data in onGetResultZip.
            if (fromType == 101) {
                ContactsRequestApi.getInstance().contactsMobile2(this, 2, this);
            } else {
                ContactsRequestApi.getInstance().contactsMobile2(this, 1, this);
            }

        }

    }

    /**
     * 检测版本更新
     */
    private void checkVersion() {
        // Sends the installed version name; a reply with code 50004 leads to apkDownloadManager
        // being created.
        String localVersion = AppVersionUtil.getVersionName(this);
        SettingApi.getInstance().checkVersion(this, localVersion, this);
    }

    /**
     * 请求接口，显示后台的广告
     */
    private void initShowAdvData() {
        // Skipped for userId 112; the reply arrives with code 100732.
        if (userId != 112) {
            HomeRequestApi.getInstance().getMainAlert(mContext, 1, this);
        }
    }

    /**
     * 显示加入班级的dialog
     */
    private void showJoinClassDialog() {
        // Runs only for accounts that are not type 1 and whose accountId is -1. The status is part
        // of the preference key, so each status is limited separately: status 2 checks and records
        // IS_SHOW_JOIN_CLASS_DIALOG_2.
        if (role.getUserType() == 1) {
            return;
        }
        if (role.getAccountId() != -1) {
            return;
        }

        boolean isNewDay = UiUtil.isNewDay(mContext, 2,
                "IS_SHOW_JOIN_CLASS_DIALOG_" + auditStatus);
        if (!isNewDay) {
            return;
        }
        // Statuses -1, 2 and 1 map to dialog types -1, 2 and 4; any other status, including the
        // initial -2, shows nothing.
        if (auditStatus == -1 || auditStatus == 2 || auditStatus == 1) {
            String tip;
            String title;
            int type = -1;
            if (auditStatus == -1) { // 未提交加入班级信息
                tip = getString(cn.teltaren.xxt.R.string.tip_join_class);
                title = getString(cn.teltaren.xxt.R.string.title_join_class);
            } else if (auditStatus == 2) { // 未通过
                tip = getString(cn.teltaren.xxt.R.string.tip_not_through);
                title = getString(cn.teltaren.xxt.R.string.title_not_through);
                type = 2;
            } else { // 审核通过
                tip = getString(cn.teltaren.xxt.R.string.tip_through);
                title = getString(cn.teltaren.xxt.R.string.title_through);
                type = 4;
            }
            // The key is recorded before the dialog appears, so it counts as shown even if the
            // user never taps its button.
            UiUtil.recordDailyVisit(mContext, 2, "IS_SHOW_JOIN_CLASS_DIALOG_" + auditStatus, "",
                    "");

            // type is reassigned above, so the lambda needs this effectively final copy.
            int type1 = type;
            DialogHelper.showJoinClassStateDialog(this, type, title, tip, view -> {
                DialogHelper.dismissCurrent();
                Class<?> targetClass;
                Bundle bundle = new Bundle();
                // An approved status finishes this screen and opens NewsLoginActivity with flag
                // reLogin.
                if (type1 == 4) { // 审核通过
                    targetClass = NewsLoginActivity.class;
                    super.finish();
                    bundle.putString("flag", "reLogin");
                } else {
                    // Other statuses open JoinClassActivity; status 2 adds the record id and
                    // from_type 2, status -1 sends from_type -1.
                    targetClass = JoinClassActivity.class;
                    int from_type = -1;
                    if (auditStatus == 2) { // 未通过
                        bundle.putInt("id_java_bean", joinClassRecordId);
                        from_type = 2;
                    }
                    bundle.putInt("from_type", from_type);
                }
                IntentHelper.startActivityWithBundle(this, targetClass, bundle);
            });

        }
    }

    /**
     * 账号不存在时提示并退出登录
     */
    public void checkUserIsDelete(int isExists) {
        // Shown when the 100033 reply has isExists 0. The button stops the XMPP service and then
        // calls exitSign with this activity as callback, so its reply comes back through
        // onGetResult.
        DialogHelper.showUpdateDialog(1, this, "",
                "您的账号不存在，如有疑问，请联系学校管理员！", "知道了", view -> {
                    DialogHelper.dismissCurrent();
                    ProgressDialogHelper.showProgress(HomeActivity.this, "正在退出登录...");
                    AppLogger.log(TAG, "角色被删除，断开xmpp。。。");
                    ServiceManager.getInstance(mContext).stopService();
                    LoginRequestApi.getInstance().exitSign(HomeActivity.this, HomeActivity.this);
                }, "");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 两秒内再次按返回键则回到桌面
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && mContext != null) {
            // Example: a first press at 10000 ms shows the toast and stores 10000; a press at
            // 11500 is within 2000 ms and sends the app to the launcher; a press at 12500 would
            // show the toast again. Returning false without calling super keeps the default back
            // handling from finishing the activity.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showToast(getApplicationContext(), "再按一次,退出应用");
                exitTime = System.currentTimeMillis();
                return false;
            }
            // Moves the task behind others and opens the launcher; the activity stays alive.
            moveTaskToBack(false);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void initComponent() {

        // mTabHost must already hold its tabs from findWidgets, since this selects one by
        // position.
        mTabHost.setCurrentTab(index);

        hideTitle(); // title栏隐藏

        if (userId == 112) {
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //显示提示权限用途的对话框
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //让用户自己去设置中开启
            String des;
            if (requestCode == 200) {
                des = "存储";
            } else {
                des = "拍照";
            }

            new AppSettingsDialog.Builder(HomeActivity.this)
                    .setRationale(String.format(getString(R.string.refused_tip), des)).build().show();
        }
    }

    /**
     * 显示修改密码提示
     */
    private void showUpdateWakPwdDialog() {
        // The left button opens QuickLoginActivity with type 1 and the right one opens the
        // change-password screen; neither click dismisses the dialog here.
        DialogHelper.showUpdateDialogWithLink(2, this, "",
                "由于您的密码过于简单,为了您的账号安全,请立即修改密码", "忘记密码,重置", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        IntentHelper.startActivityWithBundle(HomeActivity.this, QuickLoginActivity.class, b);
                    }
                }, "修改密码", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentHelper.startActivityOfClass(HomeActivity.this, SettingAccountChangePasswordActivity.class);
                    }
                });
    }

    /**
     * 开启一些服务
     */
    private void startAllService() {
        // Stops and then starts the service, so it restarts for the current login rather than
        // keeping an earlier run.
        ServiceManager.getInstance(mContext).stopService();
        ServiceManager.getInstance(this).startService();
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Handles the three actions registered in registerReceiver; each reads an unread count from a
     * database helper and updates one badge, and database errors are printed and skipped.
     */
    public class MyCenterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "cn.teltaren.unifiedplatform.ACTION_TAB_MESSAGE_THREE_PUSH":
                    // 三级消息
                    int skipType = 1;
                    try {
                        // skipType, defaulting to 1, picks both the stored count to read and the
                        // badge showRedPoint updates.
                        skipType = intent.getIntExtra("skipType", 1);
                        int unReadCount = TrackPointDBHelper.getInstance(mContext).findUnreadMsgCount(skipType);
                        showRedPoint(skipType, unReadCount);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case "cn.teltaren.unifiedplatform.ACTION_TAB_MESSAGE_RED_CANCLE":
                    // 取消红点
                    try {
                        int type = intent.getIntExtra("redSwitch", 0);
                        // Only redSwitch 1 acts: type 2 is zeroed and recounted, and if either
                        // call fails the count stays 0 so the badge is hidden.
                        if (type == 1) {
                            int unreadCount = 0;
                            try {
                                TrackPointDBHelper.getInstance(mContext).setUnReadCountToZeroByType(2);
                                unreadCount = TrackPointDBHelper.getInstance(mContext).findUnreadMsgCount(2);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            showRedPoint(2, unreadCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case "cn.teltaren.unifiedplatform.ACTION_MESSAGE_DELETE":
                    // 删除会话
                    try {
                        // The total unread session count drives only the tab 0 badge.
                        int unReadCount = SessionDBHelper.getInstance(mContext).findUnreadMsgCount("total");
                        updateNewMsgCount(unReadCount);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Zeroes the stored count for the type and reads it back, so the badge follows the database;
     * on an SQL error the count stays 0 and the badge is hidden.
     */
    private void removeTabRedPoint(int type) {
        if (userId == 112) {
            return;
        }
        int unReadCount = 0;
        try {
            TrackPointDBHelper.getInstance(mContext).setUnReadCountToZeroByType(type);
            unReadCount = TrackPointDBHelper.getInstance(mContext).findUnreadMsgCount(type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        showRedPoint(type, unReadCount);
    }

    private void showRedPoint(int type, int unReadCount) {

        // Types below 1 do nothing, since type 1 is the first list entry.
        if (type <= 0) {
            return;
        }
        // userId 112 or role level 0 hides every badge whatever the type and count.
        if (userId == 112 || role.getLevel() == 0) {
            number_msg_tv.setVisibility(View.GONE);
            number_msg_tv1.setVisibility(View.GONE);
            number_msg_tv2.setVisibility(View.GONE);
            if (number_msg_tv3 != null) {
                number_msg_tv3.setVisibility(View.GONE);
            }
        } else {
            List<TextView> viewList = new ArrayList<>();
            viewList.add(number_msg_tv1);
            viewList.add(number_msg_tv2);
            viewList.add(number_msg_tv3);

            // Types 1, 2, 3 select number_msg_tv1, number_msg_tv2, number_msg_tv3. Example: type 1
            // with count 4 shows the tab 1 badge and count 0 hides it; only visibility changes,
            // never the shown number.
            TextView numberTv = viewList.get(type - 1);
            if (unReadCount > 0) {
                numberTv.setVisibility(View.VISIBLE);
            } else {
                numberTv.setVisibility(View.GONE);
            }
        }

    }

    private void updateNewMsgCount(int unReadNumber) {
        // Same hiding rule as showRedPoint, but for the tab 0 badge only.
        if (userId == 112 || role.getLevel() == 0) {
            number_msg_tv.setVisibility(View.GONE);
        } else {
            if (unReadNumber > 0) {
                number_msg_tv.setVisibility(View.VISIBLE);
            } else {
                number_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onGetResult(String task, String code, JSONObject data, int status) {
        ProgressDialogHelper.dismissProgress();
        // Only status 0 with state 1 is handled; every reply dismisses the progress dialog first.
        // A missing JSON field throws JSONException and ends handling of that reply.
        if (status == 0) { // 请求成功
            try {
                int state = data.getInt("state");
                if (state != 1) { // 请求失败

                } else {

                    // Code 10005 logs out through UiUtil.logout.
                    if ("10005".equals(code)) {
                        UiUtil.logout(this, true);
                    } else if ("50004".equals(code)) { // APK更新
                        // A null parse or a state other than 1 leaves apkDownloadManager
                        // unchanged.
                        updataResponse updateApkBean = JsonParser.parseJson(data.toString(), updataResponse.class);
                        if (updateApkBean == null) {
                            return;
                        }
                        if (updateApkBean.getState() != 1) {
                            return;
                        }
                        apkDownloadManager = new APKDownloadManager(this, updateApkBean, 1);
                        apkDownloadManager.hasNewApk();
                    } else if (code.equals("100033")) {
                        // isExists 0 shows the account-missing dialog and leaves auditStatus as it
                        // was; otherwise both values are stored before the handler message is
                        // posted.
                        int isExists = data.getInt("isExists");
                        if (isExists == 0) {
                            checkUserIsDelete(isExists);
                            return;
                        }
                        auditStatus = data.getInt("auditStatus");
                        joinClassRecordId = data.getInt("joinClassRecordId");
                        mHandler.sendEmptyMessage(CODE_ACCOUNT_NORMAL);
                    } else if (code.equals("100732")) { // 主页广告
                        // The per-ad key hasJumped_<id> in preference 2 is read with default -1;
                        // only a stored 1 stops an ad marked isShow 1, and the ad JSON goes to
                        // AdvFlipDialogActivity as a string.
                        MainAdvertise advertiseBean = JsonParser.parseJson(data.toString(), MainAdvertise.class);
                        SPreferenceUtil sp_adv = SPreferenceUtil.getInstance(this, 2);
                        int has_jumped = sp_adv.getInt("hasJumped_" + advertiseBean.getId(), -1);
                        if (advertiseBean.getIsShow() == 1) { // 需要显示
                            AppLogger.log(TAG, "onGetResult: has_jumped=" + has_jumped);
                            if (has_jumped == 1) { // 已点击过，则不再显示
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("advertise", data.toString());
                            IntentHelper.startActivityWithBundle(this, AdvFlipDialogActivity.class, bundle);
                        }
                    } else if (code.equals("100827")) {
                        // Stores the items with the same key and preference index that
                        // checkIsUpdateCPWhitelist checks.
                        UiUtil.recordDailyVisit(mContext, 2, "refresh_cp_whitelist_time", "CP_WHITE_LIST", data.getString("items"));
                    } else if (code.equals("100020")) {
                        // Stores the content with the same key and preference index 0 that
                        // checkIsUpdate_sensitive_words checks.
                        UiUtil.recordDailyVisit(mContext, 0, "refresh_sensitive_words", "SENSITIVE_WORDS", data.getString("content"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetResultZip(String task, String code, byte[] data, int isSuccess) {
        // Null data does nothing; otherwise ContactsLoader gets mHandler, so messages it posts
        // reach the handler above.
        closeDialog();
        if (isSuccess == 0) { // 数据请求成功
            // 开始更新通讯录
            if (data == null) {
                return;
            }
            ContactsLoader.loadContacts(this, mHandler, data, userId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void asyncForData() {
        // Other accounts wait for the existence check, whose reply leads to requestData through
        // mHandler; userId 112 calls requestData at once.
        if (userId != 112) {
            LoginRequestApi.getInstance().checkUserIsDelete(mContext, String.valueOf(userId), role.getUserType(), this);
        } else {
            requestData();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in registerReceiver.
        super.onDestroy();
        if (centerReceiver != null) {
            UiUtil.getBroadcastManager(this).unregisterReceiver(centerReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 注册接受者广播
     */
    private void registerReceiver() {
        // All three actions go to one MyCenterReceiver registered through the broadcast manager
        // from UiUtil, and this activity also subscribes to EventBus for onEvent.
        IntentFilter filter = new IntentFilter();
        //底部消息红点更新广播
        filter.addAction("cn.teltaren.unifiedplatform.ACTION_TAB_MESSAGE_THREE_PUSH");
        // 取消红点
        filter.addAction("cn.teltaren.unifiedplatform.ACTION_TAB_MESSAGE_RED_CANCLE");
        filter.addAction("cn.teltaren.unifiedplatform.ACTION_MESSAGE_DELETE");

        centerReceiver = new MyCenterReceiver();
        UiUtil.getBroadcastManager(this).registerReceiver(centerReceiver, filter);
        EventBus.getDefault().register(this);
    }

    /**
     * Receives Intent events from EventBus; IS_SHOW_RED_DOT 0 or missing hides the tab 0 badge,
     * any other value shows it.
     */
    public void onEvent(Intent intent) {
        int isShowRedPoint = intent.getIntExtra("IS_SHOW_RED_DOT", 0);
        if (isShowRedPoint == 0) {
            number_msg_tv.setVisibility(View.GONE);
        } else {
            number_msg_tv.setVisibility(View.VISIBLE);
        }
        AppLogger.log("HudongMsgFragment", "onEvent: IS_SHOW_RED_DOT=" + isShowRedPoint);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * home顶部提示框
     */
    @Override
    public void getLocation(List<int[]> locations) {
        // Clearing and refilling keeps this.locations as the same object initGuideDate hands to
        // GuideAdapter.
        this.locations.clear();
        this.locations.addAll(locations);
        SPreferenceUtil sp = SPreferenceUtil.getInstance(this, 3);
        // With the stored flag missing the default 1 applies, so the guide opens; each call while
        // the flag is 1 rebuilds it.
        int isusershow = sp.getInt("IS_SHOW_GUIDE_USER", 1);
        if (1 == isusershow) {
            initGuideDate();
        }
    }

    /**
     * 隐藏引导
     */
    public void hideGuide() {
        // Only hides the frame; the IS_SHOW_GUIDE_USER flag is not changed here.
        guideLayout.setVisibility(View.GONE);
    }

    private void initGuideDate() {
        guideLayout.setVisibility(View.VISIBLE);
        List<Integer[]> datas = new ArrayList<>();
        // Four pages, each pairing an image with its description drawable.
        Integer[] data1 = {R.drawable.icon_guide_one, R.drawable.icon_guide_one_desc};
        datas.add(data1);
        Integer[] data2 = {R.drawable.icon_guide_two, R.drawable.icon_guide_two_desc};
        datas.add(data2);
        Integer[] data3 = {R.drawable.icon_guide_three, R.drawable.icon_guide_three_desc};
        datas.add(data3);
        Integer[] data4 = {R.drawable.icon_guide_four, R.drawable.icon_guide_four_desc};
        datas.add(data4);
        guideAdapter = new GuideAdapter(this, datas, locations, mGuideViewPager);
        // A limit of 4 keeps all four pages alive while swiping.
        mGuideViewPager.setOffscreenPageLimit(4);
        mGuideViewPager.setAdapter(guideAdapter);
        initIndicator();
        mGuideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentItem = position;
                // Example: position 5 gives 5 % 4 = 1, so the second dot is selected and the other
                // three show the normal drawable.
                int selectIndex = mCurrentItem % mIndicators.size();
                for (int i = 0; i < 4; i++) {
                    if (i == selectIndex) {
                        mIndicators.get(i).setImageResource(mIndicatorRes[0]);
                    } else {
                        mIndicators.get(i).setImageResource(mIndicatorRes[1]);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化轮播指示器
     */
    private void initIndicator() {
        //移除所有轮播指示器
        mIndicatorContainer.removeAllViews();
        // Clearing first stops dots from piling up when the guide is built again.
        mIndicators.clear();

        for (int i = 0; i < 4; i++) {
            ImageView mImageView = new ImageView(this);
            mImageView.setPadding(6, 0, 6, 0);
            // The dot at mCurrentItem - 1 is highlighted; with the initial value 1 that is the
            // first dot.
            if (i == mCurrentItem - 1) {
                mImageView.setImageResource(mIndicatorRes[0]);
            } else {
                mImageView.setImageResource(mIndicatorRes[1]);
            }
            mIndicators.add(mImageView);
            mIndicatorContainer.addView(mImageView);
        }
    }

    /**
     * 显示隐私协议
     */
    private void showPrivatePolicy() {
        // Agreeing stores IS_AGREE_POLICY true through sp_app and continues with initHasLogged;
        // refusing exits the app through CrashHandler.
        DialogHelper.showUpdateDialogWithLink(2, this, "隐私政策", getString(R.string.private_policy_content), "同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.dismissCurrent();
                sp_app.setBoolean("IS_AGREE_POLICY", true);
                initHasLogged();

            }
        }, "不同意", view -> CrashHandler.getInstance().exitApp());
    }

}

/*
 * Shows the signed-in user's profile page: name, avatar or name badge, school and class, and point
 * balances, with entries that open settings, profile editing, point screens, scanning, sharing and
 * logout. The overridden hooks give the base activity its layout and intent data, look up views,
 * show a loading dialog and send two requests whose answers return through onGetResult on this
 * activity. The shared role decides which entries are visible and which screens a click opens. The
 * points response fills mmCentMainItemList and recordUrl, and the permission response fills
 * isChangePhone; later clicks pass these on to the screens they start.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.StringUtil;
import app.userstore.UserStorage;
import app.ui.UiUtil;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.bean.CentMainItemListJx;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.jx.business.activity.ExperienceCodeActivity;
import cn.teltaren.xxt.ui.classcircle.ClassCircleManagerActivity;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.teltaren.xxt.ui.setting.SettingAccountChangePasswordActivity;
import cn.teltaren.xxt.ui.setting.SettingDetailActivity;
import cn.teltaren.xxt.ui.share.ShareToWX;
import cn.teltaren.xxt.ui.zxing.CaptureActivity;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.xmppcore.ServiceManager;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every entry and as the callback for all three requests, so both
 * entry points dispatch on ids: view ids in onClick and request-code strings in onGetResult.
 */
public class MineActivity extends  BaseActivity  implements View.OnClickListener, ResultCallback{

	
	private ImageView btn_back;
	private RelativeLayout rlclasscirclemanager,rlbusiness,rlScan;
	private TextView mUserName,tv_circle_name;
	private CircleImageView mAvater;
	/**
	 * Read from the "user_role" extra when it is present; otherwise it stays 0.
	 */
	private int userRole;
	private TextView tv_exchange_jingdou,tv_surplus_jingdou;
	private TextView my_grow_value;
	private TextView tv_school_info;
	private LinearLayout recent_month, recent_all,lv_user_name;
    
	private ImageView iv_saoyisao;
	private TextView iv_share;
	/**
	 * Parsed points response. It is null until that response arrives or when parsing yields
	 * nothing, and it is handed unchanged to the points screens under "java_bean".
	 */
	private CentMainItemListJx mmCentMainItemList;
	/**
	 * Request code for the points screen opened from recent_all, so onActivityResult can tell its
	 * result apart from the profile screens, which use 100.
	 */
	private static final int CODE_CENT = 101;
	/**
	 * Exchange-record page taken from the points response. It is null until then, and the record
	 * click does nothing while it is empty.
	 */
	private String recordUrl;
	/**
	 * isChangePhone value from the permission response, 0 until it arrives; goToMyInformation
	 * forwards it to whichever profile screen it opens.
	 */
	private int isChangePhone;
	/**
	 * Set in findWidgets; the logout confirm button sets the exit state on it.
	 */
	private BaseApplication application;
	
    /**
     * 获取布局layout
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_mine;
    }


    /**
     * 获取从上个页面传来的数据
     */
    @Override
    protected void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and the key check keeps
        // userRole at 0 instead of reading a default.
        if (bundle != null && bundle.containsKey("user_role")) {
            userRole = bundle.getInt("user_role");
        }
    }


    /**
     * 查找控件id
     */
    @Override
    protected void findWidgets() {

        application = (BaseApplication) getApplicationContext();
        mUserName = (TextView) findViewById(R.id.user_name_txt);
        tv_circle_name = (TextView) findViewById(R.id.tv_circle_name);
        mAvater = (CircleImageView) findViewById(R.id.user_imageview);
        rlclasscirclemanager = (RelativeLayout) findViewById(R.id.rl_item_class_circle_manager);
        rlclasscirclemanager.setOnClickListener(this);
        // The avatar image and the name badge share one action, so whichever of the two is visible
        // opens the profile.
        findViewById(R.id.user_imageview).setOnClickListener(this);
        findViewById(R.id.tv_circle_name).setOnClickListener(this);

        rlbusiness = (RelativeLayout) findViewById(R.id.rl_item_business);
        btn_back = (ImageView) findViewById(R.id.btn_back);

        my_grow_value = (TextView) findViewById(R.id.my_grow_value);

        tv_school_info = (TextView) findViewById(R.id.tv_school_info);

        iv_saoyisao = (ImageView) findViewById(R.id.iv_saoyisao);
        iv_share = (TextView) findViewById(R.id.iv_share);

        tv_exchange_jingdou = (TextView) findViewById(R.id.tv_exchange_jingdou);
        tv_surplus_jingdou = (TextView) findViewById(R.id.tv_surplus_jingdou);
        rlbusiness.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        my_grow_value.setOnClickListener(this);
        iv_saoyisao.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        rlScan = (RelativeLayout) findViewById(R.id.rl_item_scan);
        rlScan.setOnClickListener(this);

        lv_user_name = (LinearLayout) findViewById(R.id.lv_user_name);
        recent_month = (LinearLayout) findViewById(R.id.recent_month);
        recent_all = (LinearLayout) findViewById(R.id.recent_all);

    }

    /**
     * 初始化相关控件
     */
    @Override
    protected void initComponent() {
        hideTitle();
    }

    /**
     * 异步获取数据
     */
    @Override
    protected void asyncForData() {
    	// Only the points response dismisses this dialog. Both requests report to this activity,
    	// which tells them apart by request code.
    	showDialog(getString(cn.teltaren.xxt.R.string.load_ing));
        LoginRequestApi.getInstance().isChangePhonePermission(MineActivity.this, this);
        CentsRequestApi.getInstance().centSearchJx(this, this);
    }

    /**
     * 注册控件监听事件
     */
    @Override
    protected void initListener() {
        lv_user_name.setOnClickListener(this);
        recent_month.setOnClickListener(this);
        recent_all.setOnClickListener(this);
        findViewById(R.id.rl_item_cents).setOnClickListener(this);  // 精点
        findViewById(R.id.rl_item_data_modify).setOnClickListener(this);  // 个人资料
        findViewById(R.id.rl_item_kefu).setOnClickListener(this);  // 客服
        findViewById(R.id.rl_item_modifypwd).setOnClickListener(this); // 修改密码
        findViewById(R.id.rl_item_setting).setOnClickListener(this);  // 设置
        findViewById(R.id.rl_item_share).setOnClickListener(this);  // 分享
        findViewById(R.id.btn_exit).setOnClickListener(this);  // 退出
        findViewById(R.id.item_experience_code).setOnClickListener(this);

        // 头像的昵称
        if (role.getUserId() != 112) {
			// Reached for any user id other than 112. A non-empty thumbnail that passes the
			// image-url check is loaded into the circular view and the badge is hidden; otherwise
			// the badge draws a name-based avatar in place of the image.
			if (!StringUtil.isEmpty(role.getAvatarThumb()) && UiUtil.isImageUrl(role.getAvatarThumb())) {
				ImageLoader.getInstance().displayImage(role.getAvatarThumb(), mAvater);
				tv_circle_name.setVisibility(View.GONE);
				mAvater.setVisibility(View.VISIBLE);
			} else {
				tv_circle_name.setVisibility(View.VISIBLE);
				mAvater.setVisibility(View.GONE);
				UiUtil.showNameAvatar(role.getUsername(), tv_circle_name, mAvater, true);
			}
        } else {
            // Guest label for user id 112. The user-type branch below replaces it whenever the
            // role carries a non-empty username.
            mUserName.setText("游客");
        }
        
        // 查看学校班级信息
        if (role.getUserType() == 1) { // 教师用户
            // User type 1 gets the class-circle entry and loses the business, scan and share
            // entries. The name gets the 老师 suffix only when it is non-empty, otherwise the
            // current text stays.
            rlclasscirclemanager.setVisibility(View.VISIBLE);
            rlbusiness.setVisibility(View.GONE);
            rlScan.setVisibility(View.GONE);
            iv_saoyisao.setVisibility(View.GONE);
            iv_share.setVisibility(View.GONE);
            tv_school_info.setText(role.getSchoolName());
            if (!TextUtils.isEmpty(role.getUsername())) {
                mUserName.setText(role.getUsername() + "老师");
            }
        } else {
            // Every other user type shows scan and share. The business and scan rows keep whatever
            // visibility the layout gave them.
            iv_saoyisao.setVisibility(View.VISIBLE);
            iv_share.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(role.getSchoolName()) && TextUtils.isEmpty(role.getClassName())) {
                // Placeholder used only when school and class are both empty.
                tv_school_info.setText("暂无学校    暂无班级");
            } else {
                tv_school_info.setText(role.getSchoolName() + "    " + role.getClassName());
            }
            rlclasscirclemanager.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(role.getUsername())) {
                // Any 家长 already in the name is removed before the suffix is appended, so a name
                // that ends in 家长 keeps one copy instead of showing 家长家长.
                mUserName.setText(role.getUsername().replace("家长", "") + "家长");
            }
        }
    }

    /**
     * 控件监听事件具体实现
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {

        // This gate runs before the switch, so a level-0 role reaches only the share entry from
        // this method. Every other click sends it to login.
        if (role.getLevel() == 0 && v.getId() != R.id.rl_item_share) {
            Navigator.open(this, PrefKeys.LOGIN);
            return;
        }

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_item_setting:
                startActivity(new Intent(mContext, SettingDetailActivity.class));
                break;
            case R.id.btn_exit:
                exitDialog();
                break;
            case R.id.rl_item_kefu:
            	Navigator.open(this, PrefKeys.MENU_SERVICE);
                break;
            case R.id.rl_item_scan:
                IntentHelper.startActivityOfClass(this, CaptureActivity.class);
                break;
            case R.id.iv_saoyisao:
                Intent intent = new Intent();
                // Implicit intent: the action is "jx" prefixed to the scan key, so it opens
                // whichever activity declares that action, unlike the scan row, which names
                // CaptureActivity directly.
                intent.setAction("jx"+PrefKeys.SCAN_KEY);
                startActivity(intent);
                break;
            case R.id.rl_item_data_modify:
            case R.id.lv_user_name:
            case R.id.user_imageview:
            case R.id.tv_circle_name:
                goToMyInformation();
                break;
            case R.id.rl_item_modifypwd:
            	if(role != null && role.getLevel() != 0){
            		Intent intent_set = new Intent(this, SettingAccountChangePasswordActivity.class);
            		startActivity(intent_set);
            	}else{
                	Navigator.open(this, PrefKeys.LOGIN);
            	}
                break;
            case R.id.my_grow_value:
                ToastUtil.show(this, "功能建设中哦~");
                break;
            case R.id.recent_month:
                // Only level 2 may open the points screens from here. Every other level goes to
                // UIUtil.toOpenXXT instead.
                if (role.getLevel() == 2) {
                    // Does nothing until the points response has supplied a record url.
                    if (!TextUtils.isEmpty(recordUrl)) {
                        IntentHelper.openWebView(this, "兑换记录", recordUrl, 0);
                    }
                } else {
                	UIUtil.toOpenXXT(this);
                }
                break;
            case R.id.recent_all:
                if (role.getLevel() == 2) {
                    Bundle bundleUpdate = new Bundle();
                    // The bean is still null if the points response has not arrived or parsed to
                    // nothing.
                    bundleUpdate.putSerializable("java_bean", mmCentMainItemList);
                    // Started for a result, so the updated total and monthExchange come back to
                    // onActivityResult. The rl_item_cents entry opens the same screen without
                    // asking for a result, so its changes do not refresh these labels.
                    IntentHelper.startActivityForResultWithBundle(this, CentsMainActivityJx.class, CODE_CENT, bundleUpdate);
                } else {
                	UIUtil.toOpenXXT(this);
                }
                break;
            case R.id.rl_item_cents:
                if (role.getLevel() == 2) {
                    Bundle changecents = new Bundle();
                    changecents.putSerializable("java_bean", mmCentMainItemList);
                    IntentHelper.startActivityWithBundle(this, CentsMainActivityJx.class, changecents);
                } else {
                	UIUtil.toOpenXXT(this);
                }
                break;
            case R.id.rl_item_share:
            	startActivity(new Intent(mContext, ShareToWX.class));
                break;
            case R.id.rl_item_class_circle_manager:
                startActivity(new Intent(this, ClassCircleManagerActivity.class));
                break;
            case R.id.rl_item_business:
                StatisticsUploader.recordStatistic("112001");
                IntentHelper.openWebView(MineActivity.this, "", "", 7);
            	break;
            case R.id.item_experience_code:
            	startActivity(new Intent(this, ExperienceCodeActivity.class));
            	break;
        }

    }

    /**
     * Opens the profile editor with request code 100, so onActivityResult redraws the avatar on
     * return. User type 2 goes to MyDetailsInfoActivityJX, any other type goes to
     * ContactsDetailsActivity1 with from_type 600, and both receive isChangePhone. A null or
     * level-0 role is sent to login instead.
     */
    private void goToMyInformation(){
        if (role != null && role.getLevel() != 0) {
        	if(role.getUserType() == 2){
        		Bundle b = new Bundle();
	            b.putInt("isChangePhone", isChangePhone);
	            IntentHelper.startActivityForResultWithBundle(this, MyDetailsInfoActivityJX.class, 100, b);
            } else {
            	Bundle b = new Bundle();
        		b.putInt("from_type", 600);
        		b.putInt("isChangePhone", isChangePhone);
        		IntentHelper.startActivityForResultWithBundle(MineActivity.this, ContactsDetailsActivity1.class, 100, b);
            }
        } else {
        	Navigator.open(this, PrefKeys.LOGIN);
        }
    }

    //注销登录（退出）
    public void exitDialog() {
        // On confirm, the dialog closes, the exit state is set to 1, a progress dialog opens, the
        // push service stops, and the logout request is sent. onGetResult dismisses that progress
        // dialog and does the rest of the cleanup.
        DialogHelper.showUpdateDialog(2, this, "",
                getResources().getString(cn.teltaren.xxt.R.string.exit_login), "确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissCurrent();
                        
                    	application.setExitState(1);
                    	
                        ProgressDialogHelper.showProgress(mContext, "正在退出登录...");
                        
                        // 停止消息推送 服务
                        ServiceManager manager = ServiceManager.getInstance(mContext);
                        // The push service is stopped before the logout request goes out, whatever
                        // that request later returns.
                        manager.stopService();
                        // 退出
                        LoginRequestApi.getInstance().exitSign(MineActivity.this, MineActivity.this);
                    }
                }, "取消");
    }


    @Override
    public void onGetResult(String tag, String requestCode, JSONObject result, int flag) {
        // The loading dialog opened in asyncForData is dismissed only when the points response
        // arrives, whether or not that request succeeded; the phone-permission response does not
        // touch it. The logout response dismisses the logout progress dialog the same way.
        if ("100113".equals(requestCode) || "10005".equals(requestCode)) {
            ProgressDialogHelper.dismissProgress();
        }
        // 请求成功且有返回数据
        if (flag == 0 && result != null) {
            try {
                // A state other than 1 shows the server's msg. A missing state or msg field throws
                // and ends in the parse-error toast below.
                int state = result.getInt("state");
                if (state != 1) {  // 操作失败
                	ToastUtil.show(this, result.getString("msg"));
                } else {
                    // Logout succeeded: clear the shared group data, role, session and stored
                    // login bean, call exitDb on the database helper, and remove all WebView
                    // cookies. Then close every open activity and show the login screen.
                    if ("10005".equals(requestCode)) {
                        ShareData.getInstance().cleanGroup();
                        BaseApplication.setRole(null);
                        BaseApplication.setSession(null);
                        // Saving the null login bean is caught separately, so a failure there does
                        // not skip the database and cookie cleanup that follows.
                        try {
                            UserStorage.saveLoginBean(mContext, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DatabaseHelper.getInstance(mContext).exitDb();
                        CookieSyncManager.createInstance(mContext);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);
                        cookieManager.removeSessionCookie();
                        cookieManager.removeAllCookie();

                        XXTBaseActivity.exit();
                        BaseActivity.finishAll();
                        XXTBaseFragmentActivity.exit();

                        // 跳到登录页
                        IntentHelper.startActivityOfClass(this, NewsLoginActivity.class);
                        finish();
                    } else if ("100113".equals(requestCode)) {
	            		// A null bean or null item list shows 0豆 in both labels and keeps the
	            		// earlier recordUrl. Otherwise the labels take monthExchange and total,
	            		// for example 5 and 120 show 5豆 and 120豆.
	            		mmCentMainItemList = JsonParser.parseObject(result.toString(), CentMainItemListJx.class);
	            		if (mmCentMainItemList == null || mmCentMainItemList.getItems() == null) {
	            			tv_exchange_jingdou.setText(0+"豆");
	            			tv_surplus_jingdou.setText(0+"豆");
	                    } else {
	                    	tv_exchange_jingdou.setText(mmCentMainItemList.getMonthExchange()+"豆");
	            			tv_surplus_jingdou.setText(mmCentMainItemList.getTotal()+"豆");
	            			recordUrl = mmCentMainItemList.getRecordUrl();
	            		}
                    } else if (requestCode.equals("100018")) {
	                    // A missing isChangePhone field is caught here, so the earlier value (0 at
	                    // start) stays and no parse-error toast appears.
	                    try {
							isChangePhone = result.getInt("isChangePhone");
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.toast_parsing_data_exception);
            }
        } else {
        	// Also shown when flag is 0 but result is null, so every failed request shows its own
        	// toast.
        	ToastUtil.show(this, cn.teltaren.xxt.R.string.toast_request_fail);
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from either profile screen with any resultCode: the avatar choice is made again
        // from the current role, the same way initListener makes it.
        if (requestCode == 100) {
        	if (!StringUtil.isEmpty(role.getAvatarThumb()) && UiUtil.isImageUrl(role.getAvatarThumb())) {
				ImageLoader.getInstance().displayImage(role.getAvatarThumb(), mAvater);
				tv_circle_name.setVisibility(View.GONE);
				mAvater.setVisibility(View.VISIBLE);
			} else {
				tv_circle_name.setVisibility(View.VISIBLE);
				mAvater.setVisibility(View.GONE);
				UiUtil.showNameAvatar(role.getUsername(), tv_circle_name, mAvater, true);
			}
        } else if (requestCode == CODE_CENT) {
            // A cancelled return leaves the labels alone, and missing extras read as 0. Only total
            // is written back into the bean, so monthExchange changes only the label.
            if (resultCode == RESULT_OK) {
                int total = data.getIntExtra("total", 0);
                int monthExchange = data.getIntExtra("monthExchange", 0);
                tv_exchange_jingdou.setText(monthExchange + "豆");
                tv_surplus_jingdou.setText(total + "豆");
                if (mmCentMainItemList != null) {
                    mmCentMainItemList.setTotal(total);
                }
            }
        }
    }
    
}

package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.config.ConfigRead;
import app.http.ResultCallback;
import app.http.ResultZipCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.encryption.SimpleCrypto;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.SettingMenuAdapter;
import cn.teltaren.xxt.api.business.BusinessListApi;
import cn.teltaren.xxt.api.callback.ContactsCallBack;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.api.userinfo.UserInfoApi;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroupDetails;
import cn.teltaren.xxt.bean.LoginBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.bean.updataResponse;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.config.MenuConfig;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.ssp.util.encryption.CustomDES3Util;
import cn.teltaren.xxt.util.GlobalState;
import app.userstore.UserStorage;
import cn.teltaren.ssp.xxtUitl.rolerSerializable.RoleSerializableUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.ui.login.openbusiness.OpenBusinessActivity;
import cn.teltaren.xxt.service.APKDownloadService;
import cn.teltaren.xxt.service.MsgService;
import cn.teltaren.xxt.ui.login.LoginActivity;
import cn.teltaren.xxt.ui.login.NoLoginActivity;
import cn.teltaren.xxt.ui.setting.GDSettingSelectRoleActivity;
import cn.teltaren.xxt.ui.setting.SettingAccountChangePasswordActivity;
import cn.teltaren.xxt.ui.setting.SettingDetailActivity;
import cn.teltaren.xxt.ui.setting.business.BusinessListActivityGz;
import cn.teltaren.xxt.ui.share.ShareToWX;
import cn.teltaren.xxt.view.CircleImageView;

import com.android.volley.toolbox.ImageLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import cn.teltaren.xxt.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends ActivityGroup implements OnClickListener,
		OnItemClickListener, ResultCallback, ResultZipCallback, ContactsCallBack {

	int exitType = -1;
	private SharedPreferences loginPrefs;
	private SharedPreferences accountPrefs;
	private SharedPreferences contactsPrefs;
	private List<Map<String, String>> menuItems;
	private SettingMenuAdapter menuAdapter;
	private String updateMessage;
	String downloadUrl;
	private String session;
	private List<ContactsGroupDetails> contactGroups = new ArrayList<ContactsGroupDetails>();
	private boolean joinedFlag = false;
	private FrameLayout fragmentRoot;
	private RadioButton deskButton, scripButton, homeSchoolButton,
			studyButton;
	private LinearLayout exitLoginDownLayout, modifyPwdLayout;
	private ChatMessageDao dbHelper;
	private TextView menuUserTypeText;
	private TextView signatureText;
	private TextView unusedTextV;
	private SharedPreferences defaultPrefs;
	private TextView userTypeText;
	private TextView usernameText;
	private TextView msgCountText;
	private String cachedToken;
	private ContactsCache cng;
	private MyCenterReceiver centerReceiver;
	Context context;
	View popupView;
	static int soundEffectsSetting = -1;
	private static final int BUFFER_SIZE = 5 * 1024;
	BaseApplication app;
	private String uName = "";
	private String uPwd = "";
	private CircleImageView userAvatar, menuAvatar;
	private ImageLoader imageLoader;
	Role user;
	private int userId;
	private ListView listview;
	private boolean hasNewVersion;
	String netType;
	boolean msgServiceEnabled;
	boolean isFirst;
	boolean spareFlag;
	boolean refreshPosted;
	boolean reservedFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);
		try {
			soundEffectsSetting = Settings.System.getInt(getContentResolver(),
					Settings.System.SOUND_EFFECTS_ENABLED);
		} catch (Settings.SettingNotFoundException e2) {
			e2.printStackTrace();
		}
		Settings.System.putInt(getContentResolver(),
				Settings.System.SOUND_EFFECTS_ENABLED, 0);
		app = (BaseApplication) this.getApplicationContext();
		user = BaseApplication.getRole();
		initLoginInfo();
		Boolean isLogin = app.isLogin();
		app.setLogin(isLogin);
		if (user.getLevel() != 0) {
			UserInfoApi.getInstance(this).requestUserInfo(this);
		}
		app.setAppState(2);
		IntentFilter i = new IntentFilter();
		i.addAction("com.jx.new_msg");
		i.addAction(ActionNames.MESSAGE_REFRESH_ACTION);
		i.addAction(ActionNames.MESSAGE_CHANGE_ACTION);
		centerReceiver = new MyCenterReceiver();
		registerReceiver(centerReceiver, i);
		loginPrefs = getSharedPreferences("login.xml", Context.MODE_PRIVATE);
		accountPrefs = getSharedPreferences("accountSharedPrefrences.xml", Context.MODE_PRIVATE);
		if (accountPrefs != null) {
			clearAccountPrefs(this);
		}
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		session = BaseApplication.getSession();
		if (session == null || session.equals("")) {
			session = loginPrefs.getString("session", "");
		}
		context = this;
		netType  =XXTBaseActivity.getCurrentNetType(context);
		initViews();
		initListeners();
		initSlidingMenu();
		initMenuViews();
		initMenuList();
		initTabs();
		if(!TextUtils.isEmpty(session)){
			checkContactsUpdate();
			initUserInfo();
			startMsgService();
		}
		initMsgSetting();
		refreshMsgCount();
		switchTab("JXHuDongMsgActivity", JXHuDongMsgActivity.class);
		loadBusinessList();
	}

	private void checkContactsUpdate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd hh:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate).substring(0, 8);
        
        contactsPrefs=getSharedPreferences(BaseApplication.getRole().getUserId()+"_"+BaseApplication.getRole().getUserType()+"_"+
        				"isupdatecontacts.xml", Context.MODE_PRIVATE);
        if (!str.equals(contactsPrefs.getString("datestring", "19700101"))  && !contactsPrefs.getBoolean("isupdatecontacts",false)) {
			ApiRequestManager.getInstance(this).fetchContacts(new HashMap<String, Object>(), userId, this, this);
		}
		if (contactsPrefs.getBoolean("isupdatecontacts", false) ) {
			requestContacts();
		}
	
	}

	private void initLoginInfo() {
		if (this.user == null) {
			try {
				user = BaseApplication.getRole();
				BaseApplication.setRole(user);
				LoginBean loginBean = UserStorage.loadLoginBean(this);
				if (loginBean != null) {
					BaseApplication.setItems(loginBean.getItems());
					app.setSession(loginBean.getSession());
					cng = ContactsCache.getInstance();
					ConfigRead cr = ConfigRead.getInstance(this);
					cr.parsingConfig();
					cng.setConfig(cr);
					BaseApplication.setRole(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (BaseApplication.getItems() == null || BaseApplication.getSession() == null || BaseApplication.getSession().equals("") || BaseApplication.getContactsCache().getConfig() == null) {
				BaseApplication.setRole(user);
				try {
					LoginBean loginBean = UserStorage.loadLoginBean(this);
					if (loginBean != null) {
						BaseApplication.setItems(loginBean.getItems());
						app.setSession(loginBean.getSession());
						cng = ContactsCache.getInstance();
						ConfigRead cr = ConfigRead.getInstance(this);
						cr.parsingConfig();
						cng.setConfig(cr);
						BaseApplication.setRole(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	private void initMsgSetting() {
		String str = app.getAppVersion();
		msgServiceEnabled = defaultPrefs.getBoolean(str,
				true);
		if (isFirst && !refreshPosted) {
			refreshPosted = true;
			handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					refreshMsgCount();
				}
			}, 10);
		}
	}

	private void startMsgService() {
		Intent svc = new Intent(this, MsgService.class);
		startService(svc);
	}

	private void initUserInfo() {
		imageLoader = RequestManager.getImageLoader();
		if (!TextUtils.isEmpty(user.getAvatarThumb())
				&& ToastUtil2.isValidUrl(user.getAvatarThumb())) {
			userAvatar.setImageUrl(user.getAvatarThumb(), imageLoader);
            menuAvatar.setImageUrl(user.getAvatarThumb(), imageLoader);
		}
		signatureText.setText(user.getSignature());
		if (!StringUtil.isEmpty(user.getUsername())) {
			usernameText.setText(user.getUsername());
		} else {

			if (user.getUserId() != 0 && user.getUserId() != -1) {
				usernameText.setText(R.string.immediately_login);
			} else {
				String userName2 = getSharedPreferences("login.xml",
						this.MODE_PRIVATE).getString("uname", "");

				if (!userName2.equals("")) {
					try {
						userName2 = CustomDES3Util.decode(userName2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				usernameText.setText(userName2);
			}
		}
		
		  if (user!=null) { 
			if (user.getUserType() == 1) {
				userTypeText.setText("教师");
			} else if (user.getUserType() == 2) {
				userTypeText.setText("家长");
			}
		
		  }

		switch (user.getUserType()) {
		    case 1:
			menuUserTypeText.setText("教师");
			break;
		    case 2:
			menuUserTypeText.setText("家长");
			break;
		    case 3:
			menuUserTypeText.setText("学生");
			break;
		}
		if (user.getUserId() == 112 ||user.getLevel() == 0) {
			menuUserTypeText.setText("");
			userTypeText.setText("");
		}
	}

	private void checkContacts() {
		try {
			ContactsBean contactsBean = ContactsDao.getInstance(context).queryContactsBean();
			userId = BaseApplication.getRole().getUserId();

			if ((contactsBean == null || contactsBean.getContacts() == null
					|| contactsBean.getGroups() == null || contactsBean
					.getUserId() != userId) && user != null) {
				if (user.getIsFreeUser() != 1) {
					requestContacts();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private void requestContacts() {
		contactGroups.clear();
		GlobalState.contactsSyncState = 2;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", "10021");
		map.put("type", "1");
		ApiRequestManager.getInstance(this).fetchContactsZip((Map) map, userId, context,
				(ResultZipCallback) this);
	}

	@Override
	public void onContactsResult(String contactId, ContactsBean b, int cacheType) {
		GlobalState.contactsSyncState = 1;
	}

	private void initViews() {
		if (user != null) {
			String str = app.getAppVersion()+ user.getUserId()+ user.getUserType();
			isFirst = defaultPrefs.getBoolean(str,
					true);
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putBoolean(str, false);
			editor.commit();
		}

		msgCountText = (TextView) findViewById(R.id.number_msg_tv);
		userAvatar = (CircleImageView) findViewById(R.id.user_imageview);
		userAvatar.setOnClickListener(this);
		userTypeText = (TextView) findViewById(R.id.user_type_txt);
		popupView = findViewById(R.id.popu_view);
		fragmentRoot = (FrameLayout) findViewById(R.id.fragmentRoot);
		deskButton = (RadioButton) findViewById(R.id.layout_desk_button);
		scripButton = (RadioButton) findViewById(R.id.layout_scrip_button);
		homeSchoolButton = (RadioButton) findViewById(R.id.layout_home_school_ring_button);
		studyButton = (RadioButton) findViewById(R.id.layout_study_button);
		try {
			dbHelper = ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTabs() {
		Drawable drawable = getResources().getDrawable(R.drawable.my_desk_button);
		deskButton.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable, null, null);
		drawable = getResources().getDrawable(R.drawable.scrip_button);
		scripButton.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable, null, null);
		drawable = getResources().getDrawable(R.drawable.jx_study_button);
		studyButton.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable, null, null);
		drawable = getResources().getDrawable(R.drawable.jx_home_school_ring_button);
		homeSchoolButton.setCompoundDrawablesWithIntrinsicBounds(
				null, drawable, null, null);
		switchTab("JXHuDongMsgActivity", JXHuDongMsgActivity.class);
		if(user !=null){
			if (user.getUserType() == 1 ) {
				deskButton.setText("我的课桌");
				studyButton.setText("我的发现");
			}
		}
			if(user.getUserId()==112 || user.getLevel() == 0){
				studyButton.setText("我的学习");
			}
		deskButton.setChecked(true);

	}

	private void switchTab(String flag, Class<?> activity) {
		if (user.getLevel() == 0 || user.getLevel() == 1 || user.getLevel() == 3) {
			if (!flag.equals("JXHuDongMsgActivity")
					&& !flag.equals("FoundActivity")
					&& !flag.equals("JXScripListActivity")) {
				activity = NoLoginActivity.class;
			}
		}
		// 移除view
		fragmentRoot.removeAllViews();
		if ("FoundActivity".equals(flag)) {
			userAvatar.setVisibility(View.GONE);
			userTypeText.setVisibility(View.GONE);
		} else {
			userAvatar.setVisibility(View.VISIBLE);
			userTypeText.setVisibility(View.VISIBLE);
		}
		ims.put(flag, flag);

		// 组装intent
		Intent intent = new Intent(this, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("type", flag);
		Window window = getLocalActivityManager().startActivity(flag, intent);
		// 加载到viewgroup里面
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (flag.equals("HuDongMsgActivity")) {
			view.setTag("HuDongMsgActivity");
			fragmentRoot.addView(view);
		} else if (flag.equals("HomeSchoolMainActivity")) {
			view.setTag("HomeSchoolMainActivity");
			fragmentRoot.addView(view);
		} else if (flag.equals("FoundActivity")) {
			view.setTag("FoundActivity");
			fragmentRoot.addView(view);
		} else if (flag.equals("JXHuDongMsgActivity")) {
			view.setTag("JXHuDongMsgActivity");
			fragmentRoot.addView(view);
		} else if (flag.equals("JXScripListActivity")) {
			view.setTag("JXScripListActivity");
			fragmentRoot.addView(view);
		}
	}

	private void initListeners() {
		deskButton.setOnClickListener(this);
		scripButton.setOnClickListener(this);
		homeSchoolButton.setOnClickListener(this);
		studyButton.setOnClickListener(this);

	}

	private void initMenuViews() {
		View v = slidingMenu.getMenu().findViewById(
				R.id.ll_person_info);
		v.setOnClickListener(this);
		v = slidingMenu.getMenu().findViewById(
				R.id.ll_exit_login);
		v.setOnClickListener(this);
		v = slidingMenu.getMenu().findViewById(
				R.id.ll_modify_pwd);
		v.setOnClickListener(this);
		if (user == null || user.getUserId()==112) {

			 v = slidingMenu.getMenu().findViewById(
						R.id.ll_exit_login);
			v.setVisibility(View.GONE);
			 v = slidingMenu.getMenu().findViewById(
						R.id.ll_modify_pwd);
			 v.setVisibility(View.GONE);

		}
		RelativeLayout settingBg = (RelativeLayout) slidingMenu.getMenu()
				.findViewById(R.id.setting_bg);
		settingBg.setBackgroundResource(R.drawable.setting_bg);

		ImageView iv = (ImageView) slidingMenu.getMenu().findViewById(
				R.id.ll_exit_login_icon);
		iv.setImageResource(R.drawable.jx_menu_exit);
		iv = (ImageView) slidingMenu.getMenu().findViewById(
				R.id.ll_modify_pwd_icon);
		iv.setImageResource(R.drawable.jx_menu_choose_password);
		listview = (ListView) slidingMenu.getMenu().findViewById(
				R.id.setting_menu_listview);
		// 设置item分割线的颜色

		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#55afafb0"));
		listview.setDivider(drawable);
		// 设置item分割线的高度
		listview.setDividerHeight(1);
		listview.setOnItemClickListener(this);
		exitLoginDownLayout = (LinearLayout) slidingMenu.getMenu()
				.findViewById(R.id.ll_exit_loginDown);
		modifyPwdLayout = (LinearLayout) slidingMenu.getMenu().findViewById(
				R.id.ll_modify_pwd);
		menuAvatar=(CircleImageView) slidingMenu.getMenu().findViewById(
				R.id.setting_user_anavatar);
		usernameText = (TextView) slidingMenu.getMenu().findViewById(
				R.id.sitting_username);
		menuUserTypeText = (TextView) slidingMenu.getMenu().findViewById(
				R.id.sitting_usertype);
		signatureText = (TextView) slidingMenu.getMenu().findViewById(
				R.id.tv_qm);

	}

	private void initMenuList() {

		menuItems = MenuConfig.getMenuList(user);

		menuAdapter = new SettingMenuAdapter(context, menuItems);
		listview.setAdapter(menuAdapter);
		menuAdapter.notifyDataSetChanged();
	}

	final void loadAccount() {
		uName = loginPrefs.getString("uname", "");
		String uPswdEn = loginPrefs.getString("upwd", "");
		try {
			if (!uName.equals("")) {
				uName = CustomDES3Util.decode(uName);
			}
			if (uPswdEn != null)
				uPwd = SimpleCrypto.decrypt("PLACEHOLDER_CRYPTO_KEY", uPswdEn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showOpenServiceDialog(final int type) {
		final AlertDialog menuDialog = new AlertDialog.Builder(this).create();
		menuDialog.show();
		menuDialog.setCancelable(false);
		Window window = menuDialog.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView tv_title = (TextView) window
				.findViewById(R.id.public_exit_tile);
		TextView tv_content = (TextView) window
				.findViewById(R.id.public_exit_content);
		View line = window.findViewById(R.id.public_exit_line);
		TextView tv_cancle = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView tv_submit = (TextView) window
				.findViewById(R.id.public_exit_submit);
		tv_title.setTextColor(getResources().getColor(R.color.black));
		if (type == 1) {
			tv_content.setText("您已提交过业务开通业务,请耐心等待审核！");
			line.setVisibility(View.GONE);
			tv_submit.setVisibility(View.GONE);
			tv_cancle.setText("我知道了");
		} else {
			tv_content.setText("需要开通“和教育”,才能使用此功能");
			tv_cancle.setText("以后再说");
			tv_submit.setText("立即开通");
		}
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();

			}
		});
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				Intent i = new Intent(MainActivity.this,
						OpenBusinessActivity.class);
				i.putExtra("serviceid", 1);
				startActivityForResult(i, 100);

			}
		});
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		int id = v.getId();
		if ((id == R.id.ll_person_info || id == R.id.ll_modify_pwd)
				&& (user == null || user.getLevel()==0)) {
			Navigator.open(this, PrefKeys.GUEST_LIMIT);
		} else {
			if (id == R.id.user_imageview) {
				slidingMenu.showMenu();
			} else if ( id == R.id.ll_person_info)  {
				if(user.getUserType()==2){
					Intent i=new Intent(MainActivity.this, MyDetailsInfoActivityJX.class);
					startActivityForResult(i, 100);
				}else{
					Intent detailsIntent = new Intent(
							MainActivity.this,
							ContactsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("details", "");
					bundle.putString("type", "1");
					detailsIntent.putExtras(bundle);
					startActivityForResult(detailsIntent, 100);
				}
			} else if (id == R.id.ll_exit_login) {
				exitType = 0;
				showExitDialog();
			} else if (id == R.id.ll_modify_pwd) {
				intent = new Intent(this, SettingAccountChangePasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else if (id == R.id.layout_study_button) {
				switchTab("FoundActivity", StudyActivity.class);
				slidingMenu.setSlidingEnabled(true);
			} else if (id == R.id.layout_home_school_ring_button) {
				switchTab("HomeSchoolMainActivity", HomeSchooleRingActivity.class);
				slidingMenu.setSlidingEnabled(true);
			} else if (id == R.id.layout_desk_button) {
				switchTab("JXHuDongMsgActivity", JXHuDongMsgActivity.class);
				slidingMenu.setSlidingEnabled(true);
			} else if (id == R.id.layout_scrip_button) {
				switchTab("JXScripListActivity", JXScripListActivity.class);
				slidingMenu.setSlidingEnabled(true);
			}  
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		int choseNo;
		choseNo = Integer.valueOf((menuItems.get(position).get("id")));
		if (user.getLevel() == 0 && choseNo !=3) {
			Navigator.open(this, PrefKeys.GUEST_LIMIT);
		} else {
			switch (choseNo) {
			case 0:
				if (user.getLevel() == 2) {
					intent = new Intent(this, BusinessListActivityGz.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} else {
					ToastUtil2.showNoPermission(context);
				}
				break;
			case 1:
				Intent intent2 = new Intent(context,  BrowserActivity.class);
				intent2.putExtra("url", "http://wap.service.example/wap/everyonePass.action?menuid=201502261107");
				startActivity(intent2);
				break;
				
			case 2:
				 if (user.getLevel() == 2) {
					Navigator.open(this,PrefKeys.MENU_SERVICE);
				} else{
					ToastUtil2.showNoPermission(context);
				}
				break;
			case 3:
				intent = new Intent(this, ShareToWX.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case 4:
				intent = new Intent(this, GDSettingSelectRoleActivity.class);
				intent.putExtra("type", "2");
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case 5:
				intent = new Intent(this, SettingDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case 6:
				intent = new Intent(this, OpenBusinessActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case 7:
				if (user.getLevel() == 2 || user.getLevel() == 3) {
					Navigator.open(this, PrefKeys.MENU_MORE);
				} else {
					ToastUtil2.showNoPermission(context);
				}
				break;
			}
		}
	}

	private void showExitDialog() {
		final AlertDialog menuDialog = new AlertDialog.Builder(this).create();
		menuDialog.show();
		Window window = menuDialog.getWindow();
		window.setContentView(R.layout.public_exit_dialog);

		TextView tv_content = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView tv_cancle = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView tv_submit = (TextView) window
				.findViewById(R.id.public_exit_submit);

		if (this.exitType == 0) {
			tv_content.setText(R.string.exit_login);
		} else {
			tv_content
					.setText("确认退出" + getResources().getString(R.string.jx_app_name) + "吗？");
		}
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());

		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}
		});
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				if (MainActivity.this.exitType == 0) {
					BaseApplication.setRole(null);
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					finish();
				} else {
					XXTBaseActivity.exit();
				}
				stopService(new Intent(MainActivity.this, MsgService.class));

			}
		});
	}

	private void initSlidingMenu() {

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setAnimationCacheEnabled(true);
		slidingMenu.setFadeDegree(0.5f);
		slidingMenu.setMenu(R.layout.setting_activity);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		long width = wm.getDefaultDisplay().getWidth();
		slidingMenu.setBehindWidth((int) (width * 0.7));
	}

	private SlidingMenu slidingMenu;

	@Override
	public void onGetResult(String flag, String cmd, JSONObject jsonObject,
			int status) {
		DialogUtil.closeProgressDialog();
		String content = "";
		if (status == 0) {
			try {
				int state = jsonObject.getInt("state");
				switch (state) {
				case 1:
					if ("10005".equals(cmd)) {
						ContactsCache.getInstance().clear();

						RequestManager.init(this);

						if (exitType == 0) {
							XXTBaseActivity.exit();
							ims.clear();
							fragmentRoot.removeAllViews();
							startActivity(new Intent(MainActivity.this,LoginActivity.class));
							finish();
						}
					} else if ("100023".equals(cmd)) {
						int curPoints = jsonObject.getInt("userPoints");
						user.setUserPoints(curPoints + "");

					} else if ("50004".equals(cmd)) {
						updataResponse res = FastJsonUtil.parseObject(jsonObject.toString(), updataResponse.class);
						if (res != null && res.getState() == 1) {
							hasNewVersion = res.isHasNew();
							downloadUrl = res.getDownUrl();
							updateMessage = res.getUpdateMsg();
							hardUpgradeFlag = res.getIsHardUpgrade();

							if (hasNewVersion && !TextUtils.isEmpty(downloadUrl)) {
								showUpdateDialog(getResources().getString(R.string.jx_app_name));
							}
						}
					} else if("100024".equals(cmd)){
					}

					break;

				default:
					content = cmd + " Error Code:" + state + " "
							+ jsonObject.getString("msg");
					ToastUtil.showToast(context, content);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(context, R.string.toast_msg_get_fail);
			}
		} else {
			ToastUtil.showToast(context, R.string.toast_msg_get_fail);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& this.getCurrentActivity() != null) {
			exitType = 1;
			showExitDialog();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100) {
			user = BaseApplication.getRole();
			if( user.getUserId()!=112){
			if (!StringUtil.isEmpty(user.getUsername())) {
				usernameText.setText(user.getUsername());
			} else {
				if (user.getUserId() != 0 && user.getUserId() != -1) {
					usernameText.setText(user.getUsername());
				} else {
					String userName2 = getSharedPreferences("login.xml",
							this.MODE_PRIVATE).getString("uname", "");

					if (!userName2.equals("")) {
						try {
							userName2 = CustomDES3Util.decode(userName2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					usernameText.setText(userName2);
				}
			}
			switch (user.getUserType()) {
			 case 1:
				menuUserTypeText.setText("教师");
				break;
			 case 2:
				menuUserTypeText.setText("家长");
				break;
			 case 3:
				menuUserTypeText.setText("学生");
				break;
			}
			if (!TextUtils.isEmpty(user.getAvatarThumb())
					&& ToastUtil2.isValidUrl(user.getAvatarThumb())) {
				userAvatar.setImageUrl(user.getAvatarThumb(), imageLoader);
                menuAvatar.setImageUrl(user.getAvatarThumb(), imageLoader);
			}

		}
		}
	}

	private HashMap<String, String> ims = new HashMap<String, String>();
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				break;
			}
			case 1: {
				if (user.getLevel() > 1) {
					Navigator.open(context, PrefKeys.GUEST_LIMIT);
				}
				break;
			}

			}
		}
	};

	public static void clearAccountPrefs(Context context) {
		File sharedPrefsDir = new File(
				"/data/data/" + context.getPackageName() + "/shared_prefs/"
						+ "accountSharedPrefrences.xml");
		deleteFilesIn(sharedPrefsDir);
	}

	private static void deleteFilesIn(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;

		for (File file : dir.listFiles()) {
			file.delete();
		}
	}

	public class MyCenterReceiver extends BroadcastReceiver {
		 @Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			if ("com.jx.new_msg".equals(action)
					|| ActionNames.MESSAGE_REFRESH_ACTION.equals(action)
					|| ActionNames.MESSAGE_CHANGE_ACTION.equals(action)) {
				refreshMsgCount();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (session == null || session.equals("")) {
			session = loginPrefs.getString("session", "");
		}
		user = BaseApplication.getRole();
		try {
			joinedFlag = !ToastUtil2.needsJoinClass();
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		if(user!=null){
			checkContacts();
		}else{
			try {
				user = RoleSerializableUtil.getCurrentRole(context);
				BaseApplication app = (BaseApplication) this.getApplication();
				BaseApplication.setRole(user);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(user!=null){
				usernameText.setText(user.getUsername());
			}
		}
		Settings.System.putInt(getContentResolver(),
				Settings.System.SOUND_EFFECTS_ENABLED, 0);
		if(user == null || (user != null && user.getLevel()==0)){
			msgCountText.setVisibility(View.GONE);
		}
	}
	
	
	private static ContactsBean parseContacts(String dataJson) {
		ContactsBean contactsBean = null;
		try {
			contactsBean = FastJsonUtil.parseObject(dataJson, ContactsBean.class);
			LogUtil.showLog("MainActivity", "通讯录数据=="+dataJson);
		} catch (Exception e) {
			
		}
       
		return contactsBean;
	}

	@Override
	public void onGetResultZip(String flag, String cmd, byte[] data,
			int resultCode) {
		GlobalState.contactsSyncState = 1;
		try {
			ByteArrayOutputStream bos;
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(
					data));
			bos = new ByteArrayOutputStream();
			byte[] out = new byte[BUFFER_SIZE];
			for (;;) {
				int size = gis.read(out, 0, BUFFER_SIZE);
				if (size == -1) {
					break;
				}
				bos.write(out, 0, size);
			}

			data = bos.toByteArray();
			bos.close();
			gis.close();
			String jsonStr = new String(data);
			ContactsBean b = parseContacts(jsonStr);
			if (b != null) {
				try {
					b.setUserId(userId);
					ContactsDao.getInstance(context).saveContacts(b);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return;
			}
			b = new ContactsBean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshMsgCount() {
		int msgCount = 0;
		if (user.getUserId() != 112 && user.getLevel() != 0) {
			SendGroupsMsgBean smBean = dbHelper
					.getLatestMessage(7);
			if (smBean != null) {
				if (smBean.getUnreadcount() > 0)
					msgCount += Integer.valueOf(smBean.getUnreadcount());
			}

			SendGroupsMsgBean peopleBean = dbHelper.getLatestChatMsg();
			if (peopleBean != null) {
				if (peopleBean.getUnreadcount() > 0)
					msgCount += Integer.valueOf(peopleBean.getUnreadcount());
			}
			SendGroupsMsgBean schoolBean = dbHelper
					.getLatestMessage(4);
			if (schoolBean != null) {

				if (schoolBean.getUnreadcount() > 0)
					msgCount += Integer.valueOf(schoolBean.getUnreadcount());
			}
			SendGroupsMsgBean campusBean = dbHelper
					.getLatestMessage(9);
			if (campusBean != null) {
				if (campusBean.getUnreadcount() > 0) {
					msgCount += Integer.valueOf(campusBean.getUnreadcount());
				}
			}

			if (msgCount > 0) {
				msgCountText.setVisibility(View.VISIBLE);
			} else {
				msgCountText.setVisibility(View.GONE);
			}
		} else {
			msgCountText.setVisibility(View.GONE);
		}
	}

	private void loadBusinessList() {
		String str = app.getAppVersion();
		BusinessListApi.getInstance(this).requestBusinessList(this);
	}
	
	int hardUpgradeFlag; 
	
	public void showUpdateDialog(final String apkName) {
		final AlertDialog menuDialog = new AlertDialog.Builder(this).create();
		menuDialog.setCancelable(false);
		menuDialog.show();
		Window window = menuDialog.getWindow();
		// 加载dialog对应的layout
		window.setContentView(R.layout.public_updata_dialog);

		TextView tv_title = (TextView) window
				.findViewById(R.id.public_updata_title);
		TextView tv_content = (TextView) window
				.findViewById(R.id.public_updata_content);
		TextView tv_cancle = (TextView) window
				.findViewById(R.id.public_updata_cancle);
		TextView tv_submit = (TextView) window
				.findViewById(R.id.public_updata_submit);
	View	buttonDivider = window.findViewById(R.id.public_updata_line3);

		tv_title.setText(" 提 示：");
		tv_content.setText(updateMessage);
		tv_cancle.setText("以后再说");
		tv_submit.setText("立即更新");
		if (hardUpgradeFlag == 1) {
			tv_cancle.setVisibility(View.GONE);
			buttonDivider.setVisibility(View.GONE);
		}
		
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());

		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}
		});
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				if (netType  .equals(XXTBaseActivity.TYPE_NET_WORK_WIFI)||
						netType .equals(XXTBaseActivity.TYPE_NET_WORK_NULL)) {
					startApkDownload(downloadUrl, apkName);
				}else {
					showMobileNetDialog(downloadUrl);
				}
			}
		});
	}
	

	final void showMobileNetDialog(final String url) {
		final AlertDialog menuDialog = new AlertDialog.Builder(this).create();
		menuDialog.setCancelable(false);
		menuDialog.show();
		Window window = menuDialog.getWindow();
		window.setContentView(R.layout.public_updata_exit_dialog);

		TextView tv_content = (TextView) window
				.findViewById(R.id.public_uadata_exit_content);
		TextView tv_cancle = (TextView) window
				.findViewById(R.id.public_uadata_exit_cancle);
		TextView tv_submit = (TextView) window
				.findViewById(R.id.public_uadata_exit_submit);

		tv_content.setText("当前处于2G/3G/4G网络,继续下载将消耗流量.");
		tv_cancle.setText("取消");
		tv_submit.setText("继续下载");

		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}
		});
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				startApkDownload(url, null);
			}
		});
	}

	protected void startApkDownload(String downloadUrl, String apkName) {
		  Intent i = new Intent(this, APKDownloadService.class);
			i.putExtra("downloadUrl", downloadUrl);
			i.putExtra("apkName", apkName);
			startService(i);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(centerReceiver);
		Settings.System.putInt(
				getContentResolver(),
				Settings.System.SOUND_EFFECTS_ENABLED,
				soundEffectsSetting == -1 ? 0 : soundEffectsSetting);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Settings.System.putInt(
				getContentResolver(),
				Settings.System.SOUND_EFFECTS_ENABLED,
				soundEffectsSetting == -1 ? 0 : soundEffectsSetting);
	}

}

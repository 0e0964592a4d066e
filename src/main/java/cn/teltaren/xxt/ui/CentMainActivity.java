/*
 * Runs the points (cent) home screen: it shows the user's points, level and progress, a task list,
 * level privileges, medals and recommended goods, and routes taps to other screens. Each onResume
 * asks CentsRequestApi for cent info and tasks, and the answers come back through onGetResult,
 * which dispatches on apicode. Cent info goes through mHandler into refreshCentUI and, when
 * isRefresh is set, into asyncData. asyncData serves privileges and goods from the DAO caches when
 * they are fresh, and otherwise requests them; onGetResult then rewrites the caches. userType (1
 * teacher, 2 parent) decides which views are shown and which branch each refresh takes.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.http.ResultCallback;
import app.text.time.TimeUtils;
import app.text.time.DateFormatUtil;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ToastUtil;
import app.ui.dialog.DialogHelper;
import app.core.lib.common.screen.AppVersionUtil;
import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import app.navigation.IntentHelper;
import async.task.TaskExecutor;
import async.task.BackgroundTask;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.adapter.GoodAdapter;
import cn.teltaren.xxt.adapter.PrivilegeAdapter;
import cn.teltaren.xxt.adapter.TaskAdapter;
import cn.teltaren.xxt.adapter.XXTWrapBaseAdapter;
import cn.teltaren.ssp.config.QtsppApplication;
import cn.teltaren.xxt.bean.CentInfo;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.Good;
import cn.teltaren.xxt.bean.Medal;
import cn.teltaren.xxt.bean.Privilege;
import cn.teltaren.xxt.bean.Task;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.db.GoodsDao;
import cn.teltaren.xxt.db.PrivilegeDao;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.NoScrollListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   积分主页
 */
public class CentMainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResultCallback {
	/**
	 * 去升级
	 */
	private static final int CODE_UPGRADE_VIP = 100;
	/**
	 * Intent extra key; when its boolean is true, the first cent-info refresh also loads
	 * privileges and goods through asyncData.
	 */
	public static final String IS_REFRESH ="is_refresh";
	private ImageView settingMine,iv_parent_bg;
	private TextView userName, experienceTime, level, centTv,
	toVIP, privilegeTv, shoppingTv,iv_little_tree,tv_upgrade;
	public TextView gainCentTv;
	/**
	 * Opened in BrowserActivity for result under CODE_UPGRADE_VIP; the result is handled in
	 * onActivityResult.
	 */
	private String vipUrl ="http://wap.operator.example/wap/everyonePass.action?menuid=201502261107";
	private ProgressBar progressBar;
	private NoScrollGridView rv_task, rv_privilege;
	private NoScrollListView rl_recommend_goods;
	private TextView percentTv;
	/**
	 * Both are set in initComponent, store 2 and store 1. The first keeps cent_level, user_role
	 * and the privilege and goods refresh stamps; the second is only read for the user guide flag.
	 */
	private SPreferenceUtil sPreferenceUtil,userGuideSP;
	/**
	 * Read in initComponent from is_show_user_guide, defaulting to true when the key is absent.
	 */
	public boolean isShow;
	private FrameLayout fl_privilege;
	/**
	 * 权益布局
	 */
	private LinearLayout ll_privilege,ll_medal;

	private GridView hlv_medal;
	/**
	 * 我的称号集合
	 */
	private ArrayList<Medal> medalList;
	/**
	 * Cleared by a successful privilege or goods response, so later cent-info refreshes stop
	 * calling asyncData.
	 */
	private boolean isRefresh;
	private LinearLayout ll_growth;
	/**
	 * 我的身份
	 */
	private int userRole;
	/**
	 * 成长值等级
	 */
	private int centlevel;
	private TaskAdapter taskAdapter;
	private GoodAdapter goodAdapter;
	private PrivilegeAdapter privilegeAdapter;
	/**
	 * 我的积分
	 */
	private int centsNum;
	/**
	 * Replaced on every successful cent-info response; mHandler reads it and passes it to
	 * refreshCentUI.
	 */
	private CentInfo centInfo;
	/**
	 * 成长值规则链接
	 */
	private String growthUrl;
	private ContactsGroups contactsGroups;
	/**
	 * On CODE_REFRESH_UI it redraws from the current centInfo and then, only while isRefresh is
	 * true, loads the privilege and goods data.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CODE_REFRESH_UI) {
				refreshCentUI(centInfo);
				if (isRefresh){
					asyncData();
				}
			}
		}
	};

	/**
	 * A static constant, so the handler declared above can use it even though it is written later.
	 */
	private static final int CODE_REFRESH_UI = 200;


	@Override
	protected int getLayout() {
		return R.layout.activity_cent_main;
	}

	@Override
	protected void getIntentData() {
		// A missing bundle or a missing key leaves isRefresh at false.
		Bundle bundle =getIntent().getExtras();
		if (bundle != null && bundle.containsKey(IS_REFRESH)){
			isRefresh = bundle.getBoolean(IS_REFRESH);
		}
	}

	@Override
	protected void findWidgets() {
		initView();
	}
	private TextView tv_no_goods;
	/**
	 * 145 dp converted to pixels in initAdapterView; refreshPrivilegeUI uses it as the fixed
	 * height of the privilege grid.
	 */
	private int privilegeHeight;
	/**
	 * Set from role in initAdapterView. Any value other than 1 or 2 skips both branches of initUI
	 * and refreshCentUI.
	 */
	private int userType; // 当前用户的身份类型  1 老师,2 家长
	private TextView tv_teacher_level;

	private void initView(){
		settingMine = (ImageView) findView(R.id.setting_mine);
		iv_parent_bg = (ImageView) findView(R.id.iv_parent_bg);
		userName = (TextView) findView(R.id.tv_username);
		experienceTime = (TextView) findView(R.id.tv_experience_time);
		level = (TextView) findView(R.id.tv_growth_level);
		centTv = (TextView) findView(R.id.tv_cent_num);
		toVIP = (TextView) findView(R.id.tv_to_vip);
		progressBar = (ProgressBar) findView(R.id.cent_progressBar);
		percentTv = (TextView) findView(R.id.tv_percent);
		privilegeTv = (TextView) findView(R.id.tv_go_privilege);
		shoppingTv = (TextView) findView(R.id.tv_go_shopping);
		gainCentTv = (TextView) findView(R.id.tv_gain_cent);
		rv_task = (NoScrollGridView) findView(R.id.rv_task);
		rv_privilege = (NoScrollGridView) findView(R.id.rv_privilege);
		rl_recommend_goods = (NoScrollListView) findView(R.id.rl_recommend_goods);
		fl_privilege = (FrameLayout) findView(R.id.fl_privilege);
		ll_privilege = (LinearLayout) findView(R.id.ll_privilege);
		hlv_medal = (GridView) findView(R.id.hlv_medal);
		ll_medal = (LinearLayout) findView(R.id.ll_medal);
		ll_growth = (LinearLayout) findView(R.id.ll_growth);
		iv_little_tree = (TextView) findView(R.id.iv_little_tree);
		iv_bg =(View) findView(R.id.iv_bg);
		tv_teacher_level = (TextView) findView(R.id.tv_teacher_level);
		tv_upgrade = (TextView) findView(R.id.tv_upgrade);
		tv_no_goods = (TextView) findView(R.id.tv_no_goods);
		initAdapterView();
	}

	private View iv_bg ;
	/**
	 *  刷新 积分 的界面
	 * @param centInfo
	 */
	private void refreshCentUI(CentInfo centInfo){
		String centUrl;
		// These fields are kept for later use: onClick passes centlevel and centsNum to other
		// screens, and onActivityResult checks userRole.
		userRole = centInfo.getUserRole();
		centsNum = centInfo.getCentsNum();
		centlevel = centInfo.getLevel();
		String identityText = "家长";
		if (userType == 2) {
			centUrl = centInfo.getGrowthUrl();
			growthUrl = centUrl;
			// The stored level defaults to 0. When it differs from the new level, the new level is
			// saved and the privileges are fetched again. For example, stored 3 and new 4 triggers
			// a request, while a repeated 4 does not.
			int level = sPreferenceUtil.getInt("cent_level",0);
			if (level != centlevel){
				sPreferenceUtil.setInt("cent_level",centlevel);
				CentsRequestApi.getInstance().getPrivilegeItem(mContext,0,this);
			}
			// Role 1 or lower gets no badge. Role 2 shows the VIP link, the remaining trial days
			// and the trial icon. Role 5 shows the VIP link without days or an icon. Role 3 hides
			// both and uses the VIP icon.
			if (userRole > 1) {
				int resourceId = 0;
				if (userRole == 2) {
					toVIP.setVisibility(View.VISIBLE);
					experienceTime.setVisibility(View.VISIBLE);
					resourceId = R.mipmap.tiyan;
					iv_bg.setVisibility(View.VISIBLE);
					iv_little_tree.setVisibility(View.VISIBLE);
					experienceTime.setText(String.format(getString(R.string.experience_time), centInfo.getRemainDays()));
				} else if (userRole == 5) {
					toVIP.setVisibility(View.VISIBLE);
					experienceTime.setVisibility(View.GONE);
					iv_bg.setVisibility(View.VISIBLE);
					iv_little_tree.setVisibility(View.VISIBLE);
				} else if (userRole == 3) {
					toVIP.setVisibility(View.GONE);
					experienceTime.setVisibility(View.GONE);
					resourceId = R.mipmap.vip_level;
				}
				// At level 80 or above, the scholar icon replaces any role icon. For example, role
				// 5 at level 85 goes from no icon to the scholar icon.
				if (centInfo.getLevel() >= 80) {
					resourceId = R.mipmap.xueba;
				}
				// resourceId stays 0 for role 5 below level 80 and for unlisted roles, so the
				// name's drawable is left as it was.
				if (resourceId != 0) {
					Drawable drawable = ContextCompat.getDrawable(this, resourceId);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					userName.setCompoundDrawables(null, null, drawable, null);
				}
			}
		}else if (userType == 1){
			if (centInfo.isTeacherV() == 1){
				Drawable drawable =ContextCompat.getDrawable(this,R.mipmap.v);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
				userName.setCompoundDrawables(null,null,drawable,null);
			}
			// The medal row shows getStars copies of the same medal type. For example, 3 stars of
			// type B gives three identical icons.
			int medalCount = centInfo.getStars();
			String medalType = centInfo.getMedals();
			if (medalCount > 0){
				medalList.clear();
				for (int i = 0; i <medalCount ; i++) {
					Medal m = new Medal();
					m.setMedalType(medalType);
					medalList.add(m);
				}
				hlv_medal.setVisibility(View.VISIBLE);
				// A new MedalAdapter is built on each refresh. medalList was cleared just above,
				// so repeated refreshes do not pile up entries.
				XXTWrapBaseAdapter<Medal> xxtWrapBaseAdapter = new MedalAdapter();
				xxtWrapBaseAdapter.appendToList(medalList);
				// The grid is sized in raw pixels, 42 per medal by 40 high, with one column per
				// medal. For example, 3 medals gives a 126 by 40 grid with 3 columns.
				LinearLayout.LayoutParams gvParams = new LinearLayout.LayoutParams(
						medalList.size()*42,40);
				hlv_medal.setLayoutParams(gvParams);
				hlv_medal.setNumColumns(medalList.size());
				hlv_medal.setAdapter(xxtWrapBaseAdapter);
			}else{
				hlv_medal.setVisibility(View.GONE);
			}
			// Only teachers reach this line; the shared level label below is set for both user
			// types.
			tv_teacher_level.setText(String.format(getString(R.string.cents_level),centlevel));

			identityText = "老师";
		}
		// Drives the progress bar directly, so the value is taken as already on the bar's scale.
		int levelPercent = centInfo.getLevelPercent();

		centTv.setText(""+centsNum);
		level.setText(String.format(getString(R.string.cents_level),centlevel));
		progressBar.setProgress(levelPercent);
		int exceedPercent = centInfo.getExceedPercent();
		// Fills the comparison text with the exceed percentage plus "%", the points still lacking,
		// the next level (centlevel + 1) and the identity label. For example, exceed 60, lack 120
		// and level 3 give "60%", 120, 4.
		percentTv.setText(String.format(getString(R.string.parent_percent), exceedPercent + "%",
				centInfo.getLackNum(), (centlevel + 1), identityText ));
		// Saves the role from this response, so other code reading user_role sees the latest
		// value.
		sPreferenceUtil.setInt("user_role",userRole);
		int lackNum = centInfo.getLackNum();
		String perStr = String.format(getString(R.string.parent_percent), exceedPercent + "%", lackNum,  (centlevel + 1), identityText );
		int startIndex1 = perStr.indexOf(""+exceedPercent);
		int startIndex2 = perStr.indexOf(""+lackNum);

	}
	
	private void initUI() {
		// Relies on initAdapterView having set userType; if it has not, userType is still 0 and
		// only the name is set.
		userName.setText(role.getUsername());
		if (userType == 2){
			String className =role.getClassName();
			if (!TextUtils.isEmpty(className)){
				int imageRes = R.mipmap.cent_level2;
				// The first match in the order 幼, 小, 初, 高 wins. A non-empty class name that
				// matches none of them keeps the default cent_level2 image.
				if (className.contains("幼")){
					imageRes = R.mipmap.cent_level1;
				}else if (className.contains("小")){
					imageRes = R.mipmap.cent_level2;
				}else if (className.contains("初")){
					imageRes = R.mipmap.cent_level3;
				} else if (className.contains("高")){
					imageRes = R.mipmap.cent_level4;
				}
				iv_parent_bg.setImageResource(imageRes);
			}
			// Parents see growth and privileges but no medals. The trial background and tree stay
			// hidden until refreshCentUI finds role 2 or 5.
			ll_medal.setVisibility(View.GONE);
			ll_privilege.setVisibility(View.VISIBLE);
			fl_privilege.setVisibility(View.VISIBLE);
			toVIP.setVisibility(View.VISIBLE);
			toVIP.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
			experienceTime.setVisibility(View.VISIBLE);
			ll_growth.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.GONE);
			iv_little_tree.setVisibility(View.GONE);
		}else if (userType == 1){
			// Teachers get the medal row and no growth, privilege or VIP views.
			ll_growth.setVisibility(View.GONE);
			iv_parent_bg.setImageResource(R.mipmap.teacher_cent_bg);
			ll_privilege.setVisibility(View.GONE);
			fl_privilege.setVisibility(View.GONE);
			toVIP.setVisibility(View.GONE);
			experienceTime.setVisibility(View.GONE);
			ll_medal.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListener() {
		settingMine.setOnClickListener(this);
		toVIP.setOnClickListener(this);
		privilegeTv.setOnClickListener(this);
		shoppingTv.setOnClickListener(this);
		gainCentTv.setOnClickListener(this);
		level.setOnClickListener(this);
		centTv.setOnClickListener(this);
		rv_task.setOnItemClickListener(this);
		rv_privilege.setOnItemClickListener(this);
		rl_recommend_goods.setOnItemClickListener(this);
		tv_teacher_level.setOnClickListener(this);
	}

	@Override
	protected void initComponent() {
		hideTitle();
		initUI();
		// refreshCentUI and asyncData both use sPreferenceUtil, so it must be set before the first
		// network answer arrives.
		sPreferenceUtil = SPreferenceUtil.getInstance(mContext, 2);
		userGuideSP = SPreferenceUtil.getInstance(mContext,1);
		isShow = userGuideSP.getBoolean("is_show_user_guide",true);
	}
	private void initAdapterView(){
		medalList = new ArrayList<>();
		// userType is fixed here before GoodAdapter receives it, and initUI and every refresh read
		// the same value.
		userType = role.getUserType();
		goodAdapter = new GoodAdapter(mContext,userType);
		rl_recommend_goods.setAdapter(goodAdapter);
		// TaskAdapter is given this activity, so a tap can reach gotoCompleteTask.
		taskAdapter = new TaskAdapter(this,2);
		rv_task.setAdapter(taskAdapter);
		privilegeAdapter = new PrivilegeAdapter(this);
		// Converted once; refreshPrivilegeUI reuses it for every layout.
		privilegeHeight = AppVersionUtil.dipToPx(mContext,145.0F);
		rv_privilege.setAdapter(privilegeAdapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both responses call closeDialog in onGetResult, so the wait dialog closes on whichever
		// answers first.
		showDialog(getString(R.string.tips_wait));
		CentsRequestApi.getInstance().getCentInfo(mContext,this);
		CentsRequestApi.getInstance().getTaskItem(mContext,1,this);
	}

	private void asyncData(){
		// Only parents use privileges; teachers go straight to the goods check below.
		if (userType == 2) {
			List<Privilege> list = PrivilegeDao.getInstance(mContext).findAllSimpleData();
			if (list != null && list.size() != 0) {
				rv_privilege.setVisibility(View.VISIBLE);
				// The privilege cache is reused only when the stored day string equals today's
				// "yyyy-MM-dd" text. A missing stamp is "" and never matches, so the data is
				// requested.
				String date = sPreferenceUtil.getString("refresh_privilege_time", "");
				String nowDate = TimeUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
				 if (!date.equals(nowDate)) {
					CentsRequestApi.getInstance().getPrivilegeItem(mContext, 0, this);	//获取权益数据
				} else {
					refreshPrivilegeUI(list,list.size());
				}
			}else{
				CentsRequestApi.getInstance().getPrivilegeItem(mContext, 0, this);
			}
		}
		List<Good> goodList =  GoodsDao.getInstance(mContext).findAllSimpleData();
		if (goodList != null && goodList.size() != 0) {
			// Goods are reused while the stamp is under 4 hours old, that is 14,400,000 ms. A
			// missing stamp is 0, which always counts as stale.
			long time = sPreferenceUtil.getLong("refresh_goods_time", 0L);
			long now = System.currentTimeMillis();
			// 商品缓存超过4小时则重新请求
			if ((now - time) > (1000 * 60 * 60 * 4)) {
				CentsRequestApi.getInstance().getGoodsItem(mContext, 0L,
						10, 1, this);
			} else {
				// Serving from the cache does not write a new stamp, so the 4-hour window still
				// counts from the last network load.
				tv_no_goods.setVisibility(View.GONE);
				rl_recommend_goods.setVisibility(View.VISIBLE);
				goodAdapter.clearNoRefresh();
				goodAdapter.appendToList(goodList);
				goodAdapter.notifyDataSetChanged();
			}
		} else {
			CentsRequestApi.getInstance().getGoodsItem(mContext, 0L,
					10, 1, this);
		}
	}

	@Override
	public void onGetResult(String action, String apicode,
							JSONObject response, int error) {
		// Runs before any check, so the wait dialog closes even when the request failed.
		closeDialog();
		// A non-zero error or a null body shows a generic failure toast and nothing else changes.
		if (error != 0 || response == null) {
			ToastUtil.showToast(mContext, getString(R.string.toast_msg_get_fail));
			return;
		}
		try {
			int result = response.getInt("state");
			// state 1 means success. Any other state shows the server's msg, and a missing field
			// falls through to the JSONException toast.
			if ("100114".equals(apicode)) { // 获取积分信息
				if (result == 1) {
					JSONObject jsonObject = response.getJSONObject("centInfo");
					centInfo = JsonParser.parseObject(jsonObject.toString(), CentInfo.class);
					Message msg = Message.obtain();
					msg.what = CODE_REFRESH_UI;
					// handleMessage is called directly instead of posting, so the UI refresh runs
					// at once on the thread that delivered this callback.
					mHandler.handleMessage(msg);
				} else {
					ToastUtil.showToast(mContext, response.getString("msg"));
				}
			// 刷新任务数据
			} else if ("100115".equals(apicode)) {   // 获取tasks,任务中心任务列表
				if (result == 1) {
					// The task list is replaced rather than appended to, so repeated resumes do
					// not duplicate tasks.
					List<Task> list = JsonParser.parseList(response, Task.class);
					taskAdapter.clearNoRefresh();
					taskAdapter.appendToList(list);
					taskAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(mContext, response.getString("msg"));
				}

				// 获取权益数据
			} else if ("100116".equals(apicode)) {
				if (result == 1) {
					// Cleared on success, even when the list turns out empty.
					isRefresh =false;
					List<Privilege> list = JsonParser.parseList(response,Privilege.class);
					int size = list.size();
					if (size > 0){
						rv_privilege.setVisibility(View.VISIBLE);
						refreshPrivilegeUI(list,size);
						// This stamp is the one asyncData compares with today's date text.
						sPreferenceUtil.setString("refresh_privilege_time", DateFormatUtil.formatDate(new Date()));
						// The cache is wiped and refilled only when the list is non-empty, so an
						// empty answer keeps the old rows.
						PrivilegeDao.getInstance(mContext).deleteAllData();
						for (Privilege privilege : list){
							PrivilegeDao.getInstance(mContext).addSimpleData(privilege);
						}
					}else{
						tv_upgrade.setVisibility(View.VISIBLE);
						rv_privilege.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.showToast(mContext, response.getString("msg"));
				}
				// 获取商品数据
			} else if ("100118".equals(apicode)) {
				if (result == 1) {
					isRefresh = false;
					// Same pattern as privileges: a non-empty list replaces the adapter contents
					// and the cache and stamps the time, and an empty list shows the no-goods
					// text.
					List<Good> list = JsonParser.parseList(response, Good.class);
					if (list.size() > 0) {
						tv_no_goods.setVisibility(View.GONE);
						rl_recommend_goods.setVisibility(View.VISIBLE);
						goodAdapter.clearNoRefresh();
						goodAdapter.appendToList(list);
						goodAdapter.notifyDataSetChanged();
						// The millisecond stamp that asyncData uses for the 4-hour check.
						sPreferenceUtil.setLong("refresh_goods_time",
								System.currentTimeMillis());
						GoodsDao.getInstance(mContext).deleteAllData();
						for (Good good : list) {
							GoodsDao.getInstance(mContext)
									.addSimpleData(good);
						}
					} else {
						tv_no_goods.setVisibility(View.VISIBLE);
						rl_recommend_goods.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.showToast(mContext, response.getString("msg"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
		}

	}

	private void refreshPrivilegeUI(List<Privilege> list,int size){
		privilegeAdapter.clearNoRefresh();
		privilegeAdapter.appendToList(list);
		// 设置权益GridView的宽高
		LinearLayout.LayoutParams gvParams =new LinearLayout.LayoutParams(privilegeAdapter.getCount() * screenWidth / 3,privilegeHeight);
		rv_privilege.setLayoutParams(gvParams);
		rv_privilege.setNumColumns(privilegeAdapter.getCount());
		// The upgrade hint shows whenever fewer than 3 privileges are listed.
		tv_upgrade.setVisibility(size >= 3? View.GONE : View.VISIBLE);
	}
	/**
	 * Maps a task code to the screen where that task is done; unknown codes do nothing.
	 */
	public void gotoCompleteTask(String code) {
		switch (code) {
			case "D100009" :
				ActivityNavigator.startActivity(this,ActivityNames.olympicSpecialActivity);
				break;
			case "D100012" : {
				Bundle bundle = new Bundle();
				// The group lookup runs in a background task. The chat screen opens only if
				// queryGroups(20) returns at least one group, and it uses the first one; a
				// SQLException is just printed.
				TaskExecutor.getInstance().execute(new BackgroundTask("从数据库查询contactsGroup") {
					@Override
					public void doTask(Object obj) {
						try {
							List<ContactsGroups> groups = ContactsDBHelper.getInstance(mContext).queryGroups(20);
							// The first group is kept in the contactsGroups field as well as put
							// in the bundle.
							if (groups != null && groups.size() > 0) {
								contactsGroups = groups.get(0);
								bundle.putSerializable("contactsGroups", contactsGroups);
								bundle.putString("type","gChat");
								bundle.putString("classId",role.getClassId()+ "");
								bundle.putString("className",role.getClassName());
								ActivityNavigator.startActivityWithExtras(CentMainActivity.this, ActivityNames.newsChatActivity, bundle);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				});

			}
			break;
			case "D100024" : {
				// Builds the page address from the configured host and the role's user id, user
				// type, area abbreviation and account id.
				IntentHelper.openWebView(this, "", "http://" + QtsppApplication.getConfig().getAddress()
						+ "/mobile3/pull/web/growtree.do?action=index&userId=" + role.getUserId() + "&userType="
						+ role.getUserType() + "&areaAbb=" + role.getAreaAbb() + "&accountId=" + role.getAccountId(), 0);
			}
			break;
			case "D100018" :
				ActivityNavigator.startActivity(this,ActivityNames.shareClassQrCodeActivity);
				break;
			case "D100000" :
				ActivityNavigator.startActivity(this,ActivityNames.homeworkListActivity);
				break;
			case "D100001" :
				ActivityNavigator.startActivity(this,ActivityNames.teacherCreateMsgNotifyActivity);
				break;
			case "D100023" :
				ActivityNavigator.startActivity(this,ActivityNames.classAlbumActivity);
				break;
			case "D100002" :
				ActivityNavigator.startActivity(this,ActivityNames.classAlbumActivity);
				break;
			case "D100004" : {
				// The same code opens the class QR screen for parents and the grade picker for
				// everyone else.
				if(role.getUserType()==2){
					ActivityNavigator.startActivity(this,ActivityNames.shareClassQrCodeActivity);
				}else{
					ActivityNavigator.startActivity(this,ActivityNames.selectGradeActivity);
				}
			}
			break;
			case "S100015" : {
				ActivityNavigator.startActivity(this, ActivityNames.olympicCampActivity);
			}
			break;
			case "S100027" : {
				Bundle bundle = new Bundle();
				bundle.putString("details","");
				bundle.putString("type","1");
				bundle.putInt("isChangePhone",0);
				ActivityNavigator.startActivityWithExtras(this,ActivityNames.contactsDetailsActivity,bundle);
			}
			break;
			case "D100021" : {
				Bundle bundle = new Bundle();
				// Both codes above and below open the home screen with from_type 1.
				bundle.putInt("from_type", 1);
				ActivityNavigator.startActivityWithExtras(this, ActivityNames.homeActivity, bundle);
			}
			break;
			case "D100022" : {
				Bundle bundle = new Bundle();
				bundle.putInt("from_type", 1);
				ActivityNavigator.startActivityWithExtras(this, ActivityNames.homeActivity, bundle);
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// userRole still holds the value from the last cent info, because onActivityResult is
		// delivered before onResume requests it again. The dialog appears only when that role is
		// 3.
		if ((requestCode == CODE_UPGRADE_VIP) && (userRole == 3)){
			DialogHelper.showUpdateDialog(1, this, "", getString(R.string.to_vip_content), "我知道了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CentMainActivity.this.finish();
					// Closes this and every other tracked activity, then starts the login screen.
					BaseActivity.finishAll();
					ActivityNavigator.startActivity(CentMainActivity.this,ActivityNames.newsLoginActivity);
				}
			}, "");
		}
	}



	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setting_mine) {
			Bundle bundle = new Bundle();
			// Passes the last loaded role, which is 0 before any cent info has arrived.
			bundle.putInt("user_role",userRole);
			ActivityNavigator.startActivityWithExtras(this,ActivityNames.mineActivity,bundle);
		} else if (id == R.id.tv_gain_cent) {
			IntentHelper.startActivityOfClass(this,GainCentActivity.class);
		} else if (id == R.id.tv_go_privilege) {
			Bundle bundleCurrentLevel = new Bundle();
			bundleCurrentLevel.putInt("current_level",centlevel);
			IntentHelper.startActivityWithBundle(this,MyPrivilegeActivity.class,bundleCurrentLevel);
		} else if (id == R.id.tv_go_shopping) {
			Bundle bundleShop = new Bundle();
			bundleShop.putInt("type_page", CentDetailActivity.PAGE_SHOPPING);
			bundleShop.putInt("count_cent",centsNum);
			IntentHelper.startActivityWithBundle(this,CentDetailActivity.class,bundleShop);
		} else if (id == R.id.tv_to_vip) {
			Bundle bundle1 = new Bundle();
			bundle1.putString("url",vipUrl);
			IntentHelper.startActivityForResultWithBundle(this,BrowserActivity.class,CODE_UPGRADE_VIP,bundle1);
		} else if (id == R.id.tv_growth_level) {
			Bundle bundle2 = new Bundle();
			// Overwrites growthUrl with the parent rules page; the teacher branch below does the
			// same with the teacher page.
			growthUrl = URLHelper.ROOT_URL +"/mobile3/ucredit/parents_level.html";
			bundle2.putString("url",growthUrl);
			IntentHelper.startActivityWithBundle(this,GrowthRuleActivity.class,bundle2);
		} else if (id == R.id.tv_cent_num) {
			IntentHelper.startActivityOfClass(this,CentRuleActivity.class);
		} else if (id == R.id.tv_teacher_level) {
			Bundle teacherLevelBundle =new Bundle();
			growthUrl = URLHelper.ROOT_URL +"/mobile3/ucredit/teacher_level.html";
			teacherLevelBundle.putString("url",growthUrl);
			IntentHelper.startActivityWithBundle(this,GrowthRuleActivity.class,teacherLevelBundle);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		int viewId = parent.getId();
		if (viewId == R.id.rv_task) {
			Task task = taskAdapter.getItem(position);
			String taskCode = task.getTaskCode();
			// Only tasks with completion state 0 start a task screen; taps on finished tasks are
			// ignored.
			if (task.getIsCompleted() == 0) { // 如果是未完成状态
				gotoCompleteTask(taskCode);
			}
		} else if (viewId == R.id.rv_privilege) {
			Privilege privilege = privilegeAdapter.getItem(position);
			// Disabled privileges ignore taps. Enabled ones open GrowthRuleActivity with the
			// title, the code and from_type 100.
			if (privilege.getIsEnable() == 1) {
				Bundle privilegeBundle = new Bundle();
				privilegeBundle.putString("title", privilege.getCpTitle());
				privilegeBundle.putString("id_java_bean", privilege.getBossCode());
				privilegeBundle.putInt("from_type",100);
				IntentHelper.startActivityWithBundle(this,GrowthRuleActivity.class,privilegeBundle);
			}
		} else if (viewId == R.id.rl_recommend_goods) {
			Bundle goodBundle = new Bundle();
			// Passes the good id together with the current points, so the exchange screen knows
			// the balance.
			goodBundle.putString("id_java_bean",goodAdapter.getItem(position).getGoodId());
			goodBundle.putInt("count_cent",centsNum);
			IntentHelper.startActivityWithBundle(this,ExchangeGoodsActivity.class,goodBundle);
		}
	}

	/**
	 * 用于显示我的身份
	 */
	private class MedalAdapter extends XXTWrapBaseAdapter<Medal>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new 40 by 40 px ImageView for each position and does not reuse convertView.
			ImageView imageView = new ImageView(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(40,40);
			imageView.setLayoutParams(lp);
			Medal medal = getItem(position);
			// Types A to E each pick a medal icon, and any other type falls back to the same icon
			// as E.
			int resourceId = R.mipmap.level_cu;
			switch (medal.getMedalType()){
				case "A" :
					resourceId = R.mipmap.level_diamond;
					break;
				case "B" :
					resourceId = R.mipmap.level_pt;
					break;
				case "C" :
					resourceId = R.mipmap.level_au;
					break;
				case "D" :
					resourceId = R.mipmap.level_ag;
					break;
				case "E" :
					resourceId = R.mipmap.level_cu;
					break;
			}
			imageView.setImageResource(resourceId);
			return imageView;
		}
	}
}

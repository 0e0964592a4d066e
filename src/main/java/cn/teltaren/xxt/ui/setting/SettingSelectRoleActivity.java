/*
 * Lets the user pick which role of the logged-in account to act as, then switches the app to it.
 * With exactly one role and a type other than "2", it selects that role and forwards at once.
 * Tapping a row shows a progress dialog while SwitchRoleTask runs switchRole on a worker thread.
 * switchRole makes the role current and default, persists it, resets cached state and sends
 * message 2 to RoleHandler. On the main thread, RoleHandler closes the dialog and calls
 * checkRoleInfo, which either moves on through finishWithResult or asks the user to complete the
 * role's details.
 */
package cn.teltaren.xxt.ui.setting;

import cn.teltaren.xxt.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.xxt.adapter.GDChangeRoleAdapter;
import cn.teltaren.xxt.bean.LoginBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.db.RoleOpenControlDBHelper;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.login.LoginActivity;
import cn.teltaren.xxt.ui.login.JoinClassActivity;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.DeviceUtil;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.ssp.xxtUitl.rolerSerializable.RoleSerializableUtil;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;

import com.chinaMobile.MobileAgent;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SettingSelectRoleActivity extends XXTBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
	private List<Role> roles;
	private int selectedUserId;
	private ListView roleList = null;
	private BaseApplication app;
	/**
	 * Stays empty unless the intent carries a non-empty id; finishWithResult opens the id-specific
	 * target only when the value is neither empty nor "88".
	 */
	private String userIdExtra = "";
	GDChangeRoleAdapter roleAdapter;
	SharedPreferences loginPrefsStore = null;
	private SharedPreferences loginPrefs;
	/**
	 * Overwritten from the intent in loadArguments, so it is null when the extra is absent; every
	 * check uses "2".equals(type), which treats null as not "2".
	 */
	private String type = "1";
	private LoginBean loginBean = null;
	private String packageName;
	
	// 顶部的返回按钮
	private ImageView backBtn;
	
	// 顶部的添加用户按钮
	private TextView addUserBtn;
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there even when the switch worker sends them.
	 */
	private Handler handler = new RoleHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_role_activity);
		loadArguments();
		initViews();
		loadRoles();
	}

	private void loadArguments() {
		loginPrefsStore = getSharedPreferences("login.xml", Context.MODE_PRIVATE);
		selectedUserId = loginPrefsStore.getInt("selectUserId", 0);
		type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(id)) {
			userIdExtra = id;
		}
	}

	private void initViews() {
		app = (BaseApplication) getApplicationContext();
		roleList = (ListView) findViewById(R.id.lv_role);
		backBtn = (ImageView) findViewById(R.id.btn_back);
		addUserBtn = (TextView) findViewById(R.id.choose_role_add_user);
		
		backBtn.setOnClickListener(this);
		addUserBtn.setOnClickListener(this);
		roleList.setOnItemClickListener(this);
		
		// The add-user button shows only in the guangdong package, and only when type is "2".
		if (pkName.equals("cn.teltaren.xxt.guangdong") && "2".equals(type)) {
			addUserBtn.setVisibility(View.VISIBLE);
		}else{
			addUserBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载角色信息
	 */
	private void loadRoles(){
			// Roles come from BaseApplication; loginBean below is the serialized login data whose
			// items carry the default flags.
			roles = BaseApplication.getItems();
		try {
			// If deserializing fails, loginBean stays null and the later default-flag steps do
			// nothing.
			loginBean = RoleSerializableUtil.deserializePerson(mContext);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A single role is chosen without asking unless type is "2"; a null list or several roles
		// leave the choice to the user.
		if ((roles != null && roles.size() == 1) && !"2".equals(type)) {
			((BaseApplication) getApplication()).setRole(roles.get(0));
			markDefaultRole();
			DatabaseHelper.exitDb(roles.get(0)
					.getUserId(), roles.get(0)
					.getUserType());
			if (!TextUtils.isEmpty(userIdExtra) && !"88".equals(userIdExtra)) {
				Navigator.openWithExtra(this,
						PrefKeys.TARGET_BY_ID, "id", userIdExtra);
			} else {
				Navigator.open(this, PrefKeys.DEFAULT_TARGET);
			}
			finish();
		}
		packageName = getPackageName();
		roleAdapter = new GDChangeRoleAdapter(this, roles);
		roleList.setAdapter(roleAdapter);
	}

	/**
	 * 将第一个项设置为默认角色
	 */
	private void markDefaultRole() {
		// Marks item 0 only and leaves the flags of other items unchanged; an empty item list
		// throws inside the try and is only logged, so nothing is saved.
		if (loginBean != null) {
			try {
				//只选择了一个角色，则将那个角色设为默认角色
				loginBean.getItems().get(0).setIsDefault(1);
				RoleSerializableUtil.serializePerson(mContext, loginBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置默认角色
	 * @param index 索引
	 */
	private void setDefaultRole(int index){
		try {
			// Sets exactly one default: with three items and index 1, the flags become 0, 1, 0,
			// while an index outside the list clears all of them. The whole bean is then
			// serialized again.
			if (loginBean != null && (loginBean.getItems().size() >= 1)) {
				for (int i = 0; i < loginBean.getItems().size(); i++) {
					if (i == index) {
						loginBean
								.getItems().get(i)
								.setIsDefault(1);
					} else {
						loginBean
								.getItems().get(i)
								.setIsDefault(0);
					}
				}
				RoleSerializableUtil.serializePerson(mContext, loginBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按钮的点击事件处理
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back) {
			if ("2".equals(type)) {
				finish();
			} else {
				ActivityNavigator.startActivity(context,
						LoginActivity.class);
				finish();
			}
		} else if (id == R.id.choose_role_add_user) {
			// Reads the stored login name; if it is empty, the tap does nothing.
			SharedPreferences prefs = getSharedPreferences(
					"login.xml", Context.MODE_PRIVATE);
			String phoneNum = prefs.getString(
					"uname", "");
			// 判断登陆账号是否是手机号，如果不是，弹出提示框让用户手机号登录的
			if (!StringUtil.isEmpty(phoneNum)) {
				// Only a login that is a mobile number may add a role through JoinClassActivity;
				// any other name gets the re-login dialog.
				if (StringUtil.isMobileNumber(phoneNum)) {
					ActivityNavigator.startActivity(context,
							JoinClassActivity.class);
				} else {
					showLoginDialog(SettingSelectRoleActivity.this);
				}
			}

		}
	}

	/**
	 * 在登陆时如果账号是非手机号码，弹出提示框要求用户用手机号登陆并重新添加角色
	 * 
	 * @param context
	 */
	public static void showLoginDialog(final Context context) {
		AlertDialog loginDialog = new AlertDialog.Builder(context).create();
		// The window content is replaced after show(), once the dialog has built its own views, so
		// the shared public_exit_dialog layout is what appears.
		loginDialog.show();
		Window window = loginDialog.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView contentView = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancelTxt = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView submitTxt = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		tile.setVisibility(View.VISIBLE);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		String appName = context.getResources().getString(
				R.string.gd_app_name);
		contentView
				.setText("您需要用手机号码登录，才能添加新的家长角色！ ");
		// The view with the cancel id gets the re-login label and action, while the submit view
		// gets the cancel label and only dismisses.
		cancelTxt.setText("重新登录");
		submitTxt.setText("取消");

		submitTxt.setOnClickListener(new DismissDialogListener(loginDialog));
		cancelTxt.setOnClickListener(new ReLoginClickListener(loginDialog,
				context));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The progress dialog cannot be cancelled, so it stays up until RoleHandler receives
		// message 2 after the switch.
		DialogUtil.showProgressDialog(SettingSelectRoleActivity.this, "切换角色中，请稍候...");
		DialogUtil.setDialogCancelable(false);
		// Runs the switch off the main thread; position is the tapped row, which indexes the same
		// roles list the adapter shows.
		new Thread(new SwitchRoleTask(SettingSelectRoleActivity.this, position)).start();
	}

	/**
	 * 执行切换角色的动作
	 * @param i
	 */
	private void switchRole(int i){
		// The current role, if there is one, is recorded as the previous user before it is
		// replaced.
		if (BaseApplication.getRole() != null) {
			BaseApplication.setPreviousUserId(BaseApplication.getRole()
					.getUserId());
			BaseApplication.setPreviousUserType(BaseApplication.getRole()
					.getUserType());
		}
		((BaseApplication) getApplication()).setRole(roles
				.get(i));
		// Keeps the inherited role field in step with BaseApplication, because checkRoleInfo and
		// sendStatistics read the field.
		role = BaseApplication.getRole();
		/* 选择的角色设置为默认角色 */
		setDefaultRole(i);
		GlobalState.cachedData = null;
		DatabaseHelper.exitDb(role.getUserId(), role.getUserType());
		SharedPreferences.Editor editor = loginPrefsStore.edit();
		// Saved so that the next opening of this screen reads the chosen user id back in
		// loadArguments.
		editor.putInt("selectUserId", role.getUserId());
		editor.commit();
		BaseApplication.setInitialized(false);
		SPreferenceUtil.setRoleSP2Null();
		// This is the last step: message 2 hands control back to the main thread through
		// RoleHandler.
		handler.sendEmptyMessage(2);
	}

	final void checkRoleInfo() {
		// Only the guangdong package inspects free users; every other package goes straight to
		// finishWithResult.
		if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
			// 广东版本切换角色时若角色为假用户，则提示用户去完善信息,否则直接返回数据。
			if (role.getIsFreeUser() == 1) {
				int joinId = BaseApplication.getRole().getJoinId();
				boolean joined = false;
				// A database failure is only logged and leaves joined false.
				try {
					joined = RoleOpenControlDBHelper.getInstance(
							this).findRole(joinId);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A free user passes if a join record exists or the user id is neither 0 nor -1;
				// for example, id 0 with no join record shows the complete-info dialog.
				if (joined
						|| (BaseApplication.getRole()
								.getUserId() != 0 && BaseApplication
								.getRole().getUserId() != -1)) {
					finishWithResult();
				} else {
					showCompleteInfoDialog(SettingSelectRoleActivity.this);
				}
			} else {
				finishWithResult();
			}
		} else {
			finishWithResult();
		}
	}
	/**
	 *发送切换角色统计信息
	 * @param content 统计内容
	 */
	protected void sendStatistics(String content) {
		// Reports only in the guangdong package; with no role, the report carries -1 and empty
		// strings for the user fields. This activity is the callback, and onGetResult ignores the
		// reply.
		if ("cn.teltaren.xxt.guangdong".equals(pkName)) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd    hh:mm:ss");
			sDateFormat.format(new Date());
			if(role==null){
				MessageApi.getInstance().reportTrace(mContext,
						-1, "", "", -1, -1, app.getAppVersion(), 103,
						"爱学网", 0, 2, content, 1, "2", "1", "1",
						DeviceUtil.getDeviceInfo(context), -1,
						"", systemVersion, networkType,
						this);
			}else {
				MessageApi.getInstance().reportTrace(mContext,
						role.getUserId(), role.getAreaAbb(),
						BaseApplication.getLoginName(), role.getSchoolId(), role.getUserType(), app
								.getAppVersion(), 103, "爱学网", 0, 2, content, 1, "2", "1", "1",
						DeviceUtil.getDeviceInfo(context), role.getClassId(),
						role.getGradebank(), systemVersion, networkType, this);
			}
		}
	}
	final void finishWithResult() {
		// Both branches finish this screen; only the default-target branch clears
		// GlobalState.cachedData first.
		if (!TextUtils.isEmpty(userIdExtra) && !"88".equals(userIdExtra)) {
			Navigator.openWithExtra(this, PrefKeys.TARGET_BY_ID,
					"id", userIdExtra);
			finish();
		} else {
			GlobalState.cachedData = null;
			Navigator.open(this, PrefKeys.DEFAULT_TARGET);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back key event, in the same way as onBackPressed, and returning
		// true stops the system's own back handling; repeats from a held key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if ("2".equals(type)) {
				finish();
			} else {
				ActivityNavigator.startActivity(context,
						LoginActivity.class);
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	public void showCompleteInfoDialog(final Context context) {
		AlertDialog loginDialog = new AlertDialog.Builder(context).create();
		loginDialog.show();
		Window window = loginDialog.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView contentView = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancelTxt = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView submitTxt = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		tile.setVisibility(View.VISIBLE);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		String appName = context.getResources().getString(
				R.string.gd_app_name);
		contentView.setText("所选的角色没有完善信息，可继续完善");
		submitTxt.setText("立即前往");
		cancelTxt.setText("以后再说");
		// In this dialog the cancel view keeps the user on the normal path through
		// finishWithResult, while the submit view leads to JoinClassActivity.
		cancelTxt.setOnClickListener(new CancelCompleteListener(this, loginDialog));

		submitTxt.setOnClickListener(new GoCompleteListener(this, loginDialog));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobileAgent is told of every pause and resume, so its calls stay paired with the
		// activity lifecycle.
		MobileAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject obj,
			int status) {
		// 请求结果无需处理
	}
	@Override
	public void onBackPressed() {
		if ("2".equals(type)) {
			finish();
		} else {
			ActivityNavigator.startActivity(context,
					LoginActivity.class);
			finish();
		}
	}

	/** 2：切换角色完成，关闭进度框并检查所选角色 */
	static class RoleHandler extends Handler {
		private final SettingSelectRoleActivity activity;

		RoleHandler(SettingSelectRoleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Any other message is ignored.
			if (msg.what == 2) {
				DialogUtil.closeProgressDialog();
				activity.checkRoleInfo();
			}
		}
	}

	/** 在后台切换到第 position 个角色 */
	static class SwitchRoleTask implements Runnable {
		private final SettingSelectRoleActivity activity;
		private final int position;

		SwitchRoleTask(SettingSelectRoleActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void run() {
			// Runs on the worker thread that onItemClick starts.
			activity.switchRole(position);
		}
	}

	/** “取消”：关闭提示框 */
	static class DismissDialogListener implements View.OnClickListener {
		private final AlertDialog dialog;

		DismissDialogListener(AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** “重新登录”：关闭提示框，打开登录页 */
	static class ReLoginClickListener implements View.OnClickListener {
		private final AlertDialog dialog;
		private final Context context;

		ReLoginClickListener(AlertDialog dialog, Context context) {
			this.dialog = dialog;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Starts the login screen with the dialog's context; the screen that showed the dialog
			// stays open.
			ActivityNavigator.startActivity(context, LoginActivity.class);
		}
	}

	/** “以后再说”：关闭提示框，进入主页 */
	static class CancelCompleteListener implements View.OnClickListener {
		private final SettingSelectRoleActivity activity;
		private final AlertDialog dialog;

		CancelCompleteListener(SettingSelectRoleActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.finishWithResult();
		}
	}

	/** “立即前往”：关闭提示框，去加入班级完善信息 */
	static class GoCompleteListener implements View.OnClickListener {
		private final SettingSelectRoleActivity activity;
		private final AlertDialog dialog;

		GoCompleteListener(SettingSelectRoleActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			ActivityNavigator.startActivity(activity, JoinClassActivity.class);
			// Also closes the role list, so going back from JoinClassActivity does not return to
			// it.
			activity.finish();
		}
	}
}

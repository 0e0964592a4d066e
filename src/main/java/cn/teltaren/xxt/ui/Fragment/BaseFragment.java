/*
 * Provides shared setup for fragments. On creation it takes the package name, current role and
 * session data from the application object. When the application holds no role, it restores the
 * role and login items from serialized storage and records the screen size. It also closes the
 * shared progress dialog on back actions and cancels notification 0 when the app returns from the
 * background. It handles a gzip contacts payload: it inflates it, parses the JSON into a
 * ContactsBean, saves it with ContactsDBHelper, sets Contacts_Utils.isloadcontact and sends
 * broadcasts.
 */
package cn.teltaren.xxt.ui.Fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Toast;

import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.xxtUitl.contact.Contacts_Utils;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.xxtUitl.rolerSerializable.RoleSerializableUtil;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.LoginBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.ui.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

public class BaseFragment extends Fragment {

	/**
	 * Stays empty when the application has no ShareData during onCreate.
	 */
	public String pkName = "";
	public Role role = null;
	protected DisplayMetrics metric;
	protected int screenWidth;
	protected int screenHeight;
	private ShareData shareData;
	private String session;
	private static final int BUFFER = 1024;

	public Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		shareData=BaseApplication.getShareData();
		if(shareData!=null){
			pkName=shareData.getConfigRead().getPkName();
		}else{
			shareData=BaseApplication.getShareData();
			((BaseApplication)getActivity().getApplication()).setShareData(shareData);
			((BaseApplication)getActivity().getApplication()).setRole(role);
		}
		
		// The application's cached role is used first. Otherwise the role and login data are read
		// from serialized storage and pushed back into the application. Each read has its own try,
		// so a failed role read still lets items and session load.
		if (BaseApplication.getRole() != null) {
			// 获取类实例
			role = BaseApplication.getRole();
		} else {
			try {
				role = RoleSerializableUtil.getCurrentRole(getActivity());
				((BaseApplication)getActivity().getApplication()).setRole(role);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LoginBean person = null;
			try {
				person = RoleSerializableUtil.deserializePerson(getActivity());
				if (person != null) {
					((BaseApplication)getActivity().getApplication()).setItems(person.getItems());
					((BaseApplication)getActivity().getApplication()).setSession(person.getSession());
					shareData=BaseApplication.getShareData();
					((BaseApplication)getActivity().getApplication()).setShareData(shareData);
					((BaseApplication)getActivity().getApplication()).setRole(role);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The DisplayMetrics object is filled only once per instance, while width and height are
		// copied on every onCreate.
		if (metric == null) {
			metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		}
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The role goes in through putSerializable and the session as a string, both from the
		// current state at save time.
		outState.putSerializable("role", role);
		outState.putString("session", BaseApplication.getSession());
		super.onSaveInstanceState(outState);
		
		}

	/**
	 * Any showing progress dialog is dismissed before the host activity finishes.
	 */
	public void onBackPressed() {
		if (DialogUtil.isProgressDialogShowing()) {
			DialogUtil.closeProgressDialog();
		}
		getActivity().finish();
	}

	/**
	 * BackKey
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// This is not a Fragment override, so the host must call it. On back-key release it closes
		// any progress dialog, and every event is then forwarded to the activity, whose result is
		// returned.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_UP:
				if (DialogUtil.isProgressDialogShowing()) { // 菊花常显示在网络请求中时关闭菊花
					DialogUtil.closeProgressDialog();
				}
				break;
			}
		}
		return super.getActivity().dispatchKeyEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag first means notification 0 is cancelled once per return from the
		// background.
		if (BaseApplication.getBaseApplication().getIsAppOnBackgroud()) {
			BaseApplication.getBaseApplication().setIsAppOnBackgroud(false);
			((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		}
	}
	
	
	public void showDialog(String msg) {
		DialogUtil.showProgressDialog(getActivity(), msg);
		// Cancelable, so the user can dismiss a stuck request dialog.
		DialogUtil.setDialogCancelable(true);
	}
	
	public void closeDialog() {
		DialogUtil.closeProgressDialog();
	}
	
	/**
	 * 解析ZIP包通讯录
	 * 
	 * @param data
	 *            ZIP包数据
	 *            
	 */
	public void onGetResultZip(String tag, String msg, byte[] data, int id) {
		try {
			GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			int b = 0;
			byte[] buf = new byte[BUFFER];

			// Inflates in 1024-byte chunks until read returns -1, appending each chunk to o.
			while ((b = gunzip.read(buf, 0, BUFFER)) != -1) {
				o.write(buf, 0, b);
			}
			byte[] unzipped = o.toByteArray();
			o.close();
			gunzip.close();

			ContactsBean cb = analyticalContactsJson(new String(unzipped));
			// A null parse result gives an empty bean that is not saved, and isloadcontact is left
			// unchanged.
			if (cb == null) {
				cb = new ContactsBean();
			} else {
				try {
					// The current role's user id is set before insertion. A success sets
					// isloadcontact to 1, and an SQLException sets it to 3 and shows a long toast.
					cb.setUserId(BaseApplication.getRole().getUserId());
					// 将通讯录实体保存到数据库
					ContactsDBHelper.getInstance(mContext).insetContactsBean(cb);
					Contacts_Utils.isloadcontact = 1;
				} catch (SQLException e) {
					Contacts_Utils.isloadcontact = 3;//下载通讯录失败
					// 通讯录获取失败发送广播通知
					Intent intent = new Intent();
					intent.setAction("cn.teltaren.xxt.guangdong.loadcontacts.error");
					UIUtil.getLocalBroadcastManager(getActivity().getApplicationContext()).sendBroadcast(intent);
					Toast.makeText(mContext, "班群信息获取失败，请手动刷新通讯录！", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			// Failures such as input that is not valid gzip set 3 and broadcast through the
			// activity rather than the local manager.
			e.printStackTrace();
			Contacts_Utils.isloadcontact = 3;//下载通讯录失败
			// 通讯录获取失败发送广播通知
			Intent intent = new Intent();
			intent.setAction("cn.teltaren.xxt.guangdong.loadcontacts.error");
			getActivity().sendBroadcast(intent);
		}
		// 添加成员
		Intent intent = new Intent();
		// Runs on every path, even after a failure, and then reloads the application's group list
		// from the database.
		intent.setAction("cn.teltaren.xxt.guangdong.updatemembercount");
		UIUtil.getLocalBroadcastManager(getActivity().getApplicationContext()).sendBroadcast(intent);
		try {
			BaseApplication.setMcontactsgrouplist(ContactsDBHelper.getInstance(getActivity()).querygroup3());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析通讯录json
	 * 
	 * @param json
	 * @return
	 */
	private static ContactsBean analyticalContactsJson(String json) {
		ContactsBean cb = null;
		// Any parse exception yields null. The JSON is logged only after a successful parse.
		try {
			cb = JsonParser.parseObject(json, ContactsBean.class);
			LogUtil.showLog("MainActivity", "通讯录数据==" + json);
		} catch (Exception e) {
			cb = null;
		}
		return cb;
	}
	
}

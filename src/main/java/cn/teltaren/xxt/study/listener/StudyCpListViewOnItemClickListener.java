/*
 * Decides how a tapped learning app opens: straight into the app, after a server authorization,
 * through an intent URI, by downloading its APK, or on a details page. List rows reach openCp
 * through onItemClick and tagged views through onClick. An untagged view instead goes to
 * checkAuthAndOpen with the bean and details given to the constructor. Both paths end in launchCp,
 * which sends installed local apps through authorizeAndOpen; CpAuthCallback then launches the app
 * or calls launchCp again once the server grants access. The user level, read once per
 * constructor, steers openCp and checkAuthAndOpen.
 */
package cn.teltaren.xxt.study.listener;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.FoundCpDetailsBean;
import cn.teltaren.xxt.service.APKDownloadService;
import cn.teltaren.xxt.ui.BaseApplication;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习应用列表点击监听
 */
public class StudyCpListViewOnItemClickListener implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private Context context;
	private List<FoundCpBean> cpList;
	private boolean hasHeader;// 是否包含头部布局
	/**
	 * Taken from the current role when the listener is built, so a later role change is not seen;
	 * 0 sends openCp to the details page and checkAuthAndOpen to the order page.
	 */
	private int level;// 用户级别
	private FoundCpBean cpBean = null;
	private FoundCpDetailsBean cpDetails = null;

	/**
	 * Leaves cpList, cpBean and cpDetails unset, so it suits only onClick on views tagged with a
	 * FoundCpBean.
	 */
	public StudyCpListViewOnItemClickListener(Context context) {
		this.context =context;
		this.level = BaseApplication.getRole().getLevel();
	}

	/**
	 * Keeps the bean and details that onClick uses when the clicked view has no tag.
	 */
	public StudyCpListViewOnItemClickListener(Context context,
			FoundCpBean cpBean, FoundCpDetailsBean cpDetails) {
		this.context = context;
		this.level = BaseApplication.getRole().getLevel();
		this.cpBean = cpBean;
		this.cpDetails = cpDetails;
	}

	/**
	 * For list rows; hasHeader true means the ListView puts one header view ahead of the items.
	 */
	public StudyCpListViewOnItemClickListener(Context context,
			List<FoundCpBean> cpList, boolean hasHeader) {
		this.context = context;
		this.cpList = cpList;
		this.hasHeader = hasHeader;
		this.level = BaseApplication.getRole().getLevel();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Skips the header's slot: with a header, position 1 maps to cpList index 0.
		int pos = hasHeader ? (position - 1) : position;
		openCp(cpList.get(pos));
	}

	@Override
	public void onClick(View v) {
		String packageName = context.getPackageName();
		// A bean in the view's tag takes precedence over the one given to the constructor.
		FoundCpBean cpBean = (FoundCpBean) v.getTag();
		if (null != cpBean) {
			openCp(cpBean);
		} else {
			checkAuthAndOpen(this.cpBean, this.cpDetails);
		}
	}

	/**
	 * 打开app
	 * 
	 * @param cpBean
	 */
	public void openCp(FoundCpBean cpBean) {
		if (null != cpBean) {
			String packageName = context.getPackageName();
			int type = cpBean.getType();
			int isPay = cpBean.getIsPay();
			// 山东、河北的付费应用直接启动
			if (("cn.qtong.xxt.shandong".equals(packageName)
					|| "cn.teltaren.xxt.hebei".equals(packageName)) && isPay == 1) {
				// For these two package names an isPay of 1 bypasses the level check and the
				// details page.
				launchCp(cpBean, null);
			} else {
				// Only a non-zero level with isPay 3 or 1 may launch directly: type 1 always,
				// types 4 and 5 only when installed; everything else falls through to the details
				// page.
				if (level != 0 && (isPay == 3 || isPay == 1)) {
					// 类型1直接打开
					if (type == 1) {
						launchCp(cpBean, null);
						return;
					}
					// 类型2、3、6进入详情页
					if (type == 2 || type == 3 || type == 6) {
					} else if (type == 4 || type == 5) {
						// 本地应用已安装时直接启动
						if (ActivityNavigator.isAppInstalled(context, cpBean.getPackagename())
								|| ActivityNavigator.isAppInstalled(context, cpBean.getPackagename())) {
							launchCp(cpBean, null);
							return;
						}
					}
				}

				// The details page gets the id as a string and the whole bean under "object"; the
				// casts require context to be an Activity.
				Bundle bundle = new Bundle();
				bundle.putString("id", String.valueOf(cpBean.getId()));
				bundle.putSerializable("object", cpBean);
				if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
					Navigator.openWithExtras((Activity) context, PrefKeys.CP_DETAIL_GUANGDONG_PAGE, bundle);
				} else {
					Navigator.openWithExtras((Activity) context,
							PrefKeys.CP_DETAIL_PAGE, bundle);
				}
			}
		}
	}

	/**
	 * Reads isPay from cpDetails, so cpDetails must be non-null. Level 0 goes to the order page;
	 * for the two listed packages an isPay of 0 asks the server first, and CpAuthCallback calls
	 * launchCp on a 100911 answer with state 1; otherwise launchCp runs at once.
	 */
	private void checkAuthAndOpen(FoundCpBean cpBean,
			FoundCpDetailsBean cpDetails) {
		String packageName = context.getPackageName();
		int isPay = cpDetails.getIsPay();
		if (level == 0) {
			Navigator.open((Activity) context, PrefKeys.ORDER_PAGE);
		} else if (("cn.teltaren.xxt.zhejiang".equals(packageName) || "cn.teltaren.xxt.android.teacher"
				.equals(packageName)) && isPay == 0) {
			// 先请求授权，成功后再启动
			DialogUtil.showProgressDialog(context, "正在登录授权...");
			FoundCpApi.getInstance(context).authorize(cpBean.getId(),
					new CpAuthCallback(cpBean, cpDetails));
		} else {
			launchCp(cpBean, cpDetails);
		}
	}

	/**
	 * 启动应用
	 * 
	 * @param cpBean
	 * @param cpDetails
	 */
	public void launchCp(FoundCpBean cpBean, FoundCpDetailsBean cpDetails) {
		// Type 1 opens the in-app page, types 4 and 5 are local apps, and other types do nothing.
		// The packagename field is tried as an installed package, then as an intent URI, and last
		// the APK is downloaded.
		if (null != cpBean) {
			int type = cpBean.getType();
			if (type == 1) {// 类型1打开应用页面
				openCpPage(cpBean, type);
			} else if (type == 2 || type == 3 || type == 6) {
			} else if (type == 4 || type == 5) {
				// 获取packagename,无则返回错误
				String packagename = cpBean.getPackagename();
				if (packagename != null && !packagename.equals("")) {
					if (ActivityNavigator.isAppInstalled(context, packagename)) {// 应用已安装，授权后打开
						String startTime = cpBean.getStart();
						authorizeAndOpen(cpBean);

					} else if (ActivityNavigator.canOpenUri(context, packagename)) {// 通过scheme尝试跳转
						try {
							Intent in = Intent.parseUri(packagename,
									Intent.URI_INTENT_SCHEME);
							context.startActivity(in);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					} else {// 否则进入下载模式
						// Details win when given; calls from openCp pass null details and download
						// from the bean's own URL.
						String downloadUrl = cpDetails == null ? cpBean.getUrl() : cpDetails.getUrl();
						Intent intent = new Intent(context,
								APKDownloadService.class);
						intent.putExtra("downloadUrl", downloadUrl);
						intent.putExtra("apkName", cpBean.getName());
						// Stopping first ends a running download service before it is started
						// again with these extras.
						context.stopService(intent);
						context.startService(intent);
					}
				} else {// packagename为空，返回错误
					ToastUtil.showToast(context, "packagename error!");
				}

			}
		}

	}

	private void openCpPage(FoundCpBean cpBean, int type) {
		Bundle bundle = new Bundle();
		bundle.putString("id", cpBean.getId());
		bundle.putString("appId", cpBean.getAppId());
		bundle.putString("name", cpBean.getName());
		bundle.putInt("type", type);
		Navigator.openWithExtras((Activity) context, PrefKeys.CP_APP_PAGE, bundle);
	}

	/**
	 * 登录平台获取授权
	 * 
	 * @param cpBean
	 */
	private void authorizeAndOpen(FoundCpBean cpBean) {
		DialogUtil.showProgressDialog(context, "正在登录授权...");
		DialogUtil.setDialogCancelable(true);
		FoundCpApi.getInstance(context).authorizeApp(
				String.valueOf(cpBean.getId()), cpBean.getAppId(),
				new CpAuthCallback(cpBean));
	}

	/**
	 * 应用授权回调
	 */
	private class CpAuthCallback implements ResultCallback {

		/**
		 * Copied from the bean when the callback is built, so the launch uses the values from
		 * request time.
		 */
		private String packageName;
		private String startTime;
		private int type;
		private FoundCpBean cpBean = null;
		private FoundCpDetailsBean cpDetails;

		CpAuthCallback(FoundCpBean cpBean) {
			if (cpBean.getPackagename() != null) {
				this.packageName = cpBean.getPackagename();
			} else if (cpBean.getPackagename() != null) {
				this.packageName = cpBean.getPackagename();
			}

			this.startTime = cpBean.getStart();
			this.type = cpBean.getType();
			this.cpBean = cpBean;
		}

		CpAuthCallback(FoundCpBean cpBean, FoundCpDetailsBean cpDetails) {
			if (cpBean.getPackagename() != null) {
				this.packageName = cpBean.getPackagename();
			} else if (cpBean.getPackagename() != null) {
				this.packageName = cpBean.getPackagename();
			}
			this.startTime = cpBean.getStart();
			this.type = cpBean.getType();
			this.cpBean = cpBean;
			this.cpDetails = cpDetails;
		}

		/**
		 * Always closes the progress dialog. Only resultCode 0 with state 1 acts: cmd 10084
		 * launches the installed app with the returned data, cmd 100911 calls launchCp with the
		 * stored bean and details; another state shows the server's msg.
		 */
		@Override
		public void onGetResult(String url, String cmd, JSONObject data,
				int resultCode) {
			DialogUtil.closeProgressDialog();
			if (resultCode == 0) {
				try {
					if (data.getInt("state") == 1) {
						if ("10084".equals(cmd)) {
							ActivityNavigator.launchApp(context, type, packageName,
									startTime, data);
						} else if ("100911".equals(cmd)) {
							launchCp(cpBean, cpDetails);
						}
					} else {
						ToastUtil.showToast(context, data.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context,
							R.string.toast_parsing_data_exception);
				}
			} else {
				ToastUtil.showToast(context,
						R.string.toast_msg_get_fail);
			}
		}
	}
}

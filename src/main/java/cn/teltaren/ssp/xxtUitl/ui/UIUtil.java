/*
 * Static helpers for the app's screens. They fill a text avatar from a display name, switch the
 * resource locale, show a shared or custom-layout Toast, and build many prompt dialogs, each of
 * which loads the same two-button layout into an AlertDialog window and wires its buttons to
 * dismiss or navigate. A second path handles HTTP results: httpResponsePrevHandle waits on the
 * main looper, shows any "contentMsg" text, then checkSessionTimeout reacts to a timed-out state
 * with either a blocking offline dialog or a logout through reLoadM that ends on the login screen.
 * The static fields (class id and name, flags, the cached Toast and LocalBroadcastManager) are
 * process-wide state shared by every caller, and the view-touching methods must run on the main
 * thread.
 */
package cn.teltaren.ssp.xxtUitl.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.ssp.util.encryption.CustomDES3Util;
import cn.teltaren.ssp.util.encryption.SimpleCrypto;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.ssp.xxtUitl.contact.Contacts_Utils;
import cn.teltaren.ssp.util.DialogUtil;
import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.xxtUitl.intent.IntentStaticString;
import core.app.base.ui.captcha.CaptchaManager;
import cn.teltaren.ssp.xxtUitl.rolerSerializable.RoleSerializableUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ModuleBroadcastAction;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.view.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供界面相关操作的工具类
 */
public class UIUtil {

	/**传递班级id标签*/
	public static long classid=-1L;
	/**传递班级name标签*/
	public static String classname="";

	public static boolean isfirstenter1=true;
	public static boolean isfirstenter2=true;
	public static boolean isfirstenter3=true;
	public static boolean isfirstenter4=true;

	/**传递评论中评论id标签*/
	public static int commentcount=0;

	/**
	 * Set to true when the offline dialog in checkSessionTimeout is shown, so later timeout
	 * responses do not stack more copies of it on screen.
	 */
	public static boolean isShowDialog = false;
	public static boolean isExit = false;
	/**
	 * One Toast reused by showToast, so rapid calls replace the visible text instead of queuing
	 * several toasts; it keeps the context of the first caller for the life of the process.
	 */
	private static Toast toast;

	/**
	 * Puts one or two characters of a name into the round text avatar and paints it a random
	 * color. "王老师" has a length over 2 and ends in 老师, so name becomes "王" and the text is "王".
	 * "张三丰家长" becomes "张三丰", whose first char is Chinese and whose length is over 2, so the last
	 * two chars "三丰" are shown. "Tom" shows "T". isShowLogo picks GONE over INVISIBLE for the
	 * logo; the text view is shown either way.
	 */
	public static void setAvatorTextView(String strContent,TextView TextView,CircleImageView mTopLogo,Boolean isShowLogo) {
		try {
			mTopLogo.setVisibility(isShowLogo?View.GONE:View.INVISIBLE);
			TextView.setVisibility(View.VISIBLE);
			if(!StringUtil.isEmpty(strContent)){
				String str = strContent;
				// 去掉"家长"、"老师"后缀后的名字
				String name = strContent;
				if(str.length()>2){
					if(str.endsWith("家长")){
						// replace removes every occurrence of the word, not just the trailing one.
						name = str.replace("家长", "");
					}else if(str.endsWith("老师")){
						name = str.replace("老师", "");
					}
					// From here on str holds only the first character, which decides between the
					// Chinese and non-Chinese display rule below.
					str = name.substring(0, 1);
				}
				if(!TextUtils.isEmpty(str)){
					if(StringUtil.isChineseChar(str)){
						if(name.length()>2){
							TextView.setText(name.substring(name.length()-2, name.length()));
						}else{
							TextView.setText(name);
						}
					}else{
						TextView.setText(name.substring(0,1));
					}
				}else{
					TextView.setText("无");
				}
			}else{
				TextView.setText("无");
			}
			String color = CaptchaManager.getInstance().randomHexColor();
			// The background must be a GradientDrawable; any other type throws ClassCastException,
			// which the catch below only prints, leaving the text already set.
			GradientDrawable gd = (GradientDrawable) TextView
					.getBackground();
			gd.setColor(Color
					.parseColor(color));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same avatar idea, but with a caller-chosen color and no suffix stripping. For a Chinese name
	 * longer than 2 it shows chars 1 to 3, so "欧阳娜娜" gives "阳娜" and "张三丰" gives "三丰". There is no
	 * try/catch: an unparsable colorstring (Color.parseColor throws IllegalArgumentException) or a
	 * non-GradientDrawable background throws to the caller.
	 */
	public static void setMineAvatorTextView(String strContent,TextView mTextView,CircleImageView mTopLogo,Boolean isShowLogo,String colorstring){
		mTopLogo.setVisibility(isShowLogo?View.GONE:View.INVISIBLE);
		mTextView.setVisibility(View.VISIBLE);
		if(!StringUtil.isEmpty(strContent)){
			String str = strContent.substring(0,1);//截取第一位
			//判断如果是汉字 则赋值为汉字
			if(StringUtil.isChineseChar(str)){
				//判断如果名字大于2的话呢 ，取第2到3位
				if(strContent.length()>2){
					mTextView.setText(strContent.substring(1,3));
				}else{
					mTextView.setText(strContent);
				}
			}else{
				mTextView.setText(strContent.substring(0,1));
			}
		}else{
			mTextView.setText("无");
		}
		GradientDrawable mTextViewbg = (GradientDrawable) mTextView
				.getBackground();
		mTextViewbg.setColor(Color
				.parseColor(colorstring));

	}


	/**
	 * 设置应用皮肤
	 *
	 *
	 * @param skinLevel
	 */
	public static void setSkin(Context context, int skinLevel,boolean isChinese) {
		// Only skinLevel 2 changes anything. The Configuration from getResources is edited in
		// place and pushed back with updateConfiguration, so later resource lookups through this
		// Resources use the new locale, while views already inflated keep their old text.
		Configuration config = context.getResources().getConfiguration();
		switch (skinLevel) {
			case 2:
				if (isChinese){
					config.locale = new Locale("zh", "CN");
					LogUtil.showLog("UIUtil","zh");
				}else {
					// Language code "jz" makes resource lookup prefer resources qualified for that
					// code where they exist, falling back to defaults otherwise.
					config.locale = new Locale("jz", "CN");
					LogUtil.showLog("UIUtil","jz");
				}
				context.getResources().updateConfiguration(config, null);
				break;
		}
	}
	//设置成中文
	public static void setChinese(Context context) {
		Configuration config = context.getResources().getConfiguration();
		config.locale = new Locale("zh", "CN");//设置成中文
		context.getResources().updateConfiguration(config, null);
	}

	//设置成家长端皮肤

	public static void setJiaZhangSkin(Context context){
		Configuration config = context.getResources().getConfiguration();
		// Same "jz" locale switch as setSkin level 2 with isChinese false, without logging.
		config.locale = new Locale("jz", "CN");
		context.getResources().updateConfiguration(config, null);
	}
	/**
	 * 显示Toast消息
	 *
	 * @param context
	 * @param info
	 *            消息
	 */
	public static void showToast(Context context, String info) {
		// Created lazily with the first context passed in; later calls only swap the text and call
		// show again.
		if (toast == null) {
			toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		} else {
			toast.setText(info);
		}
		toast.show();
	}

	/***
	 *
	 * 当前操作不为登录操作或者用户信息不存在,登录状态无效或者已经过期时,跳转到登录界面
	 *
	 * @param status
	 *            当前操作返回的状态
	 *
	 * @return 跳转到登录界面返回true,否则返回false;
	 */
	@SuppressWarnings("static-access")
	public static boolean gotoNolong(Context context,int status) {
		// Only status 112 triggers navigation; the context is cast to Activity, so passing an
		// application or service context with that status throws ClassCastException. Returns true
		// exactly when the login screen was started.
		boolean gotoL=false;
		if (status == 112) { // 登录
			ActivityNavigator.startActivity((Activity)context, IntentStaticString.LoginActivityStr);
			gotoL=true;
		}
		return gotoL;
	}

	/**
	 * 判断广东的免费用户
	 *
	 * @return
	 */
	public static boolean isFreeUser() {
		// True only when the configured package name equals this specific value and the current
		// role reports isFreeUser == 1; every other package always gets false.
		if (ShareData.getInstance().getConfigRead().getPkName().equals("cn.teltaren.xxt.guangdong")) {
			if (cn.teltaren.xxt.ui.BaseApplication.getRole().getIsFreeUser() == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}


	/**
	 * 去开通,注册
	 *
	 * @param context
	 */

	public static void registerUi(Context context){
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() runs before setContentView because the dialog installs its default AlertDialog
		// content on first show; setting the layout afterwards replaces that content instead of
		// being overwritten by it. Every dialog builder below follows the same order.
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView public_exit_tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		public_exit_tile.setVisibility(View.VISIBLE);
		// Makes long text in the content view scroll inside the fixed dialog layout instead of
		// being cut off.
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		String strName = context.getResources().getString(R.string.jx_app_name);
		content_tv.setText("需要开通“"+strName+"”才能使用此功能");
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳到注册页面
				XxtActManager.getInstance().ToRegisterActivityWithPhone(context, 1, "");
				alert.dismiss();
			}
		});
		submit_btn.setText("立即开通");
		cancle_btn.setText("以后再说");
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	public static void openGDXXT(Context context){
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView public_exit_tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		public_exit_tile.setVisibility(View.VISIBLE);
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		content_tv.setText("您需要开通“和校园”业务才能使用此功能");
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The context is cast to Activity only when the button is clicked, so a
				// non-Activity context fails at click time, not when the dialog is built.
				XxtActManager.getInstance().ToChangePWActivity((Activity) context, 2);
				alert.dismiss();
			}
		});
		submit_btn.setText("立即开通");
		cancle_btn.setText("以后再说");
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * 加入班级提示框 家长用
	 *
	 * @param context
	 */
	public static void addClassDialog(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView public_exit_tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		public_exit_tile.setVisibility(View.VISIBLE);
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		content_tv.setText("你需要加入班级才能使用该功能");
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳到加入班级列表
				java.util.List<Role> items_class = BaseApplication.getItems();
				if (items_class != null
						&& items_class.size() > 0) {
					XxtActManager.getInstance().ToSearchClassNewActivity(context, "10", "");
				} else {
					XxtActManager.getInstance().ToAddClassActivity(context, "10", "");
				}
				alert.dismiss();
			}
		});
		submit_btn.setText("马上加入");
		cancle_btn.setText("以后再说");
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}


	public static void confirmStateDialog(Context mContext, int state) {
		AlertDialog builder_prompt = new AlertDialog.Builder(mContext).create();
		builder_prompt.show();
		final AlertDialog alert = builder_prompt;
		Window window = builder_prompt.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		// Single-button notice: cancel is hidden and the submit button just closes the dialog.
		cancle_btn.setVisibility(View.GONE);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView public_exit_tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		public_exit_tile.setVisibility(View.VISIBLE);
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Only state 15 gets the pending-review text; every other value, including unknown ones,
		// shows the rejection text.
		if (state == 15) {
			content_tv
					.setText("你的加入申请学校正在审核，请耐心等待 ");
		} else {
			content_tv
					.setText("你的加入申被学校拒绝，有疑问请联系班主任");
		}
		submit_btn.setText("好");
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.dismiss();
			}
		});
	}
	/**
	 * 老师相关提示
	 *
	 * @param context
	 */
	public static void teacherUi(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		// Cancel is hidden, so "确定" is the only button and it only dismisses.
		cancle_btn.setVisibility(View.GONE);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView public_exit_tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		public_exit_tile.setVisibility(View.VISIBLE);
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		String strName = context.getResources().getString(R.string.jx_app_name);
		content_tv.setText("抱歉！暂时不能提供此服务! ");
		submit_btn.setText("确定");
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * 所选的角色没有完善信息，可继续完善
	 *
	 * @param context
	 */
	public static void completeTipUi(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView public_exit_tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		public_exit_tile.setVisibility(View.VISIBLE);
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		String strName = context.getResources().getString(R.string.jx_app_name);
		content_tv.setText("所选的角色没有完善信息，可继续完善");
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XxtActManager.getInstance().ToComplementArchivesActivity(context);
				alert.dismiss();
			}
		});
		submit_btn.setText("以后再说");
		cancle_btn.setText("以后再说");
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		// Submit only closes the dialog.
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * 等待审核
	 *
	 * @param context
	 */
	public static void completeUi(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		cancle_btn.setVisibility(View.GONE);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView public_exit_tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		public_exit_tile.setVisibility(View.VISIBLE);
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		String strName = context.getResources().getString(R.string.jx_app_name);
		content_tv.setText("您提交的申请正在审核中,请耐心等待! ");
		cancle_btn.setText("我知道了");
		// Submit is the only visible button and just dismisses.
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * 号码已存在的提示
	 *
	 * @param context
	 */
	public static void cunzaiNumUi(Context context, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);

		TextView Title = (TextView) window.findViewById(R.id.public_exit_tile);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		// Only the submit button remains; the caller's msg is shown unchanged as the body text.
		cancle_btn.setVisibility(View.GONE);

		Title.setVisibility(View.VISIBLE);
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		String strName = context.getResources().getString(R.string.jx_app_name);
		content_tv.setText(msg);
		submit_btn.setText("确定");
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * 申请成功
	 *
	 * @param context
	 */
	public static void openSuccessUi(final Activity context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		cancle_btn.setVisibility(View.GONE);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		TextView public_exit_tile = (TextView) window
				.findViewById(R.id.public_exit_tile);
		public_exit_tile.setVisibility(View.VISIBLE);
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		String strName = context.getResources().getString(R.string.jx_app_name);
		content_tv
				.setText("恭喜，您的申请已成功提交，请耐心等待审核结果。 ");
		cancle_btn.setText("我知道了");
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				// Finishes the calling Activity after closing the dialog, so confirming the notice
				// also leaves the screen that submitted the request; this is why the parameter is
				// an Activity.
				context.finish();
			}
		});
	}

	/**
	 * 开通
	 *
	 * @param context
	 */
	public static void toOpenXXT(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		// Unlike the other prompts, this one leaves the title at its layout default and sets no
		// scrolling on the content.
		content_tv.setText("需要开通“人人通”,才能使用此功能");
		cancle_btn.setText("以后再说");
		submit_btn.setText("立即开通");
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the class search page with code "11" rather than the "10" used by
				// addClassDialog.
				XxtActManager.getInstance().ToSearchClassNewActivity(context, "11", "");
				alert.dismiss();
			}
		});
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

	}

	/**
	 * 需联系班主任
	 *
	 * @param context
	 */
	public static void toOpenXXTPrompt(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window
				.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.public_exit_cancle);
		TextView submit_btn = (TextView) window
				.findViewById(R.id.public_exit_submit);
		View line = window
				.findViewById(R.id.public_exit_line);
		// Hides submit and the divider between the buttons, so the cancel view, relabeled "确定", is
		// the single button.
		submit_btn.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		content_tv.setText("需联系班主任开通和教育才能使用");
		cancle_btn.setText("确定");
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}


	/**
	 * 打电话提示框
	 *
	 * @param mContext
	 * @param phoneNum
	 */
	public static void phoneCallDialog(final Context mContext,final String phoneNum) {
		AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window.findViewById(R.id.public_exit_cancle);
		TextView submit_btn = (TextView) window.findViewById(R.id.public_exit_submit);
		TextView tvTitle = (TextView) window.findViewById(R.id.public_exit_tile);
		tvTitle.setVisibility(View.VISIBLE);
		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		tvTitle.setText("是否打电话");
		// Opaque black (alpha ff) so the title is dark regardless of the layout's default title
		// color.
		tvTitle.setTextColor(0xff000000);
		content_tv.setText(phoneNum);
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception from placing the call is caught and printed so the dismiss below
				// still runs.
				try {
					XxtActManager.getInstance().callPhone(mContext,phoneNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
				alert.dismiss();
			}
		});
		submit_btn.setText("确定");
		cancle_btn.setText("取消");
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * 判断是否有效的URL,只要是以http,https,ftp开头即视为有效.
	 * @param url
	 * @return
	 */
	public static boolean isUrl(String url) {
		if (url == null)
			return false;
		else
			return url.matches("^(http|https|ftp)\\://[^\\s]*");
	}

	public static void httpResponsePrevHandle(final Context mContext, final JSONObject data) {
		BaseApplication.getConfig().getPkName();

		// Posting to the main looper lets callers pass results from a background thread; the 800
		// ms delay runs before the toast and session check, which execute in that order.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				UIUtil.toastShowContentMsg(mContext, data);
				if(data != null) { //检测是否超时
					checkSessionTimeout(mContext, data);
				}
			}
		}, 800);

	}

	/**
	 * 提示信息
	 * @param mContext
	 * @param data
	 */
	public static void toastShowContentMsg(Context mContext, JSONObject data) {
		if(mContext == null || data == null) return;
		try {
			// A toast appears only when "contentMsg" is present and non-empty; a response without
			// the key does nothing.
			if(data.has("contentMsg")){//气泡提示语
				String msg = data.getString("contentMsg");
				if(msg == null || msg.equals("")) return;
				LogUtil.showLog("[app]","返回来的提示为:" + msg);
				showMyToast(mContext, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查对否是session超时的http访问
	 * @param mContext
	 * @param data
	 */
	public static void checkSessionTimeout(Context mContext, JSONObject data) {
		try{
			// Falls back to the ShareData singleton when the application has none, because the
			// package name read below needs it.
			ShareData sd = BaseApplication.getShareData();
			if(sd == null) sd = ShareData.getInstance();

			if(data != null
					&& data.has("state")){
				// getInt throws JSONException if "state" is not numeric; that ends the method in
				// the catch below.
				int state = data.getInt("state");
				// 4 表示session超时
				if(state == 4 ){
					Activity context = null;
					try {
						// Casting a null reference succeeds and yields null, which is why the null
						// check below repeats the fallback to the first tracked activity.
						context = (Activity)mContext;
					} catch (Exception e) {
						e.printStackTrace();
						if (XXTBaseActivity.sAllActivitys != null && XXTBaseActivity.sAllActivitys.size()>0) {
							context = XXTBaseActivity.sAllActivitys.get(0);
						}
					}
					if (context == null && XXTBaseActivity.sAllActivitys != null && XXTBaseActivity.sAllActivitys.size()>0) {
						context = XXTBaseActivity.sAllActivitys.get(0);
					}

					if(context != null){
						final SharedPreferences mSP = context.getSharedPreferences("login.xml", Context.MODE_PRIVATE);
						// Per-user preference file named from the current role, e.g. user id 123
						// and type 2 give "123_2_isupdatecontacts.xml"; a null role throws and is
						// swallowed by the outer catch.
						final SharedPreferences sp = context.getSharedPreferences(BaseApplication.getRole().getUserId() + "_" + BaseApplication.getRole().getUserType() + "_isupdatecontacts.xml",
								Context.MODE_PRIVATE);
						final String pkgName = sd.getConfigRead().getPkName();
						final Activity finalContex = context;
						final Context dialogContex = mContext;
						// getString throws JSONException when "msg" is absent, so a timeout
						// response without "msg" ends in the catch with no dialog and no redirect.
						String msg = data.getString("msg");
						// Only this package name gets the blocking offline dialog; all others take
						// the toast-and-relogin branch.
						if("cn.teltaren.xxt.android.teacher".equals(pkgName)) {

							if(!isShowDialog){
								AlertDialog updataDialog = new AlertDialog.Builder(finalContex).create();
								// Not cancelable, so back and outside taps cannot close it; the
								// user must pick one of the two buttons, whose listeners receive
								// the dialog and both preference files.
								updataDialog.setCancelable(false);
								updataDialog.show();
								isShowDialog = true;

								Window window = updataDialog.getWindow();
								window.setContentView(R.layout.public_updata_dialog);

								TextView title = (TextView) window.findViewById(R.id.public_updata_title);
								TextView contet = (TextView) window.findViewById(R.id.public_updata_content);
								TextView cancle = (TextView) window.findViewById(R.id.public_updata_cancle);
								TextView ok = (TextView) window.findViewById(R.id.public_updata_submit);
								View line = window.findViewById(R.id.public_updata_line1);

								final AlertDialog dialog = updataDialog;

								title.setText("下线通知");
								line.setVisibility(View.GONE);
								contet.setText(msg);
								ok.setText("重新登录");
								cancle.setText("退出");
								cancle.setOnClickListener(new OfflineExitClickListener(dialog, sp, finalContex, mSP));

								ok.setOnClickListener(new OfflineReloginClickListener(dialog, finalContex, mSP, dialogContex));
							}
						}else{
							// Closes any progress dialog left open by the request before showing
							// the long toast and logging out through reLoadM.
							DialogUtil.closeProgressDialog();
							Toast.makeText(mContext, msg!=null?msg:"session已过期，请重新登录", Toast.LENGTH_LONG).show();
							reLoadM(finalContex, dialogContex);
						}
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 记住密码
	 * @param session
	 * @param account
	 * @param password
	 * @param sp
	 */
	static void rememberPwd(String session, String account, String password, SharedPreferences sp) {
		// Stores the session in plain form, the account through CustomDES3Util and the password
		// through SimpleCrypto. If either encoding throws, "upwd" is removed so no half-written
		// password remains; commit writes synchronously.
		SharedPreferences.Editor et = sp.edit();
		et.putString("session", session);
		try {
			et.putString("uname", CustomDES3Util.encode(account));
			et.putString("upwd", SimpleCrypto.encrypt("PLACEHOLDER_CRYPTO_KEY",password));
		} catch (Exception e) {//异常的情况下不保存密码
			et.remove("upwd");
		}
		et.commit();
	}

	/**
	 * 重新加载登录界面
	 * @param activity
	 * @param context
	 */
	public static void reLoadM(final Activity activity,Context context){
		// Clears login state and returns to the login screen. Any exception in the steps inside
		// the try skips the remaining steps, but the login screen is still started because that
		// call comes after the catch.
		SharedPreferences sp = activity.getSharedPreferences("login.xml",
				Context.MODE_PRIVATE);
		String pkgName = BaseApplication.getShareData().getConfigRead().getPkName();
		try {
			// -1 marks the setting as unread; if the setting is missing, 0 is written back below
			// instead.
			int mSoundEffectsEnabled = -1;
			try {
				mSoundEffectsEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.SOUND_EFFECTS_ENABLED);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			// Only this package name has its saved session blanked in "login.xml"; other packages
			// keep it.
			if("cn.teltaren.xxt.guangdong".equals(pkgName)){
				sp.edit().putString("session", "").commit();// 清空session
			}
			BaseApplication.setRole(null);
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SOUND_EFFECTS_ENABLED,
					mSoundEffectsEnabled == -1 ? 0 : mSoundEffectsEnabled);
			// When MQTT is enabled, the running flag is cleared and STOPTONGJI is sent on the
			// local broadcast bus built from the application context.
			if(Contacts_Utils.ISOPENMQTT){
				BaseApplication.setIsrunningMqtt(false);
				// 发广播停止统计
				Intent i = new Intent();
				i.setAction(ModuleBroadcastAction.STOPTONGJI);
				UIUtil.getLocalBroadcastManager(context.getApplicationContext()).sendBroadcast(i);
			}
			// Writes a null role to the serialized store, so the next start finds no persisted
			// role.
			RoleSerializableUtil.serializePerson(context, null);
			NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification whose id came in the activity's intent extra "id"; without
			// the extra, id 0 is cancelled.
			m.cancel(activity.getIntent().getIntExtra("id", 0));
			// Ends the tracked activities before the login screen is started below, so the user
			// cannot navigate back into the logged-out screens.
			XXTBaseActivity.exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityNavigator.startActivity(activity, IntentStaticString.LoginActivityStr);
	}


	/**
	 * 业务自定义提示
	 */
	public static void openDialog(Activity context,String content,boolean isShowbtnNo,boolean isShowbtnOk){
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		final AlertDialog alert = dialog;
		final Window window = alert.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView content_tv = (TextView) window.findViewById(R.id.public_exit_content);
		TextView cancle_btn = (TextView) window.findViewById(R.id.public_exit_cancle);
		// The caller picks which buttons show; both only dismiss. The divider between them shows
		// only when both buttons are visible. With both false no button appears, and the dialog
		// can still be closed with back because it is cancelable by default.
		cancle_btn.setVisibility(isShowbtnNo?View.VISIBLE:View.GONE);
		TextView submit_btn = (TextView) window.findViewById(R.id.public_exit_submit);
		TextView public_exit_tile = (TextView) window.findViewById(R.id.public_exit_tile);
		public_exit_tile.setVisibility(View.GONE);
		submit_btn.setVisibility(isShowbtnOk?View.VISIBLE:View.GONE);
		View  view =window.findViewById(R.id.public_exit_line);
		if(isShowbtnNo&&isShowbtnOk){
			view.setVisibility(View.VISIBLE);
		}else {
			view.setVisibility(View.GONE);
		}


		content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 设置说明
		content_tv.setText(content);
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/** 广播声明 **/
	private static LocalBroadcastManager mLocalBroadcastManager;

	public static LocalBroadcastManager getLocalBroadcastManager(Context mContext) {
		// Created once from the first context passed and shared by every later caller, such as the
		// STOPTONGJI broadcast in reLoadM.
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		}
		return mLocalBroadcastManager;
	}

	/**
	 * @return
	 */
	public static View getEmptyView(Context context, String text) {
		// Inflated with a null parent, so the root's layout params are not applied until the
		// caller attaches the view.
		View view = LayoutInflater.from(context).inflate(R.layout.empty_data_layout, null);
		TextView et = (TextView) view.findViewById(R.id.empty_data_textview);
		if (StringUtil.isEmpty(text)) {
			et.setText(R.string.empty_data_text);
		}else{
			et.setText(R.string.empty_data_text);
		}
		return view;
	}

	/**
	 * 自定义样式Toast
	 */
	public static void showMyToast(Context context, String content){
		//自定义Toast  获取LayoutInflater实例  然后调用inflate方法并传入需要的布局ID即可
		LayoutInflater inflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mytoast, null);
		// A fresh Toast per call, unlike showToast, so several calls queue one after another
		// instead of replacing the text.
		Toast toast = new Toast(context);
		toast.setView(layout);
		//获取ImageView控件
		ImageView imageView = (ImageView) layout.findViewById(R.id.toast_image);
		//获取TextView控件

		TextView textView = (TextView) layout.findViewById(R.id.toast_txt);
		textView.setText(content);//设置显示内容
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 50);//设置该Toast出现在屏幕中央  并在纵向上Y的偏移量为50
		toast.show();
	}

	/**
	 * 通过循环 动态计算listview在scrollview中的真实高度
	 * */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Nothing is resized when no adapter is set, so call this after setAdapter; the ListView
		// must also already have layout params.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built fresh with a null convertView and measured with measure(0, 0),
			// i.e. UNSPECIFIED width and height, giving each row's natural height rather than its
			// height at the list's real width.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus the dividers between them: 3 rows of 100 px with a 2 px divider give 300 + 2 *
		// 2 = 304 px, letting a ListView inside a ScrollView show every row without its own
		// scrolling.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

}

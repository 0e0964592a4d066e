package cn.teltaren.xxt.util;

import android.content.Context;
import android.widget.Toast;

import cn.teltaren.ssp.xxtUitl.ui.UIUtil;

/**
 * 提示和地址判断。
 */
public class ToastUtil2 {

	/** 以 http、https、ftp 开头的地址 */
	public static boolean isValidUrl(String url) {
		return UIUtil.isUrl(url);
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}
}

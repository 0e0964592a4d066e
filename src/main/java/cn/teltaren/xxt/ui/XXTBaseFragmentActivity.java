/*
 * Each activity of this type adds itself to one static list on create and removes itself on
 * destroy, so exit() can finish every open one together.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.LinkedList;

/**
 * 旧版带Fragment页面的Activity基类：记录所有打开的页面，退出登录时一起关闭。
 */
public class XXTBaseFragmentActivity extends FragmentActivity {

	/** 所有打开的页面 */
	private static LinkedList<Activity> sAllActivitys = new LinkedList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list holds strong references, so only onDestroy takes an activity out of it.
		sAllActivitys.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sAllActivitys.remove(this);
	}

	/** 关闭所有页面 */
	public static void exit() {
		// finish() returns before onDestroy runs, so the loop does not change the list while
		// iterating it. The list is cleared once the loop is done.
		for (Activity activity : sAllActivitys) {
			activity.finish();
		}
		sAllActivitys.clear();
	}

	/** 提示框（如"暂无权限"），一个确定按钮 */
	public void showPosterMsgDialogComingSoon(Activity activity, String msg) {
		// Passing a null listener means tapping 确定 only closes the dialog.
		new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("确定", null).show();
	}
}

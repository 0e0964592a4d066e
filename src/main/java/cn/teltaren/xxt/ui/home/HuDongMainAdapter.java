/*
 * Opens a home-page learning tool by finding the role's web app whose id equals the given type and
 * starting BrowserActivity with that app's URL and name.
 */
package cn.teltaren.xxt.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.teltaren.xxt.bean.H5Item;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BrowserActivity;

/**
 * 首页功能的打开：学习工具（角色的网页应用，按其 id）打开其网页。
 */
public class HuDongMainAdapter {

	private final Activity activity;
	private final Role role;

	public HuDongMainAdapter(Activity activity, Context context, Role role) {
		this.activity = activity;
		this.role = role;
	}

	public void openTool(String type) {
		// A role with no web apps makes this do nothing.
		if (role.getHtml5Items() == null) {
			return;
		}
		for (H5Item item : role.getHtml5Items()) {
			// The first item whose id matches opens and the loop ends there. An unknown type opens
			// nothing, and an item with a null id throws here.
			if (item.getId().equals(type)) {
				Intent intent = new Intent(activity, BrowserActivity.class);
				intent.putExtra("url", item.getUrl());
				intent.putExtra("title", item.getName());
				activity.startActivity(intent);
				return;
			}
		}
	}
}

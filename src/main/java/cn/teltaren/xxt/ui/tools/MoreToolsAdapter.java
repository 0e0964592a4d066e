/*
 * Item-click listener for the tools grid, not an adapter. It returns early for restricted users. A
 * ToolsBean with no cp opens its URL in BrowserActivity, and any other is converted by
 * ToolsManager into a FoundCpBean and launched through
 * StudyCpListViewOnItemClickListener.launchCp.
 */
package cn.teltaren.xxt.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ToolsBean;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.utils.ToolsManager;

import app.core.lib.common.account.AccountUtil;

/**
 * “更多功能”表格的点击：网页应用打开其网页，应用按发现页的规则打开。
 */
public class MoreToolsAdapter implements AdapterView.OnItemClickListener {

	private final Context context;
	private final Role role;

	public MoreToolsAdapter(Context context, Role role) {
		this.context = context;
		this.role = role;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Checked before the item is read; restricted users get no feedback from this method.
		if (AccountUtil.isRestrictedUser(context, role.getUserId())) {
			return;
		}
		ToolsBean tool = (ToolsBean) parent.getItemAtPosition(position);
		if (tool.getCp() == null) {
			Intent intent = new Intent(context, BrowserActivity.class);
			// Extras use the literal keys "url" and "title".
			intent.putExtra("url", tool.getUrl());
			intent.putExtra("title", tool.getName());
			context.startActivity(intent);
		} else {
			FoundCpBean cp = ToolsManager.getInstance().toFoundCpBean(tool);
			// A listener instance is built only to call its launchCp with the converted bean.
			new StudyCpListViewOnItemClickListener(context, cp, null).launchCp(cp, null);
		}
	}
}

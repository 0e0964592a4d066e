/*
 * One shared instance rebuilds the current role's tool list on every getTools call, numbers each
 * entry's type by its source, and marks the entries whose id is in the role's "checked"
 * preference. Selection changes are made on the returned beans and saved by saveTools, which reads
 * the list from the last getTools call. Save before fetching again, or the changes are lost.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.H5Item;
import cn.teltaren.xxt.bean.PreferenceToolsEntity;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ToolsBean;
import cn.teltaren.xxt.db.CpDbHelper;
import cn.teltaren.xxt.ui.BaseApplication;

import java.util.ArrayList;

/**
 * 当前角色可用的功能：角色的网页应用（类型 10000 起）和发现页取到并存下的应用（{@link CpDbHelper}，
 * 类型 20000 起）。选中状态按角色存在偏好设置里。
 */
public class ToolsManager {

	private static ToolsManager instance;

	public static synchronized ToolsManager getInstance() {
		if (instance == null) {
			instance = new ToolsManager();
		}
		return instance;
	}

	private Role role;
	private ArrayList<ToolsBean> tools = new ArrayList<ToolsBean>();

	/** 为角色 role 准备功能列表（之后按它读选中状态）；count 为首页格子的个数，不影响列表 */
	public void init(Context context, Role role, int count) {
		this.role = role;
	}

	public ArrayList<ToolsBean> getTools(Role role) {
		this.role = role;
		tools = new ArrayList<ToolsBean>();
		if (role != null && role.getHtml5Items() != null) {
			for (H5Item item : role.getHtml5Items()) {
				add(new ToolsBean(item), 10000);
			}
		}
		try {
			for (FoundCpBean cp : CpDbHelper.getInstance(BaseApplication.getAppContext()).getCpList()) {
				add(new ToolsBean(cp), 20000);
			}
		} catch (java.sql.SQLException e) {
			// A failed read is only logged, so the list still holds the H5 items.
			LogUtil.showLog("ToolsManager", "读取应用列表失败：" + e.getMessage());
		}
		// Ids are matched as whole strings: "a,b" checks tools a and b but not ab.
		java.util.List<String> checked = java.util.Arrays.asList(prefs().getString("checked", "").split(","));
		for (ToolsBean tool : tools) {
			tool.setIscheck(checked.contains(tool.getId()) ? 1 : 0);
		}
		return tools;
	}

	/** 同一类的功能按顺序编号 */
	private void add(ToolsBean tool, int firstType) {
		// Counts the tools already in this source's band, so the first H5 item gets 10000, the
		// second 10001, and the first stored app 20000.
		int type = firstType;
		for (ToolsBean t : tools) {
			if (t.getType() >= firstType && t.getType() < firstType + 10000) {
				type++;
			}
		}
		tool.setType(type);
		tools.add(tool);
	}

	/** 全部功能（浏览） */
	public ArrayList<ToolsBean> getAllTools() {
		return getTools(BaseApplication.getRole());
	}

	/** 供勾选的功能：全部功能，各带选中状态 */
	public ArrayList<ToolsBean> getCheckedTools() {
		return getTools(BaseApplication.getRole());
	}

	/** 保存当前的选择，返回它（选中的编号） */
	public String getSelectionKey() {
		saveTools();
		return getSelectedIds();
	}

	/** 保存当前功能列表的选中状态 */
	public void saveTools() {
		// commit writes synchronously; the preference file is chosen from the role set by the last
		// init or getTools.
		prefs().edit().putString("checked", getSelectedIds()).commit();
	}

	/** 选中的功能编号，逗号分隔 */
	public String getSelectedIds() {
		StringBuilder ids = new StringBuilder();
		for (ToolsBean tool : tools) {
			if (tool.getIscheck() == 1) {
				// A comma goes only between ids: checked tools a and c give "a,c".
				ids.append(ids.length() == 0 ? "" : ",").append(tool.getId());
			}
		}
		return ids.toString();
	}

	private SharedPreferences prefs() {
		Context context = BaseApplication.getAppContext();
		return context.getSharedPreferences(PreferenceToolsEntity.getPreferenceName(context, role), Context.MODE_PRIVATE);
	}

	public FoundCpBean toFoundCpBean(ToolsBean tool) {
		return tool.getCp();
	}
}

package cn.teltaren.xxt.utils;

import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ToolsBean;
import cn.teltaren.xxt.db.CpDbHelper;
import cn.teltaren.xxt.ui.BaseApplication;

import java.util.ArrayList;

/**
 * 当前角色可用的功能：发现页取到并存下的应用（{@link CpDbHelper}）。
 */
public class ToolsManager {

	private static ToolsManager instance;

	public static synchronized ToolsManager getInstance() {
		if (instance == null) {
			instance = new ToolsManager();
		}
		return instance;
	}

	public ArrayList<ToolsBean> getTools(Role role) {
		ArrayList<ToolsBean> tools = new ArrayList<ToolsBean>();
		try {
			for (FoundCpBean cp : CpDbHelper.getInstance(BaseApplication.getAppContext()).getCpList()) {
				tools.add(new ToolsBean(cp));
			}
		} catch (java.sql.SQLException e) {
			LogUtil.showLog("ToolsManager", "读取应用列表失败：" + e.getMessage());
		}
		return tools;
	}

	public FoundCpBean toFoundCpBean(ToolsBean tool) {
		return tool.getCp();
	}
}

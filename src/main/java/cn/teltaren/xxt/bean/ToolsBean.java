package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 一项功能（工具）：名称和它打开的应用。
 */
public class ToolsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/** 功能打开的应用 */
	private FoundCpBean cp;

	public ToolsBean(FoundCpBean cp) {
		this.name = cp.getName();
		this.cp = cp;
	}

	public String getName() {
		return name;
	}

	public FoundCpBean getCp() {
		return cp;
	}
}

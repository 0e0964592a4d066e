/*
 * Wraps one feature tile, built either from a FoundCpBean app or from an H5Item web app, copying
 * name, id and icon from the source. The app constructor leaves url null and the web constructor
 * leaves cp null, so whichever one is non-null tells the two kinds apart. type and ischeck start
 * at 0 and are set afterwards through setters.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 一项功能（工具）：名称和它打开的应用或网页。类型 10000–19999 为角色的网页应用（url），
 * 20000 起为发现页的应用（cp）；ischeck 为 1 表示用户已选中（点开过或选到首页）。
 */
public class ToolsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/** 功能打开的应用 */
	private FoundCpBean cp;
	/** 网页应用的编号 */
	private String id;
	private String url;
	private String icon;
	private int type;
	private int ischeck;

	public ToolsBean(FoundCpBean cp) {
		this.name = cp.getName();
		this.cp = cp;
		this.id = cp.getAppId();
		this.icon = cp.getThumb();
	}

	public ToolsBean(H5Item item) {
		this.name = item.getName();
		this.id = item.getId();
		this.url = item.getUrl();
		this.icon = item.getIcon();
	}

	public String getName() {
		return name;
	}

	public FoundCpBean getCp() {
		return cp;
	}

	/** 保存选中状态用的编号：应用为 appId，网页应用为其 id */
	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}
}

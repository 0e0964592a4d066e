/*
 * Serializable holder for one web-app entry with four text fields. All default to null, and url is
 * stored as given, with no validation or normalization.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 角色的网页应用（角色的 html5Items 中的一项）：名称、地址和图标。
 */
public class H5Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}

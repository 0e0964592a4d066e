/*
 * Pairs a template string with a list of banner entries. The list is never initialized here, so it
 * is null rather than empty until setItems runs.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 首页模板与横幅（10088）
 */
public class FoundCpBanner {

	private String template;
	private List<FoundCpBannerBean> items;

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public List<FoundCpBannerBean> getItems() {
		return items;
	}

	public void setItems(List<FoundCpBannerBean> items) {
		this.items = items;
	}
}

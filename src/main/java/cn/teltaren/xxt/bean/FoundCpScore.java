/*
 * Wraps a list of score entries. It stays null until setItems is called.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 学习轨迹列表（10089）
 */
public class FoundCpScore {

	private List<FoundCpScoreBean> items;

	public List<FoundCpScoreBean> getItems() {
		return items;
	}

	public void setItems(List<FoundCpScoreBean> items) {
		this.items = items;
	}
}

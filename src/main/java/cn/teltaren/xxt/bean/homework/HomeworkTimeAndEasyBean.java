/*
 * Wraps the statistic rows in items, which is null until set; this class computes nothing from
 * them.
 */
package cn.teltaren.xxt.bean.homework;

import java.util.List;

/**
 * 作业完成用时/难易度统计
 */
public class HomeworkTimeAndEasyBean {

	private List<HomeworkTimeAndEasyItemBean> items;

	public HomeworkTimeAndEasyBean() {
	}

	public List<HomeworkTimeAndEasyItemBean> getItems() {
		return items;
	}

	public void setItems(List<HomeworkTimeAndEasyItemBean> items) {
		this.items = items;
	}
}

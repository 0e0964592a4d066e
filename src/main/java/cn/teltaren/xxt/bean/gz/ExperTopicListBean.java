/*
 * Has no setter, so items is set only by code that writes the field directly and is null
 * otherwise.
 */
package cn.teltaren.xxt.bean.gz;

import java.util.List;

/** 100416 的应答：达人话题列表。 */
public class ExperTopicListBean {

	private List<ExpertTopic> items;

	public List<ExpertTopic> getItems() {
		return items;
	}
}

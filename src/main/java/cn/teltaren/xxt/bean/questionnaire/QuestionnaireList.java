/*
 * Holds questionnaire entries; items is null until set, and setItems keeps the caller's list
 * itself.
 */
package cn.teltaren.xxt.bean.questionnaire;

import java.util.List;

/** 列表应答的 items。 */
public class QuestionnaireList {

	private List<QuestionnaireBean> items;

	public List<QuestionnaireBean> getItems() {
		return items;
	}

	public void setItems(List<QuestionnaireBean> items) {
		this.items = items;
	}
}

/*
 * Opens the tapped questionnaire's URL in BrowserActivity under its title, started for a result so
 * QuestionnaireListActivity learns when the browser returns.
 */
package cn.teltaren.xxt.ui.questionnaire;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.teltaren.xxt.bean.questionnaire.QuestionnaireBean;
import cn.teltaren.xxt.ui.BrowserActivity;

/** 点问卷打开答卷页面；返回时列表重载（REFRESH_REQUEST_CODE 0x01）。 */
class ItemClickListener implements AdapterView.OnItemClickListener {

	private final QuestionnaireListActivity activity;

	ItemClickListener(QuestionnaireListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QuestionnaireBean bean = (QuestionnaireBean) parent.getItemAtPosition(position);
		// A position with no data item is ignored.
		if (bean == null) {
			return;
		}
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra(BrowserActivity.TITLE, bean.getTitle());
		intent.putExtra(BrowserActivity.URL, bean.getUrl());
		activity.startActivityForResult(intent, QuestionnaireListActivity.REFRESH_REQUEST_CODE);
	}
}

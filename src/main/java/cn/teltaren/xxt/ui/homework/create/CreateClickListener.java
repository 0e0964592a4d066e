/*
 * Confirms the choice and closes the subject choice page.
 */
package cn.teltaren.xxt.ui.homework.create;

import android.app.Activity;
import android.view.View;

/** Confirms the ticked subjects or classes (kept in MoreSubjectActivity.selectedSubjects). */
class CreateClickListener implements View.OnClickListener {

	private final MoreSubjectActivity activity;

	CreateClickListener(MoreSubjectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Returns RESULT_OK with no data intent, so the choice itself does not travel in the
		// result.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}

/*
 * The title bar's back button on the subject choice page.
 */
package cn.teltaren.xxt.ui.homework.create;

import android.view.View;

/** The title bar's back button: leaves as the back key does. */
class BackClickListener implements View.OnClickListener {

	private final MoreSubjectActivity activity;

	BackClickListener(MoreSubjectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Calls onBackPressed instead of finish, so any back handling MoreSubjectActivity defines
		// also runs for this button.
		activity.onBackPressed();
	}
}

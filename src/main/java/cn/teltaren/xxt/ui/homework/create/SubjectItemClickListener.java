/*
 * Handles taps on the subject list by flipping the tapped row's "check" value between "1" and "0"
 * and mirroring that change in the shared selectedSubjects list, then redrawing through the
 * activity's adapter. In mode 0 every row is cleared first, so a tap always leaves only the tapped
 * row ticked.
 */
package cn.teltaren.xxt.ui.homework.create;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/** Ticks a subject (only one in subject mode 0) or toggles a class, and keeps the selection. */
class SubjectItemClickListener implements AdapterView.OnItemClickListener {

	private final MoreSubjectActivity activity;

	SubjectItemClickListener(MoreSubjectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> item = MoreSubjectActivity.subjects.get(position);
		boolean checked = "1".equals(item.get("check"));
		if (MoreSubjectActivity.mode == 0) {
			for (Map<String, String> subject : MoreSubjectActivity.subjects) {
				subject.put("check", "0");
			}
			MoreSubjectActivity.selectedSubjects.clear();
			// Forcing false means the tapped row is always ticked and added below, so in mode 0
			// tapping a row that is already ticked keeps it selected.
			checked = false;
		}
		item.put("check", checked ? "0" : "1");
		if (checked) {
			// Removal matches against the same map instance that add put in the list.
			MoreSubjectActivity.selectedSubjects.remove(item);
		} else {
			MoreSubjectActivity.selectedSubjects.add(item);
		}
		activity.subjectAdapter.notifyDataSetChanged();
	}
}

/*
 * Handles taps on the collection categories list.
 */
package cn.teltaren.xxt.ui.collection;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** 收藏分类：“话题收藏”打开收藏的话题列表（dynamic.MyColletionActivity，按清单中的类名启动）。 */
class CollectionItemClickListener implements AdapterView.OnItemClickListener {

	private final Activity activity;

	CollectionItemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the first row opens anything. Taps on other rows do nothing.
		if (position == 0) {
			// The activity is started by a class-name string, so renaming that class means
			// updating this string too. A wrong name fails only at run time.
			activity.startActivity(new Intent().setClassName(activity, "cn.teltaren.xxt.ui.dynamic.MyColletionActivity"));
		}
	}
}

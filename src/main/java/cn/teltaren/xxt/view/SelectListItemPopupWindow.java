/*
 * A single-choice list popup anchored at the bottom and built entirely in code: a title TextView
 * sits above a ListView backed by a String ArrayAdapter. Callers fill it with setData, show it
 * with showPopupWindows, and read getSelectIndex once it has dismissed.
 */
package cn.teltaren.xxt.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的单选列表（如选择签名）：点选一项后记下它的位置并关闭。
 */
public class SelectListItemPopupWindow extends PopupWindow {

	private final ArrayAdapter<String> adapter;
	/**
	 * Starts at 0 and is never reset, so a dismissal without a tap reports whatever value was
	 * stored before.
	 */
	private int selectIndex = 0;

	public SelectListItemPopupWindow(Activity activity, String title) {
		// The true argument makes the window focusable, so list taps and the back key reach it.
		super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		LinearLayout root = (LinearLayout) getContentView();
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView);
		ListView listView = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is recorded before dismiss, so a dismiss listener already sees the
				// new index.
				selectIndex = position;
				dismiss();
			}
		});
		root.addView(listView);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setData(List<String> items) {
		adapter.clear();
		// A null list just leaves the popup empty instead of failing.
		if (items != null) {
			adapter.addAll(items);
		}
	}

	public void showPopupWindows(View anchor) {
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public int getSelectIndex() {
		return selectIndex;
	}
}

/*
 * Wrap-content dropdown holding one ListView. setData replaces the rows; a tap stores the row
 * position and dismisses, and getSelectIndex reports it afterwards. A touch outside also dismisses
 * and leaves the stored index unchanged.
 */
package cn.teltaren.xxt.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表（无确定按钮）：点中一项即记下它的位置并关闭，关闭监听里读 getSelectIndex()。
 */
public class SelectListItemPopupWindowNoBtn extends PopupWindow {

	private final ArrayAdapter<String> adapter;
	private int selectIndex;

	public SelectListItemPopupWindowNoBtn(Activity activity) {
		super(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is stored before dismiss, so a dismiss listener reads the row that was
				// tapped.
				selectIndex = position;
				dismiss();
			}
		});
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	public void setData(List<String> names) {
		adapter.clear();
		// names must not be null: there is no null check before addAll, unlike
		// SelectListItemPopupWindow.setData.
		adapter.addAll(names);
	}

	public int getSelectIndex() {
		return selectIndex;
	}
}

/*
 * Fills a grid with one Button per class, showing the name and the selected flag taken from the
 * bean list passed in. A click goes to clickBt, which makes that class the only selected one in
 * the shared list and redraws. Selection state therefore lives in the beans, not in the views.
 */
package cn.teltaren.xxt.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

import cn.teltaren.xxt.bean.schedule.ScheduleTeacherClassListBean;

/**
 * 老师选择班级的网格：每个班级一个按钮，点中的班级标为选中；
 * 使用方覆写 {@link #clickBt(int)} 处理选择（先调用 super）。
 */
public class TeacherSelectClassesAdapter extends BaseAdapter {

	private final Context context;
	private final List<ScheduleTeacherClassListBean> classes;

	public TeacherSelectClassesAdapter(Context context, List<ScheduleTeacherClassListBean> classes) {
		this.context = context;
		this.classes = classes;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public ScheduleTeacherClassListBean getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a Button; otherwise a new one is built.
		Button button = convertView instanceof Button ? (Button) convertView : new Button(context);
		ScheduleTeacherClassListBean bean = getItem(position);
		button.setText(bean.getName());
		button.setSelected(bean.isSelected());
		// A new listener is set on every bind, so a recycled button reports its current position.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBt(position);
			}
		});
		return button;
	}

	/** 选中第 position 个班级，其余取消选中 */
	public void clickBt(int position) {
		for (int i = 0; i < classes.size(); i++) {
			// Exactly one class ends up selected; a position outside the list clears them all.
			classes.get(i).setIsSelected(i == position);
		}
		notifyDataSetChanged();
	}
}

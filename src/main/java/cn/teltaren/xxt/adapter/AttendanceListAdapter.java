/*
 * Lists students with a given attendance type in a period, as two-line rows from
 * AttendanceStatusAdapter's helpers. The first line is the name, with the card number in
 * full-width parentheses when present; the second is the type label. A record's own type is used
 * when positive; otherwise the list-wide type from setType fills in.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.teltaren.xxt.bean.GDStudentAttendanceListBean;

import java.util.List;

/**
 * 某时段、某类考勤的学生：每行为姓名（卡号）和考勤类型。
 */
public class AttendanceListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<GDStudentAttendanceListBean> items;
	private int type;

	public AttendanceListAdapter(Context context, List<GDStudentAttendanceListBean> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/** 列表所查的考勤类型，学生记录没有类型时按它显示 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Doesn't refresh; call notifyDataSetChanged afterwards.
	 */
	public void setData(List<GDStudentAttendanceListBean> items) {
		this.items = items;
	}

	public GDStudentAttendanceListBean getBean(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GDStudentAttendanceListBean bean = items.get(position);
		// A null or empty card number shows just the name.
		String name = bean.getIcNumber() == null || bean.getIcNumber().isEmpty() ? bean.getUserName()
				: bean.getUserName() + "（" + bean.getIcNumber() + "）";
		return AttendanceStatusAdapter.twoLines(inflater, convertView, parent, name,
				AttendanceStatusAdapter.statusText(bean.getType() > 0 ? bean.getType() : type));
	}
}

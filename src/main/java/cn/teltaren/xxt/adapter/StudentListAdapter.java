/*
 * Lists a class's students, two lines per row: the name, and the card number. The row layout comes
 * from the shared two-line helper of the attendance status adapter. The list can be replaced later
 * through setData.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.teltaren.xxt.bean.GDStudentListBean;

import java.util.List;

/**
 * 班级学生：每行为姓名和卡号。
 */
public class StudentListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<GDStudentListBean> items;

	public StudentListAdapter(Context context, List<GDStudentListBean> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/** 行上不显示所查的考勤类型，页面传的值不用 */
	public void setType(int type) {
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to change.
	 */
	public void setData(List<GDStudentListBean> items) {
		this.items = items;
	}

	public GDStudentListBean getBean(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
		GDStudentListBean bean = items.get(position);
		// A null card number becomes an empty string, so a recycled row never keeps the previous
		// student's number.
		return AttendanceStatusAdapter.twoLines(inflater, convertView, parent, bean.getStuName(),
				bean.getIcNumber() == null ? "" : bean.getIcNumber());
	}
}

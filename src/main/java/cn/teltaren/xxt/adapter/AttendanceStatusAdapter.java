/*
 * Lists one student's attendance records as two-line rows of date-time and type label. It also
 * holds the label table and row builder that the other attendance adapters call; statusText and
 * twoLines are package-private statics so all of them share one mapping and one layout.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.bean.GDStudentAttendanceStatusBean;

import java.util.List;

/**
 * 一个学生的考勤记录：每行为打卡时间和考勤类型。
 */
public class AttendanceStatusAdapter extends BaseAdapter {

	/**
	 * Array position equals type code, from 0 for normal through 10 for leaving school.
	 */
	private static final String[] STATUS = { "正常", "迟到", "早退", "未打卡", "病假", "事假", "旷课", "进入学校", "进入宿舍",
			"离开宿舍", "离开学校" };

	private final LayoutInflater inflater;
	private List<GDStudentAttendanceStatusBean> items;

	public AttendanceStatusAdapter(Context context, List<GDStudentAttendanceStatusBean> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/** 考勤类型（0–10）的文字，其他值为空串 */
	static String statusText(int type) {
		return type >= 0 && type < STATUS.length ? STATUS[type] : "";
	}

	/** 两行的列表项：第一行 text1，第二行 text2 */
	static View twoLines(LayoutInflater inflater, View convertView, ViewGroup parent, String text1, String text2) {
		// Uses the platform two-line item layout, so a convertView passed in must come from that
		// layout to contain text1 and text2.
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(text1);
		((TextView) view.findViewById(android.R.id.text2)).setText(text2);
		return view;
	}

	/** 行上不显示所查的考勤类型，页面传的值不用 */
	public void setType(int type) {
	}

	/**
	 * Doesn't refresh; call notifyDataSetChanged afterwards.
	 */
	public void setData(List<GDStudentAttendanceStatusBean> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GDStudentAttendanceStatusBean bean = items.get(position);
		// Shows year through minute, unlike the detail list's time-only mode for a single day.
		return twoLines(inflater, convertView, parent,
				DateUtil.convertDate2String(bean.getDt(), "yyyy-MM-dd HH:mm"), statusText(bean.getType()));
	}
}

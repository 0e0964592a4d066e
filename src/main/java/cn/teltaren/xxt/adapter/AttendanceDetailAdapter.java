/*
 * Lists one child's attendance records as two-line rows built by AttendanceStatusAdapter's shared
 * helpers: the punch time first, then the type label. tabType picks the time format.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.bean.GDParentAttendanceBean;

import java.util.List;

/**
 * 孩子的考勤记录：每行为打卡时间（今天一页只显示时刻）和考勤类型。
 */
public class AttendanceDetailAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<GDParentAttendanceBean> items;
	private int tabType;

	public AttendanceDetailAdapter(Context context, List<GDParentAttendanceBean> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/** 1 当天，2 一段时间 */
	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	/**
	 * Neither setter refreshes the list; call notifyDataSetChanged after changing items or
	 * tabType.
	 */
	public void setItems(List<GDParentAttendanceBean> items) {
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
		GDParentAttendanceBean bean = items.get(position);
		// tabType 1 shows only the time of day. Any other value adds month and day, as in 03-15
		// 08:02.
		String time = DateUtil.convertDate2String(bean.getDt(), tabType == 1 ? DateUtil.TIME_PATTERN : "MM-dd HH:mm");
		return AttendanceStatusAdapter.twoLines(inflater, convertView, parent, time,
				AttendanceStatusAdapter.statusText(bean.getType()));
	}
}

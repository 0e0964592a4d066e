/*
 * Fills attendance rows, each with a section label plus an arrival part and a departure part
 * showing time and status badge. getView takes the bean at a position and reuses a row through the
 * ViewHolder stored as the view's tag. It then sets each part's visibility, text and colour from
 * the bean's section, times and type codes. getAttendanceStatus turns a type code into label text.
 * The list comes from the constructor or setList, and a null list gives an empty adapter.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import app.text.time.DateFormatUtil;

import cn.teltaren.xxt.bean.JXParentAttendanceStatusBean;

import java.util.ArrayList;
import java.util.List;

public class JXParentAttendanceListAdapter extends BaseAdapter{
	/**
	 * The constructor always overwrites this initial empty list; null is a legal value that
	 * getCount and getItem check for.
	 */
	private List<JXParentAttendanceStatusBean> list = new ArrayList<JXParentAttendanceStatusBean>();
	private Context mContext;
	private LayoutInflater inflater;
	
	public JXParentAttendanceListAdapter(Context context,List<JXParentAttendanceStatusBean> list){
		this.mContext = context;
		this.inflater = LayoutInflater.from(this.mContext);
		
		if(null == list){
			this.list = null;
		}else{
			// The caller's list object itself is kept, not copied, so later changes to it show
			// here, whereas setList copies.
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		if(null != list){
			return list.size();
		}
		return 0;
	}

	@Override
	public JXParentAttendanceStatusBean getItem(int position) {
		// Returns null when the list is null or empty; otherwise position must be within the
		// list's size or get throws.
		if(null != list && list.size() > 0 ){
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder holder;
		final JXParentAttendanceStatusBean bean = getItem(position);
		// A new row is inflated and its seven text views are looked up once; recycled rows reuse
		// the holder from the tag.
		if(null == convertView){
			v = inflater.inflate(R.layout.jx_parent_attendance_item, null);
			
			holder = new ViewHolder();
			holder.section = (TextView) v.findViewById(R.id.jx_parent_attendance_section);
			holder.goSchoolTimeBucket = (TextView) v.findViewById(R.id.jx_parent_attendance_goschool_detail_time_bucket);
			holder.goStatus = (TextView) v.findViewById(R.id.jx_parent_attendance_goschool_status);
			holder.goTime = (TextView) v.findViewById(R.id.jx_parent_attendance_goschool_detail_time);
			holder.leaveSchoolTimeBucket = (TextView) v.findViewById(R.id.jx_parent_attendance_leaveschool_detail_time_bucket);
			holder.leaveStatus = (TextView) v.findViewById(R.id.jx_parent_attendance_leaveschool_status);
			holder.leaveTime = (TextView) v.findViewById(R.id.jx_parent_attendance_leaveschool_detail_time);
			
			v.setTag(holder);
		}else {
			v = convertView;
			holder = (ViewHolder)v.getTag();
		}
		
		// Sections 1, 2 and 3 pick the am, pm and night strings; any other value sets no text.
		if(bean.getSection() == 1){
			holder.section.setText(mContext.getText(R.string.am));
		}else if(bean.getSection() == 2){
			holder.section.setText(mContext.getText(R.string.pm));
		}else if(bean.getSection() == 3){
			holder.section.setText(mContext.getText(R.string.night));
		}
		
		holder.goSchoolTimeBucket.setText(mContext.getText(R.string.go_school));
		holder.leaveSchoolTimeBucket.setText(mContext.getText(R.string.leave_school));
		long goDt=bean.getGoDt();
		long leaveDt=bean.getLeaveDt();
		holder.goTime.setVisibility(View.VISIBLE);
		holder.goStatus.setVisibility(View.VISIBLE);
		holder.goSchoolTimeBucket.setVisibility(View.VISIBLE);
		holder.leaveTime.setVisibility(View.VISIBLE);
		holder.leaveStatus.setVisibility(View.VISIBLE);
		holder.leaveSchoolTimeBucket.setVisibility(View.VISIBLE);
		// A positive time shows hour and minute, -1 hides the whole arrival part, and 0 or any
		// other negative value shows "--:--" with the not-punched text. All parts are made
		// visible first, so a recycled row that was hidden is shown again.
		if(goDt>0){
			holder.goTime.setText(String.valueOf(DateFormatUtil.formatHourMinute(bean.getGoDt())));
			holder.goStatus.setText(getAttendanceStatus(bean.getGoType()));
		}else if(goDt==-1){
			holder.goTime.setVisibility(View.GONE);
			holder.goStatus.setVisibility(View.GONE);
			holder.goSchoolTimeBucket.setVisibility(View.GONE);
			
		}else{
			holder.goTime.setText("--:--");
			holder.goStatus.setText("未打卡");
			// This red background is set before the type check below, so for arrivals the badge
			// colour in this case ends up decided by goType.
			holder.goStatus.setBackgroundResource(R.drawable.public_light_red_color_btn);
		}
		// Type codes below zero or from 1 to 6 give a red badge, while 0 and 7 or more give green;
		// for example goType 1 is red and goType 7 is green.
		if(bean.getGoType()<0 || (bean.getGoType()>0 && bean.getGoType()<=6)){
			holder.goStatus.setBackgroundResource(R.drawable.public_light_red_color_btn);
		}else{
			holder.goStatus.setBackgroundResource(R.drawable.public_light_green_color_btn);
		}
		if(bean.getLeaveType()<0 || (bean.getLeaveType()>0 && bean.getLeaveType()<=6)){
			holder.leaveStatus.setBackgroundResource(R.drawable.public_light_red_color_btn);
		}else{
			holder.leaveStatus.setBackgroundResource(R.drawable.public_light_green_color_btn);
		}
		
		// Departure follows the same three cases as arrival, but here the not-punched red
		// background is set after the colour check above, so it stays red whatever leaveType is.
		if(leaveDt>0){
			holder.leaveTime.setText(String.valueOf(DateFormatUtil.formatHourMinute(bean.getLeaveDt())));
			holder.leaveStatus.setText(getAttendanceStatus(bean.getLeaveType()));
		}else if(leaveDt==-1){
			holder.leaveTime.setVisibility(View.GONE);
			holder.leaveStatus.setVisibility(View.GONE);
			holder.leaveSchoolTimeBucket.setVisibility(View.GONE);
		}else{
			holder.leaveTime.setText("--:--");
			holder.leaveStatus.setText("未打卡");
			holder.leaveStatus.setBackgroundResource(R.drawable.public_light_red_color_btn);
		}
		
		return v;
	}

	/**
	 * 考勤状态
	 * @param status 考勤状态 
	 * 		0-正常 1-迟到 2-早退 3-未打卡 4-病假 5-事假 6-旷课
	 *		7-进入学校 8-进入宿舍 9-离开宿舍 10-离开学校
	 * @return 状态文字，未知状态返回空串
	 */
	private String getAttendanceStatus(int status) {
		String _status = "";
		switch (status) {
		case 0:
			_status = "正常";
			break;
		case 3:
			_status = "未打卡";
			break;
		case 1:
			_status = "迟到";
			break;
		case 2:
			_status = "早退";
			break;
		case 4:
			_status = "病假";
			break;
		case 5:
			_status = "事假";
			break;
		case 6:
			_status = "旷课";
			break;
		case 7:
			_status = "进入学校";
			break;
		case 8:
			_status = "进入宿舍";
			break;
		case 9:
			_status = "离开宿舍";
			break;
		case 10:
			_status = "离开学校";
			break;
		
		default:
			break;
		}
		// Only reached for rows with a positive time; for example code 4 yields "病假", while 11
		// falls to the default branch and yields the empty string.
		return _status;
	}

	/**
	 * Stores a copy, so later changes to the caller's list don't show here; no
	 * notifyDataSetChanged is called, so the caller must do that for the list to redraw.
	 */
	public void setList(List<JXParentAttendanceStatusBean> list) {
		this.list = null;
		if(null == list){
			this.list = null;
		}else{
			this.list = new ArrayList<JXParentAttendanceStatusBean>(list);
		}
	}
	
	/**
	 * Holds the seven text views of one inflated row, kept as that row's tag so findViewById runs
	 * only on inflation.
	 */
	public static class ViewHolder{
		TextView section;
		TextView goSchoolTimeBucket;
		TextView goStatus;
		TextView goTime;
		TextView leaveSchoolTimeBucket;
		TextView leaveStatus;
		TextView leaveTime;
	}
	
}

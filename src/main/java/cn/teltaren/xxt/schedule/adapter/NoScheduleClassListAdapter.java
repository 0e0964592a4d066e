/*
 * Backs a list of classes, each row showing the class name and a selection indicator whose
 * selected state mirrors the bean's isSelected flag. Rows are recycled through a ViewHolder stored
 * in the view's tag. The indicator carries its bean as a tag, so code that receives only the view
 * can reach the bean.
 */
package cn.teltaren.xxt.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.bean.schedule.ScheduleTeacherClassListBean;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

public class NoScheduleClassListAdapter extends BaseAdapter{
	
	private List<ScheduleTeacherClassListBean> scheduleList;
	private Context mContext;
    private LayoutInflater inflater;
	
	public NoScheduleClassListAdapter(Context mContext, List<ScheduleTeacherClassListBean> scheduleList){
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		// A null list is replaced by an empty one, so getCount and getItem work without null data.
		if(scheduleList == null){
			this.scheduleList = new ArrayList<ScheduleTeacherClassListBean>();;
		}else{
			this.scheduleList = scheduleList;
		}
	}

	@Override
	public int getCount() {
		if(scheduleList != null){
			return scheduleList.size();
		}else{
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ScheduleTeacherClassListBean bean = getItem(position);
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.no_schedule_class_list_item, null);
			holder = new ViewHolder();
			holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
			holder.checke_radio_bt= (ImageView) convertView.findViewById(R.id.checke_radio_bt);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.class_name.setText(bean.getName());
		holder.checke_radio_bt.setTag(bean);
		// Both states are set explicitly because a recycled row otherwise keeps the previous row's
		// selection.
		if(bean.isSelected()){
			holder.checke_radio_bt.setSelected(true);
		}else{
			holder.checke_radio_bt.setSelected(false);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView class_name;			//班级名称
		ImageView checke_radio_bt;		//选中按钮
	}
	
	@Override
	public ScheduleTeacherClassListBean getItem(int position) {
		// Returns null only for an empty list; an out-of-range position on a non-empty list throws
		// from List.get.
		if(scheduleList != null && scheduleList.size() > 0){
			return scheduleList.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

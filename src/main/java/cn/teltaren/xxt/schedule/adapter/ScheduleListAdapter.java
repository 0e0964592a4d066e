/*
 * Backs a list of class schedules, one row per class, showing its name suffixed with 课程表 and two
 * buttons for clearing and modifying it. Clicks do no work here. Each one becomes a Message on the
 * Handler given to the constructor, with what 1 for clear or 2 for modify and the row's bean as
 * obj, so the Handler's owner carries out the action. The bean reaches the two shared listeners
 * through each button's tag, which is rewritten on every bind.
 */
package cn.teltaren.xxt.schedule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.bean.schedule.ScheduleTeacherClassListBean;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

public class ScheduleListAdapter extends BaseAdapter{
	
	private List<ScheduleTeacherClassListBean> scheduleList;
	private Context mContext;
    private LayoutInflater inflater;
    /**
     * Receives the clear and modify messages and must be non-null by the time any button is
     * clicked.
     */
    private Handler mHandler;
	
	public ScheduleListAdapter(Context mContext, List<ScheduleTeacherClassListBean> scheduleList, Handler handler){
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		// A null list becomes an empty one so getCount and getItem work without null data.
		if(scheduleList == null){
			this.scheduleList = new ArrayList<ScheduleTeacherClassListBean>();;
		}else{
			this.scheduleList = scheduleList;
		}
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		if(scheduleList != null){
			return scheduleList.size();
		}else{
			return 0;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ScheduleTeacherClassListBean bean = getItem(position);
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.schedule_list_item, null);
			holder = new ViewHolder();
			holder.schedule_name = (TextView) convertView.findViewById(R.id.schedule_name);
			holder.schedule_clear_bt= (TextView) convertView.findViewById(R.id.schedule_clear_bt);
			holder.schedule_modify_bt = (TextView) convertView.findViewById(R.id.schedule_modify_bt);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.schedule_name.setText(bean.getName()+"课程表");
		// Tags are rewritten on each bind so that a recycled row's buttons point at the bean now
		// shown rather than the previous one.
		holder.schedule_clear_bt.setTag(bean);
		holder.schedule_modify_bt.setTag(bean);
		// The same two listener instances serve every row and tell rows apart only by the tag.
		holder.schedule_clear_bt.setOnClickListener(clearBtOnClickListener);
		holder.schedule_modify_bt.setOnClickListener(modifyBtOnClickListener);
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView schedule_name;			//课程表名称
		TextView schedule_clear_bt;		//删除按钮
		TextView schedule_modify_bt;	//修改课程表按钮
	}
	
	@Override
	public ScheduleTeacherClassListBean getItem(int position) {
		// Returns null for an empty list; an out-of-range position otherwise throws from List.get.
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
	
	/**
	 * Sends what 1 with the clicked row's bean as obj.
	 */
	private View.OnClickListener clearBtOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = mHandler.obtainMessage(1);
			msg.obj = v.getTag();
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Sends what 2 with the clicked row's bean as obj.
	 */
	private View.OnClickListener modifyBtOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = mHandler.obtainMessage(2);
			msg.obj = v.getTag();
			mHandler.sendMessage(msg);
		}
	};

}

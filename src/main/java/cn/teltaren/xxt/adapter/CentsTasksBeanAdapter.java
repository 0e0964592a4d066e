/*
 * Binds each CentsTaskBean from the base list to a task row that shows its reward, its progress as
 * current over total, its name and a status icon. Child views are found once per inflated row and
 * kept in a holder in its tag. Every bind rewrites all of them, so recycled rows carry nothing
 * over from another position.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.cents.CentsTaskBean;
import cn.teltaren.xxt.ui.BaseApplication;

import cn.teltaren.xxt.R;

public class CentsTasksBeanAdapter extends BaseListAdapter<CentsTaskBean> {

	private LayoutInflater inflater;
	private Context context;
	private Role role;

	public CentsTasksBeanAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.role = BaseApplication.getRole();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TasksViewHolder holder = null;
		// A new row is inflated from cents_everydaytask_item and its six views are cached; a
		// recycled row returns its holder from the tag.
		if (convertView == null) {
			holder = new TasksViewHolder();
			convertView = inflater.inflate(
					R.layout.cents_everydaytask_item, null);
			holder.centCount = (TextView) convertView
					.findViewById(R.id.centCountPerTask);
			holder.currentTimes = (TextView) convertView
					.findViewById(R.id.currentTimesPerTask);
			holder.taskName = (TextView) convertView
					.findViewById(R.id.taskName);
			holder.taskShow = (TextView) convertView
					.findViewById(R.id.task_show);
			holder.totalTimes = (TextView) convertView
					.findViewById(R.id.totalTimesPerTask);
			holder.taskImage = (ImageView) convertView
					.findViewById(R.id.task_img);
			convertView.setTag(holder);
		} else {
			holder = (TasksViewHolder) convertView.getTag();
		}
		CentsTaskBean item = getItem(position);
		// Appending "" turns each value into a String, so setText shows it as text.
		holder.centCount.setText(item.getCentCountPerTask()+"");
		holder.centCount.setTextColor(context.getResources().getColor(R.color.cents_onetask_color));
		holder.currentTimes.setText(item.getCurrentTimesPerTask()+"");
		holder.currentTimes.setTextColor(context.getResources().getColor(R.color.cents_onetask_color));
		holder.taskName.setText(item.getTaskName()+"");
		// Shown right after the current count, so 2 done out of 5 reads as "2" then "/5".
		holder.totalTimes.setText("/"+item.getTotalTimesPerTask());
		holder.taskShow.setText(context.getResources().getString(R.string.one_task_count));
		// A task counts as done only when the current count equals the total: 5 of 5 gets the
		// exchange_pressed image, and 4 of 5 gets cents_next. Both branches set an image, so a
		// recycled row never keeps the other state.
		if(item.getCurrentTimesPerTask()==item.getTotalTimesPerTask()){
			holder.taskImage.setImageDrawable(context.getResources().getDrawable(R.drawable.exchange_pressed));
		}else{
			holder.taskImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cents_next));
		}
		return convertView;
	}

	/**
	 * Caches the six child views of one task row.
	 */
	private static class TasksViewHolder {
		private TextView centCount;
		private TextView currentTimes;
		private TextView taskName;
		private TextView taskShow;
		private TextView totalTimes;
		private ImageView taskImage;
	}

}

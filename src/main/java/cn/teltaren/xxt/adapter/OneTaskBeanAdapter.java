/*
 * Binds each CentsTaskBean to a row from cents_one_task_layout showing its name, its reward and a
 * status icon, and writes log lines about the task as it binds. Row views are found once when
 * inflated and kept in a holder in the row's tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.cents.CentsTaskBean;
import cn.teltaren.xxt.ui.BaseApplication;

import cn.teltaren.xxt.R;

public class OneTaskBeanAdapter extends BaseListAdapter<CentsTaskBean> {

	private Context context;
	private LayoutInflater inflater;
	private Role role;

	public OneTaskBeanAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.role = BaseApplication.getRole();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OneTaskViewHolder holder = null;
		// Only a null convertView is inflated; recycled rows bring back their holder from the tag.
		if (convertView == null) {
			holder = new OneTaskViewHolder();
			convertView = inflater.inflate(R.layout.cents_one_task_layout, null);
			holder.taskName = (TextView) convertView.findViewById(R.id.one_taskName);
			holder.centCount = (TextView)convertView.findViewById(R.id.one_centCountPerTask);

			holder.taskShow = (TextView)convertView.findViewById(R.id.one_task_show);
			holder.arrowImage = (ImageView)convertView.findViewById(R.id.one_task_img_arrow);
			holder.rightImage = (ImageView)convertView.findViewById(R.id.one_task_img_right);
			convertView.setTag(holder);
		} else {
			holder = (OneTaskViewHolder) convertView.getTag();
		}

		CentsTaskBean item = getItem(position);
		holder.taskName.setText(item.getTaskName());
		LogUtil.showLog("[app]", "是否完成呢,1表示完成，0表示未完成:"+item.getIsCompletedTask());
		// Only the value 1 marks a task as done and shows the right image; 0 or any other value
		// shows the arrow. Each branch sets the visibility of both images because a recycled row
		// may come from a task in the other state.
		if(item.getIsCompletedTask()==1){
			holder.arrowImage.setVisibility(View.GONE);
			holder.rightImage.setVisibility(View.VISIBLE);
		}else {
			holder. rightImage.setVisibility(View.GONE);
			holder.arrowImage.setVisibility(View.VISIBLE);
		}
		LogUtil.showLog("[app]", "任务名称:"+item.getTaskName());
		LogUtil.showLog("[app]", "任务是否完成:"+item.getIsCompletedTask());
		holder.centCount.setTextColor(context.getResources().getColor(R.color.cents_onetask_color));
		// Appending "" makes the reward a String before it is set as text.
		holder.centCount.setText(item.getCentCountPerTask()+"");
		holder.taskShow.setText(context.getResources().getString(R.string.one_task_count));

		return convertView;
	}

	/**
	 * Holds the five child views of one task row; the class is public but its fields are private.
	 */
	public static class OneTaskViewHolder {

		private TextView taskName;
		private TextView centCount;
		private TextView taskShow;
		private ImageView arrowImage;
		private ImageView rightImage;
	}
}

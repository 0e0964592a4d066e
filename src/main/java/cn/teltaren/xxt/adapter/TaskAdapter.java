/*
 * Lists tasks from the wrapped base adapter's list, each row with a name, a reward text and a
 * description. A ViewHolder stored as the row's tag caches the three TextViews. type 1 shows the
 * description, any other type hides it.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Task;

/**
 * 任务列表：type 1 任务页的列表行（含任务说明），type 2 积分主页的任务格子。
 */
public class TaskAdapter extends XXTWrapBaseAdapter<Task> {
	private Context context;
	private int type;

	public TaskAdapter(Context context, int type) {
		super();
		this.context = context;
		this.type = type;
	}

	/**
	 * Holds the row's TextViews so the findViewById lookups happen once per inflated row, not on
	 * every bind.
	 */
	public static class ViewHolder {
		TextView name;
		TextView reward;
		TextView describe;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gain_rule, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_rule_name);
			holder.reward = (TextView) convertView.findViewById(R.id.tv_rule_count);
			holder.describe = (TextView) convertView.findViewById(R.id.tv_task_describe);
			// The tag is how a recycled convertView gives back its holder in the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Task task = getItem(position);
		holder.name.setText(task.getTaskName());
		// An unfinished task (isCompleted 0) formats its reward into the add_cent3 string; any
		// other value shows the one_task_count string instead.
		holder.reward.setText(task.getIsCompleted() == 0
				? String.format(context.getString(R.string.add_cent3), task.getReward())
				: context.getString(R.string.one_task_count));
		holder.describe.setText(task.getTaskDescribe());
		// Set on every bind because a recycled row may come from either state.
		holder.describe.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

/*
 * Binds each CentsDetailBean to a cents detail row showing the amount, the action name and the
 * formatted time. The amount is coloured by whether it contains a plus sign. A display mode set
 * from outside decides, for all rows, whether the operator name is shown on one ellipsized line or
 * the name view is hidden.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.bean.cents.CentsDetailBean;

import cn.teltaren.xxt.R;

public class DetailBeanAdapter extends BaseListAdapter<CentsDetailBean>{

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Mode 4 shows the operator column; any other value, including the default 0, hides it.
	 */
	private int displayMode;

	public DetailBeanAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Read on each getView, so rows bound after a change use the new mode; rows already shown
	 * change only when they are rebound.
	 */
	public void setDisplayMode(int mode){
		this.displayMode = mode;
	}

	private String unused;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DetailViewHolder holder = null;

		if (convertView==null) {
			holder = new DetailViewHolder();
			convertView = inflater.inflate(R.layout.cents_detail_item_multi, null);
			holder.number = (TextView)convertView.findViewById(R.id.gold_detail_number);
			holder.action = (TextView)convertView.findViewById(R.id.gold_detail_action);
			holder.time = (TextView)convertView.findViewById(R.id.gold_detail_time);
			holder.userName = (TextView)convertView.findViewById(R.id.gold_user_name);
			convertView.setTag(holder);
		}else {
			holder = (DetailViewHolder)convertView.getTag();
		}

		CentsDetailBean item = getItem(position);
		// Any "+" in the amount text picks the first colour: "+20" uses cents_onetask_color and
		// "-20" uses cents_detail_color1. The text itself is the same in both branches.
		if(item.getCentCountitem().indexOf("+")!=-1){
			holder.number.setText(item.getCentCountitem());
			holder.number.setTextColor(context.getResources().getColor(R.color.cents_onetask_color));
		}else{
			holder.number.setText(item.getCentCountitem());
			holder.number.setTextColor(context.getResources().getColor(R.color.cents_detail_color1));
		}
		holder.action.setText(item.getItemName());
		// The bean's dt value is passed to DateUtil.getMillisecondFormatTime for display.
		holder.time.setText(DateUtil.getMillisecondFormatTime(item.getDt()));

		if (this.displayMode==4) {

			holder.action.setMaxLines(6);
			// setSingleLine comes after setMaxLines, so a long action is shown on one line ending
			// in an ellipsis.
			holder.action.setSingleLine(true);
			holder.action.setEllipsize(TextUtils.TruncateAt.END);

			// The operator name gets the same one-line, ellipsized treatment as the action.
			holder.userName.setText(item.getOperator());
			holder.userName.setMaxLines(6);
			holder.userName.setEllipsize(TextUtils.TruncateAt.END);
			holder.userName.setSingleLine(true);
		}else {
			holder.userName.setVisibility(View.GONE);
		}

		return convertView;
	}



	/**
	 * Caches the four child views of one detail row.
	 */
	private static class DetailViewHolder{
		private TextView number;
		private TextView action;
		private TextView time;
		private TextView userName;
	}


}

package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.bean.BusynessPassItem;

import cn.teltaren.xxt.R;

/**
 * 福建版业务列表的行：业务名称。
 */
public class BusinessAdapter extends XXTWrapBaseAdapter<BusynessPassItem> {

	private LayoutInflater inflater;

	public BusinessAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.business_status_item, null);
		}
		((TextView) convertView.findViewById(R.id.business_status_name)).setText(getItem(position).getName());
		return convertView;
	}
}

/*
 * Renders BusynessPassItem entries as name rows on top of XXTWrapBaseAdapter. The constructor's
 * type fixes behaviour for the adapter's lifetime: with 1, every row gets a click listener that
 * sends the item id to the given Handler.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.bean.BusynessPassItem;

import java.util.ArrayList;

import cn.teltaren.xxt.R;

/**
 * 广州版业务列表的行：业务名称。type 1（未审核）点一行把它的 id 交给页面的 handler（消息 1），
 * 页面据此查询这条业务；type 2（已审核）只显示。
 */
public class BusinessStatusAdapter extends XXTWrapBaseAdapter<BusynessPassItem> {

	private LayoutInflater inflater;
	private int type;
	private Handler handler;

	public BusinessStatusAdapter(Context context, Activity activity, int type, int subRoleType, Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		this.handler = handler;
	}

	public void setData(ArrayList<BusynessPassItem> items) {
		setList(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout's root layout parameters are not applied.
			convertView = inflater.inflate(R.layout.business_status_item, null);
		}
		final BusynessPassItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.business_status_name)).setText(item.getName());
		// type never changes, so recycled views carry a listener whenever type is 1 and never
		// otherwise. The listener is replaced on each bind to capture the current item.
		if (type == 1) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Message what is 1, arg1 the item id, arg2 unused. A non-null handler is
					// required whenever type is 1.
					handler.obtainMessage(1, item.getId(), 0).sendToTarget();
				}
			});
		}
		return convertView;
	}
}

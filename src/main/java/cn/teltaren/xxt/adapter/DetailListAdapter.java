/*
 * Shows one row per PublicCountDetailsList with its name and remarks. New rows are inflated from
 * public_account_details_item and recycled ones are reused. The inflater is taken once from the
 * context in the constructor. The adapter keeps the given list and reads it on every call, so
 * later changes to that list appear once the view is notified.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.PublicCountDetailsList;

import java.util.List;

/** 一个类别下的公众号：名称与简介。 */
public class DetailListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<PublicCountDetailsList> details;

	public DetailListAdapter(Context context, List<PublicCountDetailsList> details) {
		this.inflater = LayoutInflater.from(context);
		this.details = details;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.public_account_details_item, parent, false);
		}
		// getItem and getView index the same list, so a clicked position maps to the bean shown in
		// that row.
		PublicCountDetailsList detail = details.get(position);
		((TextView) convertView.findViewById(R.id.contacts_public_account_details_title)).setText(detail.getName());
		((TextView) convertView.findViewById(R.id.contacts_public_account_details_remarks)).setText(detail.getRemarks());
		return convertView;
	}
}

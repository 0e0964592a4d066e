/*
 * Shows names of people in a homework report grid. The cell layout is passed in by the caller and
 * must contain the tv_report_person_name text view.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsInformation;

/**
 * 作业报告中的名单网格：每格显示一个人的名字（格子布局由调用方给出，名字放在 tv_report_person_name）。
 */
public class ReportGridViewAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final int mResource;
	private final List<ContactsInformation> mItems;

	public ReportGridViewAdapter(Context context, int resource, List<ContactsInformation> items) {
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing instead of failing.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public ContactsInformation getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}
		// The lookup runs on every bind, since no holder is kept.
		TextView name = (TextView) convertView.findViewById(R.id.tv_report_person_name);
		name.setText(getItem(position).getName());
		return convertView;
	}
}

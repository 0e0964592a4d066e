/*
 * Lists classes as checkboxes, each showing a ClassItem's name and checked flag; the list passed
 * in is kept and must not be null, since getCount calls size on it.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.teltaren.xxt.ClassItem;

import cn.teltaren.xxt.R;

import java.util.List;

public class MoreClassAdapter extends BaseAdapter {
	List<ClassItem> list;
	private Activity mContext;

	public MoreClassAdapter(Activity context,	List<ClassItem> list) {
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeworkHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.more_subject_adapter, null);

			holder = new HomeworkHolder();
			holder.cb_class = (CheckBox) convertView.findViewById(R.id.more_subject);
			convertView.setTag(holder);
		} else {
			holder = (HomeworkHolder) convertView.getTag();
		}
		
		ClassItem item = list.get(position);
		boolean isCheck = item.isChecked();
		// Set on every bind so a recycled row never keeps the previous item's check; no listener
		// is set here, so taps on the box are not written back to the item by this adapter.
		holder.cb_class.setChecked(isCheck);
		holder.cb_class.setText(item.getName());
		return convertView;
	}

	static class HomeworkHolder {
		CheckBox cb_class;
	}
	

}

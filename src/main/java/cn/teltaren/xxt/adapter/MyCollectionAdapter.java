/*
 * Shows a list of strings, one per row, each as the title text of a my_collection_item view. The
 * string for a position comes from the inherited getItem.
 */
package cn.teltaren.xxt.adapter;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


public class MyCollectionAdapter extends BaseListAdapter<String> {

	private Context context;
	private LayoutInflater inflater;

	public MyCollectionAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionViewHolder holder = null;
		// The TextView is looked up once per inflated row and kept in the holder tag. Recycled
		// rows only need their text reset.
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.my_collection_item, null);
			holder = new CollectionViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title_name);
			convertView.setTag(holder);
		} else {
			holder = (CollectionViewHolder) convertView.getTag();
		}
		String item = this.getItem(position);
		holder.titleView.setText(item);
		return convertView;
	}

	static class CollectionViewHolder {
		public TextView titleView;
	}
}

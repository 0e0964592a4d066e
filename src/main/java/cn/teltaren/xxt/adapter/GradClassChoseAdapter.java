/*
 * Presents OpenBussinessItem names as a single-choice list. The item whose id equals checkedId
 * shows a check image, and the others hide it as INVISIBLE so the row layout does not shift.
 * checkedId starts empty and changes only through setCheckedId. The caller must refresh the
 * adapter for the mark to move.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.bean.OpenBussinessItem;

import cn.teltaren.xxt.R;

import java.util.List;

public class GradClassChoseAdapter extends BaseAdapter {
	private Context mContext;
	private List<OpenBussinessItem> list = null;
	private String checkedId = "";

	public GradClassChoseAdapter(Context context, List<OpenBussinessItem> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	public String getCheckedId() {
		return checkedId;
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpenBussinessItem item = this.list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grad_chose_item, null);
		}
		// There is no holder, so both views are looked up on every bind, including for recycled
		// rows.
		TextView content_tv = (TextView) convertView
				.findViewById(R.id.content_tv);
		ImageView chose_image_view = (ImageView) convertView
				.findViewById(R.id.chose_image_view);
		content_tv.setText(item.getName());
		// checkedId is the receiver of equals, so a null item id simply fails the match. Storing
		// null through setCheckedId would throw here.
		if (this.checkedId.equals(item.getId())) {
			chose_image_view.setVisibility(View.VISIBLE);
		} else {
			chose_image_view.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * This only stores the id. Visible rows change only after the caller triggers a redraw such as
	 * notifyDataSetChanged.
	 */
	public void setCheckedId(String id) {
		this.checkedId = id;
	}
}

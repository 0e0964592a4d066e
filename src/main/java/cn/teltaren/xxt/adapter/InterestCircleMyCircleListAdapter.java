/*
 * Adapter for SquareBean items. Its getView inflates interest_circle_my_circle_list_item and
 * attaches a holder, but sets no item data on it, so each row shows the inflated layout unchanged.
 * The count and the items themselves come from the inherited BaseListAdapter.
 */
package cn.teltaren.xxt.adapter;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.teltaren.xxt.bean.SquareBean;

public class InterestCircleMyCircleListAdapter extends BaseListAdapter<SquareBean> {
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams layoutParams;

	public InterestCircleMyCircleListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCircleListViewHolder holder = null;
		// A recycled view already carries its holder in the tag. Otherwise the layout is inflated
		// and given a new holder whose iconView stays null.
		if (null != convertView) {
			holder = (MyCircleListViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(
					R.layout.interest_circle_my_circle_list_item, null);
			holder = new MyCircleListViewHolder();
			convertView.setTag(holder);
		}

		return convertView;
	}

	public final class MyCircleListViewHolder {
		ImageView iconView;
	}

}

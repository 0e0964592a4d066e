/*
 * Adapter for SquareBean items. Its getView only inflates interest_circle_my_circle_item and tags
 * the new row with a holder, binding no item data, so every row looks exactly as inflated. The
 * item count and getItem are inherited from BaseListAdapter.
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

public class InterestCircleMyCircleAdapter extends BaseListAdapter<SquareBean> {
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams layoutParams;

	public InterestCircleMyCircleAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCircleViewHolder holder = null;
		// Recycled rows reuse their tagged holder. New rows get a fresh holder whose iconView is
		// never assigned.
		if (null != convertView) {
			holder = (MyCircleViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(
					R.layout.interest_circle_my_circle_item, null);
			holder = new MyCircleViewHolder();
			convertView.setTag(holder);
		}

		return convertView;
	}

	public final class MyCircleViewHolder {
		ImageView iconView;
	}

}

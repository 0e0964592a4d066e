/*
 * Shows a list of feedback types with one row per bean, each row showing the bean's name. Rows are
 * inflated once and then reused through a holder kept as the view tag. setData swaps the backing
 * list and asks the list to redraw, and every lookup indexes straight into whichever list is
 * current.
 */
package cn.teltaren.xxt.ui.customservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.bean.FeedBackTypeBean;

import java.util.List;

import cn.teltaren.xxt.R;

public class FeedBackTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FeedBackTypeBean> list;
	private Context mContext;
	
	
	public FeedBackTypeAdapter(Context mContext, List<FeedBackTypeBean> list) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.list = list;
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
		// The position doubles as the id, so ids move when setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedBackTypeHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the row root's XML layout params are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.choose_feedback_item_layout, null);
			holder = new FeedBackTypeHolder();
			holder.feedbackTypeName = (TextView) convertView.findViewById(R.id.feedback_type_textView);
			holder.selectFlag = (ImageView) convertView.findViewById(R.id.feedback_item_imageView);
			// The tag lets later calls skip findViewById when a recycled row comes back.
			convertView.setTag(holder);
		}else {
			holder = (FeedBackTypeHolder) convertView.getTag();
		}
		
		FeedBackTypeBean item = list.get(position);
		
		String name = item.getName();
		
		holder.feedbackTypeName.setText(name);
		
		return convertView;
	}
	public void setData(List<FeedBackTypeBean> list) {
		// The list is held by reference, so later changes the caller makes to it also appear once
		// notifyDataSetChanged runs.
		this.list = list;
		notifyDataSetChanged();
	}
	
	static class FeedBackTypeHolder {
		
		TextView feedbackTypeName;
		ImageView selectFlag;
	}

}

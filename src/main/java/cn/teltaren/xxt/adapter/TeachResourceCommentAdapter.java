/*
 * Shows teaching resource comments with commenter name, date and text, using ArrayAdapter for
 * storage and count. The layout id is supplied by the caller and must contain the three
 * teach_comment ids.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.TeachResourceDetailCommentBean;

/** 教学资源评论行：评论人、日期、内容。 */
public class TeachResourceCommentAdapter extends ArrayAdapter<TeachResourceDetailCommentBean> {

	/**
	 * Kept locally because getView inflates the layout itself instead of using ArrayAdapter's
	 * default binding.
	 */
	private final int resource;

	public TeachResourceCommentAdapter(Context context, int resource, List<TeachResourceDetailCommentBean> list) {
		super(context, resource, list);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent is passed with attachToRoot false, so the row keeps the layout parameters
			// from its XML without being added twice.
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		// ArrayAdapter's getItem returns the typed bean from its backing list.
		TeachResourceDetailCommentBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.teach_comment_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.teach_comment_date)).setText(bean.getDate());
		((TextView) convertView.findViewById(R.id.teach_comment_content)).setText(bean.getComment());
		return convertView;
	}
}

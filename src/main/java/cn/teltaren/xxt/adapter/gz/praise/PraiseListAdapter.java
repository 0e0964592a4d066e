/*
 * Shows the users who liked a topic. Each row has an avatar, the user's name and a relative time
 * built from the raw dt value, and it always uses the praise_me_item layout.
 */
package cn.teltaren.xxt.adapter.gz.praise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;
import app.text.time.DateFormatUtil;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.homeschool.CirclePraiseBean;

import java.util.List;

/**
 * 话题的点赞人：头像、名字和点赞时间（行布局与“赞我的”列表相同）。
 */
public class PraiseListAdapter extends ArrayAdapter<CirclePraiseBean> {

	public PraiseListAdapter(Context context, int resource, List<CirclePraiseBean> praises) {
		super(context, resource, praises);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent only when the list offers no recycled view.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.praise_me_item, null);
		}
		CirclePraiseBean praise = getItem(position);
		((TextView) convertView.findViewById(R.id.content)).setText(praise.getUserName());
		((TextView) convertView.findViewById(R.id.datetime))
				.setText(DateFormatUtil.toFriendlyTime(DateFormatUtil.toDateTime(praise.getDt())));
		// The avatar URL goes to ImageLoader2.loadAlbumImage, which loads the picture into this
		// row's ImageView.
		ImageLoader2.loadAlbumImage(getContext(), praise.getUserThumb(),
				(ImageView) convertView.findViewById(R.id.picture));
		return convertView;
	}
}

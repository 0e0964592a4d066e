/*
 * Shows entries from people who commented on or praised the user, each with the responder text, a
 * friendly time and a thumbnail loaded from the item's thumb value.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.text.time.DateFormatUtil;
import app.image.ImageLoader2;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.CommentAndPraiseMe;

public class MenuPraiseAdapter extends XXTWrapBaseAdapter<CommentAndPraiseMe>{

	private Context mContext;
	

	public MenuPraiseAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates a row and caches its three views in a ViewHolder tag only when no recycled view
		// is given.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.praise_me_item, null);
			viewHolder = new ViewHolder();
			viewHolder.study_icon = (ImageView) convertView.findViewById(R.id.picture);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.dt = (TextView) convertView.findViewById(R.id.datetime);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final CommentAndPraiseMe data=getItem(position);
		viewHolder.content.setText(data.getResponder());
		String dt = data.getDt();
		
		// dt must hold a decimal long, since Long.parseLong throws NumberFormatException for null
		// or non-numeric text; the number goes through toDateTime and then toFriendlyTime.
		String datetime = DateFormatUtil.toFriendlyTime(DateFormatUtil.toDateTime(Long.parseLong(dt)));
		
		viewHolder.dt.setText(datetime);
		ImageLoader2.loadAlbumImage(this.mContext, data.getThumb(), viewHolder.study_icon);
		
		return convertView;
	}
	
	public final class ViewHolder{
		ImageView study_icon;
		TextView content;
		TextView dt;
	}

}

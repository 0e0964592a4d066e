/*
 * Shows the comments on one photo, each with avatar, name, friendly time and text where emoji are
 * rendered as images. Items come from the XXTWrapBaseAdapter base. A private ViewHolder cached in
 * each row's tag keeps the four views, so a recycled row skips the lookups.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;
import app.text.EmojiTextHelper;
import app.text.time.DateFormatUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.PhotoComment;

/**
 * 一张照片的评论列表：头像、评论人、友好时间和评论内容（内容中的表情显示为图片）。
 */
public class PhotoCommentAdapter extends XXTWrapBaseAdapter<PhotoComment> {

	private final Context mContext;

	public PhotoCommentAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row does the view lookups; a recycled row takes its holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_comment_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.photo_comment_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.photo_comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.photo_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.photo_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoComment comment = getItem(position);
		holder.name.setText(comment.getUsername());
		// dt 是毫秒数的字符串
		holder.time.setText(DateFormatUtil.toFriendlyTime(DateFormatUtil.toDateTime(Long.parseLong(comment.getDt()))));
		// Goes through EmojiTextHelper instead of setText so emoji codes in the text become
		// images.
		EmojiTextHelper.getInstance().setEmojiText(holder.content, comment.getContent());
		// Runs on every bind so a recycled row does not keep the previous commenter's avatar.
		ImageLoader2.loadAvatar(mContext, comment.getAvatarThumb(), holder.avatar);
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
}

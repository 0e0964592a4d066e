/*
 * Binds a growing list of SendGroupsMsgBean to chat rows showing the sender, the text and an
 * optional picture. appendData and prependData do not redraw, so callers must call
 * notifyDataSetChanged after them. addMessage and clearData redraw at once. Each row is rebuilt
 * from its message on every bind because views are recycled.
 */
package cn.teltaren.xxt.pcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天窗口的消息列表：发送人、文字（语音显示秒数，发送中、发送失败标在后面）和图片；messageType 34
 * 为空群的提示行，只显示群名。
 */
public class ChatListAdapter extends BaseAdapter {

	private final Context context;
	private final int screenWidth;
	/**
	 * The adapter owns this list. Incoming batches are copied in element by element, and the
	 * caller's list is never kept.
	 */
	private final List<SendGroupsMsgBean> items = new ArrayList<SendGroupsMsgBean>();

	public ChatListAdapter(Context context, int screenWidth) {
		this.context = context;
		this.screenWidth = screenWidth;
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	public void appendData(List<SendGroupsMsgBean> list) {
		items.addAll(list);
	}

	public void prependData(List<SendGroupsMsgBean> list) {
		// Inserts the batch at index 0 in its given order, ahead of the existing messages.
		items.addAll(0, list);
	}

	public void addMessage(SendGroupsMsgBean msg) {
		items.add(msg);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SendGroupsMsgBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pcg_chat_list_item, parent, false);
		}
		SendGroupsMsgBean msg = items.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tvName);
		TextView content = (TextView) convertView.findViewById(R.id.tvContent);
		ImageView picture = (ImageView) convertView.findViewById(R.id.ivPicture);
		// The picture is reset first because a recycled row may still show an earlier image
		// message. Its width is capped at half the screen.
		picture.setVisibility(View.GONE);
		picture.setMaxWidth(screenWidth / 2);
		// Type 34 rows show only the group name with empty text and skip the sending-status
		// suffix.
		if (msg.getMessageType() == 34) {
			name.setText(msg.getGroupName());
			content.setText("");
			return convertView;
		}
		name.setText(msg.getSenderName());
		String text = msg.getContent() == null ? "" : msg.getContent();
		if (msg.getMessageType() == 2 && msg.getImages() != null && msg.getImages().size() > 0) {
			Image image = msg.getImages().get(0);
			picture.setVisibility(View.VISIBLE);
			ImageUtil.displayImage(image.getThumb() != null ? image.getThumb() : "file://" + image.getFilePath(), picture);
			text = "";
		} else if (msg.getMessageType() == 3 && msg.getAudios() != null && msg.getAudios().size() > 0) {
			// Shows the first clip's duration with a seconds mark, e.g. a duration of 5 becomes
			// 5".
			text = msg.getAudios().get(0).getDuration() + "\"";
		}
		// isSending 1 appends the sending label and 2 the failed label. trim drops the leading
		// space when the text was empty, as for pictures.
		if (msg.getIsSending() == 1) {
			text += " 发送中";
		} else if (msg.getIsSending() == 2) {
			text += " 发送失败";
		}
		content.setText(text.trim());
		return convertView;
	}
}

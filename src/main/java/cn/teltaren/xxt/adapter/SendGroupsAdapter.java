/*
 * Lists group and one-to-one chat history, each row with a title, the latest content and its time.
 * The title depends on the message: for a group it is the group name; otherwise it is the other
 * person, found by comparing the sender with the current user from BaseApplication. Each row's tag
 * is a ViewHolder that caches the views and carries the bound bean, so click code can reach the
 * message through getBean.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.ui.BaseApplication;

import java.util.List;

/**
 * 群聊、单聊历史列表的行：群聊显示群名，单聊显示对方；每行的 tag 是带着消息的 {@link ViewHolder}。
 */
public class SendGroupsAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Kept by reference; a null list makes getCount return zero.
	 */
	private final List<SendGroupsMsgBean> items;

	public SendGroupsAdapter(Context context, List<SendGroupsMsgBean> items, Handler handler) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row does the view lookups; a recycled row reuses its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_item_layout1, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.msg_list_textview_title);
			holder.content = (TextView) convertView.findViewById(R.id.msg_list_textview_content);
			holder.time = (TextView) convertView.findViewById(R.id.msg_list_textview_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SendGroupsMsgBean bean = items.get(position);
		// Set on every bind so a recycled row's holder reports its new message.
		holder.bean = bean;
		String title;
		// Any group id other than "0" marks a group chat and shows the group name.
		if (!"0".equals(bean.getGropuId())) {
			title = bean.getGroupName();
		} else if (bean.getSenderId() == BaseApplication.getRole().getUserId()) {
			title = bean.getRecevierName();
		} else {
			// Otherwise the other person sent it, so their name is shown.
			title = bean.getSenderName();
		}
		holder.title.setText(title);
		holder.content.setText(bean.getContent());
		// getDt is passed to DateUtil as the message time.
		holder.time.setText(DateUtil.getStandardFormatTime(bean.getDt()));
		return convertView;
	}

	/**
	 * Public so list click handlers can cast the row tag to it and call getBean.
	 */
	public static class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
		SendGroupsMsgBean bean;

		public SendGroupsMsgBean getBean() {
			return bean;
		}
	}
}

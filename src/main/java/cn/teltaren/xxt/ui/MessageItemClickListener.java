/*
 * Maps the tapped row to the message at the same position in the activity's messages list. It then
 * starts the detail page with that message's address, title and id as extras. The messages list
 * must line up with the adapter's rows, because position is used as a direct index into it.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.teltaren.xxt.bean.ChatMessage;

/** 公众号消息记录的一行：打开消息的网页（PublicAccountMessDetailsActivity：url、title、id）。 */
class MessageItemClickListener implements OnItemClickListener {

	final PublicAccountMessListActivity activity;

	MessageItemClickListener(PublicAccountMessListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatMessage message = activity.messages.get(position);
		Intent intent = new Intent(activity, PublicAccountMessDetailsActivity.class);
		intent.putExtra("url", message.getUrl());
		intent.putExtra("title", message.getTitle());
		intent.putExtra("id", message.getMsgId());
		activity.startActivity(intent);
	}
}

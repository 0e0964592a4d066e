/*
 * Lists messages from one public account, each row with title and content and its own click
 * handler. A click opens PulbicDetailActivity when the bean's URL is empty and WebViewActivity
 * otherwise, passing the whole bean as the "publicBean" extra. Both are started for a result with
 * request code 0 from the hosting activity.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.ui.thepublic.PulbicDetailActivity;
import cn.teltaren.xxt.ui.thepublic.WebViewActivity;

import java.util.List;

/**
 * 一个公众号群发来的消息：标题与内容；点一行打开它（有网页地址的开网页，否则开图文详情，extra "publicBean"）。
 */
public class PublicListAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<SendGroupsMsgBean> list;

	public PublicListAdapter(Activity activity, List<SendGroupsMsgBean> list) {
		this.activity = activity;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates through the activity's own inflater, so the activity's theme applies to the
			// row.
			convertView = activity.getLayoutInflater().inflate(R.layout.public_account_message_item, parent, false);
		}
		// Final so that the click listener below reads this row's bean.
		final SendGroupsMsgBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.public_account_message_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.public_account_message_content)).setText(bean.getContent());
		// Set again on every bind, which replaces the listener of a recycled row with one for its
		// new bean.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats both null and "" as no URL.
				Intent intent = new Intent(activity, TextUtils.isEmpty(bean.getUrl()) ? PulbicDetailActivity.class
						: WebViewActivity.class);
				// This putExtra call only compiles if the bean is Serializable or Parcelable.
				intent.putExtra("publicBean", bean);
				activity.startActivityForResult(intent, 0);
			}
		});
		return convertView;
	}
}

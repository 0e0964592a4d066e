/*
 * Lists recorded voice clips as plain text views showing each clip's length. It keeps the caller's
 * list as the base class's items.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.bean.DymicBean;

import java.util.List;

/**
 * 发表页录好的语音：每段显示秒数。
 */
public class RecordAudioAdapter extends BaseListAdapter<DymicBean> {

	private final Context context;

	public RecordAudioAdapter(Context context, List<DymicBean> records) {
		this.context = context;
		this.items = records;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No layout file: a new row is a bare TextView, and a recycled row is reused as is.
		TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
		// Appends a double quote as the seconds mark, e.g. 12 shows as 12".
		text.setText(getItem(position).getDuration() + "\"");
		return text;
	}
}

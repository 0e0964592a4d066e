/*
 * Shows recorded audio clips as plain text cells with their length in whole seconds, with list
 * handling from BaseListAdapter.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.bean.Audio;

import java.util.List;

/**
 * 发通知页录好的语音（时长，毫秒记）的格子；editable 为可删改的发起页。
 */
public class AudioListAdapter extends BaseListAdapter<Audio> {

	private final Context context;
	private final boolean editable;

	public AudioListAdapter(Context context, List<Audio> audios, boolean editable) {
		this.context = context;
		this.items = audios;
		this.editable = editable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
		// Integer division truncates, so 2500 ms shows as 2".
		text.setText(getItem(position).getDuration() / 1000 + "\"");
		return text;
	}

	/** 页面关闭时放开格子持有的语音 */
	public void release() {
		// Clears the same list object passed to the constructor, so the caller's list empties too.
		// No refresh is sent.
		items.clear();
	}
}

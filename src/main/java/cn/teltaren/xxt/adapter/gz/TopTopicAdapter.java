/*
 * Binds CampusNews items to list rows that show a title line and a heat marker. getView reuses row
 * views through a holder kept in the view tag. It shows the title, or the content when the title
 * is empty, and turns bracketed emoji names from EmojiTable into <f...> tokens. It then splits the
 * text around those tokens and appends the pieces, swapping in whatever emoji.getImg returns. Taps
 * on the row or on the title both reach onItemSelected with the row position, and a long press on
 * the title opens a one-entry dialog that copies the same text to the clipboard.
 */
package cn.teltaren.xxt.adapter.gz;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.xxt.adapter.BaseListAdapter;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.util.EmojiTable;
import cn.teltaren.xxt.view.emoji;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopTopicAdapter extends BaseListAdapter<CampusNews> {
	Context context;

	/**
	 * Entries for the long-press dialog. The copy action is chosen by index 0 in
	 * TopicTitleLongClickListener, so this entry must stay first.
	 */
	String[] copyLabels = new String[] { "复制" };

	private LayoutInflater inflater;

	/**
	 * Holds the three child views found once when a row is inflated, so that reused rows skip
	 * findViewById.
	 */
	static class TopicViewHolder {
		RelativeLayout itemLayout;
		TextView titleView;
		TextView heatView;
	}

	public TopTopicAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hot_topic_latest_post_item, null);
			holder = new TopicViewHolder();
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			holder.titleView = (TextView) convertView.findViewById(R.id.hot_topic_title);
			holder.heatView = (TextView) convertView.findViewById(R.id.hot_topic_heat);
			convertView.setTag(holder);
		} else {
			// A reused row already carries the holder that was set as its tag when it was first
			// inflated.
			holder = (TopicViewHolder) convertView.getTag();
		}
		final CampusNews cn = getItem(position);
		if (cn != null) {
			// Listeners are replaced on every bind, so a recycled row reports its current position
			// and not the one it was built for.
			holder.itemLayout.setOnClickListener(new TopicItemClickListener(this, position));

			holder.titleView.setOnClickListener(new TopicTitleClickListener(this, position));
			
			// 加载标题
			String str = (StringUtil.isEmpty(cn.getTitle()) ? cn.getContent() : cn.getTitle());
			// Each name in EmojiTable.names that appears as [name] is replaced everywhere by "<f"
			// + the code at the same index + ">". The two arrays are matched by index.
			if (!StringUtil.isEmpty(str)) {
				for (int i = 0; i < EmojiTable.names.length; i++) {
					// 如果表情数组中含有该表情
					if (str.contains("[" + EmojiTable.names[i] + "]")) {
						// 替换
						str = str.replaceAll("\\["+EmojiTable.names[i]+"\\]", "<"+"f"+EmojiTable.codes[i]+">");
					}
				}
			}
			// Text that lacks either "<f" or ">" goes straight to setText, and so does null.
			if (str == null
					|| !(str.contains("<f") && str
							.contains(">"))) {

				holder.titleView.setText(str);
			} else {
				// The view is cleared because the pieces below are appended, and a reused row
				// would otherwise keep its previous title.
				holder.titleView.setText("");
				// 使用正则表达式匹配出表情

				List<Object> list = new ArrayList<Object>();
				List<String> list2 = new ArrayList<String>();

				// list2 only supplies the number of tokens, which sets how many rounds the
				// splitting loop runs.
				Pattern p = Pattern.compile("<f[\\w]*>");
				// <f001>123123<f002>
				Matcher m = p.matcher(str);
				while (m.find()) {
					list2.add(m.group());
				}
				// Each round cuts either a leading six-character token or a plain run followed by
				// a token. For example, "hi<f001>yo" has one match and does not start with "<f".
				// endPoint is 2, so "hi" is added, then "<f001>" is added. Because this is the
				// last round, "yo" is added too, giving ["hi","<f001>","yo"].
				for (int i = 0; i < list2.size(); i++) {

					// 如果字符串以<f开头
					if (str.startsWith("<f")) {
						// 那么子串的是6个字符
						list.add(str.substring(0, Math.min(6, str.length())));
						// 获取没有子串的字符串
						str = str.substring(Math.min(6, str.length()), str.length());

						// 如果str还有长度，并且这段字符串不是以子串开头，那么加入列表
						if (str.length() > 0 && !str.startsWith("<f")) {
							// When another token follows, only the text before it is kept, so the
							// next round starts with a token.
							if (str.contains("<f")
									&& str.contains(">")) {

								// Splits at the next token.
								int endPoint = str
										.indexOf("<f");

								list.add(str.substring(
										0, endPoint));

								str = str
										.substring(endPoint,
												str.length());
							} else {
								list.add(str);
							}
						}

					} else {
						// 如果不是以子串开头
						// 首先获取第一个子串的头部
						int endPoint = str.indexOf("<f");

						// 当前剩余字符串的开头到该头部作为一个item
						list.add(str.substring(0, endPoint));
						// 获取当前剩余字符串
						String str2 = str.substring(endPoint,
								str.length());
						// 加入表情子串，并获取表情被分离出后剩余的字符串
						list.add(str2.substring(0, Math.min(6, str2.length())));
						str = str2.substring(Math.min(6, str2.length()), str2.length());
						// Only the last round adds the trailing text. Earlier rounds leave it in
						// str to be split further.
						if (i == list2.size() - 1 && str.length() > 0) {
							list.add(str);
						}

					}

				}

				// 下面表示表情列表
				ArrayList<Object> childData = new ArrayList<Object>();

				// childData mirrors list index by index, with null standing for a plain text
				// piece.
				for (int i = 0; i < list.size(); i++) {
					childData.add(null);
				}

				for (int i = 0; i < list.size(); i++) {
					// 获取其中的表情,如果当前子串存在
					if (list.get(i).toString().startsWith("<f")) {

						String tempText = list.get(i).toString()
								.replace("<", "");
						tempText = tempText.replace(">", "");
						// "<f001>" loses its angle brackets to become "f001", and characters 1 to
						// 3 give "001", which is passed to emoji.getImg.
						tempText = tempText.substring(1, Math.min(4, tempText.length()));
						// 获取到表情对象
						childData.set(i,
								emoji.getImg(context, tempText));
					}

				}

				// Only non-null results replace a token, so a token with no image stays as plain
				// text.
				for (int i = 0; i < childData.size(); i++) {
					// 如果第i项的数据不为空
					if (childData.get(i) != null) {
						// 将表情加入到子串中
						list.set(i, childData.get(i));
					}
				}

				for (int i = 0; i < list.size(); i++) {

					// Each element, whether a string or a getImg result, is cast to CharSequence
					// and appended in list order.
					holder.titleView.append((CharSequence) list.get(i));

				}

			}
			
			// 如果为热门
			if (cn.getIsHot() == 1) {
				// The heat marker shows only when isHot is exactly 1. Any other value hides it
				// with GONE, so it takes no space.
				holder.heatView.setVisibility(View.VISIBLE);
			} else {
				holder.heatView.setVisibility(View.GONE);
			}

			// The listener is bound to this row's item, so the copy uses the current row even
			// after recycling.
			holder.titleView.setOnLongClickListener(new TopicTitleLongClickListener(this,
					cn));
		}
		return convertView;
	}


	/**
	 * Receives the row position from both TopicItemClickListener and TopicTitleClickListener.
	 */
	public void onItemSelected(int location) {
		
	}

	/** 点击一行：交给 {@link #onItemSelected} */
	static class TopicItemClickListener implements View.OnClickListener {
		private final TopTopicAdapter adapter;
		private final int position;

		TopicItemClickListener(TopTopicAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			adapter.onItemSelected(position);
		}
	}

	/** 点击标题：同点击一行 */
	static class TopicTitleClickListener extends TopicItemClickListener {
		/**
		 * It adds no behavior of its own, so onClick still calls onItemSelected with the same
		 * position.
		 */
		TopicTitleClickListener(TopTopicAdapter adapter, int position) {
			super(adapter, position);
		}
	}

	/** 长按标题：菜单"复制"把标题（没有标题时为内容）放到剪贴板 */
	static class TopicTitleLongClickListener implements View.OnLongClickListener {
		private final TopTopicAdapter adapter;
		private final CampusNews news;

		TopicTitleLongClickListener(TopTopicAdapter adapter, CampusNews news) {
			this.adapter = adapter;
			this.news = news;
		}

		@Override
		public boolean onLongClick(View v) {
			// The text is chosen the same way as the displayed title, but from the raw item, so
			// bracketed emoji names are copied without conversion.
			final String str = StringUtil.isEmpty(news.getTitle()) ? news.getContent() : news.getTitle();
			DialogUtil.showListViewDialog(adapter.context, adapter.copyLabels, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						ClipboardManager cmb = (ClipboardManager) adapter.context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// The clipboard gets a plain-text clip labelled "pcClipData".
						cmb.setPrimaryClip(ClipData.newPlainText("pcClipData", str));
					}
				}
			});
			// Returning true marks the long press as consumed, so the title's click listener does
			// not also fire.
			return true;
		}
	}
}

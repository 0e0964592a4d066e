/*
 * Binds CampusNews items to rows showing the circle tag, author, time and a title with emoji
 * images, and shows an empty-state view when there are no items. notifyDataSetChanged keeps one
 * placeholder item, marked by circleId -99999, in the list while the list is empty, and removes it
 * once real items are present. getView checks for that lone placeholder and returns ContextUtil's
 * empty view instead of a row. The placeholderRemoved flag, set during the refresh, makes getView
 * inflate fresh rows, so the empty view is never reused as a row. Titles go through the
 * bracket-to-token conversion and token splitting before their pieces are appended.
 */
package cn.teltaren.xxt.adapter.gz.topic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.xxt.adapter.BaseListAdapter;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.util.EmojiTable;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.view.emoji;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GZAboutMeAdapter extends BaseListAdapter<CampusNews> {
	Context context;
	Fragment fragment;
	/**
	 * A single shared instance, added and removed by the list in notifyDataSetChanged.
	 */
	private CampusNews placeholderNews;
	/**
	 * True after a refresh in which the list held something other than the lone placeholder. It
	 * stays true until the next refresh.
	 */
	private boolean placeholderRemoved;
	private LayoutInflater inflater;
	/**
	 * Read once in the constructor. Each row compares its author id and type against this role.
	 */
	private Role currentUser;

	class AboutMeViewHolder {
		TextView circleTitle;
		LinearLayout topicsLayout;
		TextView topicsText;
		TextView nameText;
		TextView timeText;
		TextView deleteText;
	}

	/** 话题标签：打开该圈子的话题列表 */
	static class CircleTagClickListener implements View.OnClickListener {
		private final GZAboutMeAdapter adapter;
		private final CampusNews news;

		CircleTagClickListener(GZAboutMeAdapter adapter, CampusNews news) {
			this.adapter = adapter;
			this.news = news;
		}

		@Override
		public void onClick(View v) {
			// The target activity is named by a string, so the compiler cannot check that the
			// class exists.
			Intent intent = new Intent().setClassName(adapter.context,
					"cn.teltaren.xxt.ui.gz.circle.GzCircleTopicListActivty");
			// The item's circle is passed to the opened activity under the key "bean".
			intent.putExtra("bean", news.getTopicCircle());
			adapter.context.startActivity(intent);
		}
	}

	public GZAboutMeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		currentUser = BaseApplication.getRole();
		// 列表为空时用 circleId 为 -99999 的占位项显示空布局
		placeholderNews = new CampusNews();
		placeholderNews.setCircleId(-99999);
	}

	public void setFragment(Fragment fragment){
		this.fragment=fragment;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		// Cleared on every refresh, so it reflects only the list state at the latest call.
		placeholderRemoved = false;
		// An empty list gets the placeholder and becomes size 1. For example, if three real items
		// are later present, the second branch runs, the placeholder is removed if it is there,
		// and the flag becomes true.
		if (getList().size() == 0) {
			getList().add(placeholderNews);
		} else if (getList().size() != 1
				|| getList().get(0).getCircleId() != -99999) {
			// The list is unchanged when the placeholder is absent, so this is harmless when a
			// list never held it.
			getList().remove(placeholderNews);
			placeholderRemoved = true;
		}
		// The list is adjusted before observers are told, so the refresh they see already has the
		// placeholder added or removed.
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		// This uses the same size-1 and circleId test as notifyDataSetChanged.
		if (getList().size() == 1
				&& getList().get(0).getCircleId() == -99999) {
			// The empty view is built without a holder tag, which is why it must never come back
			// as convertView for a real row.
			result = ContextUtil.createEmptyView(context, (String) null);
		} else {
			// While the flag is true, each call inflates a new row, so a recycled empty view is
			// never cast to AboutMeViewHolder.
			if (placeholderRemoved) {
				// 如果该占位布局被移除,让convertView设置为空,也就是说convertView始终是正常的，而不是占位布局，这样就避免了复用问题
				convertView = null;
			}
			final AboutMeViewHolder holder;
			if (convertView == null) {
				holder = new AboutMeViewHolder();
				convertView = inflater.inflate(
						R.layout.gz_hot_topic_about_me_item, null);
				holder.circleTitle = (TextView) convertView
						.findViewById(R.id.about_me_circle_title);
				holder.topicsLayout = (LinearLayout) convertView
						.findViewById(R.id.about_me_circle_topics_layout);
				holder.topicsText = (TextView) convertView
						.findViewById(R.id.about_me_circle_topics);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.about_me_circle_time);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.about_me_name);
				holder.deleteText=(TextView)convertView.findViewById(R.id.delete_tv);
				convertView.setTag(holder);
			} else {
				holder = (AboutMeViewHolder) convertView.getTag();
			}
			final CampusNews cn = getItem(position);
			if (cn != null) {
				// The circle tag shows only when the item has a circle with a non-empty name.
				// Otherwise it is hidden with GONE.
				if (cn.getTopicCircle() != null
						&& !StringUtil.isEmpty(cn
								.getTopicCircle().getName())) {
					holder.topicsText.setText(cn
							.getTopicCircle().getName());
					holder.topicsLayout.setVisibility(View.VISIBLE);
					// 设置话题标签事件
					holder.topicsLayout.setOnClickListener(new CircleTagClickListener(this,cn));
				} else {
					holder.topicsLayout.setVisibility(View.GONE);
				}
				// 设置发表用户
				if(currentUser.getUserId()==cn.getUserId()&&currentUser.getUserType()==cn.getUserType()){
					holder.deleteText.setVisibility(View.VISIBLE);
					holder.nameText.setText(R.string.meText);
				}else{
					holder.deleteText.setVisibility(View.GONE);
					holder.nameText.setText(cn.getUserName());
				}

				holder.deleteText.setVisibility(View.GONE);

				// 加载时间
				String dtString = cn.getDt();
				// dt is parsed as a long, so a non-numeric string throws NumberFormatException. An
				// empty or null dt leaves the time text as it is.
				if (!StringUtil.isEmpty(dtString)) {
					long dt = Long.parseLong(dtString);
					holder.timeText.setText(DateUtil
							.getModularizationDate(dt));
				}
				// 加载标题
				String contentStr="";
				// The title is preferred, with the content as the fallback.
				if(StringUtil.isEmpty(cn.getTitle())){
					contentStr=cn.getContent();
				}else{
					contentStr=cn.getTitle();
				}

				String str = contentStr;
				if(!StringUtil.isEmpty(str)) {
					for (int i = 0; i < EmojiTable.names.length; i++) {
						// 如果表情数组中含有该表情
						if (str.contains("[" + EmojiTable.names[i] + "]")) {
							// 替换
							str = str.replaceAll("\\[" + EmojiTable.names[i] + "\\]", "<" + "f" + EmojiTable.codes[i] + ">");
						}
					}
				}
				// Text without both "<f" and ">", or null text, is shown as is.
				if (str == null
						|| !(str.contains("<f") && str
						.contains(">"))) {
					holder.circleTitle.setText(str);

				} else {
					// The view is cleared because the pieces below are appended.
					holder.circleTitle.setText("");

					// 使用正则表达式匹配出表情

					List<Object> list = new ArrayList<Object>();
					List<String> list2 = new ArrayList<String>();

					Pattern p = Pattern.compile("<f[\\w]*>");
					// <f001>123123<f002>
					Matcher m = p.matcher(str);
					while (m.find()) {
						list2.add(m.group());
					}
					// Each round cuts a leading six-character token, or a plain run followed by a
					// token, and only the last round keeps trailing text. For example, "<f001>ab"
					// yields ["<f001>","ab"].
					for (int i = 0; i < list2.size(); i++) {

						// 如果字符串以<f开头
						if (str.startsWith("<f")) {
							// 那么子串的是6个字符
							list.add(str.substring(0, Math.min(6, str.length())));
							// 获取没有子串的字符串
							str = str.substring(Math.min(6, str.length()), str.length());

							// 如果str还有长度，并且这段字符串不是以子串开头，那么加入列表
							if (str.length() > 0 && !str.startsWith("<f")) {
								if (str.contains("<f")
										&& str.contains(">")) {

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
							if (i == list2.size() - 1 && str.length() > 0) {
								list.add(str);
							}

						}

					}

					// 下面表示表情列表
					ArrayList<Object> childData = new ArrayList<Object>();

					for (int i = 0; i < list.size(); i++) {
						childData.add(null);
					}

					for (int i = 0; i < list.size(); i++) {
						// 获取其中的表情,如果当前子串存在
						if (list.get(i).toString().startsWith("<f")
								&& list.get(i).toString().length() >= 6) {

							String tempText = list.get(i).toString()
									.replace("<", "");
							tempText = tempText.replace(">", "");
							tempText = tempText.substring(1, 4);
							// 获取到表情对象
							childData.set(i,
									emoji.getImg(context, tempText));
						}

					}

					// Only non-null image results replace a token. Other pieces stay as text.
					for (int i = 0; i < childData.size(); i++) {
						// 如果第i项的数据不为空
						if (childData.get(i) != null) {
							// 将表情加入到子串中
							list.set(i, childData.get(i));
						}
					}

					for (int i = 0; i < list.size(); i++) {

						// Each piece is cast to CharSequence and appended in order.
						holder.circleTitle.append((CharSequence) list.get(i));

					}

				}
			}
			// The placeholder branch skips this and returns the empty view instead.
			result = convertView;
		}
		return result;
	}
}

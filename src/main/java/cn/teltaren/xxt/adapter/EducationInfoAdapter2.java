/*
 * Binds HomeBean items into a layout supplied by the caller and tags each row with an ItemTag
 * wrapping the bound bean. Click handling can then read the id, url, image path, summary and title
 * from the view alone.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.HomeBean;

/** 教育资讯行：标题与摘要；行的 tag 是 {@link ItemTag}，点击时据此打开资讯页面。 */
public class EducationInfoAdapter2 extends BaseListAdapter<HomeBean> {

	private final Activity activity;
	private final int layout;

	public EducationInfoAdapter2(Activity activity, int layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(layout, parent, false);
		}
		HomeBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.education_info_subject)).setText(bean.getSubject());
		((TextView) convertView.findViewById(R.id.education_info_msg)).setText(bean.getMsg());
		// A new tag is set on every bind and replaces the tag of the row's previous item, so a
		// recycled row never exposes the old bean.
		convertView.setTag(new ItemTag(bean));
		return convertView;
	}

	/** 一行所示资讯的地址、配图、摘要与标题。 */
	public static class ItemTag {

		/**
		 * The getters read this bean when they are called, so changes made to it after binding
		 * show through the tag.
		 */
		private final HomeBean bean;

		ItemTag(HomeBean bean) {
			this.bean = bean;
		}

		public long getId() {
			return bean.getId();
		}

		public String getUrl() {
			return bean.getUrl();
		}

		public String getImagePath() {
			return bean.getImagePath();
		}

		public String getMsg() {
			return bean.getMsg();
		}

		public String getSubject() {
			return bean.getSubject();
		}
	}
}

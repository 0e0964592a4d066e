/*
 * Binds CircleItem rows into a list. getView inflates circle_item only when no recycled view is
 * given, caches its child views in a CircleViewHolder stored as the view's tag, and then fills
 * them from the item returned by the inherited getItem. Type-4 items swap the general layout for
 * the more-circles layout, and that layout is hidden again when the "url" value saved in the
 * quanzirul.xml preferences is non-empty. The row then shows the circle icon, the name, the latest
 * reply title, the sum of posts and replies, the member count and up to five member avatars.
 * Images are loaded through the Universal Image Loader singleton using the options built in the
 * constructor.
 */
package cn.teltaren.xxt.adapter;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.bean.CircleItem;
import cn.teltaren.xxt.bean.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseListAdapter<CircleItem> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared singleton. The constructor initialises it with the default configuration for this
	 * context before any getView call displays an image.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * defaultOptions is used for the circle icon and avatarOptions for the member avatars; both
	 * come from ImageUtil.
	 */
	private DisplayImageOptions defaultOptions, avatarOptions;
	
	/**
	 * Read in getView under the "url" key to decide whether the more-circles layout stays visible.
	 */
	private SharedPreferences preferences;

	public CircleAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.defaultOptions = ImageUtil.getDisplayImageOptions();
		this.avatarOptions = ImageUtil.getAvatarDisplayImageOptions();
		this.imageLoader.init(ImageLoaderConfiguration
				.createDefault(this.context));
		this.preferences = context.getSharedPreferences("quanzirul.xml", Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 for every position, so row ids don't tell items apart.
	 */
	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleViewHolder holder = null;
		// A new row builds the holder and its ordered five-slot avatar list once. Recycled rows
		// take the holder from the tag, so every view below must be reset on each bind.
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.circle_item, null);
			holder = new CircleViewHolder();
			holder.generalLayout = (RelativeLayout) convertView
					.findViewById(R.id.circle_general_layout);
			holder.moreCircleLayout = (RelativeLayout) convertView
					.findViewById(R.id.circle_more_circle_layout);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.image_icon);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.name);
			holder.descView = (TextView) convertView
					.findViewById(R.id.desc);
			holder.commentNumView = (TextView) convertView
					.findViewById(R.id.comment_num);
			holder.userIconLayout = (LinearLayout) convertView
					.findViewById(R.id.user_icon_layout);
			holder.userCountView = (TextView) convertView
					.findViewById(R.id.user_count);
			holder.userOneView = (ImageView) convertView
					.findViewById(R.id.user_one);
			holder.userTwoView = (ImageView) convertView
					.findViewById(R.id.user_two);
			holder.userThreeView = (ImageView) convertView
					.findViewById(R.id.user_three);
			holder.userFourView = (ImageView) convertView
					.findViewById(R.id.user_four);
			holder.userFiveView = (ImageView) convertView
					.findViewById(R.id.user_five);
			// Order matters: the loop below maps user i to slot i, so user_one receives the first
			// user.
			holder.userViews = new ArrayList<ImageView>();
			holder.userViews.add(holder.userOneView);
			holder.userViews.add(holder.userTwoView);
			holder.userViews.add(holder.userThreeView);
			holder.userViews.add(holder.userFourView);
			holder.userViews.add(holder.userFiveView);
			convertView.setTag(holder);
		} else {
			holder = (CircleViewHolder) convertView.getTag();
		}
		CircleItem item = this.getItem(position);
		// Type 4 marks the more-circles entry. Both layouts are set explicitly in each branch
		// because a recycled row may last have shown the other kind.
		if (item.getType() == 4) {
			holder.generalLayout.setVisibility(View.GONE);
			holder.moreCircleLayout.setVisibility(View.VISIBLE);
			String url = preferences.getString("url", "");
			// A non-empty saved url hides the more-circles layout as well, leaving a type-4 row
			// with neither layout visible.
			if (    !StringUtil.isEmpty(url)) {
				holder.moreCircleLayout.setVisibility(View.GONE);
			}
			LogUtil.showLog("URL", url);
		} else {
			holder.generalLayout.setVisibility(View.VISIBLE);
			holder.moreCircleLayout.setVisibility(View.GONE);
		}
		// The literal "1" selects the bundled class circle icon instead of loading a url (the
		// "more circles" row has none).
		if ("1".equals(item.getImageUrl())) {
			holder.iconView
					.setImageResource(R.
							drawable.class_circle_icon);
		} else {
			this.imageLoader.displayImage(item.getImageUrl(),holder.iconView,this.defaultOptions);
		}
		holder.nameView.setText(item.getCircleName());

		holder.descView.setText(item.getNewReplayTitle());
		// The count shown is posts plus replies; for example, 3 posts and 7 replies display as 10.
		holder.commentNumView.setText(String.valueOf((item.getPostCount() + item
				.getReplayCount())));
		holder.userCountView.setText(String.valueOf(item.getUserCount()));
		List<User> users = item.getUsers();
		// All five slots are hidden first, so a recycled row that showed five avatars keeps no
		// stale ones when the new item has fewer users.
		for (ImageView userView : holder.userViews) {
			userView.setVisibility(View.GONE);
		}
		if (null != users && users.size() > 0) {
			// count becomes min(users.size(), 5): 8 users fill all five slots, while 2 users fill
			// the first two. A null or empty list leaves every slot hidden.
			int count = 5;
			if (users.size() <= 5) {
				count = users.size();
			}
			// Slots beyond count stay hidden.
			for (int i = 0; i < count; i++) {
				String url = users.get(i).getImageUrl();
				holder.userViews.get(i).setVisibility(View.VISIBLE);
				this.imageLoader.displayImage(
						url, 
						holder.userViews.get(i),
						this.avatarOptions);
			}
		}
		return convertView;
	}

	static class CircleViewHolder {
		public ImageView iconView, userOneView, userTwoView, userThreeView,
				userFourView, userFiveView;
		public TextView nameView, descView, commentNumView, userCountView;
		public List<ImageView> userViews;
		public LinearLayout userIconLayout;
		public RelativeLayout generalLayout,moreCircleLayout;
	}
}

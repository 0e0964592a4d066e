/*
 * Binds ExpertTopic items to rows with a round expert avatar, name, description, title, content,
 * valid time and a state label. Avatars load through the ImageLoader singleton using display
 * options built once in the constructor. Rows are reused through a holder kept in the view tag.
 * The topic's state sets both the label text and the color shared by the time and state texts.
 */
package cn.teltaren.xxt.adapter.gz.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.BaseListAdapter;
import cn.teltaren.xxt.bean.gz.ExpertTopic;
import cn.teltaren.xxt.view.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.teltaren.xxt.R;

public class GZExpertTopicAdapter extends BaseListAdapter<ExpertTopic> {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The singleton instance is fetched once per adapter, and every avatar request goes through
	 * it.
	 */
	private ImageLoader imageLoader = ImageLoader
			.getInstance();
	private DisplayImageOptions displayOptions;

	class ExpertTopicViewHolder {
		CircleImageView pictureView;
		TextView expertNameText;
		TextView expertInductionText;
		TextView titleText;
		TextView contentText;
		TextView timeText;
		TextView stateText;
	}

	public GZExpertTopicAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Images are cached in memory and on disk. The same person_face_img drawable shows while
		// loading, on failure and for an empty uri.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.showImageOnFail(R.drawable.person_face_img)
				.showStubImage(R.drawable.person_face_img)
				.showImageForEmptyUri(R.drawable.person_face_img)
				.build();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpertTopicViewHolder holder;
		if (convertView == null) {
			holder = new ExpertTopicViewHolder();
			convertView = inflater.inflate(
					R.layout.gz_expert_topic_item, null);
			holder.pictureView = (CircleImageView) convertView
					.findViewById(R.id.expert_topic_picture);
			holder.expertNameText = (TextView) convertView
					.findViewById(R.id.expert_topic_expert_name);
			holder.expertInductionText = (TextView) convertView
					.findViewById(R.id.expert_inducation);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.expert_topic_title);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.expert_topic_content);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.expert_topic_time);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.expert_topic_state);
			convertView.setTag(holder);
		} else {
			// A reused row already carries the holder that was set as its tag when it was first
			// inflated.
			holder = (ExpertTopicViewHolder) convertView.getTag();
		}
		final ExpertTopic et = getItem(position);
		if (et != null) {
			// The avatar view is tagged with the row position as a string before its image request
			// starts.
			holder.pictureView.setTag("" + position);
			imageLoader.displayImage(
					et.getExpertThumb(),
					holder.pictureView, displayOptions);
			// The expert's name is filled into the topicExpert string resource.
			holder.expertNameText.setText(context
					.getString(R.string.topicExpert, et.getExpertName()));
			holder.expertInductionText.setText(et.getExpertDescription());
			holder.titleText.setText(et.getTitle());
			holder.contentText.setText(et.getContent());
			holder.timeText.setText(et.getValidTime());
			// 话题状态：0未开始 1进行中 2已结束
			switch (et.getState()) {
				case 0:
					holder.stateText.setText("未开始");
					holder.timeText.setTextColor(context
							.getResources().getColor(
									R.color.hot_topic_txt_green));
					holder.stateText.setTextColor(context
							.getResources().getColor(
									R.color.hot_topic_txt_green));
					break;
				case 1:
					holder.stateText.setText("进行中");
					holder.timeText
							.setTextColor(context
									.getResources()
									.getColor(
											R.color.hot_topic_txt_orange));
					holder.stateText
							.setTextColor(context
									.getResources()
									.getColor(
											R.color.hot_topic_txt_orange));
					break;
				case 2:
					holder.stateText.setText("已结束");
					holder.timeText
							.setTextColor(context
									.getResources()
									.getColor(
											R.color.hot_topic_txt_light_gray));
					holder.stateText
							.setTextColor(context
									.getResources()
									.getColor(
											R.color.hot_topic_txt_light_gray));
					break;
				// Any other state leaves the label and both colors untouched.
				default:
					break;
			}
		}
		return convertView;
	}

}

/*
 * Binds homework list rows whose layout depends on the role's user type. Type 1 sees the class, a
 * feedback link and a summary, while other types see the sender and a status label. Each bind
 * first marks homework whose end time has passed as status 4 in the bean itself. It then fills the
 * date header, subject, images and first audio clip, and attaches click handlers. Tapping the play
 * icon downloads the clip into the audio cache dir when it is absent, then plays it. Tapping a row
 * opens the check screen for type 1 and the detail screen for every other type.
 */
package cn.teltaren.xxt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.navigation.IntentHelper;
import app.common.storage.AppCacheDirUtil;
import app.text2.TextHelper;
import app.text.time.DateFormatUtil;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.http.filedown.FileDownload;
import cn.teltaren.xxt.listener.ChatAudioStatusListener;
import cn.teltaren.xxt.ui.homework.check.HomeworkCheckActivity;
import cn.teltaren.xxt.ui.homework.details.HomeworkDetailActivity;
import cn.teltaren.xxt.ui.homework.report.HomeworkReportActivity;

import cn.teltaren.xxt.R;

import java.io.File;
import java.util.Date;
import java.util.List;

/** 作业列表Adapter **/
public class HomeworkMessageListAdapter extends
		XXTWrapBaseAdapter<HomeworkListBean> {
	private LayoutInflater inflater;
	/**
	 * Read on every bind. User type 1 selects the teacher layout, the 发给 label and the check
	 * screen, and any other type takes the student path.
	 */
	private Role role;
	private Activity activity;
	/**
	 * Made on the first bound row that has audio and shared by all rows, so it holds the utility
	 * that is playing.
	 */
	public AudioUtility mAudioUtility;
	/**
	 * Created together with mAudioUtility and given a reference to it. playAudio uses its current
	 * play view to tell a second tap on the same icon from a tap on another icon.
	 */
	private ChatAudioStatusListener statusListener;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HomeworkHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.homework_message_list_item, null);
			holder = new HomeworkHolder();
			holder.dt = (TextView) convertView.findViewById(R.id.homework_dt);
			holder.subject = (TextView) convertView
					.findViewById(R.id.homework_subject);
			holder.className = (TextView) convertView
					.findViewById(R.id.homework_class_name);
			holder.finishStatus = (TextView) convertView
					.findViewById(R.id.homework_finish_status);
			holder.teacherReport = (TextView) convertView
					.findViewById(R.id.homework_teacher_report);

			holder.formalContentLayout = (LinearLayout) convertView
					.findViewById(R.id.homework_rl_formal_content);
			holder.formalContent = (TextView) convertView
					.findViewById(R.id.homework_formal_content);

			holder.summaryLayout = (LinearLayout) convertView
					.findViewById(R.id.homework_ll_summary);
			holder.summary = (TextView) convertView
					.findViewById(R.id.homework_summary);
			holder.iamgeGridview = (GridView) convertView
					.findViewById(R.id.check_gridview);

			holder.audioLayout = (LinearLayout) convertView
					.findViewById(R.id.details_audio_layout);
			holder.audioLength = (TextView) convertView
					.findViewById(R.id.dtatils_audio_length);
			holder.audioPlay = (ImageView) convertView
					.findViewById(R.id.dtatils_audio_play);
			convertView.setTag(holder);
		} else {
			holder = (HomeworkHolder) convertView.getTag();
		}
		// 数据
		final HomeworkListBean bean = getItem(position);
		// 判断作业是否已经过期
		long endTime = bean.getEndDt();
		// Compared directly with getEndDt, so both values must use the same time unit.
		long currentTime = new Date().getTime();

		// The status is captured before the overdue check, so the click handler uses the value
		// from before this bind's update. A status-1 bean that has just expired still opens the
		// detail screen for a result, while later binds read 4.
		final int finishStatus = bean.getFinishStatus();
		if (finishStatus != 4) {
			// 如果作业已经过期,则跟新本地数据
			if (endTime < currentTime) {
				// Writes into the bean, so the status label drawn next by setLayoutView reads 已过期
				// and the change stays in the list data.
				bean.setFinishStatus(4);
			}
		}

		// 布局初始化
		setLayoutView(role.getUserType(), holder, bean, position);

		// 设置日期
		setDateTime(position, holder, bean);

		// 设置科目
		setSubject(holder, bean);

		if (role.getUserType() == 1) {// 老师
			// 作业班级
			holder.className.setText("发给：" + bean.getClassName());
		} else {
			// 作业发布者
			holder.className.setText("来自：" + bean.getSender());
		}

		// 设置点击事件
		setListener(holder, bean);

		// A new listener is attached on every bind so that it captures this row's bean and
		// position.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (role.getUserType() == 1) {
					intent = new Intent(activity, HomeworkCheckActivity.class);
				} else {
					intent = new Intent(activity, HomeworkDetailActivity.class);
					// Only rows whose captured status is 1 open the detail screen for a result,
					// with request code 100. All other cases fall through to a plain start.
					if (finishStatus == 1) {
						intent.putExtra("id_java_bean", bean.getId());
						intent.putExtra("selected_index", position);
						activity.startActivityForResult(intent, 100);
						activity.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						return;
					}
				}
				// Both screens receive the homework id and the row position under the same keys.
				intent.putExtra("id_java_bean", bean.getId());
				intent.putExtra("selected_index", position);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		return convertView;
	}

	/** 布局初始化 **/
	private void setLayoutView(int type, HomeworkHolder holder,
			HomeworkListBean bean, int position) {
		// For teachers, every status is laid out the same way here.
		if (type == 1) {// 老师
			holder.teacherReport.setVisibility(View.VISIBLE);
			holder.formalContentLayout.setVisibility(View.VISIBLE);
			holder.summaryLayout.setVisibility(View.VISIBLE);
			holder.finishStatus.setVisibility(View.GONE);
			setFormalContent(holder, bean, position);
		} else {// 学生
			holder.formalContentLayout.setVisibility(View.VISIBLE);
			holder.summaryLayout.setVisibility(View.GONE);
			holder.teacherReport.setVisibility(View.GONE);
			int finishStatus = bean.getFinishStatus();
			setStatus(holder, finishStatus);
			setFormalContent(holder, bean, position);
		}
	}

	/** 设置作业内容 **/
	private void setFormalContent(final HomeworkHolder holder,
			final HomeworkListBean bean, int position) {
		List<Image> images = bean.getImages();

		// A new image adapter is made on every bind and filled with this homework's images. The
		// grid is hidden when there are no images, so a recycled row shows none of its old ones.
		if (images != null && bean.getImages().size() > 0) {
			holder.iamgeGridview.setVisibility(View.VISIBLE);
			DetailsImageAdapter imageAdapter = new DetailsImageAdapter(activity);
			holder.iamgeGridview.setAdapter(imageAdapter);
			imageAdapter.appendToList(images);
			imageAdapter.notifyDataSetChanged();
		} else {
			holder.iamgeGridview.setVisibility(View.GONE);
		}

		List<Audio> audios = bean.getAudios();

		if (audios != null && audios.size() > 0) {
			// 设置语音提示
			if (mAudioUtility == null) {
				// The listener gets the utility after construction because the utility itself is
				// built with the listener.
				statusListener = new ChatAudioStatusListener(
						activity);
				mAudioUtility = new AudioUtility(activity, statusListener);
				statusListener.setAudioUtility(mAudioUtility);
			}
			AnimationDrawable animDrawable = (AnimationDrawable) (activity
					.getResources().getDrawable(
							R.drawable.public_voice_playing_left_anim));
			// Only the first clip is wired to the play icon and shown with its length.
			showAudios(audios.get(0).getUrl(), holder.audioPlay, animDrawable,
					statusListener, mAudioUtility);
			holder.audioLength.setText(audios.get(0).getDuration() / 1000
					+ "\"");
			holder.audioLayout.setVisibility(View.VISIBLE);
		} else {
			holder.audioLayout.setVisibility(View.GONE);
		}

		holder.formalContent.setText(bean.getContent());
		holder.summary.setText(bean.getSummary());
	}

	/** 播放语音 **/
	private void playAudio(ImageView iv, AnimationDrawable animDrawable,
			String fileName, ChatAudioStatusListener listener,
			AudioUtility utility) {
		iv.setTag("3");
		// With nothing playing, the listener is bound to this icon and playback starts. A tap on
		// the icon the listener is already bound to stops playback, and a tap on any other icon
		// rebinds the listener and starts the new file.
		if (null == utility.getPlayingFileName()) {
			listener.init(iv, animDrawable);
			// Only the bare file name is passed here, not the cache path that showAudios builds.
			utility.startPlay(fileName);
		} else {
			if (iv == listener.getPlayView()) {
				utility.stopPlay();
			} else {
				listener.init(iv, animDrawable);
				utility.startPlay(fileName);
			}
		}
	}

	/** 设置语音点击播放，本地没有时先下载 **/
	private void showAudios(final String audioUrl, final ImageView iv,
			AnimationDrawable animDrawable,
			ChatAudioStatusListener statusListener, AudioUtility mAudioUtility) {
		// Copied into final locals so that the anonymous click listener can capture them.
		final AnimationDrawable animationDrawable = animDrawable;
		final ChatAudioStatusListener chatAudioStatusListener = statusListener;
		final AudioUtility mChatAudioUtility = mAudioUtility;
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ImageView clickIv = (ImageView) v;
				if (TextHelper.isBlank(audioUrl)) {
					return;
				}
				// The cache name is the URL's last path segment, so a URL ending in /a/b.amr is
				// stored as b.amr in the audio cache dir. A URL with no slash uses the whole
				// string as the name.
				final String name = audioUrl.substring(audioUrl
						.lastIndexOf("/") + 1);
				final String fileName = AppCacheDirUtil
						.getAudioCacheDir(activity.getApplicationContext()) + File.separator + name;
				final File file = new File(fileName);
				// A cached file plays at once. Otherwise the file is downloaded to that path and
				// played on success, and a toast is shown on failure.
				if (file.exists()) {
					playAudio(clickIv, animationDrawable, name,
							chatAudioStatusListener, mChatAudioUtility);
				} else {
					FileDownload.downloadFileCallBack(audioUrl, fileName,
							new FileDownload.FileDownloadCallBack() {
								@Override
								public void downloadSuccess(File f) {
									playAudio(clickIv, animationDrawable, name,
											chatAudioStatusListener,
											mChatAudioUtility);
								}

								@Override
								public void downloadFiled(Throwable t) {
									Toast.makeText(
											activity.getApplicationContext(),
											"语音下载失败", Toast.LENGTH_LONG).show();
								}
							});
				}
			}
		});
	}

	/** 设置状态 **/
	@SuppressLint("ResourceAsColor")
	private void setStatus(HomeworkHolder holder, int status) {
		// These defaults cover status 1 and any status below 1: 未读 in the theme color with a
		// stroked border. For statuses below 1, the enabled state is left as it was.
		String text = "未读";
		int textColor = activity.getResources().getColor(
				R.color.app_theme_color1);
		int background = R.drawable.theme_color_public_stroke_corner;
		// 1-未读 2-未完成 3-完成 4-过期 5-不完成
		if (status == 1) {
			holder.finishStatus.setEnabled(true);
			textColor = activity.getResources().getColor(
					R.color.app_theme_color1);
			background = R.drawable.theme_color_public_stroke_corner;
		} else if (status == 2) {
			holder.finishStatus.setEnabled(true);
			text = "去完成";
			textColor = activity.getResources().getColor(R.color.white);
			background = R.drawable.theme_color_public_btn_corner;
		} else if (status >= 3) {
			holder.finishStatus.setEnabled(false);
			textColor = activity.getResources().getColor(
					R.color.ctd_disable_front_color);
			if (status == 3) {
				text = "已完成";
			} else if (status == 4) {
				text = "已过期";
			} else if (status == 5) {
				text = "做不完";
			}
		}
		holder.finishStatus.setText(text);
		holder.finishStatus.setTextColor(textColor);
		holder.finishStatus.setBackgroundResource(background);
	}

	/** 设置事件监听 **/
	private void setListener(HomeworkHolder holder, final HomeworkListBean bean) {
		// 查看反馈
		holder.teacherReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The feedback screen receives the homework id as a long under id_java_bean.
				Bundle bundle = new Bundle();
				bundle.putLong("id_java_bean", bean.getId());
				IntentHelper.startActivityWithBundle(activity,
						HomeworkReportActivity.class, bundle);
			}
		});
	}

	public HomeworkMessageListAdapter(Activity activity, Role role) {
		super();
		// The activity serves as the context for inflating views, reading resources and starting
		// screens.
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.role = role;
	}

	/** 根据条件设置时间 **/
	private void setDateTime(int position, HomeworkHolder holder,
			HomeworkListBean bean) {
		// A row shows its date only when it starts a new day. If rows 3 and 4 share a day key, row
		// 4 hides its date, while row 3 decides by comparing with row 2. Row 0 has nothing to
		// compare with, so it always tries to show its label.
		boolean sameDayAsPrevious = false;
		if (position > 0) {
			HomeworkListBean frontBean = getItem(position - 1);
			sameDayAsPrevious = DateFormatUtil.getDayKey(bean.getDt()).equals(
					DateFormatUtil.getDayKey(frontBean.getDt()));
		}
		if (sameDayAsPrevious) {
			holder.dt.setVisibility(View.GONE);
		} else {
			String time = DateFormatUtil.formatDateLabel(bean.getDt());
			// An empty label hides the date view rather than leaving a blank line.
			if (TextUtils.isEmpty(time)) {
				holder.dt.setVisibility(View.GONE);
			} else {
				holder.dt.setVisibility(View.VISIBLE);
				holder.dt.setText(time);
			}
		}
	}

	/** 设置科目 **/
	private void setSubject(HomeworkHolder holder, HomeworkListBean bean) {
		String subject = bean.getSubjectName();
		// With no subject the text is cleared, so a recycled row does not show an old subject.
		// Otherwise 作业 is appended, so 数学 becomes 数学作业.
		if (TextUtils.isEmpty(subject)) {
			holder.subject.setText("");
		}else {
			holder.subject.setText(subject+"作业");
		}
	}

	/**
	 * Cached in each row's tag. The role-specific views are shown or hidden on every bind by
	 * setLayoutView.
	 */
	static class HomeworkHolder {
		TextView dt;
		TextView subject;
		TextView className;// 教师看到发布给哪个班级;家长看到来自哪个老师
		TextView finishStatus;
		TextView teacherReport;
		LinearLayout formalContentLayout;
		TextView formalContent;
		LinearLayout summaryLayout;
		TextView summary;
		GridView iamgeGridview;
		LinearLayout audioLayout;
		TextView audioLength;
		ImageView audioPlay;
	}
}

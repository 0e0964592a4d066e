/*
 * Binds a list of chat message records to chat rows in a ListView, choosing one of the row types 0
 * to 13 from the record's category and whether it is the user's own message. getView stores the
 * row position and the previous row's send time in fields, reuses or inflates a view with its
 * holder through an init method, then calls the matching fill method. The fill methods share
 * helpers for the time header, sender name, avatar, bubble background, audio playback and
 * full-screen pictures. showSenderName saves the sender's user type in a field that
 * fillInBackground reads later, so where a fill method uses it, the name step runs first. Own
 * failed messages can be resent through the hosting chat activity, and gift notices start a claim
 * whose result comes back to onGetResult, which marks the stored message opened and rebinds only
 * its visible row.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.MessageTypeUtil;
import app.image.ImageLoader2;
import app.common.storage.AppCacheDirUtil;
import app.http.ResultCallback;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import core.app.base.ui.captcha.CaptchaManager;
import app.statistics.StatisticsUploader;
import app.ui.UiUtil;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastUtil;
import app.text.EmojiTextHelper;
import app.text.LinkifyHelper;
import core.app.base.util.image.ImageOptions;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.text.time.DateFormatUtil;
import app.text.time.TimeUtils;
import app.text2.TextHelper;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.FriendBean;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.bean.xmpp.NativeBean;
import cn.teltaren.xxt.bean.xmpp.NoticeParamsBean;
import cn.teltaren.xxt.bean.xmpp.VoiceBean;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.http.filedown.FileDownload;
import cn.teltaren.xxt.listener.ChatAudioStatusListener;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.NewsChatActivity;
import cn.teltaren.xxt.ui.NewsChatActivity1;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.widget.StateButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息记录适配器
 */
public class ChatListAdapter extends XXTWrapBaseAdapter<MessageRecordBean> implements ResultCallback {
	/**
	 * Row position of the getView call in progress; showSendTime reads it so that row 0 always
	 * shows its time header.
	 */
	private int position;
	/**
	 * Set by getView only for position 1 and up, so during a bind of row 0 it still holds a value
	 * from an earlier call; showSendTime ignores it there because row 0 always shows the time.
	 */
	private long previousSendTime;// 前一条消息的时间
	/**
	 * Returned by getViewTypeCount; the row types that getItemViewType returns are the values 0 to
	 * 13 below, so the count is one more than the highest of them.
	 */
	private final int TYPE_COUNT = 14;

	/**
	 * Row type codes returned by getItemViewType and switched on in getView; 0 to 4 and 12 are the
	 * user's own messages, 5 to 9 and 13 other senders' messages, and 10 and 11 are shared by both
	 * sides.
	 */
	private final int TYPE_ME_TEXT = 0;
	private final int TYPE_ME_IMAGE = 1;
	private final int TYPE_ME_RECORD = 2;
	private final int TYPE_ME_NOTICE = 3;
	private final int TYPE_ME_HOMEWORK = 4;
	private final int TYPE_FRIEND_TEXT = 5;
	private final int TYPE_FRIEND_IMAGE = 6;
	private final int TYPE_FRIEND_RECORD = 7;
	private final int TYPE_FRIEND_NOTICE = 8;
	private final int TYPE_FRIEND_HOMEWORK = 9;
	private final int TYPE_TIPS = 10;
	private final int TYPE_SYSTEM_TEXT = 11;
	private final int TYPE_ME_H5SHARE = 12;
	private final int TYPE_FRIEND_H5SHARE = 13;

	private final int TYPE_NOTICE_ATTENDANCE = 14;

	// NewsChatActivity1, or the older NewsChatActivity (same resend calls and list)
	private Activity mActivity;
	/**
	 * One listener shared by every audio row; it holds the view that is playing, which playAudio
	 * compares with the tapped view to decide between stopping and starting.
	 */
	private ChatAudioStatusListener chatAudioStatusListener;
	/**
	 * The gift message whose claim was last sent from popupBigV; onGetResult reads it when the
	 * exchange result arrives, so it must be set before that request goes out.
	 */
	private MessageRecordBean messageRecordBean;

	/**
	 * User type of the sender most recently parsed by showSenderName. fillInBackground uses it for
	 * other senders' bubbles and for own text and share rows, so it must be set in the same bind
	 * before the background is chosen. When a record has no sender JSON, it keeps the value from
	 * the row bound before.
	 */
	private int userType;
	/**
	 * Placeholder color for the user's own avatar, picked on first need and then reused, so every
	 * own row shows the same color.
	 */
	private String randColor;

	/** 音频播放控件 */
	public AudioUtility mAudioUtility;
	// 普通聊天消息显示图片的DisplayImageOptions
	private DisplayImageOptions options; 
	// 用户头像的DisplayImageOptions
	private final DisplayImageOptions options_avator;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	/**
	 * mAudioBtnAnimLeft is used for own voice rows (type "0") and mAudioBtnAnimRight for other
	 * senders' voice rows; playAudioView picks between them. Each drawable is shared by all rows
	 * of its side.
	 */
	private AnimationDrawable mAudioBtnAnimLeft;
	private AnimationDrawable mAudioBtnAnimRight;
	/**
	 * Own avatar URL, set through setUserUrl; an empty or non-HTTP value makes showAvatar draw a
	 * colored placeholder with the user's name instead.
	 */
	private String avatarThumb;
	/**
	 * Logged-in role, read once in the constructor; later changes of the application's role are
	 * not seen here. Own bubbles, own avatar placeholders and homework click targets depend on it.
	 */
	private Role role;

	/** The older chat's form: the rows are the screen's own list (not copied). */
	public ChatListAdapter(Context context, List<MessageRecordBean> list) {
		// The context is cast, so it must be an Activity; the list is attached through setList
		// only after the main constructor has built everything else.
		this((Activity) context);
		setList(list);
	}

	public ChatListAdapter(Activity mActivity) {
        super();
        this.mActivity = mActivity;
        // Chat pictures and avatars use separate display options; showPicByUrl builds its own
        // options for the full-screen view.
        options = ImageOptions.chatOptions();
        options_avator = ImageOptions.avatarOptions();

        // The listener and the player refer to each other: the player is built with the listener,
        // and setAudioUtility then hands the player back, so both are complete before any row's
        // audio can be tapped.
        chatAudioStatusListener = new ChatAudioStatusListener(mActivity);// 音频播放器的监听者
        mAudioUtility = new AudioUtility(mActivity, chatAudioStatusListener);// 音频播放控件类
        chatAudioStatusListener.setAudioUtility(mAudioUtility);
        
        inflater = LayoutInflater.from(mActivity);
        mAudioBtnAnimLeft = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.chat_audio_playing_right_anim);
        mAudioBtnAnimRight = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.chat_audio_playing_left_anim);
        role = BaseApplication.getRole();
    }

	/**
	 * Chooses a bubble background and text colors. type 0 selects the outgoing ("to") drawables
	 * and any other value the incoming ("from") ones; identityType 1 gives teacher drawables with
	 * gray content and black title, any other value parent drawables with page_background content
	 * and a white title. Null text views are skipped when colors are applied. For example
	 * identityType 2 with type 1 gives chat_from_bg_parent and a white title.
	 */
	private void fillInBackground(int identityType, View baseView, TextView titleView, TextView contentView, int type) {
		int backgroundResource = R.drawable.chat_to_bg_parent;
		int contentColor = R.color.txt_gray_color;
		int titleColor = R.color.black_color;
		if (identityType == 1) { // 老师
			if (type == 0) {
				backgroundResource = R.drawable.chat_to_bg_teacher;
			} else {
				backgroundResource = R.drawable.chat_from_bg_teacher;
			}
			contentColor = contentView == null ? contentColor : R.color.txt_gray_color;
			titleColor = titleView == null ? titleColor : R.color.black_color;
		} else {
			if (type == 0) {
				backgroundResource = R.drawable.chat_to_bg_parent;
			} else {
				backgroundResource = R.drawable.chat_from_bg_parent;
			}
			contentColor = contentView == null ? contentColor : R.color.page_background;
			titleColor = titleView == null ? titleColor : R.color.white;
		}
		// The background is set on the bubble container, while the colors go only to the text
		// views that were passed in.
		baseView.setBackgroundResource(backgroundResource);
		if (contentView != null) {
			contentView.setTextColor(ContextCompat.getColor(mActivity, contentColor));
		}
		if (titleView != null) {
			titleView.setTextColor(ContextCompat.getColor(mActivity, titleColor));
		}
	}

	/**
	 * Binds another sender's homework card from JSON content: a NativeBean whose params string is
	 * parsed again into a NoticeParamsBean that gives the subject, title and description.
	 * showSenderName runs before fillInBackground so the bubble follows this sender's user type.
	 */
	private void fillTYPE_FRIEND_HOMEWORK(MessageRecordBean messageBean, ViewHolderHomeWork holder, final int position) {
		// 朋友发的作业消息
		ViewHolderHomeWork holder2 = holder;
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, false);
		NativeBean b = null;
		fillInBackground(userType, holder2.left_conttentLayout, holder2.homeWorkTitle, holder2.content, 1);
		//
		b = JsonParser.parseObject(messageBean.getContent(), NativeBean.class);
		if (b != null) {
			final String linkCode = b.getLinkCode();
			// The params string is expected to parse, since its getters are called directly on the
			// result.
			NoticeParamsBean params = JsonParser.parseObject(b.getParams(), NoticeParamsBean.class);
			showSubjectType(holder2.subjectType, params.getHomeworkType());
			holder2.homeWorkTitle.setText(params.getTitle());
			holder2.content.setText(params.getDesc());
			holder2.left_conttentLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StatisticsUploader.recordStatistic("62201");
					Bundle bundle1 = new Bundle();
					// The homework id is the part of linkCode after its first nine characters,
					// parsed as a long; a remainder that is not a number makes Long.valueOf throw
					// NumberFormatException when the card is tapped.
					bundle1.putLong("id_java_bean", Long.valueOf(
					linkCode.substring(9, linkCode.length())));
					// Teachers (user type 1) open the homework check screen; any other user type,
					// or no role at all, opens the detail screen.
					if (role != null) {
						if (role.getUserType() == 1) {
							ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.homeworkCheckActivity, bundle1);
						} else {
							ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.homeworkDetailActivity, bundle1);
						}
					} else {
						ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.homeworkDetailActivity, bundle1);
					}
				}
			});
		}

	}

	/**
	 * Binds another sender's picture from ImageBean JSON: the thumbnail URL is shown in the bubble
	 * and a tap opens the original URL in a full-screen dialog.
	 */
	private void fillTYPE_FRIEND_IMAGE(MessageRecordBean messageBean, ViewHolderImage holder, final int position) {
		ViewHolderImage holder2 = holder;
		// 朋友发的图片消息
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, false);
		fillInBackground(userType, holder2.left_conttentLayout, null, null, 1);
		//
		final ImageBean imageBean = JsonParser.parseObject(messageBean.getContent(), ImageBean.class);
		// Needs a parsed bean with a non-empty thumb URL; the original URL is only read when the
		// thumbnail is tapped.
		if (imageBean != null && !TextUtils.isEmpty(imageBean.getThumb())) {
			imageLoader.displayImage(imageBean.getThumb(), holder2.thumbnail, options);
			holder2.thumbnail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPicByUrl(mActivity, imageBean.getOriginal());
				}
			});
		} else {
			// With no thumbnail the image is cleared and the tap listener removed, so a recycled
			// row neither shows nor opens the previous picture.
			imageLoader.displayImage("", holder2.thumbnail, options);
			holder2.thumbnail.setOnClickListener(null);
		}

	}

	/**
	 * Binds another sender's notice card from a NativeBean whose params string holds the title and
	 * description; a tap opens the notice detail screen.
	 */
	private void fillTYPE_FRIEND_NOTICE(final MessageRecordBean messageBean, ViewHolderNotice holder, final int position) {
		ViewHolderNotice holder2 = holder;
		// 朋友发的通知消息
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, false);
		fillInBackground(userType, holder2.left_conttentLayout, holder2.noticeTitle, holder2.content, 1);
		NativeBean b = null;
		//
		b = JsonParser.parseObject(messageBean.getContent(), NativeBean.class);
		if (b != null) {
			final String linkCode = b.getLinkCode();
			NoticeParamsBean params = JsonParser.parseObject(b.getParams(), NoticeParamsBean.class);
			holder2.noticeTitle.setText(params.getTitle());
			holder2.content.setText(params.getDesc());
			holder2.left_conttentLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StatisticsUploader.recordStatistic("71201");
					Bundle bun = new Bundle();
					// The notice id is linkCode without its first seven characters, passed as a
					// string together with the message's send time.
					bun.putString("notifyId", linkCode.substring(7, linkCode.length()));
					//给客户端传一个通知的发布时间
					bun.putLong("notiDt",messageBean.getSendTime());
					ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.teacherMsgNotifyDetailActivity, bun);
				}
			});
		}

	}

	/**
	 * Binds another sender's voice row from VoiceBean JSON; the bubble gets the other-side
	 * background and the length label comes from the bean's duration.
	 */
	private void fillTYPE_FRIEND_RECORD(MessageRecordBean messageBean, ViewHolderRecord holder, final int position) {
		// 朋友发的语音
		ViewHolderRecord holder2 = holder;
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, false);
		//
		VoiceBean audioBean = JsonParser.parseObject(messageBean.getContent(), VoiceBean.class);
		fillInBackground(userType, holder2.playVoice, null, null, 1);
		if (audioBean != null) {
			// Type "1" makes a tap fetch the audio by its URL, from the cache or by download, and
			// play it with the other senders' animation.
			showAudios(audioBean, holder2.playVoice, "1");
			holder2.recordTime.setVisibility(View.VISIBLE);
			int recordTime = audioBean.getDuration();
			// Durations of 200 or more are divided by 1000 with integer division, so 4500 shows as
			// 4"; smaller values are shown unchanged, so 150 shows as 150".
			if (recordTime >= 200) {
				holder2.recordTime.setText(recordTime / 1000 + "\"");
			} else {
				holder2.recordTime.setText(recordTime + "\"");
			}
		}
	}

	/**
	 * Binds another sender's share card: title and content come straight from the record, and a
	 * tap opens its H5 URL in BrowserActivity.
	 */
	private void fillTYPE_FRIEND_SHARE(final MessageRecordBean messageBean, ViewHolderShare holder) {
		// 朋友发的分享消息
		ViewHolderShare holder2 = holder;
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, false);
		holder2.title.setText(messageBean.getTitle());
		holder2.content.setText(messageBean.getContent());
		// Called after showSenderName, so userType is this sender's and the title and content get
		// the matching colors.
		fillInBackground(userType, holder2.left_conttentLayout, holder2.title, holder2.content, 1);

		holder2.left_conttentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bun = new Bundle();
				// 启动浏览器打开url
				bun.putString("url", messageBean.getH5Url());
				IntentHelper.startActivityWithBundle(mActivity, BrowserActivity.class, bun);
			}
		});
	}

	/**
	 * Other sender's text row; showTextContent also draws the bubble from the userType that
	 * showSenderName has just stored.
	 */
	private void fillTYPE_FRIEND_TEXT(MessageRecordBean messageBean, ViewHolderText holder) {
		ViewHolderText holder2 = holder;
		// 朋友发的文本消息
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, false);
		showTextContent(messageBean.getContent(), holder2.content, holder2.left_conttentLayout, 1);
	}

	/**
	 * Binds the user's own homework card from the record's own fields rather than from JSON, with
	 * the bubble drawn from the logged-in role's user type.
	 */
	private void fillTYPE_ME_HOMEWORK(MessageRecordBean messageBean, ViewHolderHomeWork holder, final int position) {
		// 我发的作业消息
		ViewHolderHomeWork holder2 = holder;
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, true);
		fillInBackground(role.getUserType(), holder2.right_chat_layout_content, holder2.homeWorkTitle, holder2.content, 0);
		// The subject name must not be null here, because showSubjectType switches on it.
		showSubjectType(holder2.subjectType, messageBean.getSubjectType());
		String time = DateFormatUtil.formatChatTime(messageBean.getSendTime());
		// The title is the formatted send time, the subject and "作业" joined with no separator, for
		// example the time label followed by "数学作业".
		holder2.homeWorkTitle.setText(time + messageBean.getSubjectType() + "作业");
		holder2.content.setText(messageBean.getContent());
		final MessageRecordBean bean = messageBean;

		holder2.right_chat_layout_content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatisticsUploader.recordStatistic("62201");
				Bundle bundle = new Bundle();
				// Unlike the other-sender card, the id comes from the record's homework id field,
				// not from a link code.
				bundle.putLong("id_java_bean",bean.getHomeWorkId());
				if (role != null) {
					if (role.getUserType() == 1) {
						ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.homeworkCheckActivity, bundle);
					} else {
						ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.homeworkDetailActivity, bundle);
					}
				} else {
					ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.homeworkDetailActivity, bundle);
				}
			}
		});
		
	}

	/**
	 * Binds the user's own picture: the thumbnail is the local preview file, and the send status
	 * decides between a resend icon, a progress bar and a tap that opens the picture.
	 */
	private void fillTYPE_ME_IMAGE(MessageRecordBean messageBean, ViewHolderImage holder, final int position) {
		// 我发的图片消息
		ViewHolderImage holder2 = holder;
		// 重发标记
		holder2.resend.setTag(messageBean);
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, false);
		//
		final ImageBean imageBean = JsonParser.parseObject(messageBean.getContent(), ImageBean.class);
		final String imageUrl = imageBean == null ? messageBean.getPreview() : imageBean.getOriginal();
		fillInBackground(role.getUserType(), holder2.right_chat_layout_content, null, null, 0);

		// 设置图片的显示
		if (!TextUtils.isEmpty(messageBean.getPreview())) {
			imageLoader.displayImage("file://" + messageBean.getPreview(), holder2.thumbnail, options);
		} else {
			imageLoader.displayImage("", holder2.thumbnail, options);
		}
		// Status 1 hides icon and spinner and lets a tap open the picture; 2 shows the resend icon
		// and disables the tap; 3 and 4 show the spinner with no tap; other values hide both icon
		// and spinner.
		switch (messageBean.getStatus()) {
		case 1:
			holder2.resend.setVisibility(View.INVISIBLE);
			holder2.progressBar.setVisibility(View.GONE);
			holder2.thumbnail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPicByUrl(mActivity, imageUrl);
				}
			});
			break;
		case 2:
			holder2.progressBar.setVisibility(View.GONE);
			holder2.resend.setVisibility(View.VISIBLE);
			holder2.resend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecordBean record = (MessageRecordBean) v.getTag();
					isResendDialog(record);
				}
			});
			holder2.thumbnail.setOnClickListener(null);
			break;
		case 3:
			holder2.resend.setVisibility(View.INVISIBLE);
			holder2.progressBar.setVisibility(View.VISIBLE);
			holder2.thumbnail.setOnClickListener(null);
			// Status 3 is drawn like 4 and then rewritten to 4 in the record, so later binds of
			// the same record take the case-4 branch.
			messageBean.setStatus(4);
			break;
		case 4:
			holder2.resend.setVisibility(View.INVISIBLE);
			holder2.progressBar.setVisibility(View.VISIBLE);
			holder2.thumbnail.setOnClickListener(null);
			break;
		default:
			holder2.progressBar.setVisibility(View.GONE);
			holder2.resend.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Binds the user's own notice. Content containing "linkCode" is parsed as a NativeBean card
	 * like other senders' notices; anything else is shown as plain text, with a title from the
	 * notice level and a tap that passes the numeric notice id and msgNotifyType 2.
	 */
	private void fillTYPE_ME_NOTICE(final MessageRecordBean messageBean, ViewHolderNotice holder, final int position) {
		// 我发的通知消息
		ViewHolderNotice holder2 = holder;
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, true);
		fillInBackground(role.getUserType(), holder2.right_chat_layout_content, holder2.noticeTitle, holder2.content, 0);
		NativeBean b = null;
		//
		String content = messageBean.getContent();
		// The content must not be null here, as contains is called on it directly.
		if (content.contains("linkCode")){
			b = JsonParser.parseObject(messageBean.getContent(), NativeBean.class);
			if (b != null) {
				final String linkCode = b.getLinkCode();
				NoticeParamsBean params = JsonParser.parseObject(b.getParams(), NoticeParamsBean.class);
				holder2.noticeTitle.setText(params.getTitle());
				holder2.content.setText(params.getDesc());
				holder2.right_chat_layout_content.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// As in other senders' notices, the id is linkCode without its first seven
						// characters, sent with the send time.
						bundle.putString("notifyId", linkCode.substring(7, linkCode.length()));
						//给客户端传一个通知的发布时间
						bundle.putLong("notiDt",messageBean.getSendTime());
						ActivityNavigator.startActivityWithExtras(mActivity,ActivityNames.teacherMsgNotifyDetailActivity, bundle);
					}
				});
			}
		}else{
			holder2.content.setText(content);
			// Level 1 shows "一般通知", level 2 "重要通知", and any other value "未知类型".
			switch (messageBean.getNoticeLevel()){
				case 1:
					holder2.noticeTitle.setText("一般通知");
					break;
				case 2:
					holder2.noticeTitle.setText("重要通知");
					break;
				default:
					holder2.noticeTitle.setText("未知类型");
			}
			holder2.right_chat_layout_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					StatisticsUploader.recordStatistic("71201");
					Bundle bundle = new Bundle();
					bundle.putString("notifyId", String.valueOf(messageBean.getNoticeId()));
					bundle.putInt("msgNotifyType",2);
					ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.teacherMsgNotifyDetailActivity, bundle);
				}
			});

		}

	}

	/**
	 * Binds the user's own voice message, with the bubble drawn from the logged-in role and the
	 * resend icon driven by the send status.
	 */
	private void fillTYPE_ME_RECORD(MessageRecordBean messageBean, ViewHolderRecord holder, final int position) {
		// 我发的语音消息
		ViewHolderRecord holder2 = holder;
		// 重发标记
		holder2.resend.setTag(messageBean);
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, false);
		//
		VoiceBean audioBean = null;
		// A record with empty content but a recordName gets a VoiceBean built from its own
		// duration and recordName; otherwise the content is parsed as VoiceBean JSON.
		if (TextUtils.isEmpty(messageBean.getContent()) && !TextUtils.isEmpty(messageBean.getRecordName())) {
			audioBean = new VoiceBean(messageBean.getDuration(), "", messageBean.getRecordName());
		} else {
			audioBean = JsonParser.parseObject(messageBean.getContent(), VoiceBean.class);
		}
		fillInBackground(role.getUserType(), holder2.playVoice, null, null, 0);
		if (audioBean != null) {
			// Type "0" makes a tap play the bean's file path when one is set, using the own-side
			// animation.
			showAudios(audioBean, holder2.playVoice, "0");
			holder2.recordTime.setVisibility(View.VISIBLE);
			holder2.playVoice.setVisibility(View.VISIBLE);
			// The label uses the record's duration rather than the bean's, with the same 200
			// threshold as other senders' rows: 3000 gives 3", 120 gives 120".
			int recordTime = messageBean.getDuration();
			if (recordTime >= 200) {
				holder2.recordTime.setText(recordTime / 1000 + "\"");
			} else {
				holder2.recordTime.setText(recordTime + "\"");
			}
		} else {
			// Without audio data the time label and play bubble are hidden, so the row shows no
			// voice bubble at all.
			holder2.recordTime.setText("");
			holder2.recordTime.setVisibility(View.GONE);
			holder2.playVoice.setVisibility(View.GONE);
		}
		// Statuses 0 and 1 show neither icon nor spinner, 2 shows the resend icon, and other
		// values hide both, so voice rows never show the spinner.
		switch (messageBean.getStatus()) {
		case 0:
		case 1:
			holder2.resend.setVisibility(View.INVISIBLE);
			holder2.progressBar.setVisibility(View.GONE);
			break;
		case 2:
			holder2.progressBar.setVisibility(View.GONE);
			holder2.resend.setVisibility(View.VISIBLE);
			holder2.resend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecordBean record = (MessageRecordBean) v.getTag();
					isResendDialog(record);
				}
			});
			break;
		default:
			holder2.resend.setVisibility(View.INVISIBLE);
			holder2.progressBar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Binds the user's own share card; only status 2 shows the resend icon, and a tap on the card
	 * opens the H5 URL in BrowserActivity.
	 */
	private void fillTYPE_ME_SHARE(final MessageRecordBean messageBean, ViewHolderShare holder, int position) {
		// 我发的分享消息
		ViewHolderShare holder2 = holder;
		// 重发标记
		holder2.resend.setTag(messageBean);
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, true);
		holder2.title.setText(messageBean.getTitle());
		holder2.content.setText(messageBean.getContent());
		// The bubble uses userType from showSenderName above, not the role, unlike own homework
		// and notice cards.
		fillInBackground(userType, holder2.right_chat_layout_content, holder2.title, holder2.content, 0);
		if (messageBean.getStatus() == 2) {
			holder2.resend.setVisibility(View.VISIBLE);
			holder2.resend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecordBean record = (MessageRecordBean) v.getTag();
					isResendDialog(record);
				}
			});
		} else {
			holder2.resend.setVisibility(View.INVISIBLE);
		}

		holder2.right_chat_layout_content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bun = new Bundle();
				// 启动浏览器打开url
				bun.putString("url", messageBean.getH5Url());
				IntentHelper.startActivityWithBundle(mActivity, BrowserActivity.class, bun);
			}
		});
	}

	/**
	 * Own text row; status 2 shows the resend icon wired to isResendDialog, and any other status
	 * hides it.
	 */
	private void fillTYPE_ME_TEXT(MessageRecordBean messageBean, ViewHolderText holder, final int position) {
		// 我发的文本消息
		ViewHolderText holder2 = holder;
		// 重发标记
		holder2.resend.setTag(messageBean);
		showSendTime(messageBean, holder2.sendTime);
		showSenderName(messageBean.getSessionType(), holder2.userName, messageBean);
		showAvatar(messageBean, holder2.userIcon, holder2.tv_name, true);
		showTextContent(messageBean.getContent(), holder2.content, holder2.right_chat_layout_content, 0);
		if (messageBean.getStatus() == 2) {
			holder2.resend.setVisibility(View.VISIBLE);
			holder2.resend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageRecordBean record = (MessageRecordBean) v.getTag();
					isResendDialog(record);
				}
			});
		} else {
			holder2.resend.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Binds a system row. The time header and text are set first; the session type then selects
	 * the plain system block with optional gift or attendance links, or the attendance notice
	 * card.
	 */
	private void fillTYPE_SYSTEM_TEXT(final MessageRecordBean messageBean, ViewHolderSystem holder) {
		// 系统消息
		ViewHolderSystem holder2 = holder;
		// 显示发送的时间
		showSendTime(messageBean, holder2.sendTime);

		// The content must not be null, as contains is called on it below.
		String content = messageBean.getContent();

		// Only content holding both an opening <font and a closing </font> tag is parsed as HTML;
		// other text is shown as is.
		if (content.contains("<font") && content.contains("</font>")){
			holder2.content.setText(Html.fromHtml(content));
		}else{
			holder2.content.setText(content);
		}

		LinkifyHelper.linkifyWithUrl(holder2.content, "中国江西移动掌厅链接");

		String isopen = messageBean.getIsopen();
		String type = messageBean.getSessionType();

		// A recycled row may hold another gift's claim button or status image; only a gift notice
		// shows them again below.
		holder2.btn_gain_gift.setVisibility(View.GONE);
		holder2.iv_gift_status.setVisibility(View.GONE);
		// A switch on a String throws NullPointerException when the session type is null, so every
		// system record must carry one. Unlisted session types keep whatever layout the recycled
		// row had.
		switch (type){
			case "system-icon_notice":
				holder2.rl_system_txt.setVisibility(View.VISIBLE);
				holder2.rl_item_notice.setVisibility(View.GONE);
				holder2.tv_goto_attendance.setVisibility(View.GONE);
				// The gift area is handled only when isopen is "1"; otherwise the claim button is
				// hidden. A non-empty goodId marks the message as a gift.
				if ("1".equals(isopen)) {
					// 判断是否存在红包
					boolean isRedPackage = false;
					if (!TextUtils.isEmpty(messageBean.getGoodId())) {
						isRedPackage = true;
					}
					if (isRedPackage) {
						// Popup type 3 shows the gift's state under the text instead of a claim
						// button. The extra field holds that state: empty or "1" shows the
						// underlined link to the gift list, "2" the has_gained image, "3"
						// has_given, "4" has_none, and any other value has_gained.
						if (messageBean.getPopupType() == 3) {
							holder2.btn_gain_gift.setVisibility(View.GONE);
							holder2.content.setText(content + "\n\n注: 仅支持充值给江西移动号码哦");
							// 判断领取状态
							String state4Gift = messageBean.getExtra();
							if (TextUtils.isEmpty(state4Gift)) {
								refreshGiftStatus(0, holder2.tv_goto_attendance, holder2.iv_gift_status, false);
							} else {
								switch (state4Gift) {
									case "1":
										refreshGiftStatus(0, holder2.tv_goto_attendance, holder2.iv_gift_status, false);
										break;
									case "2":
										refreshGiftStatus(R.mipmap.has_gained, holder2.tv_goto_attendance, holder2.iv_gift_status, true);
										break;
									case "3":
										refreshGiftStatus(R.mipmap.has_given, holder2.tv_goto_attendance, holder2.iv_gift_status, true);
										break;
									case "4":
										refreshGiftStatus(R.mipmap.has_none, holder2.tv_goto_attendance, holder2.iv_gift_status, true);
										break;
									default:
										refreshGiftStatus(R.mipmap.has_gained, holder2.tv_goto_attendance, holder2.iv_gift_status, true);
								}
							}
						} else {
							// Other popup types render the content as HTML and show the claim
							// button, which opens the confirm dialog from popupBigV.
							holder2.content.setText(Html.fromHtml(content));
							holder2.btn_gain_gift.setVisibility(View.VISIBLE);
							// 添加领取大v礼品点击事件
							holder2.btn_gain_gift.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									popupBigV(messageBean);
								}
							});
						}
					} else {
						holder2.btn_gain_gift.setVisibility(View.GONE);
					}
				} else {
					holder2.btn_gain_gift.setVisibility(View.GONE);
				}
				break;
			// Attendance messages show the system text with an underlined link that opens the
			// teacher attendance screen for the record's class.
			case "classAttendance":
				holder2.rl_system_txt.setVisibility(View.VISIBLE);
				holder2.rl_item_notice.setVisibility(View.GONE);
				holder2.tv_goto_attendance.setVisibility(View.VISIBLE);
				holder2.tv_goto_attendance.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

				//跳转签到详情
				holder2.tv_goto_attendance.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						long classId = messageBean.getClassId();
						Bundle bundle = new Bundle();

						bundle.putLong("selected_class_id",classId);
						List<ClassItem> classItemList;
						// The class list is read as JSON from preference store 2 under
						// "class_list"; when nothing is stored, the tap does nothing.
						SPreferenceUtil sSearchSp = SPreferenceUtil.getInstance(mActivity, 2);
						String classJson = sSearchSp.getString("class_list", "");
						if (TextUtils.isEmpty(classJson)) {
							return;
						} else {
							classItemList = JsonParser.parseList(classJson, ClassItem.class);
						}
						// The first class whose id matches supplies its name and its index in the
						// stored list; the message's send time goes along as the selected date. If
						// no class matches, no screen opens.
						for (int i = 0; i < classItemList.size(); i++) {
							if (classItemList.get(i).getId() == classId) {
								bundle.putString("selected_class_name", classItemList.get(i).getName());
								bundle.putInt("selected_class_position", i);
								bundle.putLong("selected_date",messageBean.getSendTime());
								ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.jxTeacherAttendanceActivity, bundle);
								return;
							}
						}

					}
				});
				break;
			// Attendance notices hide the system text block and show the notice card, greeting the
			// logged-in user by name; the picture is hidden when the record has no image URL.
			case "attendanceNotice":
				holder2.rl_system_txt.setVisibility(View.GONE);
				holder2.rl_item_notice.setVisibility(View.VISIBLE);
				holder2.tv_username.setText(String.format("尊敬的%s",role.getUsername()));
				holder2.tv_content.setText(content);
				String url = messageBean.getImageUrl();
				if (TextUtils.isEmpty(url)) {
					holder2.iv_avatar.setVisibility(View.GONE);
				} else {
					holder2.iv_avatar.setVisibility(View.VISIBLE);
					ImageLoader2.loadAvatar(mActivity, url, holder2.iv_avatar);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Tip rows only show the record's content; getView also sends rows with an unknown type here.
	 */
	private void fillTYPE_TIPS(MessageRecordBean messageBean, ViewHolderTips holder) {
		// tip类型消息
		ViewHolderTips holder2 = holder;
		holder2.tvTips.setText(messageBean.getContent());
	}

	/**
	 * Each init method inflates its row layout without a parent, looks up the views its fill
	 * method uses and stores the holder as the view's tag, which getView reads back to decide
	 * reuse. Other senders' layouts use left_ ids.
	 */
	private View initTYPE_FRIEND_HOMEWORK(ViewHolderHomeWork vh) {
		ViewHolderHomeWork holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_friend_homework_msg, null);
		holder.left_conttentLayout = (LinearLayout) convertView.findViewById(R.id.left_conttentLayout);
		holder.sendTime = (TextView) convertView.findViewById(R.id.left_chat_time);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.userName = (TextView) convertView.findViewById(R.id.left_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.left_chat_user_icon);
		holder.content = (TextView) convertView.findViewById(R.id.left_chat_content);
		holder.homeWorkTitle = (TextView) convertView.findViewById(R.id.left_chat_homework_title);
		holder.subjectType = (StateButton) convertView.findViewById(R.id.left_tv_subject_type);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_FRIEND_IMAGE(ViewHolderImage vh) {
		ViewHolderImage holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_friend_image_msg, null);
		holder.left_conttentLayout = (LinearLayout) convertView.findViewById(R.id.left_conttentLayout);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.left_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.left_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.left_chat_user_icon);
		holder.thumbnail = (ImageView) convertView.findViewById(R.id.left_chat_image_content);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_FRIEND_NOTICE(ViewHolderNotice vh) {
		ViewHolderNotice holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_friend_notice_msg, null);
		holder.left_conttentLayout = (LinearLayout) convertView.findViewById(R.id.left_conttentLayout);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.left_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.left_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.left_chat_user_icon);
		holder.content = (TextView) convertView.findViewById(R.id.left_chat_content);
		holder.noticeTitle = (TextView) convertView.findViewById(R.id.left_chat_notice_title);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_FRIEND_RECORD(ViewHolderRecord vh) {
		ViewHolderRecord holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_friend_voice_msg, null);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.left_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.left_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.left_chat_user_icon);
		holder.playVoice = (ImageView) convertView.findViewById(R.id.left_chat_image_Audios);
		holder.recordTime = (TextView) convertView.findViewById(R.id.left_voide_time);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_FRIEND_SHARE(ViewHolderShare vh) {
		ViewHolderShare holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_friend_share_msg, null);
		holder.left_conttentLayout = (LinearLayout) convertView.findViewById(R.id.left_conttentLayout);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.left_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.left_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.left_chat_user_icon);
		holder.title = (TextView) convertView.findViewById(R.id.left_chat_title);
		holder.content = (TextView) convertView.findViewById(R.id.left_chat_content);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_FRIEND_TEXT(ViewHolderText vh) {
		ViewHolderText holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_friend_txt_msg, null);
		holder.left_conttentLayout = (LinearLayout) convertView.findViewById(R.id.left_conttentLayout);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.left_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.left_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.left_chat_user_icon);
		holder.content = (TextView) convertView.findViewById(R.id.left_chat_content);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Own-message layouts use the right_ ids; the text, image, voice and share ones also look up
	 * the resend icon and progress bar, which homework and notice layouts do not have.
	 */
	private View initTYPE_ME_HOMEWORK(ViewHolderHomeWork vh) {
		ViewHolderHomeWork holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_me_homework_msg, null);
		holder.right_chat_layout_content = (LinearLayout) convertView.findViewById(R.id.right_chat_layout_content);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.right_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.right_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.right_chat_user_icon);
		holder.content = (TextView) convertView.findViewById(R.id.right_chat_content);
		holder.homeWorkTitle = (TextView) convertView.findViewById(R.id.right_chat_homework_title);
		holder.subjectType = (StateButton) convertView.findViewById(R.id.right_tv_subject_type);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_ME_IMAGE(ViewHolderImage vh) {
		ViewHolderImage holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_me_image_msg, null);
		holder.right_chat_layout_content = (LinearLayout) convertView.findViewById(R.id.right_chat_layout_content);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.right_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.right_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.right_chat_user_icon);
		holder.thumbnail = (ImageView) convertView.findViewById(R.id.right_chat_image_content);
		holder.resend = (ImageView) convertView.findViewById(R.id.right_chat_fails_icon);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.right_chat_item_progressBar);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_ME_NOTICE(ViewHolderNotice vh) {
		ViewHolderNotice holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_me_notice_msg, null);
		holder.right_chat_layout_content = (LinearLayout) convertView.findViewById(R.id.right_chat_layout_content);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.right_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.right_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.right_chat_user_icon);
		holder.content = (TextView) convertView.findViewById(R.id.right_chat_content);
		holder.noticeTitle = (TextView) convertView.findViewById(R.id.right_chat_notice_title);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_ME_RECORD(ViewHolderRecord vh) {
		ViewHolderRecord holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_me_voice_msg, null);
		holder.sendTime = (TextView) convertView.findViewById(R.id.right_chat_time);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.userName = (TextView) convertView.findViewById(R.id.right_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.right_chat_user_icon);
		holder.playVoice = (ImageView) convertView.findViewById(R.id.right_chat_image_Audios);
		holder.resend = (ImageView) convertView.findViewById(R.id.right_chat_fails_icon);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.right_chat_item_progressBar);
		holder.recordTime = (TextView) convertView.findViewById(R.id.right_voide_time);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_ME_SHARE(ViewHolderShare vh) {
		ViewHolderShare holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_me_share_msg, null);
		holder.right_chat_layout_content = (LinearLayout) convertView.findViewById(R.id.right_chat_layout_content);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.right_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.right_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.right_chat_user_icon);
		holder.title = (TextView) convertView.findViewById(R.id.right_chat_title);
		holder.content = (TextView) convertView.findViewById(R.id.right_chat_content);
		holder.resend = (ImageView) convertView.findViewById(R.id.right_chat_fails_icon);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.right_chat_item_progressBar);
		convertView.setTag(holder);
		return convertView;
	}

	private View initTYPE_ME_TEXT(ViewHolderText vh) {
		ViewHolderText holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_me_text_msg, null);
		holder.right_chat_layout_content = (LinearLayout) convertView.findViewById(R.id.right_chat_layout_content);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.sendTime = (TextView) convertView.findViewById(R.id.right_chat_time);
		holder.userName = (TextView) convertView.findViewById(R.id.right_chat_user_name);
		holder.userIcon = (CircleImageView) convertView.findViewById(R.id.right_chat_user_icon);
		holder.content = (TextView) convertView.findViewById(R.id.right_chat_content);
		holder.resend = (ImageView) convertView.findViewById(R.id.right_chat_fails_icon);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.right_chat_item_progressBar);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * The system layout holds both the plain text block and the notice card; the card's views are
	 * looked up inside rl_item_notice, and fillTYPE_SYSTEM_TEXT shows one of the two.
	 */
	private View initTYPE_SYSTEM_TEXT(ViewHolderSystem vh) {
		ViewHolderSystem holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_system_txt_msg, null);
		holder.sendTime = (TextView) convertView.findViewById(R.id.chat_time);
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.btn_gain_gift = (Button) convertView.findViewById(R.id.btn_gain_gift);
		holder.tv_goto_attendance = (TextView) convertView.findViewById(R.id.tv_goto_attendance);
		holder.iv_gift_status = (ImageView) convertView.findViewById(R.id.iv_gift_status);

		holder.rl_system_txt = (RelativeLayout) convertView.findViewById(R.id.rl_system_txt);

		holder.rl_item_notice = (RelativeLayout) convertView.findViewById(R.id.rl_item_notice);
		holder.iv_avatar = (ImageView) holder.rl_item_notice.findViewById(R.id.iv_avatar);
		holder.tv_username = (TextView) holder.rl_item_notice.findViewById(R.id.tv_username);
		holder.tv_content = (TextView) holder.rl_item_notice.findViewById(R.id.tv_content);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * The tip layout's tv_content is the only view a tip row needs.
	 */
	private View initTYPE_TIPS(ViewHolderTips vh) {
		ViewHolderTips holder = vh;
		View convertView = inflater.inflate(R.layout.item_chat_tips_msg, null);
		holder.tvTips = (TextView) convertView.findViewById(R.id.tv_content);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Returns true only when an avatar URL exists: for own messages avatarThumb must be non-empty,
	 * and for others the sender JSON must parse and carry a user icon. Sender JSON that does not
	 * parse gives false.
	 */
	private boolean isshowAvatar(MessageRecordBean messageBean) {
		if (messageBean.getIsMyMessage() == 1) {
			if (TextUtils.isEmpty(avatarThumb)) {
				return false;
			}
			return true;
		} else {
			FriendBean friendBean = JsonParser.parseObject(messageBean.getSenderJson(), FriendBean.class);
			if (friendBean != null) {
				if (TextUtils.isEmpty(friendBean.getUserIcon())) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * <p>
	 * 加载朋友的头像
	 * </p>
	 */
	private void loadFriendAvatar(MessageRecordBean messageBean, CircleImageView avatarView, TextView defaultAvatarView,
			boolean hasRedBorder) {
		if (messageBean == null) {
			return;
		}
		// The sender's name and icon come from the record's sender JSON and go to
		// UiUtil.loadCircleAvatar together with both views; if the JSON does not parse, the avatar
		// stays as showAvatar reset it.
		FriendBean friendBean = JsonParser.parseObject(messageBean.getSenderJson(), FriendBean.class);
		if (friendBean != null) {
			UiUtil.loadCircleAvatar(mActivity, friendBean.getUserName(), friendBean.getUserIcon(), defaultAvatarView,
					avatarView, hasRedBorder);
		}
	}

	/**
	 * Toggles playback. With nothing playing, the listener is bound to the tapped view and its
	 * animation and the file starts; tapping the view that is playing stops it; tapping another
	 * view rebinds the listener and starts the new file. The views are compared by identity.
	 */
	private void playAudio(ImageView audiosView, AnimationDrawable anim, String url) {
		if (mAudioUtility.getPlayingFileName() == null) {
			chatAudioStatusListener.init(audiosView, anim);
			mAudioUtility.startPlay(url);
		} else {
			if (audiosView == chatAudioStatusListener.getPlayView()) {
				mAudioUtility.stopPlay();
			} else {
				chatAudioStatusListener.init(audiosView, anim);
				mAudioUtility.startPlay(url);
			}
		}
	}

	private void playAudioView(ImageView audiosView, String type, String urlEnd) {
		// The row's type string is stored as the view's tag before playback; "0" picks
		// mAudioBtnAnimLeft and any other value mAudioBtnAnimRight.
		audiosView.setTag(type);
		if ("0".equals(type)) {
			playAudio(audiosView, mAudioBtnAnimLeft, urlEnd);
		} else {
			playAudio(audiosView, mAudioBtnAnimRight, urlEnd);
		}
	}

	/**
	 * Shows the claim dialog for a gift message with its title, dialog text and image. Confirming
	 * closes the dialog, stores the message and requests the exchange of its good id, with this
	 * adapter as the result callback.
	 */
	private void popupBigV(final MessageRecordBean messageBean) {
		String title = messageBean.getTitle();
		String imageUrl = messageBean.getImageUrl();
		String message = messageBean.getDialogContent();
		String btnText = "领取";
		DialogHelper.showConfirmDialog(mActivity, title, message, imageUrl, btnText, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogHelper.dismissCurrent();
				// The claimed gift message is kept in a field because the exchange result in
				// onGetResult arrives later and needs it.
				messageRecordBean = messageBean;
				CentsRequestApi.getInstance().exchangeGood(mActivity, 0, "", messageBean.getGoodId(), "", "", ChatListAdapter.this);
			}
		});
	}

	/**
	 * isGain true shows the status image with the given resource id and hides the link; false
	 * hides the image and shows the underlined link to the gift list, and the id is not used.
	 */
	private void refreshGiftStatus(int id, TextView tvGoto, ImageView ivStatus, boolean isGain) {
		ivStatus.setVisibility(isGain ? View.VISIBLE : View.GONE);
		tvGoto.setVisibility(isGain ? View.GONE : View.VISIBLE);
		if (!isGain) {
			tvGoto.setText("点击领取或者转赠");
			tvGoto.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvGoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.startActivity(mActivity, ActivityNames.giftListActivity);
				}
			});
		} else {
			ivStatus.setImageResource(id);
		}
	}

	/**
	 * Sets a tap listener that plays the voice. For own rows ("0") with a non-blank file path the
	 * player gets only the name after the last slash, so "rec/a1.amr" gives "a1.amr". Otherwise
	 * the same is done to the URL: a file of that name in the cache directory plays at once, and a
	 * missing one is downloaded there first, with a toast on failure. A null bean hides the view.
	 */
	private void showAudios(final VoiceBean audioBean, final ImageView audiosView, final String type) {
		if (audioBean != null) {
			audiosView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String urls = audioBean.getFilePath();
					if ("0".equals(type) && !TextHelper.isBlank(urls)) {
						String urlEnd = urls.substring(urls.lastIndexOf("/") + 1);
						playAudioView(audiosView, type, urlEnd);
					} else {
						String urlString = audioBean.getUrl();
						final String urlEnd = urlString.substring(urlString.lastIndexOf("/") + 1);
						// The cache check and the download use the same cache path, so a voice
						// file is downloaded once and then played from disk on later taps.
						if (new File(AppCacheDirUtil.getCacheDirPath(mActivity)+File.separator+urlEnd).exists()) {
							playAudioView(audiosView, type, urlEnd);
						} else {
							FileDownload.downloadFileCallBack(urlString, AppCacheDirUtil.getCacheDirPath(mActivity) + File.separator+urlEnd, new FileDownload.FileDownloadCallBack(){
								@Override
								public void downloadFiled(Throwable arg0) {
									Toast.makeText(mActivity, "语音下载失败", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void downloadSuccess(File arg0) {
									playAudioView(audiosView, type, urlEnd);
								}
							});
						}
					}
				}
			});
			audiosView.setVisibility(View.VISIBLE);
		} else {
			audiosView.setVisibility(View.GONE);
		}
	}

	private void showAvatar(MessageRecordBean messageBean, CircleImageView avatarView,
			TextView defaultAvatarView, boolean hasRedBorder) {
		// Resets to the default face first, so a recycled row does not keep the previous sender's
		// picture while the new one loads.
		avatarView.setImageResource(R.drawable.person_face_img);
		if (messageBean.getIsMyMessage() == 1) {
			// Own avatars load only from a non-empty HTTP URL; otherwise a placeholder with the
			// user's name and the shared random color is drawn.
			if (!TextUtils.isEmpty(avatarThumb) && UiUtil.isHttpUrl(avatarThumb)) {
				avatarView.setVisibility(View.VISIBLE);
				defaultAvatarView.setVisibility(View.GONE);
				imageLoader.displayImage(avatarThumb, avatarView, options_avator);
			} else {
				if (TextUtils.isEmpty(randColor)) {
					randColor = CaptchaManager.getInstance().randomHexColor();
				}
				UiUtil.showCircleAvatarPlaceholder(role.getUsername(), defaultAvatarView, avatarView, hasRedBorder, randColor);
			}
		} else {
			loadFriendAvatar(messageBean, avatarView, defaultAvatarView, hasRedBorder);
		}
	}

	/** 显示图片 */
	private void showPicByUrl(Context context, String imageUrl) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		final Dialog dialog = new Dialog(context, R.style.Transparent);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_show_pic, null);
		ImageView iv = (ImageView) view.findViewById(R.id.alert_dialog_img);
		if (!TextHelper.isBlank(imageUrl))
			if (imageUrl.startsWith("http")) {
				ImageLoader.getInstance().displayImage(imageUrl, iv, options, null);
			} else {
				imageUrl = "file://" + imageUrl;
				ImageLoader.getInstance().displayImage(imageUrl, iv, options, null);
			}
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
	}

	/**
	 * Shows the time label only when the record asks for it (showSendTime 1) and either it is row
	 * 0, no earlier time is known (previousSendTime 0), or TimeUtils finds more than two minutes
	 * since the previous row's send time. Depends on getView having set position and
	 * previousSendTime for this row first.
	 */
	private void showSendTime(MessageRecordBean record, TextView sendTime) {
		if (record.getShowSendTime() == 1 ? true : false) {
			boolean showTime = true;
			if (previousSendTime > 0) {
				showTime = TimeUtils.isIntervalOverTwoMinutes(previousSendTime, record.getSendTime());
			}
			showTime = position == 0 ? true : showTime;
			if (showTime) {
				sendTime.setVisibility(View.VISIBLE);
				sendTime.setText(TimeUtils.getChatTimeLabel(record.getSendTime()));
			} else {
				sendTime.setVisibility(View.GONE);
			}
		} else {
			sendTime.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses the sender JSON for the name and the user type, storing the type in userType for
	 * fillInBackground. Names are shown only when MessageTypeUtil gives role type 1 for the
	 * session, with "(老师)" after the name for user type 1 and "(家长)" for 2; other session types
	 * hide the name. Any exception is printed and the row keeps its earlier state.
	 */
	private void showSenderName(String sessionType, TextView userName, MessageRecordBean messageBean) {
		try {
			int type = MessageTypeUtil.getRoleType(sessionType);
			String userNameStr = "";
			if (messageBean != null && !TextUtils.isEmpty(messageBean.getSenderJson())) {
				FriendBean friend = JsonParser.parseObject(messageBean.getSenderJson(), FriendBean.class);
				if (friend != null) {
					userNameStr = friend.getUserName();
					userType = friend.getUserType();
					if (type == 1) {
						userName.setVisibility(View.VISIBLE);
						if (userType == 1) {
							userName.setText(userNameStr + "(老师)");
						} else if (userType == 2) {
							userName.setText(userNameStr + "(家长)");
						}
					} else {
						userName.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Colors the subject badge by name, three subjects per color, with #FBAE1B for any unlisted
	 * subject. Names longer than two characters are split after the second onto two lines at 13sp,
	 * so "生物实验" shows as "生物" over "实验". The name must not be null, as a String switch throws
	 * NullPointerException on null.
	 */
	private void showSubjectType(StateButton subjectView, String subjectName) {
		String normalColor = "#FFFFFF";
		switch (subjectName) {
			case "语文":
			case "体育":
			case "历史":
				normalColor = "#15E296";
				break;
			case "数学":
			case "物理":
			case "科学":
				normalColor = "#2DC7FF";
				break;
			case "英语":
			case "美术":
			case "音乐":
				normalColor = "#E196FD";
				break;
			case "生物":
			case "德育":
			case "地理":
				normalColor = "#F9D000";
				break;
			case "计算机":
			case "生物实验":
			case "化学":
				normalColor = "#77E623";
				break;
			case "政治":
			case "劳动":
			case "社政":
				normalColor = "#00E1E8";
				break;
			default:
				normalColor = "#FBAE1B";
				break;
		}
		int lang = Color.parseColor(normalColor);
		subjectView.setNormalBackgroundColor(lang);

		if (subjectName.length() > 2) {
			subjectView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			subjectView.setText(subjectName.substring(0, 2) + "\n" + subjectName.substring(2, subjectName.length()));
		} else {
			subjectView.setText(subjectName);
		}
	}

	/**
	 * Replaces the "[音频]" and "[图片]" markers with a space, renders emoji, and colors the text view
	 * as a title by the current userType, with type choosing the own or the other bubble. The
	 * content must not be null.
	 */
	private void showTextContent(String reigsterSex, TextView userReigsterSex, LinearLayout reigsterSexLayout, int type) {
		reigsterSex = reigsterSex.replace("[音频]", " ").replace("[图片]", " ");
		EmojiTextHelper.getInstance().setEmojiText(userReigsterSex, reigsterSex);
		fillInBackground(userType, reigsterSexLayout, userReigsterSex, null, type);
	}

	/**
	 * Must cover every value getItemViewType returns other than -1, since ListView keeps one
	 * recycle pool per type.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Maps the record's category from MessageTypeUtil and whether it is the user's own message to
	 * a row type: categories 0 to 4 and 7 split by sender, while 5 (tip) and 6 (system) are the
	 * same for both. A null item or any other category returns -1, which equals
	 * AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not recycle such rows.
	 */
	@Override
	public int getItemViewType(int position) {
		MessageRecordBean messageBean = getItem(position);
		if (messageBean == null) {
			return -1;
		}
		int type = MessageTypeUtil.toCategory(messageBean.getType());
		if (messageBean.getIsMyMessage() == 1) {
			switch (type) {
			case 0:
				return TYPE_ME_TEXT;
			case 1:
				return TYPE_ME_IMAGE;
			case 2:
				return TYPE_ME_RECORD;
			case 3:
				return TYPE_ME_NOTICE;
			case 4:
				return TYPE_ME_HOMEWORK;
			case 5:
				return TYPE_TIPS;
			case 6:
				return TYPE_SYSTEM_TEXT;
			case 7:
				return TYPE_ME_H5SHARE;
			}

		} else {
			switch (type) {
			case 0:
				return TYPE_FRIEND_TEXT;
			case 1:
				return TYPE_FRIEND_IMAGE;
			case 2:
				return TYPE_FRIEND_RECORD;
			case 3:
				return TYPE_FRIEND_NOTICE;
			case 4:
				return TYPE_FRIEND_HOMEWORK;
			case 5:
				return TYPE_TIPS;
			case 6:
				return TYPE_SYSTEM_TEXT;
			case 7:
				return TYPE_FRIEND_H5SHARE;
			}
		}

		return -1;
	}

	/**
	 * Binds one row in three steps: reuse or inflate the view for the row type, recover its
	 * holder, then call the type's fill method. It is also called directly by
	 * notifyDataSetChanged(ListView, int) with a visible child, so it must leave that child bound
	 * correctly when it reuses it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageRecordBean messageBean = getItem(position);
		// The row position and the previous row's send time are stored in fields before any fill
		// method runs, because showSendTime reads them to decide whether to show a time header.
		this.position = position;
		if (position >= 1) {
			previousSendTime = getItem(position - 1).getSendTime();
		}
		int listViewItemType = getItemViewType(position);
		// Rows with no matching category are shown as a tip row with their content.
		if (listViewItemType == -1) {
			listViewItemType = TYPE_TIPS;
		}
		ViewHolderText holderText = null;
		ViewHolderImage holderImage = null;
		ViewHolderRecord holderRecord = null;
		ViewHolderNotice holderNotice = null;
		ViewHolderHomeWork holderHomeWork = null;
		ViewHolderTips holderTips = null;
		ViewHolderSystem holderSystem = null;
		ViewHolderShare holderShare = null;
		// A recycled view is kept only when the code derived from its holder's class equals the
		// row type; otherwise it is dropped and a fresh view is inflated below.
		if (convertView != null) {
			Object object = convertView.getTag();
			int type = -1;
			if (object != null) {
				if (object instanceof ViewHolderText) {
					type = 0;
				} else if (object instanceof ViewHolderImage) {
					type = 1;
				} else if (object instanceof ViewHolderRecord) {
					type = 2;
				} else if (object instanceof ViewHolderNotice) {
					type = 3;
				} else if (object instanceof ViewHolderHomeWork) {
					type = 4;
				} else if (object instanceof ViewHolderTips) {
					type = 10;
				} else if (object instanceof ViewHolderSystem) {
					type = 11;
				}else if(object instanceof ViewHolderShare){
					type = 12;
				}
				if (type != listViewItemType) {
					convertView = null;
				}
			}
		}
		// New views get a fresh holder from the type's init method; reused ones have their holder
		// read back from the tag.
		if (convertView == null) {
			switch (listViewItemType) {
			case TYPE_ME_IMAGE:
				holderImage = new ViewHolderImage();
				convertView = initTYPE_ME_IMAGE(holderImage);
				break;
			case TYPE_FRIEND_IMAGE:
				holderImage = new ViewHolderImage();
				convertView = initTYPE_FRIEND_IMAGE(holderImage);
				break;
			case TYPE_ME_RECORD:
				holderRecord = new ViewHolderRecord();
				convertView = initTYPE_ME_RECORD(holderRecord);
				break;
			case TYPE_FRIEND_RECORD:
				holderRecord = new ViewHolderRecord();
				convertView = initTYPE_FRIEND_RECORD(holderRecord);
				break;
			case TYPE_ME_TEXT:
				holderText = new ViewHolderText();
				convertView = initTYPE_ME_TEXT(holderText);
				break;
			case TYPE_FRIEND_TEXT:
				holderText = new ViewHolderText();
				convertView = initTYPE_FRIEND_TEXT(holderText);
				break;
			case TYPE_ME_NOTICE:
				holderNotice = new ViewHolderNotice();
				convertView = initTYPE_ME_NOTICE(holderNotice);
				break;
			case TYPE_FRIEND_NOTICE:
				holderNotice = new ViewHolderNotice();
				convertView = initTYPE_FRIEND_NOTICE(holderNotice);
				break;
			case TYPE_ME_HOMEWORK:
				holderHomeWork = new ViewHolderHomeWork();
				convertView = initTYPE_ME_HOMEWORK(holderHomeWork);
				break;
			case TYPE_FRIEND_HOMEWORK:
				holderHomeWork = new ViewHolderHomeWork();
				convertView = initTYPE_FRIEND_HOMEWORK(holderHomeWork);
				break;
			case TYPE_TIPS:
				holderTips = new ViewHolderTips();
				convertView = initTYPE_TIPS(holderTips);
				break;
			case TYPE_SYSTEM_TEXT:
				holderSystem = new ViewHolderSystem();
				convertView = initTYPE_SYSTEM_TEXT(holderSystem);
				break;
			case TYPE_ME_H5SHARE:
				holderShare = new ViewHolderShare();
				convertView = initTYPE_ME_SHARE(holderShare);
				break;
			case TYPE_FRIEND_H5SHARE:
				holderShare = new ViewHolderShare();
				convertView = initTYPE_FRIEND_SHARE(holderShare);
				break;
			default:
				break;
			}
		} else {
			switch (listViewItemType) {
			case TYPE_ME_IMAGE:
			case TYPE_FRIEND_IMAGE:
				holderImage = (ViewHolderImage) convertView.getTag();
				break;
			case TYPE_ME_RECORD:
			case TYPE_FRIEND_RECORD:
				holderRecord = (ViewHolderRecord) convertView.getTag();
				break;
			case TYPE_ME_TEXT:
			case TYPE_FRIEND_TEXT:
				holderText = (ViewHolderText) convertView.getTag();
				break;
			case TYPE_ME_NOTICE:
			case TYPE_FRIEND_NOTICE:
				holderNotice = (ViewHolderNotice) convertView.getTag();
				break;
			case TYPE_ME_HOMEWORK:
			case TYPE_FRIEND_HOMEWORK:
				holderHomeWork = (ViewHolderHomeWork) convertView.getTag();
				break;
			case TYPE_TIPS:
				holderTips = (ViewHolderTips) convertView.getTag();
				break;
			case TYPE_SYSTEM_TEXT:
				holderSystem = (ViewHolderSystem) convertView.getTag();
				break;
			case TYPE_ME_H5SHARE:
			case TYPE_FRIEND_H5SHARE:
				holderShare = (ViewHolderShare) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// Each fill method rebinds its views from the record, since a reused row still shows the
		// previous record's content until then.
		switch (listViewItemType) {
		case TYPE_ME_TEXT:
			fillTYPE_ME_TEXT(messageBean, holderText, position);
			break;
		case TYPE_ME_IMAGE:
			fillTYPE_ME_IMAGE(messageBean, holderImage, position);
			break;
		case TYPE_ME_RECORD:
			fillTYPE_ME_RECORD(messageBean, holderRecord, position);
			break;
		case TYPE_ME_NOTICE:
			fillTYPE_ME_NOTICE(messageBean, holderNotice, position);
			break;
		case TYPE_ME_HOMEWORK:
			fillTYPE_ME_HOMEWORK(messageBean, holderHomeWork, position);
			break;
		case TYPE_FRIEND_TEXT:
			fillTYPE_FRIEND_TEXT(messageBean, holderText);
			break;
		case TYPE_FRIEND_IMAGE:
			fillTYPE_FRIEND_IMAGE(messageBean, holderImage, position);
			break;
		case TYPE_FRIEND_RECORD:
			fillTYPE_FRIEND_RECORD(messageBean, holderRecord, position);
			break;
		case TYPE_FRIEND_NOTICE:
			fillTYPE_FRIEND_NOTICE(messageBean, holderNotice, position);
			break;
		case TYPE_FRIEND_HOMEWORK:
			fillTYPE_FRIEND_HOMEWORK(messageBean, holderHomeWork, position);
			break;
		case TYPE_TIPS:
			fillTYPE_TIPS(messageBean, holderTips);
			break;
		case TYPE_SYSTEM_TEXT:
			fillTYPE_SYSTEM_TEXT(messageBean, holderSystem);
			break;
		case TYPE_ME_H5SHARE:
			fillTYPE_ME_SHARE(messageBean, holderShare, position);
			break;
		case TYPE_FRIEND_H5SHARE:
			fillTYPE_FRIEND_SHARE(messageBean, holderShare);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Asks the user to confirm, then marks the record as in progress (status 4, which own image
	 * rows show with a spinner) and resends it through the hosting chat screen by type: "txt",
	 * "img" or "voice". Other types only get the status change. mActivity must be NewsChatActivity
	 * or NewsChatActivity1, or the cast throws ClassCastException.
	 */
	public void isResendDialog(final MessageRecordBean record) {

		DialogHelper.showUpdateDialog(2, mActivity, "", "您确定重发吗?", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.dismissCurrent();
						record.setStatus(4);
						NewsChatActivity older = mActivity instanceof NewsChatActivity ? (NewsChatActivity) mActivity : null;
						if(record.getType().equals("txt")){
							if (older != null) older.againSendTextMessage(record); else ((NewsChatActivity1) mActivity).againSendTextMessage(record);
						}else if(record.getType().equals("img")){
							if (older != null) older.againSendImageMessage(record); else ((NewsChatActivity1) mActivity).againSendImageMessage(record);
						}else if(record.getType().equals("voice")){
							if (older != null) older.againSendVoiceMessage(record); else ((NewsChatActivity1) mActivity).againSendVoiceMessage(record);
						}
					}

				}, "取消");
	}
	
	/**
	 * 刷新列表中指定位置的可见项
	 * @param lv
	 * @param index
	 */
	public void notifyDataSetChanged(ListView lv,int index){
		// Only visible rows are rebound. The child index is relative to the first visible row, and
		// the list's positions count its header rows; for example, with one header and positions
		// 10 to 15 visible, index 12 is child 3.
		int first = lv.getFirstVisiblePosition() - lv.getHeaderViewsCount();
		int last = lv.getLastVisiblePosition() - lv.getHeaderViewsCount();
		if(index >= first && index <= last){
			// getView reuses this child in place when its holder matches; the view it returns is
			// not attached anywhere, so the row changes only through that reuse.
			getView(index, lv.getChildAt(index-first), lv);
		}else{
			return;
		}
	}
	
	/**
	 * Sets the own avatar URL that showAvatar reads; rows already on screen change only when they
	 * are bound again.
	 */
	public void setUserUrl(String url){
		this.avatarThumb = url;
	}
	
	/**
	 * Holder for text rows; own rows fill right_chat_layout_content, resend and progressBar, other
	 * senders' rows fill left_conttentLayout.
	 */
	public static class ViewHolderText {
		public TextView sendTime;
		public CircleImageView userIcon;
		public TextView userName;
		public TextView tv_name;
		public LinearLayout left_conttentLayout;
		public LinearLayout right_chat_layout_content;
		public TextView content;
		public ImageView resend;
		public ProgressBar progressBar;
	}

	/**
	 * Holder for picture rows; thumbnail shows the picture, and resend and progressBar are looked
	 * up only for own rows.
	 */
	public static class ViewHolderImage {
		public TextView sendTime;
		public CircleImageView userIcon;
		public TextView userName;
		public ImageView thumbnail;
		public LinearLayout left_conttentLayout;
		public LinearLayout right_chat_layout_content;
		public ImageView resend;
		public TextView tv_name;
		public ProgressBar progressBar;
	}

	/**
	 * Holder for voice rows: playVoice is the tappable bubble and recordTime the length label.
	 */
	public static class ViewHolderRecord {
		public TextView sendTime;
		public CircleImageView userIcon;
		public TextView userName;
		public ImageView playVoice;
		public TextView recordTime;
		public ImageView resend;
		public TextView tv_name;
		public ProgressBar progressBar;
	}

	/**
	 * Holder for notice cards with a title and a description; only one of the two layout fields is
	 * set, by side.
	 */
	public static class ViewHolderNotice {
		public TextView sendTime;
		public CircleImageView userIcon;
		public TextView userName;
		public TextView content;
		public TextView noticeTitle;
		public TextView tv_name;
		public LinearLayout left_conttentLayout;
		public LinearLayout right_chat_layout_content;
	}

	/**
	 * Holder for homework cards; subjectType is the colored subject badge set by showSubjectType.
	 */
	public static class ViewHolderHomeWork {
		public TextView sendTime;
		public CircleImageView userIcon;
		public TextView userName;
		public TextView content;
		public TextView homeWorkTitle;
		public TextView tv_name;
		public LinearLayout left_conttentLayout;
		public LinearLayout right_chat_layout_content;
		public StateButton subjectType;
	}

	public static class ViewHolderTips {
		public TextView tvTips;
	}

	/**
	 * Holder for system rows: the first group belongs to the plain text block, the last four to
	 * the attendance notice card inside rl_item_notice.
	 */
	public static class ViewHolderSystem {
		public TextView sendTime;
		public TextView content;
		public Button btn_gain_gift;
		public TextView tv_goto_attendance;
		public ImageView iv_gift_status;

		public RelativeLayout rl_system_txt;

		public RelativeLayout rl_item_notice;
		public ImageView iv_avatar;
		public TextView tv_username;
		public TextView tv_content;
	}

	/**
	 * Holder for share cards with title and content; own rows also carry resend and progressBar.
	 */
	public static class ViewHolderShare {
		public TextView sendTime;
		public CircleImageView userIcon;
		public TextView userName;
		public TextView title;
		public TextView content;
		public TextView tv_name;
		public LinearLayout left_conttentLayout;
		public LinearLayout right_chat_layout_content;
		public ImageView resend;
		public ProgressBar progressBar;
	}

	/**
	 * Stops the shared player only when a file is playing, and leaves it untouched otherwise.
	 */
	public void stopPlayAudio() {
		if (mAudioUtility.getPlayingFileName() != null) {
			mAudioUtility.stopPlay();
		}
	}

	/**
	 * Receives the result of the exchange request sent from popupBigV. On success the database and
	 * the stored message are marked opened, its visible row is rebound, and a success dialog
	 * offers to share; other states show the server's msg. A missing state or msg field ends in
	 * the parsing toast.
	 */
	@Override
	public void onGetResult(String requestUrl, String apiId, JSONObject data_json,
			int status) {
			int state =0;
		// A non-zero status or missing JSON is reported as a fetch failure. Only apiId "100119" is
		// handled, and a state of 1 means success.
		if(status == 0 && data_json != null){
			try {
				state = data_json.getInt("state");
				if("100119".equals(apiId)){
					if(state == 1){
						// 领取成功后更新数据库中的打开状态
						try {
							MessageRecordDBHelper helper = MessageRecordDBHelper.getInstance(mActivity);
							 // The open state is updated in the database using the gift message
							 // stored when its claim was sent.
							 if (helper.updateOpenState(messageRecordBean.getId())) {
								 AppLogger.log(new Object[]{"ChatListAdapter","更新updateOpenState成功"});
							} else {
								AppLogger.log(new Object[]{"ChatListAdapter","更新updateOpenState失败"});
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// The item marked as opened is the claimed gift row stored above.
						final MessageRecordBean messageRecordBean = this.messageRecordBean;
						// indexOf finds the stored message by equals in the current list; the same
						// object is then updated and written back at that position.
						int position = getList().indexOf(messageRecordBean);
						// Setting isopen to "0" means the rebound system row no longer enters the
						// gift branch, which requires "1", so the claim button is hidden.
						messageRecordBean.setIsopen("0");
						getList().set(position,messageRecordBean);
						
						// The list view is taken from whichever chat activity hosts the adapter,
						// and only that one row is rebound.
						notifyDataSetChanged(mActivity instanceof NewsChatActivity ? ((NewsChatActivity) mActivity).listView : ((NewsChatActivity1) mActivity).listView, position);
						String dialogContent = messageRecordBean.getTitle() +
								"\n*领取成功的奖励可以在兑换记录中查看使用或转赠";
						DialogHelper.showConfirmDialog(mActivity, "领取成功", dialogContent,messageRecordBean.getImageUrl() ,"炫耀一下", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DialogHelper.dismissCurrent();
								// The share text fills the gain_share_text resource with the
								// message's activity percent.
								IntentHelper.showShareDialog(mActivity, "奖励",
										String.format(mActivity.getString(R.string.gain_share_text),
												messageRecordBean.getActivityPercent()),
										"", "");

							}
						});
						// RESULT_OK is set on the hosting activity after a successful claim.
						mActivity.setResult(Activity.RESULT_OK);
					}else{
						ToastUtil.showMessage(mActivity, data_json.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showMessage(mActivity, mActivity.getString(R.string.toast_parsing_data_exception));
			}
		}else{
			ToastUtil.showMessage(mActivity, mActivity.getString(R.string.toast_msg_get_fail));
		}
	
	}
}

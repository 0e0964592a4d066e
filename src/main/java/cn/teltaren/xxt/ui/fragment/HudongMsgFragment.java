/*
 * Shows the interaction session list. A background task reads sessions from SessionDBHelper and
 * posts to mHandler, and updateUI then fills the list, posts a red-dot Intent on EventBus and may
 * show one reward, medal or level dialog taken from a session's record JSON. Clicks route by
 * session type to the chat screen, or for type 7 to a browser page with a fetched token. The
 * fields goodId, title, giftImageUrl, activityPercent, messageRecordBean and sessionBean are set
 * by updateUI and read later by updateOpenState, the dialog buttons and onGetResult. Broadcasts
 * and delete messages reload through initData.
 */
package cn.teltaren.xxt.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastUtil;
import app.ui.UiUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.core.lib.common.account.AccountUtil;
import cn.teltaren.ssp.xxtUitl.AppConstants;

import async.task.BackgroundTask;
import async.task.TaskExecutor;

import cn.teltaren.widget.pulltorefresh.SwipeListView;
import cn.teltaren.xxt.adapter.JXHudongMsgAdapter;
import cn.teltaren.xxt.bean.FriendBean;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.bean.xmpp.ChatDataBean;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseFragment;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.NewsChatActivity1;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动会话界面
 */
public class HudongMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener, ResultCallback, View.OnClickListener {

	/**
	 * Request code for the system chat screen; onActivityResult marks the current reward opened
	 * only when this code comes back with RESULT_OK.
	 */
	private static final int CODE_CHAT = 100;
	public static final int DELETE_ITEM_SESSION = 1;
	public static final int TYPE_BEAUTIFUL = 3;
	private static final String TAG = "HudongMsgFragment";
	/**
	 * Static, and the token callback rewrites it in place to carry the token query.
	 */
	private static String h5Url;
	private SwipeListView msgListview;
	private TextView nodata_layout;
	private static String token;

	/**
	 * Replaced by the background query and read by updateUI on the handler's thread; it stays null
	 * until the first query finishes.
	 */
	private List<SessionBean> list = null;
	private ChatMessageReceiver mChatReceiver;
	private TextView tv_todo;
	private String goodId;
	private MessageRecordBean messageRecordBean;
	private String title;
	private String giftImageUrl;
	private int userId;
	private SessionBean sessionBean;

	private static final int UPDATE_UI = 2;
	private String activityPercent;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment; this is how query results reach the views. updateUI also passes it to
	 * the list adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_UI:
				updateUI();
				break;

			case DELETE_ITEM_SESSION:
				// Tells other receivers on the local broadcast manager that a session was deleted,
				// then reloads the list from the database.
				Intent intent = new Intent("cn.teltaren.unifiedplatform.ACTION_MESSAGE_DELETE");
				UiUtil.getBroadcastManager(getActivity()).sendBroadcast(intent);
				initData();
				break;
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_jxhudong_msg;
	}

	@Override
	protected void findWidgets() {
		init();
	}

	@Override
	protected void initComponent() {
		// userId is set in initView; when it equals 112, no welcome notice is written and no
		// sessions are loaded.
		if (userId != 112) {

			isSendSystemNotice();
			initData();
		}
	}

	/**
	 * 显示群组、好友会话界面
	 * 
	 * @param userInfos
	 *            会话对象
	 * @param messageRecordBean
	 *            会话的消息记录，可为null
	 */
	private void handleGroupOrFriendOrTalkItemClicked(SessionBean userInfos,
			MessageRecordBean messageRecordBean) {
		Intent intent = new Intent(mActivity, NewsChatActivity1.class);
		intent.putExtra("sessionId", userInfos.getSessionId());
		intent.putExtra("sessionIcon", userInfos.getSessionIcon());
		String sessionType = userInfos.getSessionType();
		// Without a record, only the session id, icon, type and any group extras are sent. With
		// one, senderId comes from the session when the last message is the user's own. Otherwise
		// it is built as areaAbb.userType.userId, so area "gd", type 2 and userId 5 give "gd.2.5".
		if (messageRecordBean != null) {
			FriendBean friendBean = JsonParser.parse(
					messageRecordBean.getSenderJson(), FriendBean.class);
			intent.putExtra("name", userInfos.getSessionName());
			if (messageRecordBean.getIsMyMessage() == 1) {
				// An exception here is logged, and the ids below are still written.
				try {
					intent.putExtra("role", friendBean.getUserType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("senderId", userInfos.getSenderId());
				intent.putExtra("receiverId", userInfos.getReceiverId());
			} else {
				intent.putExtra("role", friendBean.getUserType());
				intent.putExtra("senderId", role.getAreaAbb() + "."
						+ role.getUserType() + "." + userId);
				intent.putExtra("receiverId", userInfos.getReceiverId());
			}
		}

		// Group chats set the name here too, so it is present even when there is no record.
		if (sessionType.equals("gChat")) {
			intent.putExtra("name", userInfos.getSessionName());
			intent.putExtra("groupJson", userInfos.getGroupJson());
		}

		intent.putExtra("type", userInfos.getSessionType());
		// Started without a result, unlike the system path.
		startActivity(intent);

	}

	/**
	 * 显示系统会话界面
	 * 
	 * @param userInfos
	 *            会话对象
	 * @param messageRecordBean
	 *            会话的消息记录，可为null
	 */
	private void handleSystemItemClick(SessionBean userInfos,
			MessageRecordBean messageRecordBean) {
		Intent intent = new Intent(mActivity, NewsChatActivity1.class);
		intent.putExtra("sessionId", userInfos.getSessionId());
		intent.putExtra("sessionIcon", userInfos.getSessionIcon());
		String sessionType = userInfos.getSessionType();
		if (messageRecordBean != null) {
			FriendBean friendBean = JsonParser.parse(
					messageRecordBean.getSenderJson(), FriendBean.class);
			intent.putExtra("name", userInfos.getSessionName());
			if (messageRecordBean.getIsMyMessage() == 1) {
				try {
					intent.putExtra("role", friendBean.getUserType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("senderId", userInfos.getSenderId());
				intent.putExtra("receiverId", userInfos.getReceiverId());
			} else {
				intent.putExtra("role", friendBean.getUserType());
				intent.putExtra("senderId", role.getAreaAbb() + "."
						+ role.getUserType() + "." + userId);
				intent.putExtra("receiverId", userInfos.getReceiverId());
			}
		}

		// Unlike the group path, no name is added for gChat when the record is null.
		if (sessionType.equals("gChat")) {
			intent.putExtra("groupJson", userInfos.getGroupJson());
		}

		intent.putExtra("type", userInfos.getSessionType());
		// Started for a result; a RESULT_OK reply under CODE_CHAT makes onActivityResult call
		// updateOpenState.
		startActivityForResult(intent, CODE_CHAT);

	}

	private void init() {
		// The views must exist first, because addListener binds to msgListview and tv_todo, which
		// initView looks up.
		initView();
		registerChatReceiver();
		addListener();
	}

	private void initData() {
		// The query runs as a BackgroundTask, and its result comes back as UPDATE_UI. A
		// SQLException leaves list unchanged and posts no update.
		if ((role != null) && (userId != 112)) {
			BackgroundTask task = new BackgroundTask("queryAllSessionNewsTask") {

				@Override
				public void doTask(Object parameter) {

					try {
						list = SessionDBHelper
								.getInstance(getActivity())
								.queryAllNewSessions();
						mHandler.sendEmptyMessage(UPDATE_UI);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			};
			TaskExecutor.getInstance().execute(task);
		}
	}

	private void initView() {
		// userId is cached here, and initComponent, initData and onClick all read this copy.
		userId = role.getUserId();
		msgListview = (SwipeListView) findView(R.id.msg_listview);
		nodata_layout = (TextView) findView(R.id.tv_empty_data);

		tv_todo = (TextView) findView(R.id.tv_todo);

		// With userId 112 the list is hidden and the prompt reads as a login link, which onClick
		// follows.
		if (userId == 112) {
			msgListview.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
			tv_todo.setVisibility(View.VISIBLE);
			tv_todo.setText("点击这里登录");
		} else {
			msgListview.setVisibility(View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
			tv_todo.setVisibility(View.GONE);
		}
	}

	private void addListener() {
		msgListview.setOnItemClickListener(this);
		tv_todo.setOnClickListener(this);
	}

	private void isSendSystemNotice() {
		// 是否是第一次登陆
		SPreferenceUtil preferenceService = SPreferenceUtil
				.getInstance(mActivity, 2);
		
		// A missing key reads as true, so an account with no stored flag gets the notice.
		boolean isFirst = preferenceService.getBoolean(
				"IS_FIRST_LOGIN", true);
		if (isFirst) {
			// Builds a welcome system message stamped with the current time. Its session id joins
			// the system sender id to the account as areaAbb.userType.userId.
			ChatDataBean bean = JsonParser
					.parse(" {\"messageId\": \"30fa3e373acd471abd10b4ceb035de1e\","
									+ "\"messageType\": \"system-txt\", "
									+ "\"sendTime\":"
									+ System.currentTimeMillis()
									+ ", "
									+ "\"sender\": { \"userIcon\": \"\", \"userId\": \"system.0.100001\",\"userName\": \"官方消息\", \"userType\": 1 }, "
									+ "\"session\": \"system.0.100001-"
									+ role.getAreaAbb() + "."
									+ role.getUserType() + "."
									+ role.getUserId() + "\", "
									+ "\"txt\": \"欢迎使用晨星校园\" }",
							ChatDataBean.class);

			MessageRecordBean recordBean = new MessageRecordBean()
					.transToRecord(mActivity, bean.getMessageId(),
							"system-icon_notice", bean);

			try {
				MessageRecordDBHelper.getInstance(mActivity).saveOrUpdate(
						recordBean);
				SessionBean sessionBean = SessionDBHelper.getInstance(
						mActivity).queryNewSessionById(bean.getSession());
				// Creates a session when none is stored for this id, otherwise merges the record
				// into the stored one; either way it is named before saving.
				if (sessionBean == null) {
					sessionBean = new SessionBean()
							.transToSessionBean(recordBean);
				} else {
					sessionBean = sessionBean.transToSessionBean(recordBean);
				}
				sessionBean.setSessionName("官方消息");
				SessionDBHelper.getInstance(mActivity).saveOrUpdate(
						sessionBean);
				// After the save, unread is raised by the session's own unread count.
				SessionDBHelper.getInstance(mActivity)
						.increaseUnread(sessionBean.getSessionId(),
								sessionBean.getUnreadCount());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Cleared even when the database steps failed, so the notice is attempted only once.
		preferenceService.setBoolean("IS_FIRST_LOGIN", false);

	}

	/**
	 * 弹出大v专属
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            对话框内容
	 * @param imgUrl
	 *            奖励图片地址
	 */
	private void popupBigV(String title, String content, String imgUrl) {
		DialogHelper.showConfirmDialog(mActivity, title, content, imgUrl, "领取",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogHelper.dismissCurrent();
						// goodId is the field set by updateUI, and the reply arrives in this
						// fragment's onGetResult.
						CentsRequestApi.getInstance().exchangeGood(mContext, 0,
								"", goodId, "", "", HudongMsgFragment.this);
					}
				});
	}

	/**
	 * 弹出等级专属
	 * 
	 * @param leveltag
	 *            等级
	 * @param popupType
	 *            弹窗类型
	 */
	private void popupChangeLevel(String leveltag, int popupType) {
		final String level = leveltag;
		DialogHelper.showLevelDialog(mActivity, popupType, leveltag, "炫耀一下",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogHelper.dismissCurrent();
						String content = String.format(
								getString(R.string.level_share_text), level);
						IntentHelper.showShareDialog(mActivity, "等级升级",
								content, "", "");
					}
				});
		// The level dialog is marked opened as soon as it is shown, whether or not the share
		// button is pressed.
		updateOpenState();
	}

	private void updateUI() {
		if ((list != null) && (list.size() > 0)) {

			// A new adapter is built on every refresh from the current list, mHandler and the list
			// view.
			JXHudongMsgAdapter adapter = new JXHudongMsgAdapter(
					getActivity(), list, mHandler, msgListview);
			msgListview.setAdapter(adapter);

			nodata_layout.setVisibility(View.GONE);
			tv_todo.setVisibility(View.GONE);
			msgListview.setVisibility(View.VISIBLE);
			// Unread counts 2, 0 and 3 sum to 5, so IS_SHOW_RED_DOT is 1; all zeros give 0. The
			// Intent is only an EventBus payload and is never started.
			int totalUnreadCount = 0;
			for (SessionBean sessionBean : list) {
				totalUnreadCount += sessionBean.getUnreadCount();
			}
			AppLogger.log(TAG, "updateUI: totalUnreadCount="
					+ totalUnreadCount);
			Intent intent = new Intent();
			if (totalUnreadCount == 0) {
				intent.putExtra("IS_SHOW_RED_DOT", 0);
			} else {
				intent.putExtra("IS_SHOW_RED_DOT", 1);
			}

			EventBus.getDefault().post(intent);

			// Dialogs show only while the fragment is visible; returning here also skips the list
			// height adjustment at the end.
			if (!this.isVisible()) {
				return;
			}

			// Stops at the first session whose record JSON has a non-empty isopen, whichever
			// branch runs there. So at most one dialog appears per refresh, and none when isopen
			// is not "1".
			for (int i = 0; i < list.size(); i++) {
				// Kept in the field because updateOpenState writes back to this session.
				sessionBean = list.get(i);
				String jsonContent = sessionBean.getMsgRescordJson();
				String isopen = JsonParser.getField(jsonContent, "isopen");

				if (!TextUtils.isEmpty(isopen)) {
					String level = JsonParser.getField(jsonContent, "level");

					goodId = JsonParser.getField(jsonContent, "goodId");

					messageRecordBean = JsonParser.parse(jsonContent,
							MessageRecordBean.class);
					if (isopen.equals("1")) {

						// A non-empty goodId selects the reward path. TYPE_BEAUTIFUL shows the
						// gift dialog and is marked opened at once; any other type waits for the
						// exchange reply before being marked.
						if (!TextUtils.isEmpty(goodId)) {
							// 大V
							int popupType = messageRecordBean.getPopupType();
							String dialogContent = messageRecordBean
									.getDialogContent();
							if (popupType == TYPE_BEAUTIFUL) {
								DialogHelper.showBeautifulGiftDialog(mActivity,
										dialogContent, new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												DialogHelper.dismissCurrent();
												ActivityNavigator
														.startActivity(
																mActivity,
																ActivityNames.giftListActivity);
											}
										});
								updateOpenState();
								break;
							}
							// These fields feed the success dialog and its share text in
							// onGetResult.
							activityPercent = messageRecordBean
									.getActivityPercent();
							title = messageRecordBean.getTitle();
							giftImageUrl = messageRecordBean
									.getImageUrl();
							popupBigV(title, dialogContent, giftImageUrl);
							break;
						}

						// 判断是何种徽章
						String medalType = messageRecordBean.getMedalType();
						// A medal record shows its dialog and is marked opened at once; only
						// records with neither goodId nor medalType reach the level path.
						if (!TextUtils.isEmpty(medalType)) {
							DialogHelper.showMedalDialog(mActivity, medalType,
									messageRecordBean.getNum());
							updateOpenState();
							break;
						}

						// 等级升级路径
						popupChangeLevel(level,
								messageRecordBean.getPopupType());
					}
					// 仅处理第一条
					break;
				}

			}
		} else {
			// Empty state: list hidden, prompt shown.
			msgListview.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
			tv_todo.setVisibility(View.VISIBLE);

			// For user type 1 the prompt points at homework, matching onClick, which sends that
			// type to the homework type chooser.
			if (role.getUserType() == 1) {
				tv_todo.setText("先去发个作业试试");
			}
		}
		UiUtil.fixListViewHeight(msgListview);
	}

	/**
	 * 更新已领取状态
	 */
	private void updateOpenState() {
		// Uses messageRecordBean and sessionBean as updateUI left them. Writing isopen "0" into
		// the stored record JSON makes the next refresh skip this session.
		messageRecordBean.setIsopen("0");
		try {
			SessionDBHelper.getInstance(mContext).updateMsgRescordJson(
					sessionBean.getSessionId(), messageRecordBean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are identified by the adapter's ViewHolder tag, not by position; rows with any
		// other tag are ignored.
		Object viewholder = view.getTag();
		if (viewholder instanceof JXHudongMsgAdapter.ViewHolder) {
			JXHudongMsgAdapter.ViewHolder holder = (JXHudongMsgAdapter.ViewHolder) viewholder;
			SessionBean sessionBean = holder.getSendGroupsMsgBean();
			if (sessionBean == null) {
				return;
			}

			MessageRecordBean messageRecordBean = null;
			// The record stays null when the session has no stored JSON, and both chat handlers
			// accept null.
			if (!TextUtils.isEmpty(sessionBean.getMsgRescordJson())) {
				messageRecordBean = JsonParser.parse(
						sessionBean.getMsgRescordJson(),
						MessageRecordBean.class);
			}
			// Codes 1 and 2 open a normal chat, 6, 9 and 10 open the system chat for a result, and
			// 7 opens a web page; other codes do nothing.
			int sessionTypeCode = AppConstants.getSessionType(sessionBean
					.getSessionType());
			switch (sessionTypeCode) {
			case 1:
			case 2:
				handleGroupOrFriendOrTalkItemClicked(sessionBean,
						messageRecordBean);
				break;
			case 6:
			case 9:
			case 10:
				handleSystemItemClick(sessionBean, messageRecordBean);
				break;
			case 7:
				try {
					// Unread counts for ework_gChat are cleared before the record check, so they
					// are zeroed even when no page can be opened.
					SessionDBHelper.getInstance(mContext)
							.setUnReadCountToZeroByType(
									"ework_gChat");
				} catch (SQLException e) {
					e.printStackTrace();
				}

				if (messageRecordBean == null) {
					break;
				}
				h5Url = messageRecordBean.getH5Url();
				/**
				 * 获取h5权限
				 */
				FoundRequestApi.getInstance().getAuthorToken(mContext,
						new ResultCallback() {

							@Override
							public void onGetResult(String url, String code,
									JSONObject response, int state)
									throws JSONException {
								// The browser opens only on state 0 with code 100825. The token is
								// joined with ? or &, so "page" becomes "page?token=t" and
								// "page?a=1" becomes "page?a=1&token=t".
								if ((state == 0) && (response != null)
										&& code.equals("100825")) {

									token = response.getString("token");

									if (!h5Url.contains("?")) {
										h5Url += "?";
									} else {
										h5Url += "&";
									}

									String newUrl = h5Url + "token=" + token;

									Intent intent = new Intent(mContext,
											BrowserActivity.class);
									intent.putExtra("url", newUrl);
									startActivity(intent);

								}
							}
						});
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.log(TAG, "onActivityResult方法");
		if ((requestCode == CODE_CHAT) && (resultCode == Activity.RESULT_OK)) {
			updateOpenState();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that init registered, using the same local broadcast manager.
		if (mChatReceiver != null) {
			UiUtil.getBroadcastManager(getActivity()).unregisterReceiver(
					mChatReceiver);
		}
	}

	/**
	 * 注册ChatReceiver广播接收器
	 */
	private void registerChatReceiver() {
		mChatReceiver = new ChatMessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Both actions lead to the same reload in ChatMessageReceiver.
		filter.addAction("cn.teltaren.unifiedplatform.ACTION_UPDATE_SESSION");
		filter.addAction("cn.teltaren.unifiedplatform.ACTION_MESSAGE_SESSION");
		UiUtil.getBroadcastManager(getActivity()).registerReceiver(
				mChatReceiver, filter);
	}

	/**
	 * chatReceiver广播接收器
	 */
	private class ChatMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// Any exception in handling is logged, so one bad broadcast leaves the receiver
				// registered and working.
				String action = intent.getAction();
				if (action.equals("cn.teltaren.unifiedplatform.ACTION_MESSAGE_SESSION")
						|| action.equals("cn.teltaren.unifiedplatform.ACTION_UPDATE_SESSION")) {

					AppLogger.log(TAG, "接收到广播后 调用initData()");
					initData();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onGetResult(String url, String code, JSONObject response,
			int state) {
		// Only code 100119, the exchangeGood reply, is acted on; replies with other codes are
		// ignored. An inner state of 1 marks the reward opened in both the session JSON and the
		// message record table, then offers sharing.
		if ((state == 0) && (response != null)) {
			try {
				int resultState = response.getInt("state");
				if ("100119".equals(code)) {
					if (resultState == 1) {
						updateOpenState();
						try {
							boolean flag = MessageRecordDBHelper.getInstance(
									mActivity).updateOpenState(
									messageRecordBean.getId());
							if (flag) {
								AppLogger.log("ChatListAdapter", "更新updateOpenState成功");
							} else {
								AppLogger.log("ChatListAdapter", "更新updateOpenState失败");
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						// title and giftImageUrl are the values updateUI stored before popupBigV
						// ran.
						String contentString = title
								+ "\n*领取成功的奖励可以在兑换记录中查看使用或转赠";
						DialogHelper.showConfirmDialog(mActivity, "领取成功",
								contentString, giftImageUrl, "炫耀一下",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										DialogHelper.dismissCurrent();
										String text = String.format(
												getString(R.string.gain_share_text),
												activityPercent);
										IntentHelper.showShareDialog(
												mActivity, "奖励", text,
												"", "");
									}
								});
					} else {
						// A refused exchange shows the server's msg, and the reward stays
						// unopened.
						ToastUtil.show(mContext, response.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.show(mContext,
						getString(R.string.toast_parsing_data_exception));
			}

		} else {
			ToastUtil.show(mContext, getString(R.string.toast_msg_get_fail));
		}
	}

	@Override
	public void onClick(View v) {
		// Routes the prompt button. userId 112 goes to login, user type 1 to the homework type
		// chooser, and accounts AccountUtil reports as teacher accounts to an activation dialog.
		// Everyone else goes to the class schedule with the role's class id and name.
		if (userId == 112) {
			ActivityNavigator.startActivity(mActivity,
					ActivityNames.newsLoginActivity);
		} else {
			if (role.getUserType() == 1) {

				ActivityNavigator.startActivity(mActivity,
						ActivityNames.chooseHomeWorkTypeActivity);
				return;
			}

			if (AccountUtil.isTeacherAccount(role.getAccountId())) {
				UiUtil.showActivateDialog(mActivity);
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putLong("selected_class_id", role.getClassId());
			bundle.putString("selected_class_name", role.getClassName());
			ActivityNavigator.startActivityWithExtras(mActivity,
					ActivityNames.jxScheduleDetailActivity, bundle);
		}
	}
}

/*
 * Posts notifications and vibrations for pushed messages, and compares push states as numbers.
 */
package cn.teltaren.xxt.xmppcore;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import app.common.NotificationChannelHelper;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.bean.xmpp.ChatDataBean;
import cn.teltaren.xxt.ui.NewsChatActivity1;

/**
 * 推送消息的提醒：通知栏与震动
 */
public class XmppUtil {

	/**
	 * 会话消息的通知，点开进入该会话的聊天界面
	 */
	public static void sendNotification1(Context context, ChatDataBean msg, String type, String messageType, SessionBean session) {
		// Picture and voice messages show a placeholder; any other type shows the message text.
		String text = "img".equals(messageType) ? "[图片]" : "voice".equals(messageType) ? "[语音]" : msg.getTxt();
		Intent intent = new Intent(context, NewsChatActivity1.class);
		intent.putExtra("sessionId", session.getSessionId());
		intent.putExtra("senderId", session.getSenderId());
		intent.putExtra("groupJson", session.getGroupJson());
		intent.putExtra("type", type);
		intent.putExtra("name", session.getSessionName());
		intent.putExtra("sessionIcon", session.getSessionIcon());
		testNotify(context, intent, session.getSessionName(), text, session.getSessionId());
	}

	/**
	 * 通知栏提醒，点开 intent；同一会话只留最新一条
	 */
	public static void testNotify(Context context, Intent intent, String title, String text, String session) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code and the notification id both come from the session's hash, and
		// FLAG_UPDATE_CURRENT refreshes the extras. A new message in the same session therefore
		// replaces the old notification. A null session becomes "null", so all null sessions share
		// one slot.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(session).hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelHelper.createChannel(
				"im_message", "消息通知", NotificationManager.IMPORTANCE_DEFAULT, manager));
		builder.setSmallIcon(R.drawable.jx_alpha_logo).setContentTitle(title).setContentText(text)
				.setAutoCancel(true).setContentIntent(pendingIntent);
		manager.notify(String.valueOf(session).hashCode(), builder.build());
	}

	/**
	 * 两条推送的状态（序号）之差，用于排序；任一不是数字时为 Long.MIN_VALUE（不可比较）。
	 */
	public static long calculateDifferenceBetweenState(String state1, String state2) {
		try {
			// "12" and "10" give 2. If either string is not a number, such as "a", the result is
			// Long.MIN_VALUE.
			return Long.parseLong(state1) - Long.parseLong(state2);
		} catch (NumberFormatException e) {
			return Long.MIN_VALUE;
		}
	}

	public static void shake(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 300 ms.
		vibrator.vibrate(300);
	}
}

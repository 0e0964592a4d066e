/*
 * Keeps the XMPP push connection. connect reads the host and port from ConfigRead, logs in with
 * BaseApplication's login name and session, and sends each incoming chat stanza to the shared
 * MessageStorage. MessageStorage is started with this manager. disconnect stops that storage
 * before closing the socket. Both are synchronized, so a connect and a disconnect cannot
 * interleave.
 */
package cn.teltaren.xxt.xmppcore;

import android.content.Context;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import cn.teltaren.xxt.config.ConfigRead;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.xmpp.handler.MessageStorage;

/**
 * 推送长连接（XMPP，Smack）：连接配置中的推送服务器，以当前账号与会话登录，收到的聊天消息交给消息缓冲（MessageStorage），
 * 由其交给 XmppPushService 入库与提醒。
 */
public class XmppManager {

	private final Context context;

	private final MessageStorage storage = MessageStorage.createDefaultStorage();

	private XMPPTCPConnection connection;

	public XmppManager(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 连接并登录；网络操作，不在主线程调用。
	 */
	public synchronized void connect() {
		ConfigRead config = ConfigRead.getInstance(context);
		config.parsingConfig();
		XMPPTCPConnectionConfiguration configuration = XMPPTCPConnectionConfiguration.builder()
				.setHost(config.getXmppHost()).setPort(config.getXmppPort()).setServiceName(config.getXmppHost())
				.setSecurityMode(SecurityMode.ifpossible)
				.setUsernameAndPassword(BaseApplication.getLoginName(), BaseApplication.getSession()).build();
		// Each call builds a new connection and replaces the previous reference.
		connection = new XMPPTCPConnection(configuration);
		connection.addAsyncStanzaListener(new StanzaListener() {

			@Override
			public void processPacket(Stanza packet) {
				try {
					// An exception while storing is only printed, so one bad stanza does not stop
					// the listener.
					storage.storeMessage((Message) packet);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, MessageTypeFilter.CHAT);
		// The listener and the storage handler are set up before connecting, so the stanza
		// listener is already registered when login completes.
		storage.startHandlerMessageListener(this);
		try {
			// A failed connect or login is only printed. The connection stays non-null but
			// unauthenticated, so isAuthenticated is false and the next onStartCommand tries
			// again.
			connection.connect().login();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void disconnect() {
		// The storage is stopped before the connection closes; connection is null if connect was
		// never called.
		storage.setStopGetMessage(true);
		storage.destroyStorage();
		if (connection != null) {
			connection.disconnect();
		}
	}

	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	public boolean isAuthenticated() {
		return connection != null && connection.isAuthenticated();
	}
}

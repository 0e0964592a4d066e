/*
 * Stand-in for the app's server (which cannot be had): home-school chat (module jxhd, cmd 100131,
 * pushed to its receivers over the XMPP stand-in; the message list that the message service polls, 10011)
 * and the IM server of the push SDK (cn.torsalio.im: REST /im/topics, /im/fetch, /im/send), which
 * keeps each topic's messages in order and publishes every new one to the MQTT broker (a served
 * moquette broker the tests and the start command run on 127.0.0.1:BROKER_PORT).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat messages as sent, and per topic the IM packets with their position (period 1, seq 1, 2, ...).
 * A client's topics are its own "/u/<token>" (the token is the role's userId) and the committee groups
 * (their ids) of its classes that it is in.
 */
public class Messages {

	public static final int BROKER_PORT = 18830;

	private final Store store;
	/** The XMPP stand-in while it runs (it sets itself here). */
	volatile XmppServer xmpp;
	private final List<JSONObject> chats = new ArrayList<JSONObject>();
	private final Map<String, List<JSONObject>> topics = new HashMap<String, List<JSONObject>>();
	private MqttClient publisher;
	private int nextMsgId = 1;

	Messages(Store store) {
		this.store = store;
	}

	/** The chat messages sent (100131), oldest first. */
	public synchronized List<JSONObject> chats() {
		return new ArrayList<JSONObject>(chats);
	}

	/** The IM messages kept on a topic, oldest first. */
	public synchronized List<JSONObject> kept(String topic) {
		return new ArrayList<JSONObject>(topics.getOrDefault(topic, new ArrayList<JSONObject>()));
	}

	/** jxhd:100131: stores a text, picture or voice message of a session. */
	public synchronized JSONObject chat(String cmd, Map<String, Object> p) {
		String type = Combine.str(p, "messageType");
		Object content = type == null ? null : p.get(type);
		if (Combine.str(p, "imSession") == null || content == null || content.toString().trim().isEmpty()) {
			return Combine.reply(cmd, 0, "消息内容不能为空");
		}
		JSONObject m = new JSONObject(true);
		m.put("msgId", String.valueOf(nextMsgId++));
		m.put("imSession", Combine.str(p, "imSession"));
		m.put("messageType", type);
		m.put("content", content);
		m.put("sender", p.get("sender"));
		m.put("group", p.get("group"));
		m.put("dt", System.currentTimeMillis());
		chats.add(m);
		deliver(m);
		JSONObject r = Combine.reply(cmd, 1, "发送成功");
		r.put("msgId", m.getString("msgId"));
		return r;
	}

	/**
	 * Pushes a chat message over XMPP as its receivers' clients store incoming chat: a one-to-one
	 * message ("chat") to the other side of the session, which that side names with itself first; a
	 * group message ("gChat") to each member of the group but the sender. Kept for those not signed in.
	 */
	private void deliver(JSONObject m) {
		XmppServer server = xmpp;
		JSONObject sender = m.getJSONObject("sender");
		JSONObject group = m.getJSONObject("group");
		String[] sides = m.getString("imSession").split("-");
		if (server == null || sender == null || group == null && sides.length != 2) {
			return;
		}
		String from = sender.getString("userId");
		JSONObject data = new JSONObject(true);
		data.put("messageId", m.getString("msgId"));
		data.put("messageType", m.getString("messageType"));
		data.put("session", group == null ? sides[1] + "-" + sides[0] : m.getString("imSession"));
		data.put(m.getString("messageType"), m.get("content"));
		data.put("sender", sender);
		data.put("group", group);
		data.put("sendTime", m.getLongValue("dt"));
		JSONObject body = new JSONObject(true);
		body.put("type", group == null ? "chat" : "gChat");
		body.put("data", data);
		List<String> to = new ArrayList<String>();
		if (group == null) {
			to.add(sides[1].substring(sides[1].lastIndexOf('.') + 1));
		} else {
			Map<String, Object> q = new HashMap<String, Object>();
			q.put("groupId", group.getString("groupId"));
			JSONArray users = store.contacts().handle("address:10026", "10026", q).getJSONArray("users");
			for (int i = 0; users != null && i < users.size(); i++) {
				to.add(users.getJSONObject(i).getString("id"));
			}
		}
		for (String userId : to) {
			String phone = userId.equals(from) || !userId.matches("\\d+") ? null : store.phoneOfUser(Integer.parseInt(userId));
			if (phone != null) {
				server.send(from, phone, body.toJSONString());
			}
		}
	}

	/**
	 * jxhd:10011: the one-to-one messages (session "area.type.id-area.type.id") that others sent
	 * this user (userId) after dt, as message-list items (sendType 1); dt of the reply is the newest.
	 */
	synchronized JSONObject list(String cmd, Map<String, Object> p) {
		String me = String.valueOf(Combine.num(p, "userId"));
		long after = Combine.str(p, "dt") == null ? 0 : Long.parseLong(Combine.str(p, "dt"));
		long newest = after;
		JSONArray items = new JSONArray();
		for (JSONObject m : chats) {
			String[] sides = m.getString("imSession").split("-");
			JSONObject sender = m.getJSONObject("sender");
			String from = sender == null ? null : sender.getString("userId");
			// the app names its sender as a session side does ("area.type.id"): the user id is the last part
			from = from == null ? null : from.substring(from.lastIndexOf('.') + 1);
			if (sides.length != 2 || m.getLongValue("dt") <= after || me.equals(from)
					|| !(sides[0].endsWith("." + me) || sides[1].endsWith("." + me))) {
				continue;
			}
			JSONObject item = new JSONObject(true);
			item.put("msgId", m.getString("msgId"));
			item.put("sendType", 1);
			item.put("groupType", 0);
			item.put("senderId", from);
			item.put("senderName", sender.getString("userName"));
			item.put("content", "txt".equals(m.getString("messageType")) ? m.get("content") : null);
			item.put("dt", m.getLongValue("dt"));
			items.add(item);
			newest = Math.max(newest, m.getLongValue("dt"));
		}
		JSONObject r = Combine.reply(cmd, 1, "成功");
		r.put("dt", String.valueOf(newest));
		r.put("items", items);
		return r;
	}

	/** The IM REST paths; replies are {status ("0" ok), message, data}. */
	JSONObject im(String path, Map<String, Object> p) {
		String token = Combine.str(p, "accountToken");
		if (token == null || token.isEmpty()) {
			return imReply("401", "未登录", null);
		}
		switch (path) {
			case "/im/topics":
				JSONArray list = new JSONArray();
				list.add(topic("/u/" + token));
				for (String committee : committees(token)) {
					list.add(topic(committee));
				}
				return imReply("0", "成功", list);
			case "/im/fetch":
				return imReply("0", "成功", fetch(Combine.str(p, "topic"), Combine.str(p, "start"), Combine.str(p, "end")));
			default:
				return imReply("0", "成功", send(new JSONObject(p)));
		}
	}

	/** The committee groups (ids, the topics of their chats) of the user's classes where it is a teacher or a member. */
	private List<String> committees(String userId) {
		List<String> ids = new ArrayList<String>();
		String phone = userId.matches("\\d+") ? store.phoneOfUser(Integer.parseInt(userId)) : null;
		for (Object o : phone == null ? new JSONArray() : store.roles(phone)) {
			JSONObject role = (JSONObject) o;
			JSONObject c = store.contacts().committeeOf(role.getIntValue("classId"));
			if (c != null && userId.equals(role.getString("userId"))
					&& (role.getIntValue("userType") == 1 || c.getJSONArray("members").contains(role.getIntValue("userId")))) {
				ids.add(c.getString("id"));
			}
		}
		return ids;
	}

	private static JSONObject topic(String name) {
		JSONObject t = new JSONObject(true);
		t.put("topic", name);
		t.put("period", 1);
		t.put("seq", 0);
		return t;
	}

	private static JSONObject imReply(String status, String message, Object data) {
		JSONObject r = new JSONObject(true);
		r.put("status", status);
		r.put("message", message);
		r.put("data", data);
		return r;
	}

	private static long seqOf(String position) {
		return position == null || position.indexOf('-') < 0 ? 0 : Long.parseLong(position.substring(position.indexOf('-') + 1));
	}

	/** Packets of the topic after start ("period-seq") and before end (empty: to the newest). */
	private synchronized JSONObject fetch(String topic, String start, String end) {
		JSONArray packets = new JSONArray();
		long from = seqOf(start);
		long to = end == null || end.isEmpty() ? Long.MAX_VALUE : seqOf(end);
		List<JSONObject> kept = topics.get(topic);
		for (int i = 0; kept != null && i < kept.size(); i++) {
			long seq = kept.get(i).getLongValue("seq");
			if (seq > from && seq < to) {
				packets.add(kept.get(i));
			}
		}
		JSONObject r = new JSONObject(true);
		r.put("procPackets", packets);
		r.put("fetchOver", true);
		return r;
	}

	/**
	 * Sends a packet to its topic (or "to"): a message gets its muuid (a number: the app reads a
	 * public account's message id as one), time and next position and
	 * is kept; control packets (bizSys im-sys) are only published. Either goes to the broker.
	 */
	public JSONObject send(JSONObject packet) {
		packet.remove("accountToken");
		packet.remove("clientId");
		String topic = packet.getString("topic") != null ? packet.getString("topic") : packet.getString("to");
		packet.put("topic", topic);
		if (!"im-sys".equals(packet.getString("bizSys"))) {
			synchronized (this) {
				List<JSONObject> kept = topics.computeIfAbsent(topic, k -> new ArrayList<JSONObject>());
				packet.put("muuid", String.valueOf(nextMsgId++));
				packet.put("createTime", System.currentTimeMillis());
				packet.put("period", 1);
				packet.put("seq", kept.size() + 1);
				kept.add(packet);
			}
		}
		publish(topic, packet.toJSONString());
		return packet;
	}

	/** Stores a packet without publishing it, as one sent while the client was away. */
	public synchronized void sendOffline(JSONObject packet) {
		List<JSONObject> kept = topics.computeIfAbsent(packet.getString("topic"), k -> new ArrayList<JSONObject>());
		packet.put("muuid", String.valueOf(nextMsgId++));
		packet.put("createTime", System.currentTimeMillis());
		packet.put("period", 1);
		packet.put("seq", kept.size() + 1);
		kept.add(packet);
	}

	private synchronized void publish(String topic, String json) {
		try {
			if (publisher == null || !publisher.isConnected()) {
				publisher = new MqttClient("tcp://127.0.0.1:" + BROKER_PORT, "stubserver-" + UUID.randomUUID(), new MemoryPersistence());
				publisher.connect();
			}
			publisher.publish(topic, new MqttMessage(json.getBytes(StandardCharsets.UTF_8)));
		} catch (MqttException e) {
			// no broker running: the packet stays to be fetched
			System.err.println("stub server: no MQTT broker on " + BROKER_PORT + ": " + e.getMessage());
		}
	}

	void close() {
		try {
			if (publisher != null && publisher.isConnected()) {
				publisher.disconnect();
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Stand-in for the app's push server (XMPP, which cannot be had; the app reaches it through Smack in
 * xmppcore.XmppManager): a small XMPP server on 127.0.0.1 over plain TCP (config.xml's xmppHost/xmppPort).
 * It opens the stream, signs in with SASL PLAIN (the user is a stub server account, the password a session
 * the stub server gave it at login), binds a resource, answers session and roster requests, takes presence,
 * and routes each <message> to the addressed user's connection, keeping those for a user not signed in until
 * the user's next presence (offline messages). send() is the server publishing a message.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmppServer {

	public static final int DEFAULT_PORT = 15222;
	public static final String DOMAIN = "127.0.0.1";

	private final Store store;
	private final ServerSocket socket;
	/** signed-in users (phone) and their bound connection */
	private final Map<String, Client> online = new ConcurrentHashMap<>();
	/** messages kept for users (phone) not signed in, handed over at their next presence */
	private final Map<String, List<Node>> offline = new ConcurrentHashMap<>();

	private XmppServer(Store store, int port) throws IOException {
		this.store = store;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Client client = new Client(socket.accept());
					Thread t = new Thread(client::run, "xmpp-stub-client");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "xmpp-stub");
		accept.setDaemon(true);
		accept.start();
		store.messages().xmpp = this;
	}

	/** Starts the server on 127.0.0.1:port over the stub server's accounts and sessions. */
	public static XmppServer start(Store store, int port) {
		try {
			return new XmppServer(store, port);
		} catch (IOException e) {
			throw new IllegalStateException("xmpp stub cannot listen on port " + port, e);
		}
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		for (Client client : online.values()) {
			client.close();
		}
	}

	/** Sends a chat message from the server's user {@code from} to the user (phone); false when that user is not signed in (kept then). */
	public boolean send(String from, String phone, String body) {
		Node message = new Node("message", "jabber:client");
		message.attrs.put("from", from + "@" + DOMAIN);
		message.attrs.put("to", phone + "@" + DOMAIN);
		message.attrs.put("type", "chat");
		message.attrs.put("id", UUID.randomUUID().toString());
		Node text = new Node("body", "jabber:client");
		text.text.append(body);
		message.children.add(text);
		return route(message);
	}

	private synchronized boolean route(Node message) {
		String to = message.attrs.get("to");
		Client client = to == null ? null : online.get(to.split("[@/]")[0]);
		if (client != null && client.write(message.toXml(null))) {
			return true;
		}
		if (to != null) {
			offline.computeIfAbsent(to.split("[@/]")[0], k -> new ArrayList<>()).add(message);
		}
		return false;
	}

	private synchronized void handOver(String user) {
		List<Node> kept = offline.remove(user);
		for (int i = 0; kept != null && i < kept.size(); i++) {
			route(kept.get(i));
		}
	}

	/** One client connection: the stream, sign-in, bind and its stanzas. */
	private class Client {
		private final Socket connection;
		private final OutputStream out;
		private String user;
		private String jid;

		Client(Socket connection) throws IOException {
			this.connection = connection;
			this.out = connection.getOutputStream();
		}

		void run() {
			try {
				XMLStreamReader in = XMLInputFactory.newInstance().createXMLStreamReader(connection.getInputStream(), "UTF-8");
				while (in.hasNext()) {
					int event = in.next();
					if (event == XMLStreamReader.START_ELEMENT) {
						if ("stream".equals(in.getLocalName())) {
							openStream();
						} else {
							handle(Node.read(in));
						}
					} else if (event == XMLStreamReader.END_ELEMENT) {
						break; // </stream:stream>
					}
				}
				write("</stream:stream>");
			} catch (XMLStreamException | IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		private void openStream() {
			String features = user == null
					? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
					: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
			write("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
					+ UUID.randomUUID() + "' from='" + DOMAIN + "' version='1.0' xml:lang='en'><stream:features>" + features
					+ "</stream:features>");
		}

		private void handle(Node stanza) {
			if ("auth".equals(stanza.name)) {
				// PLAIN: authzid \0 user \0 password
				String[] parts = new String(Base64.getDecoder().decode(stanza.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
				if (parts.length == 3 && parts[1].equals(store.phoneOfSession(parts[2]))) {
					user = parts[1];
					write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
				} else {
					write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				}
			} else if ("iq".equals(stanza.name)) {
				iq(stanza);
			} else if ("message".equals(stanza.name) && jid != null) {
				stanza.attrs.put("from", jid);
				route(stanza);
			} else if ("presence".equals(stanza.name) && jid != null && stanza.attrs.get("type") == null) {
				// the user is online from the bind on; no rosters to tell, the messages kept are handed over
				handOver(user);
			}
		}

		private void iq(Node iq) {
			String type = iq.attrs.get("type");
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			String id = iq.attrs.get("id");
			Node query = iq.children.isEmpty() ? null : iq.children.get(0);
			String ns = query == null ? "" : query.ns;
			if (user != null && "urn:ietf:params:xml:ns:xmpp-bind".equals(ns)) {
				Node resource = query.child("resource");
				jid = user + "@" + DOMAIN + "/" + (resource == null ? UUID.randomUUID() : resource.text.toString().trim());
				online.put(user, this);
				write("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + jid + "</jid></bind></iq>");
			} else if (jid != null && ("urn:ietf:params:xml:ns:xmpp-session".equals(ns) || "jabber:iq:roster".equals(ns))) {
				write("<iq type='result' id='" + id + "'>" + ("jabber:iq:roster".equals(ns) ? "<query xmlns='jabber:iq:roster'/>" : "") + "</iq>");
			} else {
				write("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}

		synchronized boolean write(String xml) {
			try {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			if (user != null) {
				online.remove(user, this);
			}
			try {
				connection.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** A stanza read from the stream: name, namespace, attributes, text and children. */
	private static class Node {
		final String name;
		final String ns;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final StringBuilder text = new StringBuilder();
		final List<Node> children = new ArrayList<>();

		Node(String name, String ns) {
			this.name = name;
			this.ns = ns == null ? "" : ns;
		}

		/** Reads the element the reader stands on, up to its end tag. */
		static Node read(XMLStreamReader in) throws XMLStreamException {
			Node node = new Node(in.getLocalName(), in.getNamespaceURI());
			for (int i = 0; i < in.getAttributeCount(); i++) {
				String prefix = in.getAttributePrefix(i);
				node.attrs.put(prefix == null || prefix.isEmpty() ? in.getAttributeLocalName(i) : prefix + ":" + in.getAttributeLocalName(i),
						in.getAttributeValue(i));
			}
			while (true) {
				int event = in.next();
				if (event == XMLStreamReader.START_ELEMENT) {
					node.children.add(read(in));
				} else if (event == XMLStreamReader.CHARACTERS || event == XMLStreamReader.CDATA) {
					node.text.append(in.getText());
				} else if (event == XMLStreamReader.END_ELEMENT) {
					return node;
				}
			}
		}

		Node child(String name) {
			for (Node child : children) {
				if (child.name.equals(name)) {
					return child;
				}
			}
			return null;
		}

		String toXml(String parentNs) {
			StringBuilder xml = new StringBuilder("<").append(name);
			if (!ns.equals(parentNs)) {
				xml.append(" xmlns='").append(escape(ns)).append("'");
			}
			for (Map.Entry<String, String> attr : attrs.entrySet()) {
				xml.append(' ').append(attr.getKey()).append("='").append(escape(attr.getValue())).append("'");
			}
			xml.append('>').append(escape(text.toString()));
			for (Node child : children) {
				xml.append(child.toXml(ns));
			}
			return xml.append("</").append(name).append('>').toString();
		}

		private static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
		}
	}
}

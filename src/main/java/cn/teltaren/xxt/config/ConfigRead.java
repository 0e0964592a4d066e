/*
 * Loads app settings from the config.xml asset into one process-wide instance. Callers get it with
 * getInstance, then must call parsingConfig before any getter returns data; until then strings are
 * null and numbers are zero. parsingConfig walks the XML with a pull parser, matches element names
 * and copies the trimmed text into fields, so elements may come in any order and unknown ones are
 * ignored. The getters expose the values from the last parse.
 */
package cn.teltaren.xxt.config;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取应用配置文件 assets/config.xml：服务器地址、新平台地址、协议版本、包名、超时、数据库版本与表类等。
 */
public class ConfigRead {

	private static final String TAG = "ConfigRead";

	/** assets 下的配置文件名 */
	private static final String CONFIG_FILE = "config.xml";

	private static ConfigRead instance;

	private final Context context;

	/** 服务器地址，如 http://host:port */
	private String address;
	/** 新平台地址（Retrofit baseUrl，以 / 结尾） */
	private String newPlatAddress;
	/** 协议版本（请求参数 apiVersion） */
	private String protocolVersion;
	/** 配置的包名 */
	private String pkName;
	/** 地址类型 */
	private int addressType;
	/** 数据请求超时（毫秒） */
	private int timeoutData;
	/** 文件请求超时（毫秒） */
	private int timeoutFile;
	/** 子版本 */
	private int subversion;
	/** 推送（XMPP）服务器地址与端口 */
	private String xmppHost;
	private int xmppPort;
	/** 消息推送（MQTT）服务器地址与端口 */
	private String imHost;
	private int imPort;
	/** 数据库版本 */
	private int databaseVersion;
	/** 数据库表对应的类 */
	private List<Class<?>> databaseClass;

	private ConfigRead(Context context) {
		// Keeps the application context, so the singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; contexts passed on later calls are ignored.
	 */
	public static synchronized ConfigRead getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigRead(context);
		}
		return instance;
	}

	/**
	 * 解析配置文件，每次调用都重新读取。
	 */
	public synchronized void parsingConfig() {
		// Declared outside the try so that finally can close whatever stream was opened.
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG_FILE);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Classes go into a local list and are published only after a full parse, so a failed
			// read leaves the previous databaseClass as it was, though fields set before the
			// failure keep their new values.
			List<Class<?>> classes = new ArrayList<Class<?>>();
			int event = parser.getEventType();
			// Each START_TAG is dispatched by name; nextText consumes the element's text and its
			// end tag, and it throws XmlPullParserException if a matched element contains child
			// elements.
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("address".equals(name)) {
						address = parser.nextText().trim();
					} else if ("newPlatAddress".equals(name)) {
						newPlatAddress = parser.nextText().trim();
					} else if ("protocolVersion".equals(name)) {
						protocolVersion = parser.nextText().trim();
					} else if ("pkName".equals(name)) {
						pkName = parser.nextText().trim();
					} else if ("addressType".equals(name)) {
						// Integer.parseInt throws NumberFormatException on empty or non-numeric
						// text; it is not caught here and escapes parsingConfig.
						addressType = Integer.parseInt(parser.nextText().trim());
					} else if ("timeoutData".equals(name)) {
						timeoutData = Integer.parseInt(parser.nextText().trim());
					} else if ("timeoutFile".equals(name)) {
						timeoutFile = Integer.parseInt(parser.nextText().trim());
					} else if ("subversion".equals(name)) {
						subversion = Integer.parseInt(parser.nextText().trim());
					} else if ("xmppHost".equals(name)) {
						xmppHost = parser.nextText().trim();
					} else if ("xmppPort".equals(name)) {
						xmppPort = Integer.parseInt(parser.nextText().trim());
					} else if ("imHost".equals(name)) {
						imHost = parser.nextText().trim();
					} else if ("imPort".equals(name)) {
						imPort = Integer.parseInt(parser.nextText().trim());
					} else if ("database".equals(name)) {
						// The database version comes from the version attribute, not from element
						// text; when the attribute is absent, the previous value (zero at first)
						// stays.
						String version = parser.getAttributeValue(null, "version");
						if (version != null) {
							databaseVersion = Integer.parseInt(version.trim());
						}
					} else if ("class".equals(name)) {
						// Each class element names a fully qualified type; unknown names are
						// logged and skipped, so the list holds only loadable classes, in document
						// order.
						String className = parser.nextText().trim();
						try {
							classes.add(Class.forName(className));
						} catch (ClassNotFoundException e) {
							Log.w(TAG, "database class not found: " + className);
						}
					}
				}
				event = parser.next();
			}
			// The list is replaced, not merged, on every call, so parsing again never duplicates
			// classes.
			databaseClass = classes;
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + CONFIG_FILE, e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "cannot parse " + CONFIG_FILE, e);
		} finally {
			// in stays null if open failed, so only a stream that was actually opened gets closed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getAddress() {
		return address;
	}

	public String getNewPlatAddress() {
		return newPlatAddress;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public String getPkName() {
		return pkName;
	}

	public int getAddressType() {
		return addressType;
	}

	public int getTimeoutData() {
		return timeoutData;
	}

	public int getTimeoutFile() {
		return timeoutFile;
	}

	public int getSubversion() {
		return subversion;
	}

	public String getXmppHost() {
		return xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public String getImHost() {
		return imHost;
	}

	public int getImPort() {
		return imPort;
	}

	public int getDatabaseVersion() {
		return databaseVersion;
	}

	public List<Class<?>> getDatabaseClass() {
		return databaseClass;
	}
}

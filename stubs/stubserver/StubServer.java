/*
 * Stand-in for the app's server (which cannot be had): a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) answering the combine protocol (ROOT/mobile3/pull/combine/<module>)
 * and the new-platform REST paths, with its state in memory (Store, seeded from seed.json).
 * The app's settings file points it at http://127.0.0.1:18080.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The running stub server: {@code StubServer.start(18080)} ... {@code stop()}; {@link #store()}
 * gives a test the server's state (e.g. {@code markOpened(phone)}).
 */
public class StubServer {

	public static final int DEFAULT_PORT = 18080;
	private static final String COMBINE = "/mobile3/pull/combine/";
	private static final String FILES = "/files/";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private final Combine combine;
	private final Rest rest;

	private StubServer(int port) throws IOException {
		store = new Store();
		combine = new Combine(store);
		rest = new Rest(store);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** Starts a server with fresh seeded state on 127.0.0.1:port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot listen on port " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		store.messages().close();
	}

	public Store store() {
		return store;
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readBody(exchange);
			String text = new String(body, StandardCharsets.UTF_8);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (path.startsWith(FILES)) {
				byte[] file = store.upload(path.substring(FILES.length()));
				if (file == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
				} else {
					send(exchange, "application/octet-stream", file);
				}
			} else if (type != null && type.startsWith("multipart/form-data")) {
				// an upload (image, audio, file): each file part is kept, its address sent back
				String address = "http://" + exchange.getLocalAddress().getHostString() + ":"
						+ exchange.getLocalAddress().getPort() + FILES;
				List<String> names = new ArrayList<String>();
				List<String> fileNames = new ArrayList<String>();
				List<Multipart.Part> parts = Multipart.files(type, body);
				for (Multipart.Part part : parts) {
					names.add(address + store.saveUpload(part.data));
					fileNames.add(part.fileName);
				}
				send(exchange, "application/json;charset=UTF-8", Combine.uploaded(names, fileNames,
						parts.isEmpty() ? null : parts.get(0).data).toJSONString()
						.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(COMBINE)) {
				String module = path.substring(COMBINE.length());
				if (module.endsWith("/")) {
					module = module.substring(0, module.length() - 1);
				}
				// the client's "gzip" content type does not reach the wire: its wrapper tells the request
				if ((type != null && type.startsWith("gzip")) || text.startsWith("{\"postKey\"")) {
					// postEncryptedZip: {"postKey": ...}, answered with gzip bytes of JSON
					send(exchange, "application/octet-stream", gzip(combine.handleZip(module, text).toJSONString()));
				} else {
					Map<String, Object> params = params(exchange.getRequestURI().getRawQuery(), text);
					send(exchange, "application/json;charset=UTF-8", combine.handle(module, params).toJSONString()
							.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				Map<String, Object> params = params(exchange.getRequestURI().getRawQuery(), text);
				send(exchange, "application/json;charset=UTF-8", rest.handle(path, params).toJSONString()
						.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, "application/json;charset=UTF-8",
					Combine.reply(null, 0, "服务器错误").toJSONString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Request parameters: the query string, then a JSON body or a form body over it. One request is
	 * parsed at a time: fastjson's shared symbol table mixed up keys of requests parsed at once.
	 */
	private static synchronized Map<String, Object> params(String query, String body) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		parseForm(query, params);
		String trimmed = body.trim();
		if (trimmed.startsWith("{")) {
			JSONObject json = JSON.parseObject(trimmed);
			params.putAll(json);
		} else {
			parseForm(trimmed, params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, Object> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] gzip(String json) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(out);
		zip.write(json.getBytes(StandardCharsets.UTF_8));
		zip.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Standalone run: java -cp ... stubserver.StubServer [port] (default 18080). */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("stub server on http://127.0.0.1:" + port);
	}
}

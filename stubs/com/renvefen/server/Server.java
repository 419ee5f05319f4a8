// Replacement backend server (stubs/): HTTP transport and dispatch for the app's form, v1 JSON, upload and file calls
package com.renvefen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form calls post to /{suffix}; v1 calls post {"svrequest":{msgtype, auth, svbody}} to /; the Qiniu stand-in
 * posts multipart to /qiniu/upload; stored files and the rate file are served by GET.
 */
public class Server {

	interface Api {
		Object call(Call c) throws Exception;
	}

	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	/** A handler returns this to send a 200 answer without svbody. */
	static final Object NO_BODY = new Object();
	static final int AUTH_FAILED = 1001;

	static final class Call {
		final State st;
		final Map<String, String> p;
		final JSONObject body;
		final String token;
		State.User me;
		String desc = "操作成功";

		Call(State st, Map<String, String> p, JSONObject body, String token) {
			this.st = st;
			this.p = p;
			this.body = body;
			this.token = token;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		boolean has(String k) { return p.containsKey(k); }

		String need(String k) throws Fail {
			String v = s(k);
			if (v.isEmpty()) throw new Fail(400, "缺少参数：" + k);
			return v;
		}

		long id(String k) throws Fail {
			try {
				return Long.parseLong(need(k));
			} catch (NumberFormatException e) {
				throw new Fail(400, "参数有误：" + k);
			}
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		List<Long> ids(String k) {
			List<Long> r = new ArrayList<>();
			for (String x : s(k).split(",")) {
				try {
					if (!x.trim().isEmpty()) r.add(Long.parseLong(x.trim()));
				} catch (NumberFormatException ignored) {
					// skipped: not an id
				}
			}
			return r;
		}
	}

	static final Map<String, Api> ROUTES = new HashMap<>();
	static final List<String> OPEN = List.of("user/reg");

	static {
		AccountApi.register(ROUTES);
		QuanApi.register(ROUTES);
		TopicApi.register(ROUTES);
		MediaApi.register(ROUTES);
	}

	private static HttpServer http;
	private static State state;

	public static void main(String[] args) throws IOException {
		int port = start(Integer.getInteger("renvefen.port", 8080));
		System.out.println("renvefen server listening on http://127.0.0.1:" + port + "/");
	}

	/** Starts a server with fresh state on 127.0.0.1 (port 0 picks a free one) and returns its port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		state = new State();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", Server::exchange);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		return http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
			http = null;
		}
	}

	private static void exchange(HttpExchange ex) throws IOException {
		State st = state;
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			synchronized (st) {
				st.base = "http://" + (host == null ? "127.0.0.1:" + http.getAddress().getPort() : host) + "/";
				if ("GET".equals(ex.getRequestMethod())) {
					MediaApi.get(st, ex, path);
				} else if ("/qiniu/upload".equals(path)) {
					MediaApi.upload(st, ex);
				} else {
					send(ex, 200, "application/json; charset=utf-8", dispatch(st, ex, path).toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static JSONObject dispatch(State st, HttpExchange ex, String path) throws IOException {
		int code = 200;
		String desc;
		Object body = null;
		try {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String route = path.replaceAll("^/+", "");
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			JSONObject json = null;
			String token = ex.getRequestHeaders().getFirst("AUTH");
			if (type.contains("json") || text.trim().startsWith("{")) {
				JSONObject o = new JSONObject(text.trim().isEmpty() ? "{}" : text);
				JSONObject req = o.optJSONObject("svrequest");
				if (req != null) {
					if (route.isEmpty()) route = req.optString("msgtype");
					JSONObject auth = req.optJSONObject("auth");
					if (auth != null && auth.length() > 0) token = auth.toString();
					json = req.optJSONObject("svbody");
				} else {
					json = o;
				}
				if (json == null) json = new JSONObject();
				for (Iterator<String> it = json.keys(); it.hasNext(); ) {
					String k = it.next();
					Object v = json.opt(k);
					p.put(k, v == null || v == JSONObject.NULL ? "" : v.toString());
				}
			} else {
				p.putAll(form(text));
			}
			if (p.containsKey("access_token")) token = p.get("access_token");
			Api api = ROUTES.get(route);
			if (api == null) throw new Fail(404, route.isEmpty() ? "请求缺少接口名称" : "接口不存在：" + route);
			Call c = new Call(st, p, json, token);
			if (!OPEN.contains(route)) {
				c.me = st.auth(token);
				if (c.me == null || !c.me.registered) throw new Fail(AUTH_FAILED, "登录已失效，请重新登录");
			}
			body = api.call(c);
			desc = c.desc;
		} catch (Fail f) {
			code = f.code;
			desc = f.getMessage();
		} catch (JSONException e) {
			code = 400;
			desc = "请求数据格式有误";
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			desc = "服务器内部错误";
		}
		JSONObject sv = State.o("result", code, "desc", desc);
		if (body != NO_BODY) State.put(sv, "svbody", body == null ? new JSONObject() : body);
		JSONObject r = new JSONObject();
		try {
			for (Iterator<String> it = sv.keys(); it.hasNext(); ) {
				String k = it.next();
				r.put(k, sv.get(k));
			}
			r.put("svresponse", sv);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return r;
	}

	static Map<String, String> form(String raw) {
		Map<String, String> r = new HashMap<>();
		if (raw == null || raw.isEmpty()) return r;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			r.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return r;
	}
}

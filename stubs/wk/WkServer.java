/*
 * Stand-in for the campaign server https://api.service.example/wk/, which can't be had here.
 * It serves, on 127.0.0.1, action?op=icon from campaigns.json beside this file (keyed by package name),
 * records action?op=open, and serves the icon images of this folder.
 */
package wk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WkServer {
	private static final Path DIR = Paths.get("stubs", "wk");

	public final JSONObject campaigns;
	/** The ids of the opens reported, in order. */
	public final List<String> opens = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public WkServer() throws Exception {
		campaigns = new JSONObject(new String(Files.readAllBytes(DIR.resolve("campaigns.json")), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wk/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/wk/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/wk/".length());
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		byte[] body;
		try {
			if (name.equals("action") && "icon".equals(query.get("op"))) {
				body = icons(query.get("pkg")).toString().getBytes("UTF-8");
			} else if (name.equals("action") && "open".equals(query.get("op"))) {
				opens.add(query.get("id"));
				body = "{\"code\":0}".getBytes("UTF-8");
			} else if (!name.contains("/") && Files.isRegularFile(DIR.resolve(name))) {
				body = Files.readAllBytes(DIR.resolve(name));
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject icons(String pkg) throws Exception {
		JSONObject campaign = campaigns.optJSONObject(pkg);
		if (campaign == null) {
			return new JSONObject().put("code", 1);
		}
		JSONArray data = new JSONArray(campaign.getJSONArray("data").toString());
		for (int i = 0; i < data.length(); i++) {
			JSONObject entry = data.getJSONObject(i);
			entry.put("icon", baseUrl() + entry.getString("icon"));
		}
		return new JSONObject().put("code", 0).put("log", campaign.opt("log")).put("data", data);
	}
}

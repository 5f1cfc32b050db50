package com.minelor.engine.utils.network;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that responses set, per host, and sends them with later requests to that
 * host.
 */
public class MyCookieManager {
	private final Map<String, Map<String, String>> store = new HashMap<String, Map<String, String>>();

	public synchronized void storeCookies(HttpURLConnection conn) {
		String host = conn.getURL().getHost();
		Map<String, String> cookies = store.get(host);
		if (cookies == null) {
			cookies = new LinkedHashMap<String, String>();
			store.put(host, cookies);
		}
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String value : header.getValue()) {
				// name=value comes first; the attributes after ';' are not sent back
				String pair = value.split(";", 2)[0];
				int eq = pair.indexOf('=');
				if (eq > 0) {
					cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
	}

	public synchronized void setCookies(HttpURLConnection conn) {
		Map<String, String> cookies = store.get(conn.getURL().getHost());
		if (cookies == null || cookies.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getKey()).append('=').append(cookie.getValue());
		}
		conn.setRequestProperty("Cookie", sb.toString());
	}
}

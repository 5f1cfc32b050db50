package com.minelor.engine.utils.network;

import android.text.TextUtils;

import com.minelor.enginenew.utils.system.DebugUtil;

import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that responses set and sends them with later requests, by the cookie rules
 * (domain, path, expiry and deletion) of java.net.CookieManager.
 */
public class MyCookieManager {
	private static final String TAG = "MyCookieManager";
	private final CookieManager manager = new CookieManager();

	public synchronized void storeCookies(HttpURLConnection conn) {
		try {
			manager.put(conn.getURL().toURI(), conn.getHeaderFields());
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	public synchronized void setCookies(HttpURLConnection conn) {
		try {
			Map<String, List<String>> headers = manager.get(conn.getURL().toURI(), conn.getRequestProperties());
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				if (!header.getValue().isEmpty()) {
					conn.setRequestProperty(header.getKey(), TextUtils.join("; ", header.getValue()));
				}
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}
}

/*
 * Reads the JSON settings on each onCreate, builds each listed plug-in by reflection, then
 * forwards every lifecycle, event, purchase and user call to all plug-ins in the order listed. The
 * settings hold an "Analytics" array whose entries have Class, Name and an optional Info.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.util.Log;

import com.minelor.GamePlatformExt.ResUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates the plug-ins that res/raw/analytics_config names and hands each of them the game's
 * calls.
 */
public class AnalyticsManager {
	private static final String TAG = "AnalyticsManager";
	private static AnalyticsManager _instance;
	private final List<Analytics> plugins = new ArrayList<Analytics>();
	private final HashMap<String, Analytics> byName = new HashMap<String, Analytics>();
	private String customerUID = "";

	public static AnalyticsManager sharedInstance() {
		if (_instance == null) {
			_instance = new AnalyticsManager();
		}
		return _instance;
	}

	public void onCreate(Activity activity) {
		AnalyticsUtils.getAppFirstOpenDate(); // the first start records the app's first open
		// Clearing first keeps a second onCreate from doubling every plug-in.
		plugins.clear();
		byName.clear();
		try {
			// getRawId throws Resources.NotFoundException when analytics_config is missing; the
			// catch below then leaves no plug-ins, and every forwarding call does nothing.
			InputStream in = activity.getResources().openRawResource(ResUtil.getRawId(activity, "analytics_config"));
			// The \A delimiter makes next() return the whole stream as one token.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			JSONArray list = new JSONObject(scanner.next()).getJSONArray("Analytics");
			scanner.close();
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.getJSONObject(i);
				// The class needs a public no-argument constructor and must extend Analytics. Any
				// failure here stops the loop, and the plug-ins already added are kept.
				Analytics plugin = (Analytics) Class.forName(entry.getString("Class")).newInstance();
				if (entry.has("Info")) {
					plugin.info = entry.getJSONObject("Info");
				}
				plugins.add(plugin);
				// A duplicate Name keeps both plug-ins in plugins, but only the later one in
				// byName.
				byName.put(entry.getString("Name"), plugin);
				plugin.onCreate(activity);
			}
		} catch (Exception e) {
			Log.e(TAG, "loading the analytics settings failed", e);
		}
	}

	/**
	 * The plug-in that the settings list under name, or null.
	 */
	public Analytics getAnalytics(String name) {
		return byName.get(name);
	}

	public void onResume() {
		for (Analytics plugin : plugins) plugin.onResume();
	}

	public void onPause() {
		for (Analytics plugin : plugins) plugin.onPause();
	}

	public void trackEvent(String event) {
		for (Analytics plugin : plugins) plugin.trackEvent(event);
	}

	public void trackEvent(String event, HashMap<String, Object> params) {
		for (Analytics plugin : plugins) plugin.trackEvent(event, params);
	}

	public void trackPurchase(String productID, String productName, double unitPrice, int quantity,
			String transactionID) {
		for (Analytics plugin : plugins) plugin.trackPurchase(productID, productName, unitPrice, quantity, transactionID);
	}

	public void setUserID(String userID) {
		for (Analytics plugin : plugins) plugin.setUserID(userID);
	}

	public void setUserProperty(String key, String value) {
		for (Analytics plugin : plugins) plugin.setUserProperty(key, value);
	}

	public void setCustomerUID(String sdk, String uid) {
		// One value for all SDKs; getCustomerUID returns it whatever sdk it is asked for.
		customerUID = uid;
		for (Analytics plugin : plugins) plugin.setCustomerUID(sdk, uid);
	}

	public String getCustomerUID(String sdk) {
		return customerUID;
	}

	public void setPushToken(String token) {
		for (Analytics plugin : plugins) plugin.setPushToken(token);
	}
}

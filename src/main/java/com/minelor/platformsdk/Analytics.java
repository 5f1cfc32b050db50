/*
 * Gives plug-ins no-op hooks to override, and keeps the activity from onCreate, the user id and
 * the push token. Settings are read from the info JSON, which AnalyticsManager sets before calling
 * onCreate.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Base of the analytics plug-ins. AnalyticsManager creates each plug-in that the settings name and
 * gives it its Info object (AppToken, EventTokens, Currency, Debug, LogLevel).
 */
public abstract class Analytics {
	/**
	 * Package-private so AnalyticsManager can replace it; while it stays empty, isDebugMode gives
	 * false, getLogLevel gives 0 and getCurrency gives an empty string.
	 */
	JSONObject info = new JSONObject();
	private Activity activity;
	private String userID = "";
	private String pushToken = "";

	public void onCreate(Activity activity) {
		this.activity = activity;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void trackEvent(String event) {
		// Delegates with an empty map, so a subclass needs to override only the two-argument form.
		trackEvent(event, new HashMap<String, Object>());
	}

	public void trackEvent(String event, HashMap<String, Object> params) {
	}

	public void trackPurchase(String productID, String productName, double unitPrice, int quantity,
			String transactionID) {
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserProperty(String key, String value) {
	}

	public void setCustomerUID(String sdk, String uid) {
	}

	public void setPushToken(String token) {
		this.pushToken = token;
	}

	public String getUID(String sdk) {
		return "";
	}

	public JSONObject getInfo() {
		return info;
	}

	public boolean isDebugMode() {
		return info.optBoolean("Debug");
	}

	public int getLogLevel() {
		return info.optInt("LogLevel");
	}

	public String getCurrency() {
		return info.optString("Currency");
	}

	public String getUserID() {
		return userID;
	}

	public Activity getActivity() {
		return activity;
	}

	private String tag() {
		// The runtime subclass's simple name, so each plug-in logs under its own tag.
		return getClass().getSimpleName();
	}

	public void ILog(String msg) {
		Log.i(tag(), msg);
	}

	public void DLog(String msg) {
		Log.d(tag(), msg);
	}

	public void WLog(String msg) {
		Log.w(tag(), msg);
	}

	public void VLog(String msg) {
		Log.v(tag(), msg);
	}

	public void ELog(String msg, Exception e) {
		Log.e(tag(), msg, e);
	}

	/**
	 * A fresh transaction id that carries the user id, e.g. "42-<random uuid>".
	 */
	public static String generateRandomTransactionID(String userId) {
		// For example, userId "42" gives "42-" followed by 36 uuid characters; a null userId gives
		// a string starting with "null-".
		return userId + "-" + UUID.randomUUID().toString();
	}
}

/** Stand-in for the Adjust SDK (not served here): a local attribution service that records sessions, events and parameters and prints what it would send. */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Adjust {
	private static final String TAG = "Adjust: ";
	private static final String PREFERENCES = "adjust_preferences";
	private static final String KEY_REFERRER = "install_referrer";

	/** Every event passed to trackEvent, in order. */
	public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());
	/** Parameters added with addSessionCallbackParameter, in insertion order. */
	public static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<String, String>();
	/** Last token passed to setPushToken. */
	public static String pushToken;
	/** Number of sessions recorded by onResume. */
	public static int sessionCount;

	private static AdjustConfig config;
	private static String adid;

	private Adjust() {
	}

	public static void onCreate(AdjustConfig adjustConfig) {
		config = adjustConfig;
		System.out.println(TAG + "onCreate appToken=" + (adjustConfig == null ? null : adjustConfig.appToken)
				+ " environment=" + (adjustConfig == null ? null : adjustConfig.environment)
				+ " logLevel=" + (adjustConfig == null ? null : adjustConfig.logLevel));
		if (adjustConfig != null && adjustConfig.context != null) {
			// a referrer that came before the start was kept for this config's listeners
			SharedPreferences prefs = prefs(adjustConfig.context);
			String referrer = prefs.getString(KEY_REFERRER, null);
			if (referrer != null) {
				prefs.edit().remove(KEY_REFERRER).commit();
				handleReferrer(adjustConfig.context, referrer);
			}
		}
	}

	public static void onResume() {
		sessionCount++;
		System.out.println(TAG + "session " + sessionCount + " started");
	}

	public static void onPause() {
		System.out.println(TAG + "session paused");
	}

	public static void trackEvent(AdjustEvent event) {
		if (event == null) {
			return;
		}
		trackedEvents.add(event);
		Map<String, String> session;
		synchronized (sessionCallbackParameters) {
			session = new LinkedHashMap<String, String>(sessionCallbackParameters);
		}
		System.out.println(TAG + "trackEvent token=" + event.eventToken + " revenue=" + event.revenue + " currency="
				+ event.currency + " orderId=" + event.orderId + " callbackParameters=" + event.callbackParameters
				+ " sessionCallbackParameters=" + session);
		AdjustConfig cfg = config;
		if (cfg != null && cfg.onEventTrackingSucceededListener != null) {
			AdjustEventSuccess success = new AdjustEventSuccess();
			success.eventToken = event.eventToken;
			success.adid = getAdid();
			success.message = "Event tracked";
			success.timestamp = String.valueOf(System.currentTimeMillis());
			cfg.onEventTrackingSucceededListener.onFinishedEventTrackingSucceeded(success);
		}
	}

	public static void addSessionCallbackParameter(String key, String value) {
		synchronized (sessionCallbackParameters) {
			sessionCallbackParameters.put(key, value);
		}
		System.out.println(TAG + "session callback parameter " + key + "=" + value);
	}

	public static void setPushToken(String token, Context context) {
		pushToken = token;
		System.out.println(TAG + "push token set: " + token);
	}

	/** A device id made once (32 hex chars) and kept. */
	public static synchronized String getAdid() {
		if (adid == null) {
			adid = UUID.randomUUID().toString().replace("-", "");
		}
		return adid;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Turns an install referrer into an attribution (and maybe a deeplink) for the kept config's
	 * listeners; before onCreate the referrer is kept until it comes.
	 */
	static void handleReferrer(Context context, String referrer) {
		String raw = referrer;
		// A referrer encoded once as a whole has no '=' of its own.
		if (raw.indexOf('=') < 0) {
			raw = decode(raw);
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			params.put(key, value);
		}

		AdjustAttribution attribution = new AdjustAttribution();
		attribution.trackerToken = params.get("adjust_tracker");
		attribution.network = params.get("utm_source");
		attribution.campaign = params.get("utm_campaign");
		attribution.adgroup = params.get("utm_content");
		attribution.creative = params.get("utm_term");
		attribution.clickLabel = params.get("adjust_label");
		attribution.adid = getAdid();
		attribution.trackerName = trackerName(attribution);
		String deeplink = params.get("adjust_deeplink");

		AdjustConfig cfg = config;
		System.out.println(TAG + "referrer " + raw + " -> attribution " + attribution + " deeplink=" + deeplink);
		if (cfg == null) {
			prefs(context).edit().putString(KEY_REFERRER, referrer).commit();
			return;
		}
		if (cfg.onAttributionChangedListener != null) {
			cfg.onAttributionChangedListener.onAttributionChanged(attribution);
		}
		if (deeplink != null && !deeplink.isEmpty() && cfg.onDeeplinkResponseListener != null) {
			cfg.onDeeplinkResponseListener.launchReceivedDeeplink(Uri.parse(deeplink));
		}
	}

	/** network::campaign::adgroup::creative, trailing missing levels left out; null when none is known. */
	private static String trackerName(AdjustAttribution a) {
		String[] parts = {a.network, a.campaign, a.adgroup, a.creative};
		int last = parts.length - 1;
		while (last >= 0 && parts[last] == null) {
			last--;
		}
		if (last < 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= last; i++) {
			if (i > 0) {
				sb.append("::");
			}
			sb.append(parts[i] == null ? "" : parts[i]);
		}
		return sb.toString();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}

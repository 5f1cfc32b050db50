/** Stand-in for the Adjust SDK (not served here): configuration handed to Adjust.onCreate. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final Context context;
	final String appToken;
	final String environment;
	long[] appSecret;
	boolean eventBufferingEnabled;
	LogLevel logLevel = LogLevel.INFO;
	OnAttributionChangedListener onAttributionChangedListener;
	OnEventTrackingSucceededListener onEventTrackingSucceededListener;
	OnEventTrackingFailedListener onEventTrackingFailedListener;
	OnSessionTrackingSucceededListener onSessionTrackingSucceededListener;
	OnSessionTrackingFailedListener onSessionTrackingFailedListener;
	OnDeeplinkResponseListener onDeeplinkResponseListener;

	/**
	 * This stub keeps the context exactly as passed, whereas the Adjust SDK keeps the application
	 * context of a non-null context.
	 */
	public AdjustConfig(Context context, String appToken, String environment) {
		this.context = context;
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
		appSecret = new long[] {secretId, info1, info2, info3, info4};
	}

	public void setEventBufferingEnabled(boolean enabled) {
		eventBufferingEnabled = enabled;
	}

	public void setLogLevel(LogLevel level) {
		logLevel = level;
	}

	public void setOnAttributionChangedListener(OnAttributionChangedListener l) {
		onAttributionChangedListener = l;
	}

	public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) {
		onEventTrackingSucceededListener = l;
	}

	public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) {
		onEventTrackingFailedListener = l;
	}

	public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener l) {
		onSessionTrackingSucceededListener = l;
	}

	public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener l) {
		onSessionTrackingFailedListener = l;
	}

	public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener l) {
		onDeeplinkResponseListener = l;
	}
}

/** Stand-in for the Firebase Analytics SDK (not served here): records the user id and logged events and prints them. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
	/** One logged event: its name and a copy of its parameters (null when none were given). */
	public static final class LoggedEvent {
		public final String name;
		public final Bundle params;

		LoggedEvent(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}

		@Override
		public String toString() {
			return name + " " + describe(params);
		}
	}

	private static FirebaseAnalytics instance;

	/** Every event passed to logEvent, in order. */
	public final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());
	private String userId;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setUserId(String id) {
		userId = id;
		System.out.println("FirebaseAnalytics: setUserId " + id);
	}

	public String getUserId() {
		return userId;
	}

	public void logEvent(String name, Bundle params) {
		Bundle copy = params == null ? null : new Bundle(params);
		loggedEvents.add(new LoggedEvent(name, copy));
		System.out.println("FirebaseAnalytics: logEvent " + name + " " + describe(copy));
	}

	@SuppressWarnings("deprecation")
	static String describe(Bundle b) {
		if (b == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		boolean first = true;
		for (String key : b.keySet()) {
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append(key).append('=').append(b.get(key));
		}
		return sb.append('}').toString();
	}
}

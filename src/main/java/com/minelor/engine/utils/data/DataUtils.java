package com.minelor.engine.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Formatter;

import com.minelor.GamePlatformExt.MyApplication;

import java.util.Locale;

/**
 * The game's saved switches, in the preferences file that LocalNotificationService reads.
 */
public class DataUtils {
	public static final String SHAREDPREFERENCES_NAME = "invasion_push_sp";

	public static SharedPreferences getSharedPreferences() {
		return MyApplication.m_instance.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void saveBooleanValue(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * A byte count as people read it, e.g. 1536 gives "1.5 kB".
	 */
	public static String formatSize(long size) {
		return Formatter.formatFileSize(MyApplication.m_instance, size);
	}

	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}
}

package com.minelor.platformsdk;

import android.content.SharedPreferences;

import com.minelor.GamePlatformExt.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnalyticsUtils {
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String KEY_FIRST_OPEN = "app_first_open_date";

	/**
	 * The date of the app's first open, kept once known.
	 */
	public static String getAppFirstOpenDate() {
		SharedPreferences sp = MyApplication.m_instance.getSharedPreferences("analytics_sp", 0);
		String date = sp.getString(KEY_FIRST_OPEN, null);
		if (date == null) {
			date = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
			sp.edit().putString(KEY_FIRST_OPEN, date).commit();
		}
		return date;
	}

	/**
	 * True when the user registered before the app's first open on this device; false when either
	 * date does not read as yyyy-MM-dd.
	 */
	public static boolean isRegularUser(String registerDate, String firstOpenDate) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			return format.parse(registerDate).before(format.parse(firstOpenDate));
		} catch (ParseException e) {
			return false;
		}
	}
}

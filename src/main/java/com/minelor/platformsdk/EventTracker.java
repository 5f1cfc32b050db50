package com.minelor.platformsdk;

/**
 * Holds the user's register date that the engine gives; "" until it does.
 */
public class EventTracker {
	private static String userRegisterDate = "";

	public static void setUserRegisterDate(String date) {
		userRegisterDate = date == null ? "" : date;
	}

	public static String getUserRegisterDate() {
		return userRegisterDate;
	}
}

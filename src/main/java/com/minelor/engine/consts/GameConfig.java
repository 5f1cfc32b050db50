/*
 * Holds fixed build flags, the platform channel and one billing switch that can change at runtime.
 * It also has three lookups, each keyed by the same seven purchase product ids, that give an event
 * id, an event name and a price. The three lookups are independent and can be called in any order.
 */
package com.minelor.engine.consts;

public class GameConfig {
	public static final boolean NEED_CHECK_SIZE = true;
	public static final boolean NEED_REFRESH_SYS_LOCALE = false;
	/**
	 * getPlatformChannel always returns this fixed value; there is no setter.
	 */
	private static final PlatformChannel channel = PlatformChannel.gp_android;
	
	/**
	 * Starts false and stays false until setSupportGoogleBilling is called.
	 */
	private static boolean supportGoogleBilling = false;
	
	public static PlatformChannel getPlatformChannel() {
		return channel;
	}

	public static boolean isSupportGoogleBilling() {
		return supportGoogleBilling;
	}
	
	public static void setSupportGoogleBilling(boolean supportGooglePlayPayment) {
		GameConfig.supportGoogleBilling = supportGooglePlayPayment;
	}
	
	/**
	 * Each branch compares id with equals, so a null id throws NullPointerException. An id outside
	 * the seven known ones returns the empty string.
	 */
	public static String getEventID(String id) {
		String eventNameStr = "";
		if(id.equals("wz_0099_diamond")) {
			eventNameStr = "932996972";
		} else if (id.equals("wz_0199_diamond")) {
			eventNameStr = "932996984";
		} else if (id.equals("wz_0499_diamond")) {
			eventNameStr = "932996916";
		} else if (id.equals("wz_0999_diamond")) {
			eventNameStr = "932996918";
		} else if (id.equals("wz_1999_diamond")) {
			eventNameStr = "932996920";
		} else if (id.equals("wz_4999_diamond")) {
			eventNameStr = "932996922";
		} else if (id.equals("wz_9999_diamond")) {
			eventNameStr = "932996924";
		}

		return eventNameStr;
	}

	/**
	 * Each name is "IAP" followed by the price, so wz_1999_diamond gives "IAP19.99". An unknown id
	 * returns the empty string.
	 */
	public static String getEventName(String id) {
		String eventNameStr = "";

		if(id.equals("wz_0099_diamond")) {
			eventNameStr = "IAP0.99";
		} else if (id.equals("wz_0199_diamond")) {
			eventNameStr = "IAP1.99";
		} else if (id.equals("wz_0499_diamond")) {
			eventNameStr = "IAP4.99";
		} else if (id.equals("wz_0999_diamond")) {
			eventNameStr = "IAP9.99";
		} else if (id.equals("wz_1999_diamond")) {
			eventNameStr = "IAP19.99";
		} else if (id.equals("wz_4999_diamond")) {
			eventNameStr = "IAP49.99";
		} else if (id.equals("wz_9999_diamond")) {
			eventNameStr = "IAP99.99";
		}
		return eventNameStr;
	}

	/**
	 * The four digits in each id are the price in cents, so wz_0499_diamond gives 4.99. An unknown
	 * id falls through to 0.00, which is the same value a free item would return.
	 */
	public static Double getEventPrice(String id) {
		Double eventPrice = 0.00;

		if(id.equals("wz_0099_diamond")) {
			eventPrice = 0.99;
		} else if (id.equals("wz_0199_diamond")) {
			eventPrice = 1.99;
		} else if (id.equals("wz_0499_diamond")) {
			eventPrice = 4.99;
		} else if (id.equals("wz_0999_diamond")) {
			eventPrice = 9.99;
		} else if (id.equals("wz_1999_diamond")) {
			eventPrice = 19.99;
		} else if (id.equals("wz_4999_diamond")) {
			eventPrice = 49.99;
		} else if (id.equals("wz_9999_diamond")) {
			eventPrice = 99.99;
		}
		return eventPrice;
	}
	
}

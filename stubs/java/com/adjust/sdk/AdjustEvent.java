/** Stand-in for the Adjust SDK (not served here): an event to track. */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
	public final String eventToken;
	public Double revenue;
	public String currency;
	public String orderId;
	public final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Stores any pair unchecked; Adjust itself skips empty keys and values.
	 */
	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}
}

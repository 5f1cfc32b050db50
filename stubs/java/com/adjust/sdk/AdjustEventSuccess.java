/** Stand-in for the Adjust SDK (not served here): event tracking response data. */
package com.adjust.sdk;

public class AdjustEventSuccess {
	public String message;
	public String timestamp;
	public String adid;
	public String eventToken;

	@Override
	public String toString() {
		return "Event: " + eventToken + " message: " + message + " timestamp: " + timestamp + " adid: " + adid;
	}
}

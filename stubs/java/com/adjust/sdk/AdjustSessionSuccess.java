/** Stand-in for the Adjust SDK (not served here): session tracking response data. */
package com.adjust.sdk;

public class AdjustSessionSuccess {
	public String message;
	public String timestamp;
	public String adid;

	@Override
	public String toString() {
		return "message: " + message + " timestamp: " + timestamp + " adid: " + adid;
	}
}

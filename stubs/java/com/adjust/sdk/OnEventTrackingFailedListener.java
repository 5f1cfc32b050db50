/** Stand-in for the Adjust SDK (not served here): listener interface. */
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
	void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}

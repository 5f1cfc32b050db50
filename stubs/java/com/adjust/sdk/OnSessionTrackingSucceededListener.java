/** Stand-in for the Adjust SDK (not served here): listener interface. */
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
	void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData);
}

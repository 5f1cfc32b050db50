/** Stand-in for the Adjust SDK (not served here): listener for deferred deeplinks. */
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
	/** Returns whether the SDK should open the deeplink itself. */
	boolean launchReceivedDeeplink(Uri deeplink);
}

package com.minelor.platformsdk.plugins;

import android.net.Uri;

/**
 * The engine's receiver of a deferred deeplink; true lets Adjust open it.
 */
public interface AdjustDeeplinkResponseCallback {
	boolean onDeeplinkResponseCallback(Uri deeplink);
}

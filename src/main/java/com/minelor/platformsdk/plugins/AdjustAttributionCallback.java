package com.minelor.platformsdk.plugins;

/**
 * The engine's receiver of Adjust's attribution.
 */
public interface AdjustAttributionCallback {
	void onAttributionCallback(String trackerToken, String trackerName, String network, String campaign,
			String adgroup, String creative, String clickLabel, String adid);
}

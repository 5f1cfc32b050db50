package com.minelor.GamePlatformSdk;

import android.content.Intent;

/**
 * What an SDK hears of the game activity; it overrides the calls it needs.
 */
public class PluginActivityListener {

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void OnDestroy() {
	}
}

/** Stand-in for the Adjust SDK (not served here): receiver of the install referrer broadcast. */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null) {
			return;
		}
		Adjust.handleReferrer(context, referrer);
	}
}

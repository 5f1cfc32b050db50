/*
 * Logs each received broadcast under the "myinstall" tag, then hands the same context and intent
 * to a new AdjustReferrerReceiver.
 */
package com.minelor.engine.utils.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;

public class MyInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("myinstall", "received");
		new AdjustReferrerReceiver().onReceive(context, intent); 
	}
}

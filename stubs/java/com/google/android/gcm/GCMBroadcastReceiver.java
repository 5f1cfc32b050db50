// Stand-in for the GCM client (not served here); see the class comment.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client's GCMBroadcastReceiver: hands each GCM broadcast that it gets (a
 * message or a registration) to the app's GCM service, found as GCMRegistrar finds it.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String service = GCMRegistrar.findService(context);
		if (service != null) {
			context.startService(new Intent(intent).setClassName(context, service));
		}
	}
}

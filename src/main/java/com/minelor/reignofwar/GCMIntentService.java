/*
 * Receives Google Cloud Messaging callbacks. Registration and unregistration ids go to GCMUtils,
 * incoming messages go to NotificationUtils, and two error ids show dialogs on the running game
 * activity unless alerts are muted.
 */
package com.minelor.reignofwar;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.GameActivity;
import com.minelor.engine.google.gcm.GCMUtils;
import com.minelor.engine.utils.notification.NotificationUtils;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private static final boolean DEBUG = false;
	/**
	 * Static switch that suppresses the error dialogs in onError.
	 */
	public static boolean isAlertMute = false;

	public GCMIntentService() {
		// The base service is constructed with the sender id from GCMUtils.
		super(GCMUtils.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		GCMUtils.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Unregistration is forwarded only when GCMRegistrar records this device as registered on
		// the server.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMUtils.unregister(context, registrationId);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		NotificationUtils.onMessageImpl(this, context, intent);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
		// Nothing is shown when no game activity exists or alerts are muted; error ids other than
		// the two below are ignored.
		if (!isAlertMute && GameActivity.gameActivity != null) {
			if ("ACCOUNT_MISSING".equals(errorId)) {
				// ACCOUNT_MISSING goes through gameHandler, while AUTHENTICATION_FAILED below uses
				// runOnUiThread; both open dialogs by numeric id.
				GameActivity.gameHandler.post(new Runnable() {
					public void run() {
						GameActivity.gameActivity.showDialog(8);
					}
				});
			} else if ("AUTHENTICATION_FAILED".equals(errorId)) {
				GameActivity.gameActivity.runOnUiThread(new Runnable() {
					public void run() {
						GameActivity.gameActivity.showDialog(9);
					}
				});
			}
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Retrying is left to the base class's decision.
		return super.onRecoverableError(context, errorId);
	}
}

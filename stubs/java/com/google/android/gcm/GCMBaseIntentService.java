/*
 * Unlike the GCM client's class, which is an IntentService with a worker thread, this plain
 * Service runs its callbacks on the main thread.
 */
package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the GCM client's GCMBaseIntentService: hands each GCM intent that the service
 * receives to the subclass's callbacks, on the thread that delivers it.
 */
public abstract class GCMBaseIntentService extends Service {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * True lets the client try again later.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Context context = getApplicationContext();
			if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
				handleRegistration(context, intent);
			} else if (ACTION_RECEIVE.equals(intent.getAction())) {
				if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
					String total = intent.getStringExtra("total_deleted");
					onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
				} else {
					onMessage(context, intent);
				}
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void handleRegistration(Context context, Intent intent) {
		String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra("error");
		if (regId != null) {
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
			String oldId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldId);
		} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
			// The answer is ignored here, while the GCM client schedules a retry with backoff when
			// it is true.
			onRecoverableError(context, error);
		} else if (error != null) {
			onError(context, error);
		}
	}
}

/*
 * Shows the alert for a push, and the activity finishes once the alert closes.
 */
package com.minelor.engine.google.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.minelor.engine.utils.notification.NotificationUtils;

/**
 * Shows a push that asked for an alert, and finishes when the alert closes.
 */
public class GCMMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message and the URL come from the intent extras under NotificationUtils' push keys;
		// either is null when its extra is missing.
		AlertDialog dialog = NotificationUtils.createAlertDialog(this,
				getIntent().getStringExtra(NotificationUtils.PUSH_KEY_MESSAGE),
				getIntent().getStringExtra(NotificationUtils.PUSH_KEY_URL));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Finishing on dismiss keeps an empty activity from staying on screen.
				finish();
			}
		});
		dialog.show();
	}
}

// Stand-in for the GCM client (not served here); see the class comment.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the GCM client's GCMRegistrar. It keeps the registration id and the
 * registered-on-server flag in the app's preferences. register() stands in for Google's server: it
 * makes a registration id and hands it to the app's GCM service as a registration intent;
 * unregister() likewise hands it an unregistration.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	/**
	 * Throws UnsupportedOperationException where the device has no Google Services Framework.
	 */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest asks for the GCM permissions and declares a
	 * GCM service.
	 */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + packageName);
		}
		String[] requested = info.requestedPermissions == null ? new String[0] : info.requestedPermissions;
		for (String permission : new String[] { packageName + ".permission.C2D_MESSAGE",
				"com.google.android.c2dm.permission.RECEIVE" }) {
			if (!Arrays.asList(requested).contains(permission)) {
				throw new IllegalStateException("Application does not use permission " + permission);
			}
		}
		if (findService(context) == null) {
			throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
		}
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void register(Context context, String... senderIds) {
		String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
		context.startService(serviceIntent(context).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	public static void unregister(Context context) {
		context.startService(serviceIntent(context).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	public static void onDestroy(Context context) {
	}

	private static Intent serviceIntent(Context context) {
		String service = findService(context);
		if (service == null) {
			throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
		}
		return new Intent(ACTION_REGISTRATION).setClassName(context, service);
	}

	static String findService(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES);
			if (info.services != null) {
				for (ServiceInfo service : info.services) {
					if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
						return service.name;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

package com.minelor.enginenew.utils.system;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformSdk.PluginActivityManager;

public class CommonUtils {
	private static final String TAG = "CommonUtils";

	/**
	 * Hands the game activity's results to every listener that the SDKs added.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginActivityManager.GetInstance().OnActivityResult(requestCode, resultCode, data);
	}

	public static void killSelf() {
		Process.killProcess(Process.myPid());
	}

	/**
	 * True where the Play Store app is installed.
	 */
	public static boolean CheckGoogleApiAvailable() {
		try {
			MyApplication.m_instance.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogWarn(TAG, "Google Play Store is not installed");
			return false;
		}
	}

	/**
	 * The engine's callback for a new screenshot saved at path.
	 */
	public static native void OnScreenshotNotification(String path);
}

/*
 * Static methods that forward initialization, payment and purchase-confirmation requests to the
 * GooglePaySdk singleton. _PlatformSdkInit creates the listener that relays results to the named
 * Unity GameObject and needs GameActivity.gameActivity already set; until it runs, GetListener
 * returns null.
 */
package com.minelor.GamePlatformSdk;

import com.minelor.engine.GameActivity;

public class UnityPlatformSdk {
	private static ISdkListener _sdklistener;

	public static ISdkListener GetListener() {
		return _sdklistener;
	}

	public static void _PlatformSdkInit(String inGameObjectName) {

		_sdklistener = new UnityPlatformSdkListener(GameActivity.gameActivity,
				inGameObjectName);

		GooglePaySdk.GetInstance().InitSDK(GameActivity.gameActivity, null);
	}

	public static void _PlatformSdkPayInit(String strPayInfo) {
		GooglePaySdk.GetInstance().PayInit(strPayInfo);
	}

	public static void _PlatformSdkPay(String strPayParams) {
		GooglePaySdk.GetInstance().Pay(PayParams.GetPayParams(strPayParams));
	}

	public static boolean _PlatformSdkHasPendingTransaction() {
		return GooglePaySdk.GetInstance().HasPendingTransaction();
	}

	public static void _PlatformSdkPayConfirm() {
		GooglePaySdk.GetInstance().PayConsume();
	}

	/**
	 * Splits on commas and passes all pieces as one array; for example, "a,b" gives ["a","b"], and
	 * an empty string gives [""], length 1, which still reaches PayConsume.
	 */
	public static void _PlatformSdkPayConfirm(String confirmParams) {
		String[] array = confirmParams.split(",");
		if (array != null && array.length > 0) {
			GooglePaySdk.GetInstance().PayConsume(array);
		}
	}
}

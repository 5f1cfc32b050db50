/*
 * Bridges native game code and the activity's in-app billing. Purchase, pending-order query and
 * order confirmation requests are posted to the UI thread, while failures and teardown go to
 * native methods. A purchase is attempted only on the gp_android platform channel, and there only
 * when Google billing is supported.
 */
package com.minelor.engine.utils.store;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.consts.GameConfig;
import com.minelor.engine.consts.PlatformChannel;
import com.minelor.enginenew.utils.system.DebugUtil;

public class StoreUtils {
	private static final String TAG = "StoreUtils";
	private static final boolean DEBUG = true;

	public static void init() {
		initJNI();
	}

	private static boolean isStart = false;
	/**
	 * Looks the product up in the activity's mHashMap. A missing entry yields the localized
	 * dialog_title_billing_not_supported text instead, and any exception is logged and leaves the
	 * "Price not defined" default.
	 */
	public static String getProductPrice(String productId) {
		String productPrice = "Price not defined";

		try {
			if (GameActivity.gameActivity.mHashMap.get(productId) != null) {
				productPrice = GameActivity.gameActivity.mHashMap.get(productId);
			} else {
				productPrice = GameActivity.gameActivity
						.getString(ResUtil
								.getStringId(
										MyApplication.m_instance,
										"dialog_title_billing_not_supported"));
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		return productPrice;
	}

	/**
	 * On any other channel this returns with neither a purchase nor a failure callback. Without
	 * Google billing, transactionFailed(true) is reported on the calling thread before the dialog
	 * is posted.
	 */
	public static void buy(final String productNameTemp) {
		DebugUtil.LogDebug("guo", "Buy product: "+productNameTemp);
		if(GameConfig.getPlatformChannel().equals(
				PlatformChannel.gp_android)) {
			if (GameConfig.isSupportGoogleBilling()) {
				GameActivity.gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameActivity.gameActivity.BuyItem(productNameTemp);
					}
				});
			} else {
				transactionFailed(true);
				GameActivity.gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// dialog id 6: billing not supported
						GameActivity.gameActivity.showDialog(6);
					}
				});
			}
		}
	}


	/**
	 * Depends only on the channel: true exactly for gp_android, without looking at any order.
	 */
	public static boolean hasPendingTransaction() {
		boolean flag = GameConfig.getPlatformChannel().equals(
				PlatformChannel.gp_android);
		return flag;
	}

	public static void  queryNotFinishItem() {
		if (!isStart) {
			GameActivity.gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Billing support is checked when the runnable runs on the UI thread, not
						// when the query is requested.
						if (GameConfig.isSupportGoogleBilling()) {
							GameActivity.gameActivity.queryItem();						
						}
					}
			});
		}
							
	}

	public static void getPurchaseInformation(String request) {
		if (request != null && request.length() != 0) {
			// The parsed value is only logged. "12345" gives 12345, while a non-numeric string
			// such as "abc" throws, is logged, and leaves nonce at 0.
			long nonce = 0;
			try {
				nonce = Long.parseLong(request);				
			} catch (Exception e) {
				if (DEBUG) {
					DebugUtil.LogException(TAG, e);			
					}
			}
			if (DEBUG) {
				DebugUtil.LogInfo(TAG, "native get sercure nonce: " + nonce );
			}
		}
		
	}

	public static void ConfirmTransactionCompleted() {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.gameActivity.ComfirOrder(true);
			}
		});
	}

	/**
	 * releaseJNI is queued on uGLThread and on mGLView when each is set, so it runs once per
	 * available queue; nothing happens if gameActivity is null.
	 */
	public static void purge() {
		Runnable runnable;
		runnable = new Runnable() {
			
			@Override
			public void run() {
				releaseJNI();
			}
		};

		if (GameActivity.gameActivity != null) {
			if(GameActivity.gameActivity.uGLThread != null)
				GameActivity.gameActivity.uGLThread.queueEvent(runnable);
			if(GameActivity.gameActivity.mGLView != null)
				GameActivity.gameActivity.mGLView.queueEvent(runnable);
		}
	}


	public static native void transactionFailed(boolean net);

	public static native void verifyPurchase(String productId, String orderId,
			String orderContext);

	public static native void getSecureNonce(boolean isSuccess);

	private static native void initJNI();
	
	private static native void releaseJNI();
}

// Stand-in for the Google Play billing client (not served here); see the class comment.
package com.minelor.engine.utils.store.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Google Play billing client (a billing service, not rebuilt). It sells what
 * store_products.json lists, and answers unpaid: its purchase screen is an intent to the Play
 * Store, and only a screen that answers RESULT_OK with purchase data and a signature makes a
 * purchase; where no activity takes that intent, the purchase ends as cancelled. Setup works only
 * where the Play Store app is installed and the app asks for the BILLING permission. A purchase
 * stays owned, in the app's preferences, until it is consumed. Listeners are called on the main
 * thread.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String STORE_PACKAGE = "com.android.vending";
	private static final String BILLING_PERMISSION = "com.android.vending.BILLING";
	private static final String OWNED_PREFERENCES = "iab_owned_purchases";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private Context mContext;
	private boolean mSetupDone = false;
	private boolean mDebugLog = false;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The key is dropped: unlike the Play billing IabHelper, this stub never checks a purchase
	 * signature against it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		IabResult result;
		try {
			mContext.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
			String[] asked = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			mSetupDone = asked != null && Arrays.asList(asked).contains(BILLING_PERMISSION);
			result = mSetupDone ? new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful.")
					: new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"The app does not ask for " + BILLING_PERMISSION + ".");
		} catch (PackageManager.NameNotFoundException e) {
			result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device.");
		}
		logDebug(result.toString());
		final IabResult r = result;
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(r);
			}
		});
	}

	/**
	 * The owned purchases, and with querySkuDetails the details of everything the store sells.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		List<String> skus = new ArrayList<String>();
		if (querySkuDetails) {
			for (SkuDetails details : catalogue()) {
				skus.add(details.getSku());
			}
		}
		querySkuDetailsAsync(skus, listener);
	}

	/**
	 * The owned purchases, and the details of those of skus that the store sells.
	 */
	public void querySkuDetailsAsync(List<String> skus, final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		IabResult result = checkSetup("queryInventory");
		if (result.isSuccess()) {
			inv.mPurchases.addAll(ownedPurchases());
			for (SkuDetails details : catalogue()) {
				if (skus.contains(details.getSku())) {
					inv.mSkuDetails.add(details);
				}
			}
		}
		final IabResult r = result;
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(r, r.isSuccess() ? inv : null);
			}
		});
	}

	/**
	 * Opens the store's purchase screen for sku; its answer comes back through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Nothing refuses a call while another purchase is pending, which the Play billing
		// IabHelper does by throwing; here the later call replaces the pending listener.
		IabResult result = checkSetup("launchPurchaseFlow");
		if (result.isSuccess() && findDetails(sku) == null) {
			result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
		} else if (result.isSuccess() && owned().contains(sku)) {
			result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
		}
		if (result.isFailure()) {
			deliver(listener, result, null);
			return;
		}
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		Intent intent = new Intent(ACTION_PURCHASE).setPackage(STORE_PACKAGE)
				.putExtra("sku", sku).putExtra("developerPayload", extraData);
		if (act.getPackageManager().resolveActivity(intent, 0) == null) {
			// no screen can take the payment: the purchase ends unpaid, as a cancelled screen
			handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			return;
		}
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * False when the result is not the answer of this helper's purchase screen.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		if (resultCode == Activity.RESULT_OK && purchaseData != null && signature != null) {
			try {
				Purchase purchase = new Purchase(purchaseData, signature);
				if (!purchase.getSku().equals(mPurchasingSku)) {
					throw new IllegalArgumentException("purchase of " + purchase.getSku() + " for " + mPurchasingSku);
				}
				ownedStore().edit().putString(purchase.getSku(), purchaseData + "\n" + signature).commit();
				deliver(listener, new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (Exception e) {
				deliver(listener, new IabResult(IabResult.IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
			// A RESULT_OK answer that lacks purchase data or a signature counts as cancelled here,
			// while the Play billing IabHelper reports it as an error.
			deliver(listener, new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		} else {
			deliver(listener, new IabResult(IabResult.IABHELPER_BAD_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// The consume runs on the calling thread and only the listener is posted, while the Play
		// billing IabHelper consumes on a worker thread.
		final IabResult result = consume(purchase);
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	public void dispose() {
		mSetupDone = false;
		mPurchaseListener = null;
	}

	private IabResult consume(Purchase purchase) {
		IabResult result = checkSetup("consume");
		if (result.isFailure()) {
			return result;
		}
		if (!owned().contains(purchase.getSku())) {
			return new IabResult(IabResult.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		}
		ownedStore().edit().remove(purchase.getSku()).commit();
		return new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
	}

	/**
	 * Posting makes even handleActivityResult answer after it returns, while the Play billing
	 * IabHelper calls the purchase listener at once.
	 */
	private void deliver(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
		logDebug("Purchase result: " + result);
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	/**
	 * Gives a failure result, while the Play billing IabHelper throws IllegalStateException when
	 * setup is not done.
	 */
	private IabResult checkSetup(String operation) {
		if (!mSetupDone) {
			return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"IAB helper is not set up. Can't perform operation: " + operation);
		}
		return new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, operation);
	}

	private SharedPreferences ownedStore() {
		return mContext.getSharedPreferences(OWNED_PREFERENCES, Context.MODE_PRIVATE);
	}

	private java.util.Set<String> owned() {
		return ownedStore().getAll().keySet();
	}

	private List<Purchase> ownedPurchases() {
		List<Purchase> purchases = new ArrayList<Purchase>();
		for (Map.Entry<String, ?> entry : ownedStore().getAll().entrySet()) {
			String[] parts = entry.getValue().toString().split("\n", 2);
			try {
				purchases.add(new Purchase(parts[0], parts[1]));
			} catch (Exception e) {
				Log.w(TAG, "unreadable purchase of " + entry.getKey());
			}
		}
		return purchases;
	}

	private SkuDetails findDetails(String sku) {
		for (SkuDetails details : catalogue()) {
			if (details.getSku().equals(sku)) {
				return details;
			}
		}
		return null;
	}

	private static List<SkuDetails> catalogue() {
		List<SkuDetails> list = new ArrayList<SkuDetails>();
		try {
			InputStream in = IabHelper.class.getResourceAsStream("store_products.json");
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			JSONArray products = new JSONArray(scanner.next());
			scanner.close();
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				list.add(new SkuDetails(p.getString("productId"), p.getString("price"), p.getString("currencyCode")));
			}
		} catch (Exception e) {
			Log.e(TAG, "store_products.json could not be read", e);
		}
		return list;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}

/*
 * Keeps no token or time; a missing productId throws here but reads as empty in the billing
 * sample.
 */
package com.minelor.engine.utils.store.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Play billing client: a purchase, read from the store's purchase data.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mOrderId = o.optString("orderId");
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}

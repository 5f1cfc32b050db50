package com.minelor.engine.utils.store.util;

/**
 * Stand-in for the Google Play billing client: what the store sells of one product.
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final String mCurrencyCode;

	SkuDetails(String sku, String price, String currencyCode) {
		mSku = sku;
		mPrice = price;
		mCurrencyCode = currencyCode;
	}

	public String getSku() { return mSku; }
	public String getPrice() { return mPrice; }
	public String getCurrencyCode() { return mCurrencyCode; }

	@Override
	public String toString() {
		return "SkuDetails:" + mSku + " " + mPrice + " " + mCurrencyCode;
	}
}

package com.minelor.engine.utils.store.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play billing client: owned purchases and product details.
 */
public class Inventory {
	final List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
	final List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}

	public List<SkuDetails> getAllSkuDetails() {
		return new ArrayList<SkuDetails>(mSkuDetails);
	}
}

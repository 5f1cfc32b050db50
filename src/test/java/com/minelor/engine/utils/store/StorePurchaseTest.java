package com.minelor.engine.utils.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.minelor.GameTest;
import com.minelor.engine.GameActivity;
import com.minelor.engine.consts.PaymentChannel;
import com.minelor.engine.utils.db.DBUtils;
import com.minelor.enginenew.utils.system.DeviceInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The engine's purchases through StoreUtils, on the billing stand-in. */
public class StorePurchaseTest extends GameTest {

	private GameActivity startStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		GameActivity activity = startGame();
		clearOut();
		return activity;
	}

	/** Buys sku and answers the store's purchase screen with resultCode and data. */
	private void buy(GameActivity activity, String sku, int resultCode, Intent data) {
		StoreUtils.buy(sku);
		idle();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(sku, screen.intent.getStringExtra("sku"));
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		idle();
		drainGL();
	}

	@Test
	public void buyWithoutBillingFailsAndShowsDialog() {
		GameActivity activity = startGame();
		StoreUtils.buy("wz_0099_diamond");
		assertTrue(out().contains("transactionFailed(true)"));
		idle();
		assertEquals("Billing not supported", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void unpaidPurchaseFailsWithoutOrder() {
		GameActivity activity = startStore();
		buy(activity, "wz_0199_diamond", Activity.RESULT_CANCELED, null);
		assertTrue(out().contains("transactionFailed(false)"));
		assertFalse(out().contains("verifyPurchase"));
		assertTrue(DBUtils.getUnclosedOrder(DeviceInfo.getUdid()).isEmpty());
	}

	@Test
	public void paidPurchaseIsVerifiedQueriedAgainAndClosed() {
		GameActivity activity = startStore();
		assertEquals("Billing not supported", StoreUtils.getProductPrice("wz_0499_diamond"));
		String json = "{\"orderId\":\"GPA.1\",\"productId\":\"wz_0499_diamond\",\"developerPayload\":\""
				+ DeviceInfo.getUdid() + "\"}";
		buy(activity, "wz_0499_diamond", Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		String verify = "verifyPurchase(wz_0499_diamond, GPA.1, " + json + ")";
		assertTrue(out().contains(verify));
		ArrayList<OrderInfo> orders = DBUtils.getUnclosedOrder(DeviceInfo.getUdid());
		assertEquals(1, orders.size());
		assertEquals("GPA.1", orders.get(0).getOrderId());
		assertEquals("wz_0499_diamond", orders.get(0).getItemId());
		assertEquals(PaymentChannel.google_play, orders.get(0).getPaymentChannel());

		// the owned purchase reaches the engine again, and the store's prices are known
		clearOut();
		StoreUtils.queryNotFinishItem();
		idle();
		drainGL();
		assertTrue(out().contains(verify));
		assertEquals(1, DBUtils.getUnclosedOrder(DeviceInfo.getUdid()).size());
		assertEquals("$4.99", StoreUtils.getProductPrice("wz_0499_diamond"));
		assertEquals("$99.99", StoreUtils.getProductPrice("wz_9999_diamond"));
		assertEquals("Billing not supported", StoreUtils.getProductPrice("no_such_item"));

		// the engine confirms: the order is closed and the purchase consumed
		StoreUtils.ConfirmTransactionCompleted();
		idle();
		assertTrue(DBUtils.getUnclosedOrder(DeviceInfo.getUdid()).isEmpty());
		assertTrue(new DBUtils().isOrderSaved("GPA.1"));
		clearOut();
		StoreUtils.queryNotFinishItem();
		idle();
		drainGL();
		assertFalse(out().contains("verifyPurchase"));
	}

	@Test
	public void pendingTransactionAndPurchaseInformation() {
		startGame();
		assertTrue(StoreUtils.hasPendingTransaction());
		ShadowLog.clear();
		StoreUtils.getPurchaseInformation("12345");
		StoreUtils.getPurchaseInformation("abc");
		StoreUtils.getPurchaseInformation("");
		StoreUtils.getPurchaseInformation(null);
		ArrayList<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StoreUtils")) {
			logs.add(item.msg.split("\n")[0]);
		}
		assertEquals(3, logs.size());
		assertEquals("native get sercure nonce: 12345", logs.get(0));
		assertTrue(logs.get(1).contains("NumberFormatException"));
		assertEquals("native get sercure nonce: 0", logs.get(2));
	}
}

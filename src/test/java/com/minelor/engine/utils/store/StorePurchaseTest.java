/*
 * Exercises StoreUtils purchases under Robolectric: buy, the purchase activity's result, the
 * engine's verifyPurchase call, the unclosed orders in DBUtils, and the confirm step that closes
 * them. Billing is treated as available only when a package named for the Play Store is installed,
 * which startStore() does before starting the game. Plain startGame() skips that step. pay()
 * answers the purchase screen with purchase JSON whose developerPayload is the device UDID. It
 * returns the exact verifyPurchase line, so later checks can search the output for it. Unclosed
 * orders are looked up by that same UDID.
 */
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
		// Without this package, buy fails immediately, as buyWithoutBillingFailsAndShowsDialog
		// shows.
		shadowOf(app.getPackageManager()).installPackage(store);
		GameActivity activity = startGame();
		clearOut();
		return activity;
	}

	/** Buys sku on a purchase screen that a test registers, which pays it as orderId. */
	private String pay(GameActivity activity, String sku, String orderId) {
		// Registering the screen lets the purchase intent resolve; unpaidPurchaseFailsWithoutOrder
		// leaves it unregistered.
		registerPurchaseScreen();
		StoreUtils.buy(sku);
		idle();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(sku, started.intent.getStringExtra("sku"));
		String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"developerPayload\":\""
				+ DeviceInfo.getUdid() + "\"}";
		// Delivers RESULT_OK with the purchase JSON and signature extras, as if the store screen
		// had returned.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		idle();
		// The verify call reaches the output only after both the UI thread and the engine frame
		// have run.
		drainGL();
		// Expected output has the form verifyPurchase(sku, orderId, json), with the raw JSON last.
		return "verifyPurchase(" + sku + ", " + orderId + ", " + json + ")";
	}

	private void query() {
		// Clearing first keeps only the output of this query.
		clearOut();
		StoreUtils.queryNotFinishItem();
		idle();
		drainGL();
	}

	@Test
	public void buyWithoutBillingFailsAndShowsDialog() {
		GameActivity activity = startGame();
		StoreUtils.buy("wz_0099_diamond");
		// The failure is reported synchronously, before idle(); the flag is true here and false
		// when the purchase screen cannot start.
		assertTrue(out().contains("transactionFailed(true)"));
		idle();
		assertEquals("Billing not supported", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void unpaidPurchaseFailsWithoutOrder() {
		GameActivity activity = startStore();
		// With activity checking on, an intent with no registered activity cannot start, so no
		// screen opens and no order is stored.
		shadowOf(app).checkActivities(true);
		StoreUtils.buy("wz_0199_diamond");
		idle();
		drainGL();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(out().contains("transactionFailed(false)"));
		assertFalse(out().contains("verifyPurchase"));
		assertTrue(DBUtils.getUnclosedOrder(DeviceInfo.getUdid()).isEmpty());
	}

	@Test
	public void paidPurchasesAreVerifiedAndClosedInTheirOrder() {
		GameActivity activity = startStore();
		// Before a store query, a price lookup falls back to the "Billing not supported" text.
		assertEquals("Billing not supported", StoreUtils.getProductPrice("wz_0499_diamond"));
		String verify11 = pay(activity, "wz_0499_diamond", "GPA.11");
		assertTrue(out().contains(verify11));
		ArrayList<OrderInfo> orders = DBUtils.getUnclosedOrder(DeviceInfo.getUdid());
		assertEquals(1, orders.size());
		assertEquals("GPA.11", orders.get(0).getOrderId());
		assertEquals("wz_0499_diamond", orders.get(0).getItemId());
		assertEquals(PaymentChannel.google_play, orders.get(0).getPaymentChannel());
		String verify22 = pay(activity, "wz_0099_diamond", "GPA.22");

		// the store's prices are known; purchases that wait for the engine are not handed on again
		query();
		// Neither paid purchase is resent, because both are still waiting for the engine to
		// confirm them.
		assertFalse(out().contains("verifyPurchase"));
		assertEquals("$4.99", StoreUtils.getProductPrice("wz_0499_diamond"));
		assertEquals("$99.99", StoreUtils.getProductPrice("wz_9999_diamond"));
		assertEquals("Billing not supported", StoreUtils.getProductPrice("no_such_item"));

		// the engine confirms the purchase it was given first: that order is closed and consumed
		StoreUtils.ConfirmTransactionCompleted();
		idle();
		orders = DBUtils.getUnclosedOrder(DeviceInfo.getUdid());
		assertEquals(1, orders.size());
		assertEquals("GPA.22", orders.get(0).getOrderId());
		assertTrue(new DBUtils().isOrderSaved("GPA.11"));

		// the next start hands the purchase that is still owned to the engine again
		startGame();
		// After a restart, the query resends only GPA.22, because GPA.11 was consumed. The
		// unclosed count stays 1, so resending adds no duplicate order.
		query();
		assertFalse(out().contains(verify11));
		assertTrue(out().contains(verify22));
		assertEquals(1, DBUtils.getUnclosedOrder(DeviceInfo.getUdid()).size());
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
			// Only the first line of each message is kept, since exception logs carry a stack
			// trace after it.
			logs.add(item.msg.split("\n")[0]);
		}
		// Four calls leave three entries: "12345" is echoed, "abc" logs a NumberFormatException,
		// and the third entry reports 0 for the empty or null id.
		assertEquals(3, logs.size());
		assertEquals("native get sercure nonce: 12345", logs.get(0));
		assertTrue(logs.get(1).contains("NumberFormatException"));
		assertEquals("native get sercure nonce: 0", logs.get(2));
	}
}

/*
 * Drives UnityPlatformSdk's static pay calls under Robolectric and checks the UnitySendMessage
 * lines printed back to the "Shop" object. Whether the Play Store package is installed decides
 * whether pay init succeeds. Whether a purchase screen is registered decides whether a pay can be
 * answered; without one the pay ends as cancelled. Before each test the GooglePaySdk and
 * PluginActivityManager singletons are cleared, so calling reset in the middle of a test acts like
 * a new launch that still sees the purchases the earlier game left unconsumed.
 */
package com.minelor.GamePlatformSdk;

import static com.minelor.GamePlatformSdk.UnityPlatformSdk.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.minelor.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Unity's pay calls and the messages Unity gets back, against the billing stand-in. */
public class UnityPaySdkTest extends GameTest {
	static final String ITEMS = "[{\"productId\":\"wz_0099_diamond\",\"productPayType\":0}]";
	static final String PAY = "{\"productId\":\"wz_0099_diamond\",\"orderId\":\"o1\"}";
	ShadowActivity shop;

	@Before
	public void reset() throws Exception {
		// Both singletons keep their state across tests; clearing them makes the next init build
		// them again.
		setStatic(GooglePaySdk.class, "_instance", null);
		setStatic(PluginActivityManager.class, "_instance", null);
	}

	void playStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// Installing this package is what lets pay init succeed; without it, init sends no message
		// and Pay answers "do not init".
		shadowOf(app.getPackageManager()).installPackage(store);
	}

	/** Unity's init and pay init, then what Unity was told since the last look. */
	String init() {
		shop = shadowOf(startGame());
		_PlatformSdkInit("Shop");
		_PlatformSdkPayInit(ITEMS);
		idle();
		return messages();
	}

	String messages() {
		// Drops every captured line that does not start with UnitySendMessage and then clears the
		// capture, so each call returns only the messages sent since the previous call.
		String s = out().replaceAll("(?m)^(?!UnitySendMessage).*\n", "");
		clearOut();
		return s;
	}

	/** Pays on the purchase screen that Pay opened, with a purchase of its sku. */
	void answer() {
		// The purchase screen's intent carries the sku and developerPayload that Pay chose; the
		// reply echoes both inside INAPP_PURCHASE_DATA and adds a signature, the form the billing
		// result takes.
		Intent screen = shop.getNextStartedActivityForResult().intent;
		Intent data = new Intent().putExtra("INAPP_DATA_SIGNATURE", "sig").putExtra("INAPP_PURCHASE_DATA",
				"{\"orderId\":\"G1\",\"productId\":\"" + screen.getStringExtra("sku") + "\",\"developerPayload\":\""
						+ screen.getStringExtra("developerPayload") + "\"}");
		shop.receiveResult(screen, Activity.RESULT_OK, data);
		idle();
	}

	static String msg(String method, String message) {
		return "UnitySendMessage(Shop, " + method + ", " + message + ")\n";
	}

	@Test
	public void withoutGooglePlayOnlyPayAnswers() {
		assertEquals("", init());
		_PlatformSdkPay(PAY);
		// Without the store, init sends no callback at all, yet Pay still fails with "do not
		// init".
		assertEquals(msg("OnPayFailedCallback", "do not init"), messages());
	}

	@Test
	public void payAndConfirm() {
		playStore();
		shop = shadowOf(startGame());
		_PlatformSdkInit("Shop");
		// A pay sent before pay init fails. The first pay init succeeds with a product list that
		// carries price and currency, and a second pay init is refused with "sdk has already
		// init".
		_PlatformSdkPay(PAY);
		_PlatformSdkPayInit(ITEMS);
		idle();
		_PlatformSdkPayInit(ITEMS);
		assertEquals(msg("OnInitSucCallback", "") + msg("OnPayFailedCallback", "do not init")
				+ msg("OnPayInitSucCallback", "[{\"productId\":\"wz_0099_diamond\",\"displayPrice\":\"$0.99\","
						+ "\"price\":\"0.99\",\"currencyCode\":\"USD\"}]")
				+ msg("OnPayInitFailedCallback", "sdk has already init"), messages());

		// no screen takes the payment: the stand-in answers it as cancelled
		_PlatformSdkPay(PAY);
		// The second pay arrives while the first is still running and is refused at once with "Pay
		// unfinished"; after idle the first ends with "1" and no transaction is left pending.
		_PlatformSdkPay(PAY);
		idle();
		assertNull(shop.getNextStartedActivityForResult());
		assertEquals(msg("OnPayFailedCallback", "Pay unfinished") + msg("OnPayFailedCallback", "1"), messages());
		assertFalse(_PlatformSdkHasPendingTransaction());

		registerPurchaseScreen();
		_PlatformSdkPay(PAY);
		answer();
		// The success payload puts Unity's orderId "o1" in productName and the raw purchase JSON,
		// whose developerPayload is also "o1", in extension.
		assertEquals(msg("OnPaySucCallback", "{\"productId\":\"wz_0099_diamond\",\"productName\":\"o1\",\"extension\":"
				+ "\"{\\\"orderId\\\":\\\"G1\\\",\\\"productId\\\":\\\"wz_0099_diamond\\\",\\\"developerPayload\\\":"
				+ "\\\"o1\\\"}\",\"signature\":\"sig\"}"), messages());
		assertTrue(_PlatformSdkHasPendingTransaction());

		// The first confirm starts consuming, and the second, sent before idle, is refused with
		// "Pay Consuming"; after the consume completes, a third confirm finds nothing left to
		// consume.
		_PlatformSdkPayConfirm();
		_PlatformSdkPayConfirm();
		idle();
		assertFalse(_PlatformSdkHasPendingTransaction());
		_PlatformSdkPayConfirm();
		assertEquals(msg("OnConsumeFailedCallback", "Pay Consuming") + msg("OnConsumeSucCallback", "wz_0099_diamond")
				+ msg("OnConsumeFailedCallback", "you have not cosuming item"), messages());

		// the game's destroy closes the store: a later answer of its screen reaches no one
		_PlatformSdkPay(PAY);
		game.pause().stop().destroy();
		answer();
		assertEquals("", messages());
	}

	@Test
	public void unfinishedPurchaseOfAnEarlierGame() throws Exception {
		playStore();
		registerPurchaseScreen();
		init();
		_PlatformSdkPay(PAY);
		answer();
		// Clearing the singletons while keeping the app's data acts as a relaunch: the unconsumed
		// purchase comes back through OnGetUnfinishedPayCallback at the end of the second init's
		// messages.
		reset();
		String unfinished = init();
		assertTrue(unfinished, unfinished.endsWith(msg("OnGetUnfinishedPayCallback", "[{\"productId\":\"wz_0099_diamond\","
				+ "\"productName\":\"o1\",\"signature\":\"sig\",\"extension\":\"{\\\"orderId\\\":\\\"G1\\\","
				+ "\\\"productId\\\":\\\"wz_0099_diamond\\\",\\\"developerPayload\\\":\\\"o1\\\"}\"}]")));

		// Pay hands the unfinished purchase over again instead of opening the store
		_PlatformSdkPay(PAY);
		// No purchase screen is started, and the payload handed over again carries orderId "o1"
		// after the signature.
		assertNull(shop.getNextStartedActivityForResult());
		assertTrue(messages().contains("\"signature\":\"sig\",\"orderId\":\"o1\"}"));

		// A confirm with a list consumes only the skus it names. A list without the pending sku
		// leaves it pending and sends no message; a comma-separated list that includes it consumes
		// it, with an empty success message.
		_PlatformSdkPayConfirm("wz_0199_diamond");
		idle();
		assertTrue(_PlatformSdkHasPendingTransaction());
		_PlatformSdkPayConfirm("wz_0199_diamond,wz_0099_diamond");
		idle();
		assertFalse(_PlatformSdkHasPendingTransaction());
		assertEquals(msg("OnConsumeSucCallback", ""), messages());
	}
}

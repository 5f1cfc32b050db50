/*
 * Drives AnalyticsManager, started by a game, and checks what reaches the Adjust stub's static
 * lists and the Firebase instance's logged events. Static state outlives a test, so @Before resets
 * the manager singleton, the register date and the stub's lists. It then starts the game and
 * clears Firebase's log. Events and purchases go to both plug-ins unless a missing token or the
 * register date holds one back. Install referrers arrive by broadcast and come back through the
 * callbacks set on AnalyticsAdjust.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.minelor.GameTest;
import com.minelor.platformsdk.plugins.AdjustAttributionCallback;
import com.minelor.platformsdk.plugins.AdjustDeeplinkResponseCallback;
import com.minelor.platformsdk.plugins.AnalyticsAdjust;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The engine's analytics calls through AnalyticsManager to the Adjust and Firebase plug-ins.
 */
public class AnalyticsTest extends GameTest {
	private AnalyticsManager manager;
	private List<FirebaseAnalytics.LoggedEvent> firebase;

	@Before
	public void startPlugins() throws Exception {
		// Clearing the singleton makes sharedInstance below build a new manager for this game.
		setStatic(AnalyticsManager.class, "_instance", null);
		EventTracker.setUserRegisterDate("");
		Adjust.trackedEvents.clear();
		Adjust.sessionCallbackParameters.clear();
		startGame();
		manager = AnalyticsManager.sharedInstance();
		firebase = FirebaseAnalytics.getInstance(app).loggedEvents;
		// Cleared after the start, so only events from the test body are counted.
		firebase.clear();
	}

	private AdjustEvent lastAdjustEvent() {
		return Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
	}

	private FirebaseAnalytics.LoggedEvent lastFirebaseEvent() {
		return firebase.get(firebase.size() - 1);
	}

	@Test
	public void eventReachesBothPlugins() {
		manager.setUserID("42");
		manager.setCustomerUID("", "cu1");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_attribute", 7);
		manager.trackEvent("tgts_track_achieved_level", params);
		AdjustEvent event = lastAdjustEvent();
		// The token comes from the event's entry in the settings. The user id and customer UID set
		// above travel as callback parameters.
		assertEquals("l0l0l0", event.eventToken);
		assertEquals("cu1", event.callbackParameters.get("open_udid"));
		assertEquals("42", event.callbackParameters.get("user_id"));
		assertEquals("tgts_track_achieved_level", lastFirebaseEvent().name);
		// For this event Firebase gets only achievement_id, holding the event_attribute value 7 as
		// a string.
		assertEquals("7", lastFirebaseEvent().params.getString("achievement_id"));
		assertEquals(1, lastFirebaseEvent().params.size());

		manager.trackEvent("tgts_track_enter_game");
		assertEquals("e0e0e0", lastAdjustEvent().eventToken);
		// With no parameters Firebase logs the event with null params.
		assertEquals(null, lastFirebaseEvent().params);

		// no token in the settings: logged, not sent to Adjust; Firebase copies each parameter
		int sent = Adjust.trackedEvents.size();
		params.put("gold", 5);
		params.put("note", null);
		manager.trackEvent("shop_open", params);
		assertEquals(sent, Adjust.trackedEvents.size());
		assertTrue(ShadowLog.getLogsForTag("AnalyticsAdjust").toString().contains("Track event failed"));
		// Numbers arrive as strings, and event_attribute is still in the map from the first call.
		assertEquals("5", lastFirebaseEvent().params.getString("gold"));
		assertEquals("7", lastFirebaseEvent().params.getString("event_attribute"));
		// A null value becomes an empty string.
		assertEquals("", lastFirebaseEvent().params.getString("note"));
	}

	private List<Double> purchaseValues() {
		List<Double> values = new ArrayList<Double>();
		for (FirebaseAnalytics.LoggedEvent e : firebase) {
			if (e.name.equals("Purchase")) values.add(e.params.getDouble("value"));
		}
		return values;
	}

	@Test
	public void purchaseReachesBothPlugins() {
		manager.setUserID("42");
		manager.trackPurchase("wz_3499", "Pack", 17.5, 2, "T1");
		AdjustEvent event = lastAdjustEvent();
		assertEquals("p0p0p0", event.eventToken);
		// Revenue is price times count: 17.5 × 2 = 35.0, sent in USD with the given order id.
		assertEquals(35.0, event.revenue, 0.001);
		assertEquals("USD", event.currency);
		assertEquals("T1", event.orderId);
		// The first Firebase event carries the whole 35.0, and the Purchase events after it add up
		// to it: 10 + 10 + 15 = 35.
		assertEquals("ecommerce_purchase", firebase.get(0).name);
		assertEquals(35.0, firebase.get(0).params.getDouble("value"), 0.001);
		assertEquals("[10.0, 10.0, 15.0]", purchaseValues().toString());

		firebase.clear();
		// With 250 × 1 the revenue is spread over ten Purchase events, the last holding 160.
		manager.trackPurchase("wz_25000", "Chest", 250, 1, "");
		List<Double> values = purchaseValues();
		assertEquals(10, values.size());
		assertEquals(160.0, values.get(9), 0.001);
		// With an empty order id each event gets its own transaction id, starting with the user id
		// and a dash.
		String first = firebase.get(0).params.getString("transaction_id");
		assertTrue(first.startsWith("42-"));
		assertNotEquals(first, firebase.get(1).params.getString("transaction_id"));
	}

	@Test
	public void regularUserIsNotReportedToFirebase() {
		// the start records the app's first open, before any event asks for it
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
				app.getSharedPreferences("analytics_sp", 0).getString("app_first_open_date", null));
		// A register date before today's first-open date keeps both calls out of Firebase while
		// Adjust still gets both; a date after it lets the event through.
		EventTracker.setUserRegisterDate("2000-01-01");
		manager.trackEvent("tgts_track_enter_game");
		manager.trackPurchase("wz_0099_diamond", "Pack", 0.99, 1, "T2");
		assertEquals(0, firebase.size());
		assertEquals(2, Adjust.trackedEvents.size());

		EventTracker.setUserRegisterDate("2999-01-01");
		manager.trackEvent("tgts_track_enter_game");
		assertEquals(1, firebase.size());
	}

	@Test
	public void userIdsAndPushToken() {
		manager.setUserID("42");
		manager.setCustomerUID("", "cu1");
		manager.setPushToken("");
		// The empty token is followed by "tok", the one Adjust keeps.
		manager.setPushToken("tok");
		assertEquals("42", Adjust.sessionCallbackParameters.get("user_id"));
		assertEquals("cu1", Adjust.sessionCallbackParameters.get("open_udid"));
		assertEquals("cu1", manager.getCustomerUID(""));
		assertEquals("42", FirebaseAnalytics.getInstance(app).getUserId());
		assertTrue(ShadowLog.getLogsForTag("AnalyticsFireBase").toString().contains("setUserProperty customer_openudid   cu1"));
		assertEquals("tok", Adjust.pushToken);
	}

	@Test
	public void installReferrerReachesTheEnginesCallbacks() {
		final List<String> attribution = new ArrayList<String>();
		final List<Uri> deeplinks = new ArrayList<Uri>();
		AnalyticsAdjust adjust = (AnalyticsAdjust) manager.getAnalytics("Adjust");
		adjust.setAttributionCallback(new AdjustAttributionCallback() {
			public void onAttributionCallback(String trackerToken, String trackerName, String network, String campaign,
					String adgroup, String creative, String clickLabel, String adid) {
				attribution.add(trackerToken + "|" + network + "|" + campaign + "|" + clickLabel);
			}
		});
		adjust.setDeeplinkResponseCallback(new AdjustDeeplinkResponseCallback() {
			public boolean onDeeplinkResponseCallback(Uri deeplink) {
				deeplinks.add(deeplink);
				return true;
			}
		});
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=net&utm_campaign=camp&adjust_tracker=abc&adjust_label=lbl"
						+ "&adjust_deeplink=game%3A%2F%2Fopen"));
		idle();
		assertEquals("[abc|net|camp|lbl]", attribution.toString());
		assertEquals("[game://open]", deeplinks.toString());
	}

	@Test
	public void installReferrerBeforeTheStartIsKeptForIt() throws Exception {
		// With no config the stub stores the referrer in its shared preferences instead of calling
		// listeners. Adjust.onCreate during startGame then replays and removes it.
		setStatic(Adjust.class, "config", null); // no game has started in this process yet
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=net&adjust_tracker=abc&adjust_deeplink=game%3A%2F%2Fopen"));
		idle();
		ShadowLog.clear();
		startGame();
		String logs = ShadowLog.getLogsForTag("AnalyticsAdjust").toString();
		// The tracker name joins only the known levels, so network "net" alone gives tn:net.
		assertTrue(logs, logs.contains("attribution: tt:abc tn:net net:net"));
		assertTrue(logs, logs.contains("deeplink to open: game://open"));
	}

	@Test
	public void logLevelMapping() throws Exception {
		Analytics adjust = manager.getAnalytics("Adjust");
		// Levels 0 and 6 both map to ASSERT; 1 to 5 run from ERROR to VERBOSE.
		String[] expected = { "ASSERT", "ERROR", "WARN", "INFO", "DEBUG", "VERBOSE", "ASSERT" };
		for (int level = 0; level <= 6; level++) {
			clearOut();
			adjust.info.put("LogLevel", level);
			// onCreate builds the Adjust config again, and the stub prints its log level. clearOut
			// above keeps a previous round's line from matching.
			adjust.onCreate(game.get());
			assertTrue(out(), out().contains("logLevel=" + expected[level]));
		}
	}
}

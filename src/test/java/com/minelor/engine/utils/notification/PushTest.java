/*
 * Covers GCMIntentService's handling of registration, unregistration, errors and messages, and
 * LocalNotificationService together with NotificationUtils for scheduled local pushes. The
 * foreground task set through ActivityManager decides whether a push is shown: nothing appears
 * while the game's own package is in front. Remote pushes are driven by building the service with
 * a c2dm intent. Local pushes are queued by NotificationUtils as texts, times and types and handed
 * to the service when the game pauses, or given to the service directly as those arrays. Each test
 * first clears the shown notifications and the static alert mute flag.
 */
package com.minelor.engine.utils.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.GameTest;
import com.minelor.engine.GameActivity;
import com.minelor.engine.google.gcm.GCMUtils;
import com.minelor.engine.google.gcm.GCMMessageActivity;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.reignofwar.CustomGameActivity;
import com.minelor.reignofwar.GCMIntentService;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** GCM's remote pushes (GCMIntentService) and the engine's local pushes (LocalNotificationService). */
public class PushTest extends GameTest {
	private static final String GCM = "com.google.android.c2dm.intent.";
	private NotificationManager manager;
	private ShadowNotificationManager shown;

	@Before
	public void reset() {
		// isAlertMute is static and one test sets it, so it is reset for all the others.
		GCMIntentService.isAlertMute = false;
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shown = shadowOf(manager);
		// Clearing at the start makes shown.size() count only this test's notifications.
		manager.cancelAll();
	}

	/** The device's foreground task; null for none listed, as newer systems list only the app's own. */
	private void front(String pkg) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (pkg != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(pkg, pkg + ".Top");
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private void googleServices() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Installing the Google services framework package is what lets the game start GCM
		// registration.
		shadowOf(app.getPackageManager()).installPackage(gsf);
	}

	private static void gcm(Intent intent) {
		// Builds a new service for each intent and delivers the intent once, as start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private static String b64(String s) {
		// Message text and alert url travel Base64-encoded, and the service decodes them.
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	private static Intent message(String msg, String... extras) {
		Intent i = new Intent(GCM + "RECEIVE").putExtra("message", msg);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return i;
	}

	private static Intent registration(String key, String value) {
		return new Intent(GCM + "REGISTRATION").putExtra(key, value);
	}

	private static int queuedForEngine() throws Exception {
		// Counts the events waiting in the GL thread's queue, read by reflection from mEventQueue.
		return ((List<?>) getField(GameActivity.gameActivity.uGLThread, "mEventQueue")).size();
	}

	@Test
	public void registrationAndUnregistrationReachTheEngine() throws Exception {
		googleServices();
		startGame();
		// After the first frame, the service that was started is GCMIntentService, and the
		// registration_id it carries is then stored.
		drainGL();
		Intent reg = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), reg.getComponent().getClassName());
		gcm(reg);
		assertEquals(reg.getStringExtra("registration_id"), GCMRegistrar.getRegistrationId(app));
		// A successful registration queues exactly one event for the engine.
		assertEquals(1, queuedForEngine()); // SendPushInfo
		drainGL();

		// unregistration tells the server only when the server holds the registration
		gcm(registration("unregistered", app.getPackageName()));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		// While onServer is unset, unregistration clears the id and queues nothing; once onServer
		// is true in GCM's preferences, one event is queued.
		assertEquals(0, queuedForEngine());
		app.getSharedPreferences("com.google.android.gcm", 0).edit().putBoolean("onServer", true).commit();
		gcm(registration("unregistered", app.getPackageName()));
		assertEquals(1, queuedForEngine());
	}

	@Test
	public void aKnownIdNotYetOnTheServerStaysRegistered() throws Exception {
		googleServices();
		app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "APA91known").commit();
		startGame();
		// Registration runs as a task held in GCMUtils.mRegisterTask; the test waits up to 5 s,
		// idling the main looper, for the task to finish and clear the field.
		for (int i = 0; i < 250 && getField(GCMUtils.class, "mRegisterTask") != null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNull(getField(GCMUtils.class, "mRegisterTask"));
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			// A stored id that is not yet on the server must not lead to an unregistration
			// request.
			assertFalse(started.hasExtra("unregistered"));
		}
	}

	@Test
	public void messageWhileAnotherAppIsInFront() {
		startGame();
		front("com.other.app");
		// Google's push server broadcasts the message; the GCM receiver hands it to the GCM service
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// The category names the app's package, and the SEND permission is granted, so the
		// broadcast reaches the GCM receiver.
		app.sendBroadcast(message(b64("Hello <b>chief</b>"), "push_type", "7", "sound", "boing.wav")
				.addCategory(app.getPackageName()));
		idle();
		Intent received = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), received.getComponent().getClassName());
		gcm(received);
		Notification n = shown.getAllNotifications().get(0);
		assertEquals("Reign of War", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The title is fixed, and the decoded text loses its <b> tags.
		assertEquals("Hello chief", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		int boing = app.getResources().getIdentifier("boing", "raw", app.getPackageName());
		assertNotEquals(0, boing);
		// The sound extra names a raw resource by file name: boing.wav maps to the raw resource
		// boing and to an android.resource URI with its id.
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + boing), n.sound);
		ShadowPendingIntent open = shadowOf(n.contentIntent);
		// push_type 7 becomes the pending intent's request code and also travels in the intent
		// that opens CustomGameActivity.
		assertEquals(7, open.getRequestCode());
		assertEquals(CustomGameActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
		assertEquals("7", open.getSavedIntent().getStringExtra("push_type"));

		// a sound the app lacks leaves the device's default sound; no task listed is not the game
		manager.cancelAll();
		front(null);
		gcm(message(b64("Hi"), "sound", "fanfare.mp3"));
		n = shown.getAllNotifications().get(0);
		assertNull(n.sound);
		// An unknown sound leaves sound null and sets DEFAULT_SOUND in defaults; front(null) shows
		// that an empty task list counts as the game not being in front.
		assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);

		// need_alert shows the alert screen instead; OK opens the url and closes it
		manager.cancelAll();
		gcm(message(b64("Update now"), "need_alert", "true", "url", b64("https://example.com/update")));
		// need_alert starts GCMMessageActivity instead of posting a notification.
		assertEquals(0, shown.size());
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(GCMMessageActivity.class.getName(), alert.getComponent().getClassName());
		ActivityController<GCMMessageActivity> screen = Robolectric.buildActivity(GCMMessageActivity.class, alert).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update now", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The url is decoded from Base64 before it is opened.
		assertEquals(Uri.parse("https://example.com/update"), shadowOf(app).getNextStartedActivity().getData());
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void nothingShownWhileTheGameIsInFrontOrForAnEmptyMessage() {
		startGame();
		front(app.getPackageName());
		// With the game in front, neither a notification nor the alert screen appears; with
		// another app in front, an empty message still shows nothing.
		gcm(message(b64("Hi"), "need_alert", "true"));
		gcm(message(b64("Hi")));
		front("com.other.app");
		gcm(message(""));
		assertEquals(0, shown.size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void accountErrorsShowTheirDialogsUnlessMuted() {
		startGame();
		GCMIntentService.isAlertMute = true;
		gcm(registration("error", "ACCOUNT_MISSING"));
		gcm(registration("error", "AUTHENTICATION_FAILED"));
		idle();
		// While muted, neither account error opens a dialog; once unmuted, each error opens its
		// own titled dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GCMIntentService.isAlertMute = false;
		gcm(registration("error", "ACCOUNT_MISSING"));
		idle();
		assertEquals("Google account missing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		gcm(registration("error", "AUTHENTICATION_FAILED"));
		idle();
		assertEquals("Authentication failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void queuedLocalPushesGoToTheServiceWhileTheGameIsAway() {
		startGame();
		while (shadowOf(app).getNextStoppedService() != null);
		// Nothing is queued yet, so there is no intent to start the service with.
		assertNull(NotificationUtils.getStartLocalPushIntent());
		NotificationUtils.addLocalPush("Farm built", 1000, "1");
		// A second push with the same text replaces the first, so "Farm built" keeps time 2000 and
		// type 2.
		NotificationUtils.addLocalPush("Farm built", 2000, "2");
		NotificationUtils.addLocalPush("Attack", 3000, "3");
		NotificationUtils.setLocalPushSwitch("OTHER", true);
		// An unknown switch name is ignored and not stored in the preferences.
		assertFalse(DataUtils.getSharedPreferences().contains("OTHER"));
		// Queued pushes give no start intent until a known switch is on; with BUILD then off and
		// COMBAT on, both texts still go to the service.
		assertNull(NotificationUtils.getStartLocalPushIntent());
		NotificationUtils.setLocalPushSwitch("BUILD", true);
		assertNotNull(NotificationUtils.getStartLocalPushIntent());
		NotificationUtils.setLocalPushSwitch("BUILD", false);
		NotificationUtils.setLocalPushSwitch("COMBAT", true);

		game.pause();
		// Pausing the game starts the service with the queued pushes as three parallel arrays,
		// matched here by index.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LocalNotificationService.class.getName(), start.getComponent().getClassName());
		String[] texts = start.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS);
		Map<String, String> pushes = new HashMap<>();
		for (int i = 0; i < texts.length; i++) {
			pushes.put(texts[i], start.getLongArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES)[i] + " "
					+ start.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TYPE)[i]);
		}
		assertEquals(Map.of("Farm built", "2000 2", "Attack", "3000 3"), pushes);
		game.resume();
		// Resuming the game stops the service again.
		assertEquals(LocalNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		NotificationUtils.cancelAllLocalPush();
		// Cancelling clears the queue, so no start intent remains.
		assertNull(NotificationUtils.getStartLocalPushIntent());
	}

	private static Intent localPushes(long... times) {
		String[] texts = new String[times.length];
		for (int i = 0; i < times.length; i++) {
			texts[i] = "push " + i;
		}
		// The contents and types arrays hold the same texts; only the times differ from push to
		// push.
		return new Intent().putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, texts)
				.putExtra(LocalNotificationService.KEY_NOTIFICATION_TYPE, texts).putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, times);
	}

	private static ServiceController<LocalNotificationService> localService(Intent intent) {
		return Robolectric.buildService(LocalNotificationService.class, intent).create();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void serviceShowsEachPushAtItsTimeUnlessTheGameIsInFront() throws Exception {
		front("com.other.app");
		long now = System.currentTimeMillis();
		// One push is already due and one comes 1.5 s later; each is shown under its own id, 200
		// plus its index.
		LocalNotificationService service = localService(localPushes(now - 1000, now + 1500)).startCommand(0, 1).get();
		await(() -> shown.size() == 1);
		assertEquals("push 0", shown.getNotification(200).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(shown.getNotification(201));
		// The service keeps running while a push is still waiting and stops itself after the last
		// one.
		assertFalse(shadowOf(service).isStoppedBySelf());
		front(null);
		await(() -> shown.size() == 2 && shadowOf(service).isStoppedBySelf());
		assertEquals("push 1", shown.getNotification(201).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		manager.cancelAll();
		front(app.getPackageName());
		LocalNotificationService inFront = localService(localPushes(now)).startCommand(0, 1).get();
		await(() -> shadowOf(inFront).isStoppedBySelf());
		// With the game in front, the due push is skipped and the service still stops itself.
		assertEquals(0, shown.size());
	}

	@Test
	public void redeliveryNeedsASwitchAndStoppingCancelsShownAndPending() throws Exception {
		startGame();
		front("com.other.app");
		long now = System.currentTimeMillis();
		Intent pushes = localPushes(now - 1000, now + 1500);
		LocalNotificationService off = localService(pushes).get();
		// With no switch on, the service refuses the intent, stops itself and asks not to be
		// restarted; with COMBAT on, it asks for redelivery instead.
		assertEquals(Service.START_NOT_STICKY, off.onStartCommand(pushes, 1, 1));
		assertTrue(shadowOf(off).isStoppedBySelf());

		NotificationUtils.setLocalPushSwitch("COMBAT", true);
		ServiceController<LocalNotificationService> on = localService(pushes);
		assertEquals(Service.START_REDELIVER_INTENT, on.get().onStartCommand(pushes, 1, 1));
		await(() -> shown.size() == 1);
		while (shadowOf(app).getNextStoppedService() != null);
		// stopLocalPushService cancels the shown push and stops the service; after destroy, the
		// waiting push never appears, even once its time has passed.
		NotificationUtils.stopLocalPushService();
		assertEquals(0, shown.size());
		assertEquals(LocalNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		on.destroy();
		// Sleeps until 2 s after now, past the second push's time at 1.5 s.
		Thread.sleep(Math.max(0, now + 2000 - System.currentTimeMillis()));
		assertEquals(0, shown.size());
	}
}

package com.minelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.db.GameDB;
import com.minelor.engine.utils.store.util.IabHelper;
import com.minelor.reignofwar.CustomGameActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs each test on Robolectric with the game's own start, and keeps what the engine stand-ins
 * print (System.out) for the test to read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	private PrintStream original;
	private ByteArrayOutputStream captured;
	protected Application app;

	@Before
	public void captureOutput() throws Exception {
		app = RuntimeEnvironment.getApplication();
		original = System.out;
		captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new TeeStream(original, captured), true, "UTF-8"));
		// a new test has a new data folder: the database helper of an earlier game is stale
		if (GameActivity.gameActivity != null) {
			setStatic(GameDB.class, "sharedDB", null);
		}
	}

	@After
	public void restoreOutput() {
		System.setOut(original);
	}

	/** What has been printed since the test started. */
	protected String out() {
		System.out.flush();
		try {
			return captured.toString("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected void clearOut() {
		captured.reset();
	}

	protected ActivityController<CustomGameActivity> game;

	/** CustomGameActivity created and resumed, as the splash starts it. */
	protected CustomGameActivity startGame() {
		game = Robolectric.buildActivity(CustomGameActivity.class).setup();
		idle();
		return game.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The engine's frame: runs what Java queued for it. */
	protected static void drainGL() {
		GameActivity.CallThreadOnGLThread();
	}

	/** A Play Store purchase screen that the test answers: the only way to pay the billing stand-in. */
	protected void registerPurchaseScreen() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.vending";
		info.activityInfo.name = "PurchaseScreen";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(IabHelper.ACTION_PURCHASE).setPackage("com.android.vending"), info);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object getField(Object target, String name) throws Exception {
		Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
		while (true) {
			try {
				Field f = cls.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target instanceof Class ? null : target);
			} catch (NoSuchFieldException e) {
				cls = cls.getSuperclass();
				if (cls == null) throw e;
			}
		}
	}

	private static class TeeStream extends java.io.OutputStream {
		private final java.io.OutputStream a, b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public synchronized void write(int c) throws java.io.IOException {
			a.write(c);
			b.write(c);
		}

		@Override
		public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
			a.write(buf, off, len);
			b.write(buf, off, len);
		}
	}
}

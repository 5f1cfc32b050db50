/*
 * Checks DeviceInfo, GL2JNILib, the layout's window-resize callback, the application's crash
 * handler, LocaleUitls and GameActivity's HTTP status check. Most tests start a
 * CustomGameActivity, then read static fields or search out() for the engine's printed calls. Work
 * queued for the GL thread shows up there only after drainGL. The server field is shared with the
 * @After method, which stops it after each test.
 */
package com.minelor.enginenew.utils.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.minelor.GameTest;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.reignofwar.CustomGameActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Device information, paths, sensors, window resize, crash handling, locales and the status check. */
public class DeviceSystemTest extends GameTest {
	HttpServer server;

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	/**
	 * String.matches must fit the whole message, so callers wrap their pattern in .* or .+ and add
	 * (?s) where a message spans lines.
	 */
	private static boolean logged(String tag, int type, String regex) {
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag))
			if (l.type == type && l.msg.matches(regex)) return true;
		return false;
	}

	/**
	 * Locale.US fixes the decimal point, so the expected strings do not change with the default
	 * locale.
	 */
	private static String screen() {
		return String.format(Locale.US, "%dx%d %.4f %.4f", DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight(),
				DeviceInfo.getMinScale(), DeviceInfo.getMaxScale());
	}

	@Test
	public void deviceInfo() {
		// Both ids are set before the game starts, so whatever DeviceInfo reads from them at start
		// is the same on every run and the udid below can be a fixed string.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "S3R");
		CustomGameActivity a = startGame();
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(ext + "/reignofwar", DeviceInfo.getAppPath());
		assertEquals(ext + "/reignofwar/docs", DeviceInfo.getDocPath());
		assertEquals(a.getFilesDir().getAbsolutePath(), DeviceInfo.getHomePath());
		assertEquals(a.getCacheDir().getAbsolutePath(), DeviceInfo.getTempPath());
		for (String p : new String[] { DeviceInfo.getAppPath(), DeviceInfo.getDocPath(), DeviceInfo.getHomePath(), DeviceInfo.getTempPath() })
			assertTrue(p, new File(p).isDirectory());
		assertEquals("01b36f7524627ef7f1e288bdecd55c35", DeviceInfo.getUdid());
		assertEquals("en Reign of War com.minelor.kow.googleplay 1.0 1", DeviceInfo.getLanguage() + " " + DeviceInfo.getAppName()
				+ " " + DeviceInfo.getPackageName() + " " + DeviceInfo.getVersionName() + " " + DeviceInfo.getVersionCode());
		assertTrue(logged("DeviceInfo", Log.VERBOSE, "Current available memory: [\\d.,]+ [kMGT]?B"));
		assertEquals(0, ResUtil.getStringId(app, "no_such_name"));
		// GameActivity's screen (stage 640x960), then a long landscape one (640x1136) and a short one (768x1024)
		assertEquals("320x470 0.4896 0.5000", screen());
		// The first check works out as 470/960 ≈ 0.4896 and 320/640 = 0.5000. Min and max are the
		// smaller and larger of the two ratios. Given 1920 and 1080, the shorter side comes out as
		// the width: 1080/640 = 1.6875 and 1920/1136 ≈ 1.6901.
		DeviceInfo.reInitScreenInfo(1920, 1080);
		assertEquals("1080x1920 1.6875 1.6901", screen());
		// Here 600/768 and 800/1024 are both 0.78125, so min and max agree.
		DeviceInfo.reInitScreenInfo(600, 800);
		assertEquals("600x800 0.7813 0.7813", screen());
	}

	@Test
	public void glLib() throws Exception {
		CustomGameActivity a = startGame();
		// Before any obb file exists the third setPaths argument is empty, hence the bare ")".
		String paths = "setPaths(" + DeviceInfo.getAppPath() + ", " + DeviceInfo.getDocPath() + ", ";
		assertTrue(out().contains(paths + ")"));
		String pkg = a.getPackageName();
		File obb = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/Android/obb/" + pkg + "/main.1." + pkg + ".obb");
		// mkdirs and createNewFile return true only when they create something, so a file left
		// from an earlier run would fail here.
		assertTrue(obb.getParentFile().mkdirs() && obb.createNewFile());
		GL2JNILib.setupPaths();
		assertTrue(out().contains(paths + obb + "!/reignofwar)"));
		assertEquals("sdk=35", new String(GL2JNILib.getResource("./robolectric.properties")).trim());
		assertNull(GL2JNILib.getResource("./missing.properties"));
		GL2JNILib.setViewSettings(24, 24, 8, 4, 1);
		assertEquals("24 24 8 4 1", GL2JNILib.mPixelSize + " " + GL2JNILib.mDepthSize + " " + GL2JNILib.mStencilSize
				+ " " + GL2JNILib.mCSAA + " " + GL2JNILib.mDepthNonLinear);
		// the accelerometer: registered while enabled and resumed, each reading queued for the engine
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		assertFalse(shadowOf(sm).hasListener(a));
		// Enabling and then pausing leaves no listener; only the following resume registers the
		// activity for this sensor.
		GL2JNILib.enableAccelerometer(true, 0.05f);
		game.pause();
		assertFalse(shadowOf(sm).hasListener(a));
		game.resume();
		assertTrue(shadowOf(sm).hasListener(a, acc));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 1, 2.5f, -3 }).build());
		// The sensor callback only queues the reading; it is printed once drainGL runs the GL
		// queue.
		assertFalse(out().contains("accelerometerEvent"));
		drainGL();
		assertTrue(out().contains("accelerometerEvent(1, 2.5, -3)"));
		GL2JNILib.enableAccelerometer(false, 0);
		assertFalse(shadowOf(sm).hasListener(a));
	}

	@Test
	public void windowResize() {
		MyRelativeLayout.sHeight = 0; // the largest height measured so far, kept across games
		CustomGameActivity a = startGame();
		List<String> seen = new ArrayList<>();
		a.gameLayout.setOnWindowResizeListener((x, y, w, h, first, screenHeight, curScreenHeight) -> {
			seen.add(x + " " + y + " " + w + " " + h + " " + first + " " + screenHeight + " " + curScreenHeight);
			return h;
		});
		for (int h : new int[] { 300, 300, 470, 600 }) {
			shadowOf(a.getWindowManager().getDefaultDisplay()).setHeight(h);
			a.gameLayout.getViewTreeObserver().dispatchOnGlobalLayout();
		}
		// The repeated 300 makes no call, so four heights give three entries. Against the 470
		// start: 300 gives y = 300 - 470 = -170, first true, largest 470. Returning to 470 gives y
		// = +170 and first false. 600 gives y = 130, first true and a new largest height of 600.
		assertEquals("[0 -170 0 300 true 470 300, 0 170 0 470 false 470 470, 0 130 0 600 true 600 600]", seen.toString());
	}

	@Test
	public void crash() {
		assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
		Exception boom = new Exception("boom");
		List<Throwable> chained = new ArrayList<>();
		// the handler chains to the default handler, which is itself: a stand-in stops it before System.exit
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			chained.add(e);
			throw new IllegalStateException();
		});
		// The replacement throws, so the log line and the kill asserted below must already have
		// happened when the handler passes the exception on.
		try {
			((Thread.UncaughtExceptionHandler) app).uncaughtException(Thread.currentThread(), boom);
			fail();
		} catch (IllegalStateException stopped) {
		} finally {
			Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) app);
		}
		assertTrue(logged("GameApplication", Log.ERROR, "(?s)Application crashed on thread: .+exception: java.lang.Exception: boom.*"));
		// ShadowProcess records the kill of this test's pid instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(List.of(boom), chained);
	}

	@Test
	public void localeConversions() {
		String[] lua = "cn zh jp ger fr kr it po sp ru en".split(" "), ios = "zh_Hans zh_Hant ja de fr ko it pt es ru en".split(" ");
		Locale[] locales = { Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.JAPAN, Locale.GERMANY, Locale.FRANCE,
				Locale.KOREA, Locale.ITALY, new Locale("pt"), new Locale("es"), new Locale("ru"), Locale.US };
		for (int i = 0; i < lua.length; i++) {
			assertEquals(ios[i], LocaleUitls.getIOSLanguageCodeFromLua(lua[i]));
			assertEquals(locales[i], LocaleUitls.getLocaleByIOSLanguageCode(ios[i]));
			// Both Chinese variants map to the Java code "zh"; every other iOS code comes back
			// unchanged.
			assertEquals(i < 2 ? "zh" : ios[i], LocaleUitls.getJavaLanguageCodeFromIOS(ios[i]));
			assertEquals(ios[i], LocaleUitls.getIOSLanguageCodeFromJava(ios[i]));
		}
		// Matching is case-sensitive: "CN" is unknown and falls back to "en", and "zh_hans" below
		// gives Locale.US.
		assertEquals("en", LocaleUitls.getIOSLanguageCodeFromLua("CN"));
		assertEquals(Locale.US, LocaleUitls.getLocaleByIOSLanguageCode("zh_hans"));
	}

	@Test
	public void networkStatus() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/ok") ? 200 : 503, -1);
			x.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		// Opening and closing a socket leaves a local port that nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The flag picks the field. "Google" sets googleStatus: 3 after a 200 and 4 when the
		// connection fails. "GateWay" sets gatewayStatus, here to the 503 response code.
		assertEquals("3 0", check(url + "/ok", "Google"));
		assertEquals("0 503", check(url + "/down", "GateWay"));
		assertEquals("4 0", check("http://127.0.0.1:" + closed.getLocalPort() + "/", "Google"));
	}

	private static String check(String url, String flag) throws Exception {
		GameActivity.googleStatus = GameActivity.gatewayStatus = 0;
		GameActivity.checkHttpStatus(url, flag);
		// 0 or 2 (opened): not done yet
		for (int i = 0; i < 500 && (GameActivity.googleStatus + GameActivity.gatewayStatus) / 3 == 0; i++) {
			Thread.sleep(10);
			idle();
		}
		return GameActivity.googleStatus + " " + GameActivity.gatewayStatus;
	}
}

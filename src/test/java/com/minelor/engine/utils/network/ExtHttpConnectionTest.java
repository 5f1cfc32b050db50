package com.minelor.engine.utils.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.minelor.GameTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The engine's HTTP requests: each request against a server on 127.0.0.1, the callback
 * that reaches the engine read back from the native stand-in.
 */
public class ExtHttpConnectionTest extends GameTest {
	private HttpServer server;
	/**
	 * The cached pool lets /slow hold a thread for two seconds while other requests are still
	 * being served.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * Counted down as soon as /slow starts handling, so the cancel is sent only after the request
	 * has reached the server.
	 */
	private final CountDownLatch slowSeen = new CountDownLatch(1);
	/**
	 * Written on the server's threads and read on the test thread.
	 */
	private volatile String uploaded;
	private volatile int uploadStatus;
	private String url;

	@Before
	public void setUp() throws Exception {
		startGame();
		// Port 0 asks the system for a free port, which is then read back into url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(pool);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/echo", x -> {
			// /echo answers with the method, the body and the Cookie header, separated by single
			// spaces; an empty body leaves two spaces in a row.
			byte[] b = (x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes()) + " "
					+ x.getRequestHeaders().getFirst("Cookie")).getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.createContext("/slow", x -> {
			slowSeen.countDown();
			try {
				Thread.sleep(2000);
				x.sendResponseHeaders(200, 4);
				x.getResponseBody().write("late".getBytes());
			} catch (Exception e) {
			}
			x.close();
		});
		server.createContext("/upload", x -> {
			uploaded = new String(x.getRequestBody().readAllBytes());
			// A length of -1 sends no body, so only the status chosen by the test is checked.
			x.sendResponseHeaders(uploadStatus, -1);
			x.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void serve(String path, int status, byte[] body, String... headers) {
		server.createContext(path, x -> {
			// Extra headers come as name and value pairs, and a name may repeat, as with two
			// Set-Cookie lines.
			for (int i = 0; i < headers.length; i += 2) {
				x.getResponseHeaders().add(headers[i], headers[i + 1]);
			}
			x.sendResponseHeaders(status, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
	}

	/** A request as the engine sets it up, with the common callback. */
	private ExtHttpConnection request(String path, int mode, int format) {
		ExtHttpConnection c = new ExtHttpConnection(url + path, path);
		// Mode and format select the callback, as the tests show: mode 1 with format 1 gives text,
		// with 2 JSON and with 3 binary; mode 0 with format 2 decrypts before parsing JSON; mode 2
		// downloads to a file; format 0 chooses by Content-Type.
		c.setRequestMode(mode);
		c.setRequsetFormat(format);
		// Every request here uses the common callback, whose printed lines are what await looks
		// for.
		c.setHasCommonCallBack(true);
		return c;
	}

	/** Runs the engine's frames until every expected line has come, for at most 5 s. */
	private String await(String... expected) throws Exception {
		// Polls every 20 ms for up to 5 s; each pass first drains the queued engine calls, because
		// a callback is printed only when the frame runs it.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			drainGL();
			boolean all = true;
			for (String e : expected) {
				all &= out().contains(e);
			}
			if (all) {
				break;
			}
		}
		// The checks run again after the loop, so a timeout fails with the whole captured output
		// in its message.
		for (String e : expected) {
			assertTrue(e + " in\n" + out(), out().contains(e));
		}
		return out();
	}

	private static int count(String text, String part) {
		// Quote makes the part literal, and limit -1 keeps trailing empty pieces, so a match at
		// the very end still counts: "ab,ab" split on "ab" gives 3 pieces, hence 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void requestsReachTheEngine() throws Exception {
		serve("/text", 200, "hello".getBytes(), "Set-Cookie", "sid=42; Path=/");
		serve("/missing", 404, "gone".getBytes());
		request("/text", 1, 1).start();
		// A 404 goes to the error callback with its status, and an empty 200 body also becomes an
		// error, "Connection Get Null Content".
		request("/missing", 1, 1).start();
		serve("/empty", 200, new byte[0]);
		request("/empty", 1, 1).start();
		await("jniCallLuaTextCallback(200, hello)", "jniCallLuaErrorCallback(404, ",
				"jniCallLuaErrorCallback(200, Connection Get Null Content)");

		// the method before the body; the cookie of the first response goes with it
		ExtHttpConnection post = request("/echo", 1, 1);
		post.setRequestMethod("post");
		post.setRequestBody("a=1");
		post.start();
		// The method is sent upper-cased as POST, and the sid=42 cookie set by /text goes with it.
		await("jniCallLuaTextCallback(200, POST a=1 sid=42)");

		// a cookie that the server deletes is not sent again
		serve("/logout", 200, "bye".getBytes(), "Set-Cookie", "sid=; Max-Age=0", "Set-Cookie", "lang=ko");
		request("/logout", 1, 1).start();
		await("jniCallLuaTextCallback(200, bye)");
		request("/echo", 1, 1).start();
		// The empty body gives two spaces after GET; sid is gone after Max-Age=0, and only lang=ko
		// remains.
		await("jniCallLuaTextCallback(200, GET  lang=ko)");

		// A URL that cannot be parsed is reported through jniLuaLError while the object is built,
		// before any start.
		new ExtHttpConnection("http://[bad", "bad");
		assertTrue(out().contains("jniLuaLError("));
	}

	@Test
	public void formats() throws Exception {
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
			gz.write("unzipped".getBytes());
		}
		serve("/plain", 200, "{\"p\":1}".getBytes());
		serve("/aes", 200, aes.doFinal("{\"e\":2}".getBytes()));
		serve("/bin", 200, new byte[] { 1, 2, 3, 4, 5 });
		serve("/gzip", 200, zipped.toByteArray(), "Content-Encoding", "gzip");
		serve("/json", 200, "{\"t\":3}".getBytes(), "Content-Type", "application/json; charset=utf-8");
		serve("/png", 200, new byte[7], "Content-Type", "image/png");
		serve("/xml", 200, "<x/>".getBytes(), "Content-Type", "text/xml");
		request("/plain", 1, 2).start();
		// /aes serves the JSON encrypted with AES/ECB/PKCS5Padding; mode 0 decrypts it back to
		// {"e":2}, while mode 0 on the plain body fails with the "maybe AES Decryption Error"
		// message.
		request("/aes", 0, 2).start();
		request("/plain", 0, 2).start();
		request("/bin", 1, 3).start();
		// A gzip Content-Encoding is undone before the text callback, which gives "unzipped".
		request("/gzip", 1, 1).start();
		// With format 0 the Content-Type decides: application/json with a charset gives JSON,
		// image/png binary, and text/xml text.
		for (String type : new String[] { "/json", "/png", "/xml" }) {
			request(type, 1, 0).start();
		}
		await("jniCallLuaJsonCallback(200, {\"p\":1})", "jniCallLuaJsonCallback(200, {\"e\":2})",
				"jniCallLuaErrorCallback(200, Connection get null json, maybe AES Decryption Error)",
				"jniCallLuaBinaryCallback(200, byte[5])", "jniCallLuaTextCallback(200, unzipped)",
				"jniCallLuaJsonCallback(200, {\"t\":3})", "jniCallLuaBinaryCallback(200, byte[7])",
				"jniCallLuaTextCallback(200, <x/>)");
	}

	@Test
	public void downloadAndProgress() throws Exception {
		serve("/file", 200, "12345".getBytes());
		serve("/big", 200, new byte[4000]);
		// The target sits in folders that do not exist yet; the download creates them and puts a
		// .nomedia file beside the file.
		File file = new File(app.getFilesDir(), "dl/sub/f.bin");
		// The second pass downloads over an older, longer file, and reading back exactly "12345"
		// shows that none of the old content remains.
		for (int i = 0; i < 2; i++) {
			ExtHttpConnection c = request("/file", 2, 0);
			c.setLocalPath(file.getPath());
			c.setHasProgressCallBack(true);
			c.start();
			// A finished download reports progress 100 with an empty byte array.
			await("jniCallLuaDownloadCallback(200, " + file.getPath() + ")", "jniCallLuaProgressCallback(100, byte[0])");
			assertEquals("12345", new String(Files.readAllBytes(file.toPath())));
			assertTrue(new File(file.getParentFile(), ".nomedia").exists());
			Files.write(file.toPath(), "an older and longer file".getBytes());
			clearOut();
		}

		ExtHttpConnection big = request("/big", 1, 3);
		big.setHasProgressCallBack(true);
		big.start();
		// A 4000-byte body gives several progress lines, and the last, at 100, carries the whole
		// body.
		await("jniCallLuaProgressCallback(100, byte[4000])", "jniCallLuaBinaryCallback(200, byte[4000])");
		assertTrue(count(out(), "jniCallLuaProgressCallback(") > 1);
	}

	@Test
	public void cancelAndTimeout() throws Exception {
		ExtHttpConnection cancelled = request("/slow", 1, 1);
		cancelled.start();
		// Waiting on the latch makes sure the request is inside the server before it is cancelled.
		slowSeen.await();
		cancelled.cancle();
		// A cancel is reported through the error callback with status 0.
		await("jniCallLuaErrorCallback(0, ");
		assertTrue(cancelled.isCanceled());

		clearOut();
		ExtHttpConnection slow = request("/slow", 1, 1);
		// A timeout of 1 ends the request before /slow answers, with status 0 and "Connection
		// Timout".
		slow.setTimeOut(1);
		slow.start();
		await("jniCallLuaErrorCallback(0, Connection Timout)");
		// Sleeping past /slow's late answer shows that the answer is dropped: there is still one
		// error line and no text callback.
		Thread.sleep(1500);
		drainGL();
		assertEquals(1, count(out(), "jniCallLuaErrorCallback("));
		assertFalse(out().contains("jniCallLuaTextCallback"));
	}

	@Test
	public void uploadFile() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "reignofwar/docs/up.log");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "log text".getBytes());

		uploadStatus = 500;
		// A 500 reply makes uploadFileF return false and leaves the file in place.
		assertFalse(ExtHttpConnection.uploadFileF(file, url + "/upload"));
		assertTrue(file.exists());

		uploadStatus = 200;
		uploaded = null;
		// uploadFile takes a bare name under reignofwar/docs in external storage and runs in the
		// background, so the test polls for up to 5 s for the file to be deleted after the 200
		// reply.
		ExtHttpConnection.uploadFile("up.log", url + "/upload");
		for (int i = 0; i < 250 && file.exists(); i++) {
			Thread.sleep(20);
		}
		assertFalse(file.exists());
		// The body is multipart, with a log_file part named after the file.
		assertTrue(uploaded, uploaded.contains("name=\"log_file\"; filename=\"up.log\"") && uploaded.contains("log text"));
	}

	@Test
	public void openURL() {
		ExtHttpConnection.openURL("example.com/x");
		idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Open with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		assertEquals("http://example.com/x", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		ExtHttpConnection.openURL("market://details?id=com.x");
		idle();
		// A market link is started directly as its own intent.
		assertEquals("market://details?id=com.x", shadowOf(app).getNextStartedActivity().getDataString());

		// nothing handles the market link: the Play page through the chooser
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());
		ExtHttpConnection.openURL("market://details?id=com.x");
		idle();
		chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.x",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	@Test
	public void trustAllHosts() {
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		ExtHttpConnection.trustAllHosts();
		// trustAllHosts replaces the process-wide default factory, so the test puts the earlier
		// one back for later HTTPS use.
		assertNotSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
		HttpsURLConnection.setDefaultSSLSocketFactory(before);
	}
}

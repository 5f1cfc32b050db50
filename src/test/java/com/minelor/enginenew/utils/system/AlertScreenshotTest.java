/*
 * Covers UIUtil's alerts and preloader, PictureUtils' screenshot listener and ExtCMD image
 * commands, and KakaoUserInfo parsing. The screenshot test registers a media provider that answers
 * every query with the single row in the static field row. It then notifies content changes and
 * reads what PictureUtils sends to the engine through the frame queue. No notification is sent
 * while the game is paused, for a picture 11 seconds old, for a 1280 x 720 picture, outside the
 * Screenshots folder, or for a repeat. setUp resets UIUtil's cached dialogs and PictureUtils' lock
 * through reflection, so static state from one test cannot leak into the next.
 */
package com.minelor.enginenew.utils.system;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.minelor.GameTest;
import com.minelor.engine.thirdparty.kakao.KakaoUserInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlertScreenshotTest extends GameTest {
	/**
	 * Values in the projection's column order: display name, file path, and time added in seconds.
	 */
	static Object[] row;

	/** MediaStore's images: one row, the latest picture. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Selection and sort are ignored; the cursor always holds exactly the current row.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(row);
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		setStatic(UIUtil.class, "singleAlert", null);
		setStatic(UIUtil.class, "progress", null);
		setStatic(PictureUtils.class, "mLock", false);
		PictureUtils.mCanScreenshot = true;
	}

	private static String png(String name, int w, int h, int color) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		// Creates folders such as Pictures/Screenshots before the bitmap is written.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	/** MediaStore reports a picture added age seconds ago; returns what reached the engine. */
	private String shot(String path, long age) {
		return shot(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, age);
	}

	private String shot(Uri changed, String path, long age) {
		// The time added is the current time in seconds minus age, so age 11 makes the picture 11
		// seconds old.
		row = new Object[] { "s.png", path, System.currentTimeMillis() / 1000 - age };
		clearOut();
		app.getContentResolver().notifyChange(changed, null);
		// Nothing is sent synchronously; the notification appears only after the engine frame is
		// drained.
		assertEquals("", out());
		drainGL();
		return out();
	}

	@Test
	public void screenshot() throws Exception {
		// 360 x 640 dp at xhdpi gives a 720 x 1280 pixel screen.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		Robolectric.setupContentProvider(Media.class, "media");
		startGame();
		String s = png("Pictures/Screenshots/Screenshot_1.png", 720, 1280, Color.RED);
		game.pause();
		assertEquals("", shot(s, 0));
		game.resume();
		assertEquals("", shot(s, 11));
		assertEquals("", shot(png("Pictures/Screenshots/Screenshot_2.png", 1280, 720, 0), 0));
		assertEquals("", shot("/sdcard/DCIM/photo.png", 0));
		String copy = Environment.getExternalStorageDirectory() + "/reignofwar/docs/mycreatepicture.png";
		assertEquals("OnScreenshotNotification(" + copy + ")\n", shot(s, 0));
		// The copy is scaled to a width of 640: 1280 * 640 / 720 = 1137.8, truncated to 1137.
		assertEquals("640,1137", PictureUtils.ExtCMD("GetPictureSize", copy));
		// The same picture reported again is not forwarded a second time.
		assertEquals("", shot(s, 0));
		// the change names the new item itself
		String s4 = png("Pictures/Screenshots/Screenshot_4.png", 720, 1280, Color.GREEN);
		assertEquals("OnScreenshotNotification(" + copy + ")\n",
				shot(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 4), s4, 0));

		game.pause().stop().destroy();
		drainGL();
		// Once the game is destroyed, listening again does not forward a new screenshot.
		PictureUtils.StartListen();
		new File(s).renameTo(new File(s.replace("_1", "_3")));
		assertEquals("", shot(s.replace("_1", "_3"), 0));
	}

	@Test
	public void alerts() {
		startGame();
		UIUtil._ShowAlert("Menu", "OnAlert", "T", "M", "Yes", "No", "Later");
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		UIUtil._ShowAlert("Menu", "OnAlert", "T", "M", "OK", null, null);
		// A second alert shown while the first is open does not replace it.
		assertSame(d, ShadowAlertDialog.getLatestDialog());
		assertEquals("Later", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// The neutral button sends -3, the positive button -1 and a back press -2, in the order
		// checked below.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(d.isShowing());

		UIUtil._ShowAlert("Menu", "OnAlert", "T", "M", "OK", "", null);
		d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// An empty label hides the button, just as null does for the neutral button.
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		UIUtil._ShowAlert("Menu", "OnAlert", "T", "M", "Yes", "No", null);
		ShadowAlertDialog.getLatestDialog().onBackPressed();
		idle();
		assertEquals("UnitySendMessage(Menu, OnAlert, -3)\nUnitySendMessage(Menu, OnAlert, -1)\n"
				+ "UnitySendMessage(Menu, OnAlert, -2)\n", out().replaceAll("(?m)^(?!Unity).*\n", ""));

		UIUtil._ShowPreloader();
		ProgressDialog p = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(p.isShowing());
		UIUtil._HidePreloader();
		assertFalse(p.isShowing());
		UIUtil._ShowPreloader();
		// The preloader reuses the same dialog instead of creating a new one.
		assertSame(p, ShadowAlertDialog.getLatestDialog());
		assertTrue(p.isShowing());
	}

	@Test
	public void extCMD() throws Exception {
		// The command answers "true" even when it turns screenshots off.
		assertEquals("true", PictureUtils.ExtCMD("SetCanScreenshot", "false"));
		assertFalse(PictureUtils.mCanScreenshot);
		String big = png("big.png", 40, 20, Color.BLUE), small = png("small.png", 4, 4, Color.RED);
		String out = big.replace("big", "out");
		// Rotating left after scaling by 0.5 turns the 40 x 20 picture into 20 x 10 and then into
		// 10 x 20.
		assertEquals("true", PictureUtils.ExtCMD("RotatePicture", big + "," + out + ",left,0.5"));
		assertEquals("10,20", PictureUtils.ExtCMD("GetPictureSize", out));
		// A source file that does not exist makes the command return "false".
		assertEquals("false", PictureUtils.ExtCMD("RotatePicture", big + ".x," + out + ",left"));
		assertEquals("true", PictureUtils.ExtCMD("MergeTwoPicture", big + "," + small + "," + out + ",30,10"));
		Bitmap merged = BitmapFactory.decodeFile(out);
		assertEquals(40, merged.getWidth());
		// The small picture is pasted at (30, 10) over the big one: (31, 11) lies inside it and
		// (29, 11) just outside, and the output keeps the big picture's width.
		assertEquals(Color.RED, merged.getPixel(31, 11));
		assertEquals(Color.BLUE, merged.getPixel(29, 11));
		// Without the two offset arguments the merge returns "false".
		assertEquals("false", PictureUtils.ExtCMD("MergeTwoPicture", big + "," + small + "," + out));
		// An unknown command name returns "false".
		assertEquals("false", PictureUtils.ExtCMD("Unknown", ""));
	}

	@Test
	public void kakaoUser() throws Exception {
		KakaoUserInfo u = new KakaoUserInfo(new JSONObject("{\"user_id\":\"42\",\"nickname\":\"Kim\",\"message_blocked\":true}"));
		// Fields absent from the JSON give false for supported device and empty strings for the
		// hashed id and image URL, hence the two trailing spaces.
		assertEquals("42 Kim true false  ", u.getUserId() + " " + u.getNickname() + " " + u.isMessageBlocked() + " "
				+ u.isSupportedDevice() + " " + u.getHashedTalkUserId() + " " + u.getProfileImageUrl());
	}
}

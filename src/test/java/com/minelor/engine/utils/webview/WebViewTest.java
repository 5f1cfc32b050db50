/*
 * Checks WebViewUtils, which keeps at most one WebView in the game layout. It places that view
 * using margins and a size scaled from a 640 x 960 stage to the 320 x 470 screen. The same view
 * can be moved, hidden, switched to software layers and destroyed. openURL posts an intent to the
 * UI thread: a chooser for web addresses and a direct view intent for market links.
 */
package com.minelor.engine.utils.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.minelor.GameTest;
import com.minelor.reignofwar.CustomGameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class WebViewTest extends GameTest {

	@Test
	public void webView() throws Exception {
		// 320 x 470 on a 640 x 960 stage: scales 0.5 and 0.4896
		CustomGameActivity a = startGame();
		WebViewUtils.createWebView("http://127.0.0.1/a", 0, 0, 10, 10);
		WebView first = (WebView) a.gameLayout.getChildAt(0);
		WebViewUtils.createWebView("http://127.0.0.1/b", 100, 200, 400, 300);
		// Creating a second view replaces the first instead of adding beside it.
		assertEquals(1, a.gameLayout.getChildCount());
		WebView web = (WebView) a.gameLayout.getChildAt(0);
		assertNotSame(first, web);
		assertEquals("http://127.0.0.1/b", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
		// Scaled values are truncated: 100 * 0.5 = 50, 200 * 0.4896 = 97.9 -> 97, 400 * 0.5 = 200,
		// 300 * 0.4896 = 146.9 -> 146.
		assertArrayEquals(new int[] { 50, 97, 200, 146 }, new int[] { lp.leftMargin, lp.topMargin, lp.width, lp.height });

		WebViewUtils.moveWebView(20, 40);
		lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
		// Moving changes only the margins: 20 * 0.5 = 10 and 40 * 0.4896 = 19.6 -> 19; the size is
		// kept.
		assertArrayEquals(new int[] { 10, 19, 200, 146 }, new int[] { lp.leftMargin, lp.topMargin, lp.width, lp.height });
		WebViewUtils.hideWebView(true);
		assertEquals(View.INVISIBLE, web.getVisibility());
		WebViewUtils.hideWebView(false);
		assertEquals(View.VISIBLE, web.getVisibility());
		WebViewUtils.setLayerTypeToSoftware();
		assertEquals(View.LAYER_TYPE_SOFTWARE, web.getLayerType());

		WebViewUtils.destroyWebView();
		assertEquals(0, a.gameLayout.getChildCount());
		// without a view every call is a no-op; the layer type failure is only logged
		WebViewUtils.moveWebView(1, 1);
		WebViewUtils.hideWebView(true);
		ShadowLog.clear();
		WebViewUtils.setLayerTypeToSoftware();
		// With no view present, the software-layer call hits a NullPointerException, which is
		// caught and logged under the WebViewUtils tag.
		assertTrue(ShadowLog.getLogsForTag("WebViewUtils").get(0).msg.contains("NullPointerException"));
	}

	@Test
	public void openURL() throws Exception {
		CustomGameActivity a = startGame();
		WebViewUtils.openURL("127.0.0.1/news");
		// Nothing starts until the posted work runs on the UI thread.
		assertNull(shadowOf(a).getNextStartedActivity());
		idle();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());

		WebViewUtils.openURL("market://details?id=com.minelor.kow.googleplay");
		idle();
		Intent market = shadowOf(a).getNextStartedActivity();
		// A market link is opened directly, without a chooser.
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.minelor.kow.googleplay", market.getDataString());
	}
}

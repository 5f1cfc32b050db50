/*
 * Manages at most one embedded WebView over the game layout, and separately launches outside
 * browsers or store pages. createWebView scales a rectangle given in stage units to pixels using
 * DeviceInfo's width and height scales. It builds the view and keeps it in the static mWebView,
 * which hideWebView, moveWebView, setLayerTypeToSoftware and destroyWebView then act on. Each
 * createWebView call tears down the previous view first, so only the latest one is live. openURL
 * does not touch the view: it normalises the URL and posts an Intent launch to
 * GameActivity.gameHandler.
 */
package com.minelor.engine.utils.webview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.enginenew.utils.system.DeviceInfo;

import java.lang.reflect.Method;

public class WebViewUtils
{
	private static final String TAG = "WebViewUtils";
	private static final boolean DEBUG = true;

	/**
	 * Null before the first createWebView and after destroyWebView; hideWebView, moveWebView and
	 * destroyWebView do nothing while it is null.
	 */
	private static WebView mWebView = null;

	public static void createWebView(final String url, final int x, final int y, final int w, final int h)
	{
		DebugUtil.LogDebug(TAG, String.format("CreateWebView, x %d, y %d, w %d, h %d, url: %s", x, y, w, h, url));

		// The earlier view is detached and destroyed before the reference is replaced; otherwise
		// it would stay attached and on screen with no way to reach it.
		if (mWebView != null)
		{
			GameActivity.gameActivity.getGameLayout().removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}

		mWebView = new WebView(GameActivity.gameActivity);

		// The int cast truncates the scaled value: with widthScale 1.6875, x = 100 becomes 168
		// (from 168.75). Until DeviceInfo.reInitScreenInfo has run, both scales are 1.0 and the
		// values pass through unchanged.
		int updated_w = (int) (w * DeviceInfo.getWidthScale());
		int updated_h = (int) (h * DeviceInfo.getHeightScale());
		int updated_x = (int) (x * DeviceInfo.getWidthScale());
		int updated_y = (int) (y * DeviceInfo.getHeightScale());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(updated_w, updated_h);
		layoutParams.leftMargin = updated_x;
		layoutParams.topMargin = updated_y;

		// A transparent background lets the game show through any area the page does not paint.
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		mWebView.setHorizontalScrollBarEnabled(false);

		mWebView.setWebViewClient(new WebViewClient()
		{
			// Load errors are only logged; the view stays in place, showing whatever the WebView
			// renders for the failure.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				DebugUtil.LogErr(TAG, String.format("WebView onReceivedError, errorCode: %d, description: %s, failingUrl: %s", errorCode, description, failingUrl));
			}
		});

		// The view is added with RelativeLayout params; moveWebView relies on this when it casts
		// getLayoutParams back to that type.
		GameActivity.gameActivity.getGameLayout().addView(mWebView, layoutParams);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		// The URL is loaded exactly as passed; unlike openURL, it does not go through formatUrl.
		mWebView.loadUrl(url);
	}

	/**
	 * The layer type is read and set through reflection, so the methods are resolved only at
	 * runtime. If no view exists, the call fails inside the try and is only logged.
	 */
	public static void setLayerTypeToSoftware()
	{
		// Layer types exist from API 11 (HONEYCOMB); on lower levels this method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				// This acts only on the current mWebView. A view made by a later createWebView is
				// a new object, so this must be called again after each createWebView.
				Method getLayerType = mWebView.getClass().getMethod("getLayerType");
				int layerType = (Integer) getLayerType.invoke(mWebView);
				DebugUtil.LogWarn(TAG, "WebView getLayerType: " + layerType);
				// LAYER_TYPE_NONE = 0x00000000;
				// LAYER_TYPE_SOFTWARE = 0x00000001;
				// LAYER_TYPE_HARDWARE = 0x00000002;

				Method setLayerType = mWebView.getClass().getMethod("setLayerType", Integer.TYPE, Paint.class);
				// A null Paint selects a software layer with no extra paint.
				setLayerType.invoke(mWebView, View.LAYER_TYPE_SOFTWARE, null);
			}
			catch (Exception e)
			{
				DebugUtil.LogException(TAG, e);
			}
		}
	}

	public static void hideWebView(boolean hide)
	{
		DebugUtil.LogDebug(TAG, String.format("HideWebView: %s", hide));
		if (mWebView != null)
		{
			if (hide) {
				// INVISIBLE keeps the view's layout space and its loaded page, so showing it again
				// does not reload anything.
				mWebView.setVisibility(View.INVISIBLE);
			} else {
				mWebView.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void destroyWebView()
	{
		DebugUtil.LogDebug(TAG, "DestroyWebView");
		if (mWebView != null)
		{
			// The view is removed from its parent before destroy(), the same order createWebView
			// uses when it replaces a view.
			GameActivity.gameActivity.getGameLayout().removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
	}

	public static void moveWebView(int x, int y)
	{
		DebugUtil.LogDebug(TAG, String.format("Move webview to %d, %d", x, y));
		if (mWebView != null)
		{
			// Only the margins change; the width and height set at creation are kept. The scale is
			// applied and truncated the same way as in createWebView.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
			layoutParams.leftMargin = (int) (x * DeviceInfo.getWidthScale());
			layoutParams.topMargin = (int) (y * DeviceInfo.getHeightScale());
			// Setting the params again makes the layout pass run, which moves the view.
			mWebView.setLayoutParams(layoutParams);
		}
	}

	private static String formatUrl(String url)
	{
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))
		{
			return url;
		}
		else
		{
			return String.format("http://%s", url);
		}
	}

	public static void openURL(String url)
	{
		DebugUtil.LogDebug(TAG, "openURL: " + url);
		final String formatUrl = formatUrl(url);
		GameActivity.gameHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formatUrl));
					// Store links are started directly. Any other URL goes through a chooser whose
					// title is the "open_url_tip" string resource.
					if (formatUrl.indexOf("market://") != -1)
					{
						GameActivity.gameActivity.startActivity(intent);
					}
					else
					{
						GameActivity.gameActivity.startActivity(Intent.createChooser(intent, GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "open_url_tip"))));
					}

				} catch (Exception e) {
					// try google play
					if (formatUrl.indexOf("market://") != -1)
					{
						final String marketApi = "http://play.google.com/store/apps/details?";
						String url = marketApi+formatUrl.substring("market://details?".length());
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						GameActivity.gameActivity.startActivity(Intent.createChooser(intent, GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "open_url_tip"))));
					}
					else
					{
						DebugUtil.LogException(TAG, e);
					}
				}
			}
		});
	}
}

/*
 * Registers the device for push messages through GCMRegistrar and hands push info to the game
 * through CustomGameActivity.SendPushInfo. registerGCMService is the entry point. It stores the
 * context in mContext, and when an id exists but is not marked as saved on the server, it starts
 * mRegisterTask to run register. register and unregister both queue SendPushInfo onto whichever of
 * the game's uGLThread and mGLView exist. purge cancels the task and releases the stored context,
 * so it belongs after registration, when the context goes away. request sends a form POST or a
 * body-less DELETE and returns the status code, and makeBody builds the form body.
 */
package com.minelor.engine.google.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.GameActivity;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.enginenew.utils.system.DeviceInfo;
import com.minelor.reignofwar.CustomGameActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class GCMUtils {
	private static final String TAG = "GCMUtils";
	/**
	 * When true, checkDevice and checkManifest run before anything else. An exception from either
	 * lands in the catch below, so registration is skipped.
	 */
	private static final boolean DEBUG_CHECK_MANIFEST = true;
	private static final boolean DEBUG = true;

	private static final Random random = new Random();
	/**
	 * Holds the in-flight server-registration task so purge can cancel it. onPostExecute sets it
	 * back to null once the task finishes.
	 */
	private static AsyncTask<Void, Void, Void> mRegisterTask = null;
	/**
	 * This is the context from the most recent registerGCMService call. purge passes it to
	 * GCMRegistrar.onDestroy.
	 */
	private static Context mContext = null;

	/**
	 * Base URL of the push server.
	 */
	private static final String SERVER_URL = "http://push.gateway.example";
	/**
	 * Register url
	 */
	private static final String REGISTER_SUB = "/gcm/register.json";
	/**
	 * Unregister url
	 */
	private static final String UNREGISTER_SUB = "/gcm/unregister.json";
	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Maximum number of retries to attempt when registering the device.
	 */
	private static final int MAX_ATTEMPTS = 10;

	/**
	 * Default delay (in milliseconds) between retry attempts.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	
	public static void registerGCMService(final Context context) {
		mContext = context;

		try {
			if (DEBUG_CHECK_MANIFEST) {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
			}
			final String regId = GCMRegistrar.getRegistrationId(context);
			// An empty id means this device has no GCM registration yet. register only starts the
			// process and returns, so no id is available during this call.
			if (regId.equals("")) {
				DebugUtil.LogDebug(TAG, "GCM Service not registered, start to register");
				GCMRegistrar.register(context, SENDER_ID);
			} else {
				DebugUtil.LogDebug(TAG, "GCM Service already registered, registerId: " + regId);
				// Push info is sent here on the calling thread. The background task below may
				// queue it again.
				CustomGameActivity.SendPushInfo();
				if (!GCMRegistrar.isRegisteredOnServer(context)) {
					DebugUtil.LogDebug(TAG, "GCM Service hasn't saved on our server, start to register on our server");
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							// register returns false when there is no game activity or when
							// neither of its render threads exists. In that case the GCM
							// registration is dropped.
							boolean isSuccess = register(context, regId);
							// Registration with the server failed, so unregister the device from GCM.
			                if (!isSuccess) {
			                    GCMRegistrar.unregister(context);
			                }

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					// Runs doInBackground on a worker thread. On older Android versions, execute
					// must be called from the UI thread.
					mRegisterTask.execute(null, null, null);
				} else {
					DebugUtil.LogDebug(TAG, "GCM Service has saved on our server");
				}
			}
		} catch (Exception e) {
			// Any failure in the steps above, including the manifest checks, is logged and
			// swallowed.
			DebugUtil.LogException(TAG, e);
		}
	}

	// Queues the push info to be sent from the game thread; reports whether a game thread took it.
	public static boolean register(final Context context, String regId) {
        Runnable tmp = new Runnable() {
			public void run() {
				CustomGameActivity.SendPushInfo();
			}
		};
		// If both uGLThread and mGLView exist, the runnable is queued on each, so SendPushInfo
		// runs twice.
		if(GameActivity.gameActivity != null){
			if(GameActivity.gameActivity.uGLThread != null){
				GameActivity.gameActivity.uGLThread.queueEvent(tmp);
			}
			if(GameActivity.gameActivity.mGLView != null)
				GameActivity.gameActivity.mGLView.queueEvent(tmp);	
		}
		// Returns true when at least one render thread was present at the time of the check,
		// whether or not the queued runnable later succeeds.
		return GameActivity.gameActivity != null && (GameActivity.gameActivity.uGLThread != null || GameActivity.gameActivity.mGLView != null);
	}

    public static void unregister(final Context context, String regId) {
    	// Queues the same SendPushInfo runnable as register, onto the same threads, and reports
    	// nothing back.
    	Runnable tmp = new Runnable() {
			public void run() {
				CustomGameActivity.SendPushInfo();
			}
		};
		if(GameActivity.gameActivity != null){
			if(GameActivity.gameActivity.uGLThread != null){
				GameActivity.gameActivity.uGLThread.queueEvent(tmp);
			}
			if(GameActivity.gameActivity.mGLView != null)
				GameActivity.gameActivity.mGLView.queueEvent(tmp);
		}
	}

	/**
	 * Issue a POST request to the server, or a DELETE request when params is null.
	 *
	 * @param endpoint
	 *            request address.
	 * @param params
	 *            request parameters.
	 * @throws java.io.IOException
	 *             propagated from the connection.
	 */
	private static int request(String endpoint, Map<String, String> params)
			throws IOException {
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// The checked MalformedURLException becomes an unchecked IllegalArgumentException, so
			// a caller that catches only IOException will not catch it.
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			// Every request, POST or DELETE, carries the device udid as a header.
			conn.addRequestProperty("udid", DeviceInfo.getUdid());
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			if (params != null) {
				byte[] bytes = makeBody(params);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				// Fixed-length streaming needs the exact byte count, which is why the body is
				// built before the connection is configured.
				conn.setFixedLengthStreamingMode(bytes.length);
				conn.setRequestMethod("POST");
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			} else {
				// A null params map means no body is written and the verb is DELETE.
				conn.setRequestMethod("DELETE");
			}
			// handle the response
			int status = conn.getResponseCode();
			DebugUtil.LogDebug(
					TAG,
					String.format(
							"connect to url: %s, return statusCode: %d",
							endpoint, status));
			return status;

		} finally {
			// The connection is closed both on success and when an IOException escapes.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Creates HTTP request body from input parameters.
	 */
	private static byte[] makeBody(Map<String, String> params) {
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet()
				.iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			// Keys and values are appended as given, in the map's iteration order, with '&' only
			// between pairs. For example, {a=1, b=2} gives "a=1&b=2".
			bodyBuilder.append(param.getKey()).append('=')
					.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		DebugUtil.LogVerbose(TAG, "Posting: " + body);
		// Encodes with the platform default charset.
		return body.getBytes();
	}

	public static void purge() {
		try {
			if (mRegisterTask != null) {
				// Passing true interrupts the worker thread if doInBackground is still running.
				mRegisterTask.cancel(true);
				mRegisterTask = null;
			}
			GCMRegistrar.onDestroy(mContext);
			mContext = null;
		} catch (Exception e) {
		}
	}
}

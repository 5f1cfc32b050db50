/*
 * Runs one HTTP or HTTPS request per instance on a background thread and delivers the result to
 * Lua through native callbacks. The caller first calls init(), then builds an instance, then
 * configures it through the setters, and then calls start(). The worker thread either buffers the
 * response in memory (normal modes) or streams it to localPath (download mode). A daemon watchdog
 * timer is re-armed while data keeps arriving. The volatile flags isTimeout, isFinished and
 * isCanceled are shared by the worker, the timer and the caller, so that only one of them reports
 * the outcome. Static helpers manage the shared cookie manager, open URLs in a browser or store,
 * upload a file as multipart form data and install a default TLS socket factory.
 */
package com.minelor.engine.utils.network;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.enginenew.utils.system.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class ExtHttpConnection {
	// compile switch
	private static final boolean DEBUG = true;
	/**
	 * debug() logs when any of these switches is on; all of them derive from DEBUG, so setting
	 * DEBUG to false silences it.
	 */
	private static final boolean DEBUG_CONNECTION_DATA = DEBUG;
	private static final boolean DEBUG_CONNECTION_STATE = DEBUG;
	private static final boolean DEBUG_INIT_INFO = DEBUG;
	private static final boolean DEBUG_JNI = DEBUG;
	private static final boolean DEBUG_NET_INFO = DEBUG;

	// constant values
	private static final String TAG = "ExtHttpConnection";
	private static final int DOWNLOAD_TIMOUT = 0;
	/**
	 * Shared by every connection; it is created by init() and cleared by purge(), and each
	 * constructor dereferences it, so init() must run before the first instance is built.
	 */
	private static MyCookieManager cookieManager;

	// static values
	public static int TIME_OUT = 30 * 1000; // timout 30s
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();
	/**
	 * Delegates every check to the default verifier captured when the class loads, so it accepts
	 * exactly the hosts the platform accepts.
	 */
	public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
		}
	}; // Uses the platform host name check

	// For Http Creation
	private HttpURLConnection mConnection;
	private String connectionName = "";
	/**
	 * These flags are volatile because the caller thread (cancle), the worker thread and the timer
	 * thread each write or read them without locking.
	 */
	private volatile boolean isCanceled = false;
	private volatile boolean isFinished = false;

	private RequestMode requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
	private RequestFormat requestFormat = RequestFormat.EXT_HTTP_UNKNOWN;
	private String localPath;
	/**
	 * Written on the worker thread once the response arrives; the queued callbacks read it later,
	 * so error callbacks fired before a response carry 0.
	 */
	private int statusCode = 0;
	private boolean hasAuthCallBack = false;
	private boolean hasProgressCallBack = false;
	private boolean hasCommonCallBack = false;
	private String body = "";
	/**
	 * Zero or negative disables the watchdog entirely, because startTimoutTimer only schedules
	 * when this is greater than zero.
	 */
	private int timeoutMillisecs = 0;
	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;
	private volatile boolean isTimeout = false;

	// ===========================================================
	// Constructor
	// ===========================================================
	public ExtHttpConnection(String url, String name) {
		String fixupURL = formatUrl(url);
		URL mUrl;
		try {
			mUrl = new URL(fixupURL);
			if (mUrl.getProtocol().toUpperCase().equals("HTTPS")) {
				mConnection = (HttpsURLConnection) mUrl.openConnection();
			} else {
				mConnection = (HttpURLConnection) mUrl.openConnection();
			}
			mConnection.setUseCaches(false);
			// Stored cookies are attached before any header setter runs, and "Connection: close"
			// stops the socket from being reused by a later request.
			cookieManager.setCookies(mConnection);
			mConnection.setRequestProperty("Connection", "close");

			connectionName = name;
			debug(TAG,
					String.format("Init Connection with URL: %s, Name: %s",
							fixupURL, name));
		} catch (MalformedURLException e) {
			// On a malformed URL or an open failure, mConnection stays null and the error goes
			// straight to native code through jniLuaLError on the caller's thread.
			DebugUtil.LogException(TAG, e);
			jniLuaLError(e.getMessage());
		} catch (IOException e) {
			DebugUtil.LogException(TAG, e);
			jniLuaLError(e.getMessage());
		}
	}

	/**
	 * Must be called before any instance is constructed and again after purge(), because purge()
	 * nulls the shared cookie manager.
	 */
	public static void init() {
		cookieManager = new MyCookieManager();
		initJNI();
	}

	public static void debug(String tag, String debugLog) {
		if (DEBUG || DEBUG_CONNECTION_DATA || DEBUG_CONNECTION_STATE
				|| DEBUG_INIT_INFO || DEBUG_JNI || DEBUG_NET_INFO)
			Log.i(tag, debugLog);
	}

	// Prefixes "http://" when the url has no known scheme
	private static String formatUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://")
				|| url.startsWith("market://") ? url : String.format(
				"http://%s", url);
	}

	/**
	 * Maps the integer from native code through RequestMode.valueOf; this mode later chooses
	 * between buffering and file streaming in start() and between decryption and plain UTF-8 in
	 * dealWithContent.
	 */
	public void setRequestMode(int mode) {
		requestMode = RequestMode.valueOf(mode);
		debug(TAG, "Connection Set Mode: " + requestMode.name());
	}

	/**
	 * Modes outside the listed cases leave timeoutMillisecs at its previous value, so when that
	 * matters the mode should be set first.
	 */
	public void setTimeOut(double timout) {
		switch (requestMode) {
		case EXT_HTTP_MODE_NORMAL:
		case EXT_HTTP_MODE_NOT_ENCRYPT:
			// Fractional seconds count: 2.5 gives 2500 ms, and 0.5 gives 500 ms.
			timeoutMillisecs = (int) (timout * 1000);
			break;
		case EXT_HTTP_MODE_DOWNLOAD:
			timeoutMillisecs = (int) (timout * 1000);
			break;
		}
		debug(TAG, "Connection Set timeout: " + timout);
	}

	public void setHeaderValue(String field, String value) {
		debug(TAG, String.format("Connection Set Header: %s, Value: %s", field,
				value));
		mConnection.setRequestProperty(field, value);
	}

	public void setRequestMethod(String method) {
		try {
			// The method name is upper-cased before it is applied, so "post" works; this must
			// happen before setRequestBody, which checks for "POST".
			mConnection.setRequestMethod(method.toUpperCase());
			debug(TAG, "Connection set method: " + method.toUpperCase());
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}

	public void setRequsetFormat(int format) {
		requestFormat = RequestFormat.valueOf(format);
		debug(TAG, "Connection Set Format: " + requestFormat.name());
	}

	public void setLocalPath(String path) {
		localPath = path;
		debug(TAG, "Connection Set LocalPath: " + localPath);
	}

	public void setRequestBody(String body) {
		// The body is kept only for POST; for any other method the call is silently ignored and
		// start() sends nothing.
		if (mConnection.getRequestMethod().equals("POST")) {
			mConnection.setDoOutput(true);
			// Fixed-length streaming sets Content-Length up front from the body's byte count, so
			// the body must not change after this call.
			mConnection.setFixedLengthStreamingMode((body.getBytes()).length);
			this.body = body;
			debug(TAG, String.format("Connection set body: %s, length: %d",
					body, body.getBytes().length));
		}
	}

	public void cancle() {
		// Disconnecting makes the worker's blocking connect or read throw, so a cancelled request
		// normally ends in the worker's catch block; isCanceled only stops callLuaErrorCallback
		// from logging that error as unexpected.
		mConnection.disconnect();
		DebugUtil.LogWarn(
				TAG,
				String.format("Canceling connection: Method: %s, URL: %s",
						mConnection.getRequestMethod(), mConnection.getURL()
								.toExternalForm()));
		isCanceled = true;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public boolean isFinished() {
		return isFinished;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void setHasAuthCallBack(boolean isHasCallBack) {
		hasAuthCallBack = isHasCallBack;
	}

	public void setHasProgressCallBack(boolean isHasCallBack) {
		hasProgressCallBack = isHasCallBack;
	}

	public void setHasCommonCallBack(boolean isHasCallBack) {
		hasCommonCallBack = isHasCallBack;
	}

	/**
	 * The watchdog is armed before the thread starts, so a connect that never returns still times
	 * out; all network I/O and parsing then happens on a new thread named after the connection.
	 */
	public void start() {

		DebugUtil.LogDebug(TAG, "Start to connnect " + connectionName);
		// start timoutTimer
		startTimoutTimer();
		Thread t = new Thread(connectionName) {
			@Override
			public void run() {
				try {
					// Try to connect to server
					mConnection.connect();
					// The body is written only when setRequestBody enabled output and the stored
					// body is non-empty.
					if (mConnection.getDoOutput() && body.length() > 0) {
						DebugUtil.LogDebug(TAG, String.format(
								"Connection Need Upload Data String: %s", body));
						BufferedWriter outPutStreamWriter = new BufferedWriter(
								new OutputStreamWriter(
										mConnection.getOutputStream(), "UTF-8"));
						outPutStreamWriter.write(body);
						outPutStreamWriter.close();
					}
					long curtime = System.currentTimeMillis();

					// reset timoutTimer after connect
					if (!isTimeout) {
						// The watchdog is re-armed so that the full timeout counts again from the
						// end of the upload.
						startTimoutTimer();
					}
					// Get content Length
					int contentLength = mConnection.getContentLength();
					// getResponseCode blocks until the headers arrive; cookies from Set-Cookie are
					// stored for later connections before the body is read.
					statusCode=mConnection.getResponseCode();
					if(mConnection.getHeaderField("Set-Cookie")!=null)
					{
						cookieManager.storeCookies(mConnection);
					}
					DebugUtil.LogWarn(TAG, "Connection get Content-Lenght: "+contentLength);
					debug(TAG, "Connection get Content-Type: " + mConnection.getContentType());
					debug(TAG, "Connection get Respond-Code: " + statusCode);

					{
						// HttpURLConnection.getInputStream throws for status codes 400 and above,
						// so error statuses reach the catch block below with statusCode already
						// set.
						InputStream in = mConnection.getInputStream();
						if (in == null) {
							throw new RuntimeException("Connection Content Null");
						} else {
							String encoding = mConnection.getContentEncoding();
							// Decompression happens only when Content-Encoding contains "gzip",
							// compared case-insensitively; any other encoding is read raw.
							if (encoding != null && encoding.toLowerCase().contains("gzip")) {
								in = new GZIPInputStream(in);
							} else {
								DebugUtil.LogWarn(TAG, "Connection Content Not Gzipped");
							}
							in = new BufferedInputStream(in);
							// Read from Input Stream and store them

							if (System.currentTimeMillis() - curtime > 3 * 1000 && !isTimeout) {
								// If more than 3 seconds passed between the connect and the stream
								// being ready, the timer is re-armed so reading gets a fresh
								// deadline.
								startTimoutTimer();
							}
							switch (requestMode) {
								case EXT_HTTP_MODE_NORMAL:
								case EXT_HTTP_MODE_NOT_ENCRYPT:
									dealNormalModeConnection(contentLength,in);
									break;
								case EXT_HTTP_MODE_DOWNLOAD:
									dealDownloadModeConnection(contentLength,in);
									break;
								default:
									DebugUtil.LogWarn(TAG,"error error");
									break;
							}
						}
					}

				} catch (Throwable t) {
					// When the timer has already fired, its task has reported the timeout, so this
					// branch is skipped to avoid a second error callback; otherwise it marks the
					// request finished and reports the exception message.
					if (!isTimeout){
						cancelTimeOut(true);
						if(hasCommonCallBack){
							callLuaErrorCallback(t.getMessage());
						}
					}
					t.printStackTrace();
				}

			}
		};
		t.start();
	}

	/**
	 * Reads the whole body into memory and hands it to dealWithContent only if the timer has not
	 * fired; the stream is closed on return.
	 */
	private void dealNormalModeConnection(int contentLength,InputStream in) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024]; // Just a buffer, copy 1024 bytes at a
		// time
		int len = 0;
		long curtime = System.currentTimeMillis();
		// The loop ends at end of stream or as soon as the timer sets isTimeout, leaving the data
		// read so far unused.
		while ((len = in.read(buffer)) != -1 && !isTimeout) {
			long ct = System.currentTimeMillis();
			// This acts as an inactivity watchdog: while chunks keep arriving, the timer is
			// re-armed at most once every 4 seconds, so with a 10 s timeout and steady data the
			// deadline moves from 10 s to about 14 s after the first re-arm.
			if (len > 0 && ct - curtime > 4 * 1000) {
				startTimoutTimer();
				curtime = ct;
			}
			byteStream.write(buffer, 0, len);
			// Each progress callback receives a copy of all bytes received so far, not only the
			// latest chunk.
			if (hasProgressCallBack) {
				callLuaProgressCallback(byteStream.toByteArray(),
						contentLength);
			}
		}
		if (DEBUG_CONNECTION_DATA) {
			debug(TAG, "Connection Get Original Data: \n"
					+ byteStream.toString());
		}
		if (!isTimeout) {
			cancelTimeOut(true);
			if (hasCommonCallBack) {
				// The format is guessed from Content-Type only when the caller left it unknown and
				// only when a result callback is wanted.
				if (requestFormat.equals(RequestFormat.EXT_HTTP_UNKNOWN)) {
					getRequestFormat(mConnection.getHeaderField("Content-Type"));
				}

				dealWithContent(byteStream.toByteArray());
			}
		}
		try {
			byteStream.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			in.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}	}

	private void dealDownloadModeConnection(int contentLength,InputStream in) throws IOException {
		// An existing file at localPath is truncated and rewritten; a ".nomedia" marker is added
		// to the parent directory only when the target file is newly created.
		File outPutFile = new File(localPath); // Create a new file
		File parentFile = outPutFile.getParentFile(); // Check if the path
		// exists
		if (!parentFile.exists()) {
			parentFile.mkdirs(); // Create path
		}
		if (!outPutFile.exists()) { // Check if the file exists
			outPutFile.createNewFile(); // Create a new file
			 String parentPath=outPutFile.getParent();
			 File tmpnomedia=new File(parentPath+"/.nomedia");
			 if(!tmpnomedia.exists())
			 {
					try {
						tmpnomedia.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
			 }
		}
		BufferedOutputStream outPutStream;
		outPutStream = new BufferedOutputStream(new FileOutputStream(
				outPutFile)); // Get 'OutputStream' to write file

		byte[] buffer = new byte[10240]; // Just a buffer, copy 10240 bytes at a time
		int len = 0;
		int bufferedDataLength = 0;
		long curtime = System.currentTimeMillis();
		try {
			// Same 4-second re-arm rule as normal mode, but the data goes straight to disk in
			// 10240-byte chunks and progress reports only the running byte count.
			while ((len = in.read(buffer)) != -1 && !isTimeout) {
				long ct = System.currentTimeMillis();
				if (len > 0 && ct - curtime > 4 * 1000) {
					startTimoutTimer();
					curtime = ct;
				}
				bufferedDataLength += len;
				outPutStream.write(buffer, 0, len); // Write file to local storage
				if (hasProgressCallBack) {
					callLuaProgressCallback(bufferedDataLength, contentLength);
				}
			}
		} finally {
			// Closed also when a read or write throws.
			try {
				outPutStream.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			try {
				in.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		debug(TAG,
				String.format("Connection download file finished, file: %s",
						localPath));
		// After a timeout the partially written file stays on disk and no download callback fires;
		// the timer task has already sent the error.
		if (!isTimeout) {
			cancelTimeOut(true);
			if (hasCommonCallBack) {
				if (!isTimeout) {
					callLuaDownloadCallback();
				}

			}
		}
	}

	/**
	 * Any pending timer is cancelled first, so each connection has at most one scheduled task;
	 * every re-arm creates a new daemon Timer, and any exception while creating or scheduling it
	 * is swallowed, leaving no watchdog.
	 */
	private void startTimoutTimer(){

		if (timeoutMillisecs > 0) {
			cancelTimeOut(false);
			debug(TAG, String.format(
					"%s Start Connection Timout Timer, for milliseconds: %d",
					connectionName, timeoutMillisecs));
			try {
			 timeoutTimer = new Timer(connectionName+"_timeroutTimer",true);
			timeoutTask = new TimerTask() {
				public void run() {
					// isFinished is set by cancelTimeOut(true) once a result is being delivered,
					// so a task that fires late does nothing.
					if (!isFinished) {
						// isTimeout is set before disconnecting so that the worker's read loop and
						// catch block see it and skip their own callbacks.
						isTimeout = true;
						DebugUtil
								.LogErr(TAG,
										String.format(
												"Connection Timout for milliseconds: %d, disconnect connection",
												timeoutMillisecs));
						mConnection.disconnect();
						if (hasCommonCallBack) {
							callLuaErrorCallback("Connection Timout");
						}
						// Nothing restarts the timer after a timeout, so its thread ends here.
						cancelTimeOut(false);
					}
				}
			};
			timeoutTimer.schedule(timeoutTask, timeoutMillisecs);
			} catch (Exception e) {}
		}
	}
	/**
	 * Passing true marks the request finished, which also stops an already-fired task from acting;
	 * passing false only tears down the timer so it can be re-armed.
	 */
	private void cancelTimeOut(boolean setfinish) {
		if(setfinish) {
			isFinished = true;
		}
		debug(TAG, "Cancel TimeOut Timer " + connectionName);
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}

	private void getRequestFormat(String typeStr) {
		// Matching is by prefix, so parameters pass: "application/json; charset=utf-8" counts as
		// JSON. Anything unrecognised, or no Content-Type at all, is treated as text.
		if (typeStr == null || typeStr.startsWith("application/xml")
				|| typeStr.startsWith("text/xml")) {
			requestFormat = RequestFormat.EXT_HTTP_TEXT;
		} else if (typeStr.startsWith("application/json")
				|| typeStr.startsWith("text/json")
				|| typeStr.startsWith("application/javascript")
				|| typeStr.startsWith("text/javascript")) {
			requestFormat = RequestFormat.EXT_HTTP_JSON;
		} else if (typeStr.startsWith("image/") || typeStr.startsWith("audio/")
				|| typeStr.startsWith("application/octet-stream")) {
			requestFormat = RequestFormat.EXT_HTTP_BINARY;
		} else {
			requestFormat = RequestFormat.EXT_HTTP_TEXT;
		}
	}

	/**
	 * Converts the buffered body according to requestFormat and sends exactly one callback: text,
	 * binary, JSON or error.
	 */
	private void dealWithContent(byte[] contentData) {
		debug(TAG, "Connection Get Null Content in requestFormat = "
				+ requestFormat);
		// An empty body is reported to Lua as an error, like an empty JSON.
		if (contentData.length == 0) {
			debug(TAG, "Connection Get Null Content");
			callLuaErrorCallback("Connection Get Null Content");
		} else {
			switch (requestFormat) {
			case EXT_HTTP_TEXT:
				String contentString = null;
				try {
					contentString = new String(contentData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					DebugUtil
							.LogWarn(TAG,
									"UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
					contentString = new String(contentData);
				}
				debug(TAG, "Connection Get Text: \n" + contentString);
				callLuaTextCallback(contentString);
				break;
			case EXT_HTTP_BINARY:
				callLuaBinaryCallback(contentData);
				break;
			case EXT_HTTP_JSON:
				String decryptString = "";
				try {
					// JSON is AES-decrypted through NetUtils unless the mode is NOT_ENCRYPT; a
					// decryption exception is logged and leaves the string empty.
					if (requestMode.equals(RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT)) {
						decryptString = new String(contentData, "UTF-8");
					} else {
						decryptString = NetUtils.aesDefaultDecrypt(contentData);
					}
				} catch (Exception e) {
					DebugUtil.LogException(TAG, e);
				}
				if (DEBUG_CONNECTION_DATA) {
					debug(TAG, "Connection Get JSON: " + decryptString);
				}
				// An empty result, whether from decryption failure or an empty plain body, is
				// reported as an error rather than as JSON.
				if (decryptString.length() == 0) {
					callLuaErrorCallback("Connection get null json, maybe AES Decryption Error");
				} else {
					callLuaJsonCallback(decryptString);
				}
				break;
			default:
				callLuaErrorCallback("Error format");
				break;
			}
			if (DEBUG_CONNECTION_DATA) {
				debug(TAG, "Connection Get Null Content out");
			}
		}
	}

	/**
	 * The native call runs through a runnable queued to uGLThread and to mGLView, each only if it
	 * is non-null; with no gameActivity the callback is dropped. Every callLua helper below
	 * dispatches the same way.
	 */
	private void callLuaAuthCallback() {
		debug(TAG, "callLuaAuthCallback " + connectionName);
        Runnable tmp = new Runnable() {
            public void run() {
                jniCallLuaAuthCallback();
            }
        };
        if(GameActivity.gameActivity != null)
        {
            if(GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent (tmp);
            }
            if(GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }
	}

	private void callLuaProgressCallback(final byte[] bufferData,
			final int contentLength) {
		// The percent uses long arithmetic and integer division, so 1500 of 2000 bytes gives 75,
		// not 75.0 rounded; an unknown length (-1) or a zero length gives 0.
		final float progressPercent = contentLength > 0 ? bufferData.length
				* 100L / contentLength : 0;
		debug(TAG, String.format(
				"callLuaProgressCallback, progressPercent: %f",
				progressPercent));
        Runnable tmp = new Runnable() {
            public void run() {
                // bufferData is the accumulated copy made at this call, so later reads do not
                // change what this callback sees.
                jniCallLuaProgressCallback(progressPercent, bufferData);
            }
        };
        if(GameActivity.gameActivity != null)
        {
            if(GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent (tmp);
            }
            if(GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }
	}

	private void callLuaProgressCallback(final int bufferedDataLength,
			final int contentLength) {
		// Same percentage as the byte-array overload, for example 5120 of 20480 bytes gives 25; an
		// empty array is passed because download data is on disk.
		final float progressPercent = contentLength > 0 ? bufferedDataLength
				* 100L / contentLength : 0;
		debug(TAG, String.format(
				"callLuaProgressCallback, progressPercent: %f",
				progressPercent));
        Runnable tmp = new Runnable() {
            public void run() {
                jniCallLuaProgressCallback(progressPercent, new byte[0]);
            }
        };
        if(GameActivity.gameActivity != null)
        {
            if(GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent (tmp);
            }
            if(GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }
	}

	private void callLuaJsonCallback(final String json) {
		debug(TAG, String.format("%s callLuaJsonCallback, statusCode: %d",
				connectionName, statusCode));
        Runnable tmp = new Runnable() {
            public void run() {
                jniCallLuaJsonCallback(statusCode,json);
            }
        };
        if(GameActivity.gameActivity != null)
        {
            if(GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent (tmp);
            }
            if(GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }
	}

	private void callLuaTextCallback(final String text) {
		debug(TAG, String.format("%s callLuaTextCallback, statusCode: %d",
				connectionName, statusCode));
        Runnable tmp = new Runnable() {
            public void run() {
                jniCallLuaTextCallback(statusCode,text);
            }
        };
        if(GameActivity.gameActivity != null)
        {
            if(GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent (tmp);
            }
            if(GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }
	}

	private void callLuaBinaryCallback(final byte[] contentData) {
		debug(TAG, String.format("%s callLuaBinaryCallback, statusCode: %d",
				connectionName, statusCode));
        Runnable tmp = new Runnable() {
            public void run() {
                jniCallLuaBinaryCallback(statusCode,contentData);
            }
        };
        if(GameActivity.gameActivity != null)
        {
            if(GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent (tmp);
            }
            if(GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }
	}

	private void callLuaDownloadCallback() {
		debug(TAG, String.format("%s callLuaDownloadCallback, statusCode: %d",
				connectionName, statusCode));
        Runnable tmp = new Runnable() {
            public void run() {
                jniCallLuaDownloadCallback(statusCode,localPath);
            }
        };
        if(GameActivity.gameActivity != null)
        {
            if(GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent (tmp);
            }
            if(GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }
	}

	private void callLuaErrorCallback(final String errorMsg) {
		debug(TAG, String.format("%s callLuaErrorCallback, statusCode: %d",
				connectionName, statusCode));
		// The error callback is delivered either way; only the error-level log is skipped for
		// connections ended through cancle().
		if (!isCanceled) {
			DebugUtil
					.LogErr(TAG,
							"Connection failed without initiative cancellation, errorMsg: "
									+ errorMsg);
		}
        Runnable tmp = new Runnable() {
            public void run() {
                jniCallLuaErrorCallback(statusCode,errorMsg);
            }
        };
        if(GameActivity.gameActivity != null)
        {
            if(GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent (tmp);
            }
            if(GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }
	}

    /**
     * The callback natives are called only from runnables queued by the callLua helpers, while
     * jniLuaLError is called directly on the constructing thread.
     */
    public native	void jniLuaLError(String errorMsg);
	public native	void	jniCallLuaAuthCallback();
	public native	void	jniCallLuaProgressCallback( float progressPercent, byte[] bufferData);
	public native	void	jniCallLuaJsonCallback(int statusCode, String json);
	public native	void	jniCallLuaTextCallback(int statusCode, String text);
	public native	void	jniCallLuaBinaryCallback(int statusCode, byte[] contentData);
	public native	void	jniCallLuaDownloadCallback(int statusCode, String localPath);
	public native	void	jniCallLuaErrorCallback(int statusCode, String errorMsg);

	public static void openURL(final String url) {
		DebugUtil.LogDebug(TAG, "openURL: " + url);
		final String formatUrl = formatUrl(url);
		GameActivity.gameHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(formatUrl));
					if (formatUrl.indexOf("market://") != -1) {
						GameActivity.gameActivity.startActivity(intent);
					} 
					else {
						GameActivity.gameActivity.startActivity(Intent
								.createChooser(intent,
										GameActivity.gameActivity
												.getString(ResUtil.getStringId(MyApplication.m_instance,"open_url_tip"))));
					}
				} catch (Exception e) {
					if (formatUrl.indexOf("market://") != -1) {
						String googlePlayUrl = "http://play.google.com/store/apps/details?" + formatUrl.substring("market://details?".length());
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(googlePlayUrl));
								GameActivity.gameActivity.startActivity(Intent
								.createChooser(intent,
										GameActivity.gameActivity
												.getString(ResUtil.getStringId(MyApplication.m_instance,"open_url_tip"))));
					} else {
						DebugUtil.LogException(TAG, e);
					}
				}
			}
		});
	}

	/**
	 * releaseJNI is queued to the GL side like the callbacks, but the cookie manager is cleared at
	 * once, so init() must run again before any new connection.
	 */
	public static void purge() {
		Runnable tmp = new Runnable() {
			public void run() {
				releaseJNI();
			}
		};
		if(GameActivity.gameActivity != null)
		{
			if(GameActivity.gameActivity.uGLThread != null) {
				GameActivity.gameActivity.uGLThread.queueEvent (tmp);
			}
			if(GameActivity.gameActivity.mGLView != null) {
				GameActivity.gameActivity.mGLView.queueEvent(tmp);
			}
		}
		cookieManager = null;
	}

	private static native void initJNI();

	private static native void releaseJNI();

	/**
	 * A path that does not contain the external storage path is taken as relative to the documents
	 * folder: "logs/a.txt" becomes the storage path plus DOC_SUB_PATH plus "/logs/a.txt".
	 */
	public static void uploadFile(String filepath, String requesturl) {
		String sdcardpath = DeviceInfo.getExternalStoragePath();
		if (filepath.indexOf(sdcardpath) < 0) {
			filepath = sdcardpath + DeviceInfo.DOC_SUB_PATH + "/" + filepath;
		}
		File targetFile = new File(filepath);
		if (targetFile.exists()) {
			final String filep = filepath;
			final String requestu = requesturl;
			// The upload runs on its own thread and its boolean result is discarded; the file's
			// existence is checked again because it may be removed before the thread runs.
			new Thread() {
				public void run() {
					File upFile = new File(filep);
					if (upFile.exists()) {
						uploadFileF(upFile, requestu);
					}
				}

			}.start();
		}
	}

	/**
	 * Sends the file as a single multipart part named "log_file" and deletes the local file only
	 * on status 200 or 201; it returns false on a null file, on any other status or on any
	 * exception.
	 */
	public static boolean uploadFileF(File file, String RequestURL) {
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);

			if (file != null) {
				OutputStream outputSteam = conn.getOutputStream();

				DataOutputStream dos = new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				// The part header is "--" plus the boundary, the disposition line and the
				// content-type line, followed by a blank line before the raw file bytes.
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"log_file\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream;"
						+ LINE_END);

				sb.append(LINE_END);

				dos.write(sb.toString().getBytes());

				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				try {
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
				} finally {
					is.close();
				}
				// The file bytes are followed by CRLF and then the closing delimiter "--" plus the
				// boundary plus "--", which ends the multipart body.
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				dos.close();
				int res = conn.getResponseCode();
				Log.e("TEST", "response code:" + res);

				if (res == 200 || res == 201) {
					file.delete();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Replaces the default HttpsURLConnection socket factory; it affects only HTTPS connections
	 * opened after this call, including those built later by this class.
	 */
	public static void trustAllHosts()
	{		
	    // Install a TLS context using the platform trust managers
	    try
	    {
	        SSLContext sc = SSLContext.getInstance("TLS");
	        // Null key managers and trust managers make SSLContext use the platform defaults; a
	        // failure here is only printed and leaves the previous factory in place.
	        sc.init(null, null, new SecureRandom());

	        HttpsURLConnection
	                .setDefaultSSLSocketFactory(sc.getSocketFactory());

	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}
}

/*
 * Sets the application object as the default uncaught-exception handler in onCreate, so any thread
 * that dies with an uncaught throwable ends up in uncaughtException. There, unless
 * isIgnoredException accepts the throwable, the thread name and stack trace are logged as an error
 * and the crash path runs, starting with CommonUtils.killSelf. The other lifecycle overrides only
 * pass through to the superclass.
 */
package com.minelor.engine.utils.system;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.minelor.enginenew.utils.system.CommonUtils;
import com.minelor.enginenew.utils.system.DebugUtil;

public class GameApplication extends Application implements Thread.UncaughtExceptionHandler {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "GameApplication";
	private static final long MIN_HEAP_SIZE = 64 << 20;
	private static final float HEAP_UTILIZATION = 0.7f;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(!isIgnoredException(ex)) {
			DebugUtil.LogErr(TAG, String.format("Application crashed on thread: %s\n"
					+ "with uncaught exception: %s", thread.getName(), Log.getStackTraceString(ex)));
			
			CommonUtils.killSelf();
			
			Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
			originalHandler.uncaughtException(thread, ex);
			System.exit(10);
		}
		else
		{
			DebugUtil.LogWarn(TAG, String.format("Ignoring on thread: %s\n" + ",exception: %s", thread.getName(), Log.getStackTraceString(ex)));
		}
	}
	
	/**
	 * Returning true for a throwable sends it to the warning-only branch instead of the crash
	 * path.
	 */
	private boolean isIgnoredException(Throwable ex) {
		return false;
	}
}

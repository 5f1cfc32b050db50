package com.minelor.GamePlatformExt;

import com.minelor.engine.utils.system.GameApplication;

/**
 * The application class: the process-wide crash handler of GameApplication, and the context that
 * ResUtil callers look resources up in.
 */
public class MyApplication extends GameApplication {
	public static MyApplication m_instance;

	@Override
	public void onCreate() {
		m_instance = this;
		super.onCreate();
	}
}

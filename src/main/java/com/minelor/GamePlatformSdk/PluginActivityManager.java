/*
 * Passes the game activity's events on to the SDKs: each SDK adds its PluginActivityListener to
 * the shared instance, and OnActivityResult or OnDestroy calls every listener in the order added.
 * Listeners are never removed.
 */
package com.minelor.GamePlatformSdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners that the SDKs add and hands each of them the game activity's results and
 * its destroy.
 */
public class PluginActivityManager {
	private static PluginActivityManager _instance;
	private final List<PluginActivityListener> _listeners = new ArrayList<PluginActivityListener>();

	public static PluginActivityManager GetInstance() {
		if (_instance == null) {
			_instance = new PluginActivityManager();
		}
		return _instance;
	}

	public void AddListener(PluginActivityListener listener) {
		_listeners.add(listener);
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Iterates a copy, so a listener that adds another during dispatch causes no
		// ConcurrentModificationException; the new listener hears only later events.
		for (PluginActivityListener listener : new ArrayList<PluginActivityListener>(_listeners)) {
			listener.OnActivityResult(requestCode, resultCode, data);
		}
	}

	public void OnDestroy() {
		for (PluginActivityListener listener : new ArrayList<PluginActivityListener>(_listeners)) {
			listener.OnDestroy();
		}
	}
}

/*
 * Declares the platform channels; gp_android is the only one.
 */
package com.minelor.engine.consts;

public enum PlatformChannel {
	gp_android
}

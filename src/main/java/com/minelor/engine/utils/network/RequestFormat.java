package com.minelor.engine.utils.network;

/**
 * The engine's response formats; its integer codes are the declaration order from 0.
 */
public enum RequestFormat {
	EXT_HTTP_UNKNOWN, EXT_HTTP_TEXT, EXT_HTTP_JSON, EXT_HTTP_BINARY;

	public static RequestFormat valueOf(int code) {
		return values()[code];
	}
}

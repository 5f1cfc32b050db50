package com.minelor.engine.utils.network;

/**
 * The engine's request modes; its integer codes are the declaration order from 0.
 */
public enum RequestMode {
	EXT_HTTP_MODE_NORMAL, EXT_HTTP_MODE_NOT_ENCRYPT, EXT_HTTP_MODE_DOWNLOAD;

	public static RequestMode valueOf(int code) {
		return values()[code];
	}
}

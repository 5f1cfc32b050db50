/*
 * Fixed integer result codes, 0 through 19, passed as retCode to ISdkListener.OnResult;
 * UnityPlatformSdkListener switches on these values to choose which Unity callback to fire.
 */
package com.minelor.GamePlatformSdk;

public class SdkCode {
	/**
	 * UnityPlatformSdkListener.OnResult has no case for this code, the init-fail and uninit codes,
	 * the login and logout codes, or CODE_PAY_SUCCESS, so passing any of them there sends nothing.
	 */
	public static final int CODE_NO_NETWORK = 0;
	public static final int CODE_INIT_SUCCESS = 1;
	public static final int CODE_INIT_FAIL = 2;
	public static final int CODE_UNINIT = 3;
	public static final int CODE_LOGIN_SUCCESS = 4;
	public static final int CODE_LOGIN_FAIL = 5;
	public static final int CODE_LOGIN_TIMEOUT = 6;
	public static final int CODE_UNLOGIN = 7;
	public static final int CODE_SWITCH_ACCOUNT = 8;
	public static final int CODE_LOGOUT_SUCCESS = 9;
	public static final int CODE_LOGOUT_FAIL = 10;
	public static final int CODE_PAY_SUCCESS = 11;
	public static final int CODE_PAY_FAIL = 12;
	public static final int CODE_PAY_INIT_SUCCESS = 13;
	public static final int CODE_PAY_INIT_FAIL = 14;
	public static final int CODE_PAY_GET_UNFINISHED = 15;
	public static final int CODE_SDK_EXIT = 16;
	public static final int CODE_SESSION_INVALID = 17;
	public static final int CODE_PAY_CONSUME_FAIL = 18;
	public static final int CODE_PAY_CONSUME_SUCCESS = 19;
	
}

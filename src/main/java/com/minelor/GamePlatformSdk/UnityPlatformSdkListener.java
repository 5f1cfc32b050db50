/*
 * Implements ISdkListener by turning SDK results into UnityPlayer.UnitySendMessage calls aimed at
 * the GameObject name given at construction. Payment results arrive through OnPayResult as
 * PayResult JSON. Every other outcome comes through OnResult as an SdkCode plus a data string, and
 * a switch maps each handled code to one callback method name. The login, account-switch and
 * logout methods are empty, so those events are not forwarded.
 */
package com.minelor.GamePlatformSdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class UnityPlatformSdkListener implements ISdkListener {
	private final static String TAG = "UnityPlatformSdkListener";

	/**
	 * Each constant is the method name that UnitySendMessage invokes on the target GameObject, so
	 * it must match a method there exactly.
	 */
	public static final String CALLBACK_INIT = "OnInitSucCallback";
	public static final String CALLBACK_LOGIN = "OnLoginSucCallback";
	public static final String CALLBACK_PAY = "OnPaySucCallback";
	public static final String CALLBACK_LOGOUT = "LogoutCallback";
	public static final String CALLBACK_SWITCH_LOGIN = "OnSwitchLoginCallback";
	public static final String CALLBACK_PAY_FAIL = "OnPayFailedCallback";
	public static final String CALLBACK_PAY_INIT_SUC= "OnPayInitSucCallback";
	public static final String CALLBACK_PAY_INIT_FAIL= "OnPayInitFailedCallback";
	public static final String CALLBACK_PAY_GET_UNFINISHED= "OnGetUnfinishedPayCallback";
	public static final String CALLBACK_SDK_EXIT="OnSdkExitCallback";
	public static final String CALLBACK_SESSION_INVALID="OnSessionInvalidCallback";
	public static final String CALLBACK_PAY_CONSUME_FAIL="OnConsumeFailedCallback";
	public static final String CALLBACK_PAY_CONSUME_SUCCESS="OnConsumeSucCallback";
	
	private String _gameObject;
	private Activity _context;

	public UnityPlatformSdkListener(Activity context, String gameObject) {
		this._context = context;
		_gameObject = gameObject;
	}

	@Override
	public void OnLoginResult(LoginResult result) {
		
	}

	@Override
	public void OnPayResult(PayResult payresult) {
		// The message is PayResult.ToJson output, so any field left null is missing from the JSON
		// Unity receives.
		UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_PAY, payresult.ToJson());
	}

	@Override
	public void OnSwichAccount(LoginResult result) {
		
	}

	@Override
	public void OnLogout() {
		
	}
	
	@Override
	public void OnResult(int retCode, String data) {
		// Codes without a case, such as CODE_NO_NETWORK, the login and logout codes and
		// CODE_PAY_SUCCESS, fall to default and send nothing.
		switch (retCode) {
		case SdkCode.CODE_INIT_SUCCESS:
			// Init success, SDK exit and session invalid send an empty string and ignore data,
			// while the pay-related cases pass data through unchanged.
			UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_INIT, "");
			break;
		case SdkCode.CODE_PAY_INIT_SUCCESS:
			UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_PAY_INIT_SUC, data);
			break;	
		case SdkCode.CODE_PAY_INIT_FAIL:
			UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_PAY_INIT_FAIL, data);
			break;
		case SdkCode.CODE_PAY_GET_UNFINISHED:
			UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_PAY_GET_UNFINISHED, data);
			break;
		case SdkCode.CODE_SDK_EXIT:
			UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_SDK_EXIT, "");
			break;
		case SdkCode.CODE_SESSION_INVALID:
			UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_SESSION_INVALID, "");
			break;
		case SdkCode.CODE_PAY_FAIL:
			UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_PAY_FAIL, data);
			break;
		case SdkCode.CODE_PAY_CONSUME_FAIL:
			UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_PAY_CONSUME_FAIL, data);
			break;
		case SdkCode.CODE_PAY_CONSUME_SUCCESS:
			UnityPlayer.UnitySendMessage(_gameObject, CALLBACK_PAY_CONSUME_SUCCESS, data);
			break;
		default:
			break;
		}
	}
}

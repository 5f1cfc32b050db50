/*
 * Callback interface for results, login, account switch, payment and logout events.
 */
package com.minelor.GamePlatformSdk;

public interface ISdkListener
{
	// 返回每个API回调的结果
	void OnResult(int resultCode, String resultMsg);
	void OnLoginResult(LoginResult loginData);
	void OnSwichAccount(LoginResult accountData);
	void OnPayResult(PayResult payData);
	void OnLogout();
}

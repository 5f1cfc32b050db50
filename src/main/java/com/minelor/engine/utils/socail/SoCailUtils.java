/*
 * Bridges native game code and the Android activity for Google Play Games sign-in, achievements
 * and leaderboards. Most Facebook, share and third-party login methods have empty bodies or return
 * fixed values. Requests from native code are posted to the UI thread with runOnUiThread on the
 * shared static GameActivity.gameActivity. Results go back to native code by queueing a runnable
 * that calls a native method on uGLThread or mGLView. Methods that touch the activity need
 * gameActivity to be set before they are called.
 */
package com.minelor.engine.utils.socail;

import android.util.Log;

import com.minelor.engine.GameActivity;

public class SoCailUtils implements FacebookConst {

    private static int sFBDiamondActionType = 0;
    private static String sFBDiamondUserID = "";
    private static String sFBDiamondUserToken = "";
    private static String sFBInviteTitle = "";
    private static String sFBInviteMsg = "";

	/**
	 * Only forwards to the private native initJNI, which no other method in this class calls.
	 */
	public static void init() {
		initJNI();
	}
	
	public static void FaceBookLogin() {
	}
	
	public static void GooglePlusLogin() {
		Log.i("guo", "GooglePlusLogin");
		// The login is posted to the UI thread instead of running on the caller's thread, so this
		// returns before GPlusLogin has started.
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.gameActivity.GPlusLogin();
			}
		});
		
	}
	/**
	 * Unlike the login calls, this runs synchronously on the calling thread and returns the
	 * activity's result directly, so the caller blocks for as long as getAccessToken takes.
	 */
	public static String getAccessToken(String accountName, String scopes) {
		Log.i("guo", "getAccessToken");
		return GameActivity.gameActivity.getAccessToken(accountName, scopes);
	}

	public static void GooglePlusLogout() {
		Log.i("guo", "phy GooglePlusLogout");
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.gameActivity.GPlusLogout();
			}
		});
	}
	
	public static void GooglePlusConnect() {
		Log.i("guo", "GooglePlusConnect");
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.gameActivity.GPlusConnect();
			}
		});
	}
	public static void CloseSession() {
	}

	/**
	 * Returns true whatever the session state; FaceBookLogin and CloseSession have empty bodies,
	 * so no Facebook session is tracked here.
	 */
	public static boolean FacebookHasLoggedOn() {
		return true;
	}
	
	public static void	FaceBookLoginMain(final int from)
	{
	}

	public static void unlockAchievements(final String achievementId) {
		Log.i("guo", "unlockAchievements");
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// gameActivity is read again when the runnable runs on the UI thread, and the call
				// is skipped if the field has been cleared by then.
				if (GameActivity.gameActivity != null) {
					GameActivity.gameActivity.unlockAchievements(achievementId);
				}
			}
		});
		
	}

	public static void updateLeaderboardsData(final String learderboardID, final int data) {
		Log.i("guo", "updateLeaderboardsData");
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (GameActivity.gameActivity != null) {
					GameActivity.gameActivity.updateLeaderboardsData(learderboardID, data);
				}
			}
		});
		
	}
	public static void showLeaderboards() {
		Log.i("guo", "showLeaderboards");
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (GameActivity.gameActivity != null) {
					GameActivity.gameActivity.displayLeaderboard();
				}
			}
		});
		
	}
	public static void showAchievements() {
		Log.i("guo", "showAchievements");
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (GameActivity.gameActivity != null) {
					GameActivity.gameActivity.displayAchievements();
				}
			}
		});
		
	}
	
	/**
	 * Hands a Google Play Games connection result back to native code through the GL queues
	 * instead of the UI thread. If gameActivity is null the result is dropped. If both uGLThread
	 * and mGLView are set, the same runnable is queued on each, so onGPGameConnected runs once per
	 * queue.
	 */
	public static void onGoogleGameConnected(final boolean bConnected) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				Log.d("FBDebug", "call SoCailUtils.onGoogleGameConnected about GPGame");
				SoCailUtils.onGPGameConnected(bConnected);
			}
		};
		
		if(GameActivity.gameActivity != null) {
			if(GameActivity.gameActivity.uGLThread != null)
				GameActivity.gameActivity.uGLThread.queueEvent(runnable);
			if(GameActivity.gameActivity.mGLView != null)
				GameActivity.gameActivity.mGLView.queueEvent(runnable);
		}
		
	}
	
	public static void connectGoogleGame() {
    	Log.i("guo", "connectGoogleGame");
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.gameActivity.connectGoogleGame();
			}
		});
    }
	
	public static void ExitGP(){
		Log.i("guo", "ExitGP");
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity.gameActivity.exitGoogleGame();
			}
		});
		
	}
	
	/**
	 * Runs synchronously on the caller's thread, unlike the connect and exit requests, which are
	 * posted to the UI thread.
	 */
	public static boolean IsGPConnected() {
		boolean flag = GameActivity.gameActivity.IsGPConnected();
		Log.i("guo", "IsGPConnected " + flag);
		return flag;
	}
	
	public static String GetGPName() {
		Log.i("guo", "GetGPName");
		return GameActivity.gameActivity.GetGPName();
	}

	/**
	 * Returns true for every condition name and id.
	 */
	public static boolean FBCheckConditionJNI(String ConditionName, int idValue) {
		return true;
	}

	public static native void onFBEventCallBack(int ConditionID, String ConditionName);


	public static boolean FBHasPermission(String permission)
	{
		return true;
	}

	public static void FBEventStartJNI(String ConditionName, int ConditionID) {

	}
	
	// share method

	public static void FBShareStory(){

	}

	public static void FBShareStory(String graphAPI, String grapghObjectName, String fbPhoto, String messageTitle)
	{
	}

	/**
	 * Forwards five empty strings to the overload below, whose body is empty, so no share happens.
	 */
	public static void FBShareLink(){
		FBShareLink("", "", "", "", "");
	}
	
	public static void  FBShareLink(String gameUrl, String gameTitle, String fbPhoto, String fbImage, String messageTitle){
		
	}

// >==FBDiamond Begin

	public static void	FBDiamondLoginJNI(int from)
	{
	}

	public static void	FBGetFriendsListMainJNI(String permission, String friendsList)
	{
	}

	public static void	FBInviteFriendsMainJNI(String permission, String inviteInfo, String appLink, String appImage)
	{
	}

	public static void	FBGetFriendsListMain(String permission, String friendsList)
	{
	}
	
	public static void FBInviteFriendsMain(String permission, String inviteTitle, String appLink, String appImage) {
	}

	public static void	FB_HandleDiamondLogin(boolean IsSucess,Object obj)
	{
	}
	
	public static void	FB_HandleDiamondLogin(boolean IsSucess, int errorCode, Object obj) {

	}

	public static native void onFBDiamondLogin(boolean conn, String uid, String token,
		String perName, String perToken);

	public static native void onFBDiamondInviteFriends(boolean conn, int succFriendCount);

	public static native void onFBDiamondGetFriendsList(boolean conn, int friendCount, String friendList);

	public static void	FBHeadLoginJNI(int from)
	{
	}

	public static void	FBShareLoginJNI(int from)
	{

	}

	public static native void onFBHeadSucess(boolean conn, String uid, String nickName, String icon, String gender);

	public static native void onFBLoginSucess(boolean conn, String uid, String nickName, String icon, String gender);

	public static native void onGPGameConnected(boolean connected);

	private static native void initJNI();
	
	/**
	 * Matching is exact and case-sensitive. Null, vk and any unknown name give false. openweixin
	 * and weibo defer to IsSupportWeixin and IsSupportWeibo, which both return false, so every
	 * input currently yields false.
	 */
	public static boolean IsSupportThirdPartLogin(String thirdPartLoginName) {

		if (thirdPartLoginName == null) {
			return false;
		}
		if (thirdPartLoginName.equals("openweixin")) {
			return IsSupportWeixin();
		}
		if (thirdPartLoginName.equals("weibo")) {
			return IsSupportWeibo();
		}
		if (thirdPartLoginName.equals("vk")) {
			return false;
		}
		return false;
	}


	/**
	 * A null name returns early, and each recognised name has an empty branch, so no login is
	 * started for any input.
	 */
	public static void ThirdPartLogin(String thirdPartLoginName) {

		if (thirdPartLoginName == null) {
			return;
		}
		if (thirdPartLoginName.equals("openweixin")) {
		}
		if (thirdPartLoginName.equals("weibo")) {
		}
		if (thirdPartLoginName.equals("vk")) {
		}
	}

	public static void ThirdPartLogout(String thirdPartLoginName) {

		if (thirdPartLoginName == null) {
			return;
		}
		if (thirdPartLoginName.equals("vk")) {
		}
	}

	public static boolean IsWeixinAppInstalled() {
		return false;
	}

	/**
	 * Uses the same GL-thread hand-off as onGoogleGameConnected but has no null check on
	 * gameActivity, so the field must be set before this is called.
	 */
	public static void OnThirdPartLoginCallback(final String loginCallbackInfo) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				OnThirdPartLogin(loginCallbackInfo);
			}
		};
		
		if(GameActivity.gameActivity.uGLThread != null)
			GameActivity.gameActivity.uGLThread.queueEvent(runnable);
		if(GameActivity.gameActivity.mGLView != null)
			GameActivity.gameActivity.mGLView.queueEvent(runnable);
		
	}

	public static native void OnWeixinShareScreenshot(boolean shareResult,
			String shareType);

	public static native void OnThirdPartLogin(String loginResult);

	public static boolean IsSupportWeixin() {
		return false;
	}

	public static boolean IsSupportWeibo() {
		return false;
	}

	public static void WeixinShareScreenshot(String shareType, String url) {
	}


}

/*
 * Hosts the game engine's activity and keeps static state that other classes read: the current
 * instance, the latest battery level and the push type the app was opened with. onCreate registers
 * a battery receiver, stores static references and resource-driven paths in DeviceInfo, and makes
 * the window fullscreen before calling the base onCreate. Three splash methods share one flag to
 * add or remove a full-screen splash image over gameLayout. HideSplash also finishes the separate
 * SplashShow activity. Resume and pause start and stop PictureUtils listening, and onNewIntent
 * refreshes the push type.
 */
package com.minelor.reignofwar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.enginenew.utils.system.CommonUtils;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.enginenew.utils.system.DeviceInfo;
import com.minelor.enginenew.utils.system.PictureUtils;

public class CustomGameActivity extends GameActivity {

	public static final String TAG = "CustomGameActivity";
	
	public static CustomGameActivity sInstance;
	public static String clickedPushID = null;
	public static int mRotationFlg = 0;
	public static int batteryLevel = 100;
	
	private ImageView mSplashView;
	
    /**
     * Stores the battery "level" extra in the static field, or 0 when the extra is absent. Until
     * the first broadcast arrives the field keeps its initial 100.
     */
    private BroadcastReceiver batteryInfo = new BroadcastReceiver()
    { 
        @Override 
        public void onReceive(Context context, Intent intent) 
        { 
        	batteryLevel = intent.getIntExtra("level",0);
        }
    };
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before anything else and unregistered in onDestroy, so the receiver lives
		// exactly as long as this activity.
		registerReceiver(batteryInfo, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); 
		// Both static references are set before the base onCreate runs, so code reading
		// GameActivity.gameActivity or sInstance during it already finds this instance.
		gameActivity = this;
		sInstance = this;
		// Resource ids are looked up by name at runtime through ResUtil. getProjectID reads the
		// same APP_SUB_PATH resource.
		DeviceInfo.APP_SUB_PATH = gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "APP_SUB_PATH"));
		DeviceInfo.DOC_SUB_PATH = gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "DOC_SUB_PATH"));
		DebugUtil.LogVerbose(TAG, "apppath " + DeviceInfo.APP_SUB_PATH + " " + ResUtil.getStringId(MyApplication.m_instance, "APP_SUB_PATH"));	
		// Window features must be requested before any content is set, which is why this block
		// comes ahead of super.onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
        
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reset first so a null intent leaves no stale value; an intent without the extra also yields
	 * null.
	 */
	public void GetPushInfo() {
		clickedPushID = null;
		if(getIntent() != null) {
			clickedPushID = getIntent().getStringExtra("push_type");
        }
	}
	
    /**
     * 百度推送回调接口
     */
	public static void registerBaiduPush(String appid, String userId, String channelId) {
    }
	
	public static void SendPushInfo() {
	}
	
	/**
	 * Adds a center-cropped, match-parent ImageView on top of gameLayout on the calling thread.
	 * The flag keeps repeated calls from stacking views.
	 */
	public void ShowSplash() {
		DebugUtil.LogInfo(TAG, "ShowSplash.......mIsSplashViewShowing: " + mIsSplashViewShowing);
		if (!mIsSplashViewShowing) {
			mSplashView = new ImageView(this);
			final Drawable splashDrawable = getResources().getDrawable(
					ResUtil.getDrawableId(MyApplication.m_instance, "splash"));
			mSplashView.setImageDrawable(splashDrawable);
			mSplashView.setScaleType(ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mSplashView.setLayoutParams(params);			
			gameLayout.addView(mSplashView);
			mIsSplashViewShowing = true;				
		}
	}
	
	/**
	 * Shared by the three splash methods. It is true from the moment a splash is requested until
	 * it is hidden or its timer ends.
	 */
	private boolean mIsSplashViewShowing = false;	
	/**
	 * With delayMilliSecond 2000, the splash is removed and the flag cleared 2 s after the view is
	 * added on the UI thread, allowing a later show.
	 */
	public void ShowAndDelayHideSplash(final int delayMilliSecond){
		DebugUtil.LogInfo(TAG, "ShowAndDelayHideSplash.......mIsSplashViewShowing: " + mIsSplashViewShowing);
		if (!mIsSplashViewShowing) {
			// Set before posting, so a second call that arrives before the UI thread runs the post
			// adds no second view.
			mIsSplashViewShowing = true;
			runOnUiThread(new Runnable() { 
				public void run() {
					mSplashView = new ImageView(CustomGameActivity.this);
					final Drawable splashDrawable = getResources().getDrawable(
							ResUtil.getDrawableId(MyApplication.m_instance, "splash"));
					mSplashView.setImageDrawable(splashDrawable);
					mSplashView.setScaleType(ScaleType.CENTER_CROP);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					mSplashView.setLayoutParams(params);			
					gameLayout.addView(mSplashView);
					// Created inside the UI-thread runnable, so the Handler binds to the main
					// looper and removal also runs there.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// The view may already have been removed and nulled by HideSplash.
							if (mSplashView != null) {
								gameLayout.removeView(mSplashView);
								mSplashView = null;
							}
							mIsSplashViewShowing = false;
						}
					}, delayMilliSecond);
				}
			});	
		}
	}
	
	public void HideSplash() {
		DebugUtil.LogInfo(TAG, "HideSplash.......mIsSplashViewShowing: " + mIsSplashViewShowing);
		if (mIsSplashViewShowing) {
			// Cleared at once rather than after the delay, so ShowSplash can add a new splash
			// while this removal is still pending.
			mIsSplashViewShowing = false;
			runOnUiThread(new Runnable() {
				public void run() {
					// Only the splash shown now is removed, not one that a later ShowSplash adds.
					final ImageView splashView = mSplashView;
					// Waits 500 ms, then closes SplashShow with no exit animation and removes the
					// captured overlay.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (SplashShow.sInstance != null) {
								SplashShow.sInstance.finish();
								SplashShow.sInstance.overridePendingTransition(0, 0);
							}
							if (splashView != null) {
								gameLayout.removeView(splashView);
								// The field is nulled only if it still refers to the captured
								// view.
								if (mSplashView == splashView) {
									mSplashView = null;
								}
							}		
						}
					}, 500);
				}
			});
		}
	}
		
	@Override
	public String getProjectID() {
		return gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "APP_SUB_PATH"));
	}

	@Override
	public String getSharedPreferenceName() {
		return "";
	}

	/**
	 * Static entry point that forwards to the base class's static method.
	 */
	public static void CallThreadOnGLThread() {
		GameActivity.CallThreadOnGLThread();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class handles the result first, then CommonUtils receives the same values.
		CommonUtils.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onRestart() {//从已经onstop状态恢复时调用
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listening runs only while the activity is in the foreground; onPause stops it.
		PictureUtils.StartListen();	
	}

	@Override
	protected void onPause() {
		super.onPause();
		PictureUtils.StopListen();
	}
	

	@Override
	protected void onStop() {//当屏幕关闭时调用；还可能在自己的程序界面跳转到另一个Activity时调用
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the base teardown, matching the registration at the start of
		// onCreate.
		unregisterReceiver(batteryInfo);
		super.onDestroy();
	}
	
	//通知点击时，如果程序还在，直接起了一个CustomGameActivity，应该会调用到这里
	@Override
	protected void onNewIntent(Intent intent) {
		// getIntent is not replaced here, so GetPushInfo still reads the original launch intent;
		// only this field takes the new push type, or null when absent.
		super.onNewIntent(intent);
		clickedPushID = null;
		clickedPushID = intent.getStringExtra("push_type");		
	}		
	
}

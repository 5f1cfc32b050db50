/*
 * Launch activity that shows the full-screen splash image and then opens CustomGameActivity. It
 * saves any "push_type" extra from its intent and forwards it to the game. It stays behind the
 * game until CustomGameActivity.HideSplash finishes it through sInstance.
 */
package com.minelor.reignofwar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;

public class SplashShow extends Activity {
	
	private ImageView mSplashView;
	public static Activity sInstance;

	public static String clickedPushID = null;
	
	/**
	 * Message 1 launches the game; other message ids do nothing, and false is returned in every
	 * case.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GotoGameActivity();
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
       // The static value is overwritten on each creation; an intent without the extra sets it to
       // null.
       if(getIntent() != null) {
			clickedPushID = getIntent().getStringExtra("push_type");
		}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }		

		super.onCreate(savedInstanceState);
		
		mSplashView = new ImageView(this);
		final Drawable splashDrawable = getResources().getDrawable(
				ResUtil.getDrawableId(MyApplication.m_instance, "splash"));
		mSplashView.setImageDrawable(splashDrawable);
		mSplashView.setScaleType(ScaleType.CENTER_CROP);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mSplashView.setLayoutParams(params);			
		
		setContentView(mSplashView);
		// Published after the content view is set. CustomGameActivity.HideSplash uses it to finish
		// this activity without animation.
		sInstance = this;
	}
	
	@Override
    protected void onPause() {
		super.onPause();
	}

	/**
	 * The game starts with no transition animation, and the push extra is added only when a value
	 * was saved.
	 */
	private void GotoGameActivity() {
        Intent intent = new Intent(this, CustomGameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);			
        if(clickedPushID != null) {
        	intent.putExtra("push_type", clickedPushID);
        }
        startActivity(intent);		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		if (handler != null) {
			// Every resume queues another launch 100 ms later, so returning to this activity
			// starts the game again.
			handler.sendEmptyMessageDelayed(1, 100);
		}
	}


}

/*
 * An Activity that inflates game_layout, records itself in the static newActivity, and on its
 * first window focus change starts GameActivity's class again. Because firstInit is static, this
 * automatic return happens once per process, not once per instance, and later focus changes do
 * nothing.
 */
package com.minelor.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.minelor.enginenew.utils.system.DebugUtil;

public class NewActivity extends Activity {
	static public NewActivity newActivity = null;
	static boolean isLive = false;
	static boolean firstInit = true;
	MyRelativeLayout gamelayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "game_layout"));
		newActivity = this;
		isLive = true;
		gamelayout = (MyRelativeLayout) findViewById(ResUtil.getId(this,
				"gameLayout"));
	}

	public void returnToGame() {
		isLive = false;
		// Requires GameActivity.gameActivity to be set already; the intent targets that object's
		// runtime class.
		Intent intent = new Intent(NewActivity.this,
				GameActivity.gameActivity.getClass());
		NewActivity.this.startActivity(intent);
	}

	static public void ReturnToGame() {
		DebugUtil.LogWarn("ssss","ReturnToGame");
		// Throws NullPointerException if called before any NewActivity's onCreate has set
		// newActivity.
		newActivity.returnToGame();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (firstInit) {
			firstInit = false;
			ReturnToGame();
		}
		
	}
}

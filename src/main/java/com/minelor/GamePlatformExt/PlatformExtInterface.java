/*
 * Provides a default platform extension layer for login, payment, achievements, leaderboards, exit
 * and lifecycle events, where most methods only log or do nothing. getInstance lazily creates one
 * shared instance, preferring a class loaded by name and falling back to this base class. init and
 * onStart store the activity and game callback in static fields shared by every instance.
 */
package com.minelor.GamePlatformExt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.minelor.engine.GameActivity;

import java.util.Map;

public class PlatformExtInterface
{

    final static String TAG = "PlatformInterface";
    protected static Activity mActivity;
    protected static PlatformExtGameInterface mGameInterface;
    private static PlatformExtInterface me = null;
    /**
     * When true, ExitGame shows the game's dialog; a subclass can clear it to handle exit on its
     * own.
     */
    protected boolean m_isDefaultExitGame = true;

    public static PlatformExtInterface getInstance()
    {
        if (me == null)
        {
            try
            {
                // Loading by name keeps the subclass unreferenced here; it must extend this class
                // and have an accessible no-argument constructor, or an exception is thrown.
                me = (PlatformExtInterface) Class.forName("com.minelor.GamePlatformExt.PlatformExtEntity").newInstance();
            } catch (Exception e)
            {
                // Any such exception, whether a missing class or a failed cast, falls back to
                // these defaults.
                me = new PlatformExtInterface();
            }
        }

        return me;
    }

    public boolean init(Map<String, String> ConfigMap, Activity act)
    {
        mActivity = act;
        return true;
    }

    public void onStart(Activity act, PlatformExtGameInterface GameInterface)
    {
        // The fields are static, so a new activity or callback replaces the one seen by every
        // instance.
        if (mActivity != act)
        {
            mActivity = act;
        }

        if (mGameInterface != GameInterface)
        {
            mGameInterface = GameInterface;
        }
    }

    public void onRestart()
    {
    }

    public void onStop()
    {
    }

    public void onResume()
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void Login()
    {
        Log.e(TAG, "login no support");
    }

    public void Loginout()
    {
        Log.e(TAG, "logout no support");
    }

    public void Charge(ChargeInfo chargeInfo)
    {

        Log.e(TAG, "Charge no support");
    }

    public void ExitGame()
    {
        Log.e(TAG, "Exit no support");
        if (m_isDefaultExitGame)
        {
            // GameActivity.gameActivity must already be set, or this throws a
            // NullPointerException.
            GameActivity.gameActivity.showDialog(1);
        }
    }

    public void ExitGameConfirmedYes()
    {
        Log.e(TAG, "Exit confirmed yes!");
    }

    public void onPause()
    {
        Log.e(TAG, "onPause calling....");
    }

    public void onDestroy()
    {
    }

    public void UnlockAchievement(String AchevimentID)
    {
        Log.e(TAG, "UnlockAchievement no support");
    }

    public void ShowAchievement()
    {
        Log.e(TAG, "ShowAchievement no support");
    }

    public void SubmitLeaderBoard(String id, final int Score)
    {
        Log.e(TAG, "SubmitLeaderBoard no support");
    }

    public void ShowLeaderBoard()
    {
        Log.e(TAG, "ShowLeaderBoard no support");
    }

    public void ChargeFinish(ChargeFinishInfo mInfo)
    {
    }

    public void RequestUnfinishedCharge()
    {
    }

    public void RequestProductPrice(String productIdList)
    {
    }

    public String getSDCardSubPath()
    {
        return "galaxylegend";
    }

    public void RecordGameInfo(String game_info_json)
    {
        Log.e(TAG, "Default Record,do nothing!");

        Log.e(TAG, game_info_json);
    }

    public String getUMChannel()
    {
        // Returns null, so callers must handle a missing channel.
        return null;
    }

	public void onLoginEnd(String channel) {
		
	}

}

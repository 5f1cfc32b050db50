/*
 * Connects the SurveyMonkey SDK to a Unity game object. InitSdk must run first: it stores the
 * object name, creates the SurveyMonkey instance and registers a listener for activity results.
 * OpenSurvey then records the collector hash and launches the feedback activity with
 * SM_REQUEST_CODE. When that activity returns, the listener sends "true,hash" or "false,hash" to
 * the object's RespondentDidEndSurvey method. All state is static, so the instance from
 * GetInstance carries no data of its own.
 */
package com.minelor.engine.surveymonkey;

import android.app.Activity;
import android.content.Intent;

import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import com.minelor.GamePlatformSdk.PluginActivityListener;
import com.minelor.GamePlatformSdk.PluginActivityManager;
import com.minelor.engine.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveymonkeySdkMgr {
	/**
	 * The listener reacts only to results carrying this request code and ignores all other codes.
	 */
	public final static int SM_REQUEST_CODE = 123849;
	private static SurveymonkeySdkMgr _instance;
	private static String mGameObject;
	private static SurveyMonkey surveyMonkey;
	/**
	 * Holds the hash of the survey opened most recently. If a second survey opens before the first
	 * returns, both results report the newer hash.
	 */
	private static String mCollectorHash;
	
	public static SurveymonkeySdkMgr GetInstance() {
	    if(_instance == null)
	    {
	        _instance = new SurveymonkeySdkMgr();
	    }
	    
	    return _instance;
	}
	
	/**
	 * A null or empty name leaves surveyMonkey unset, so both OpenSurvey methods then return
	 * without doing anything. Each call adds another listener, so calling it twice reports every
	 * result twice.
	 */
	public static void InitSdk(String gameObject) {
		if(gameObject == null || gameObject.length() == 0)
			return;
		mGameObject = gameObject;
		surveyMonkey = new SurveyMonkey();	
		PluginActivityManager.GetInstance().AddListener(new PluginActivityListener(){
			@Override
			public void OnActivityResult(int requestCode, int resultCode, Intent data) {
				if (requestCode == SurveymonkeySdkMgr.SM_REQUEST_CODE) {
					// Any result other than RESULT_OK, such as a cancel, is reported as false. For
					// example, a cancelled survey with hash abc sends "false,abc".
					String result = "false" + "," + mCollectorHash;
					if (resultCode == Activity.RESULT_OK) {
				        result = "true" + "," + mCollectorHash;
				    }
					UnityPlayer.UnitySendMessage(mGameObject, "RespondentDidEndSurvey", result);
				}
			}
		});
	}
	
	public static void OpenSurvey(String collectorHash) {
		if(surveyMonkey == null || collectorHash == null || collectorHash.length() == 0)
			return;
		mCollectorHash = collectorHash;
		// The game activity launches the survey, and its result comes back through the listener
		// that InitSdk registered.
		surveyMonkey.startSMFeedbackActivityForResult(GameActivity.gameActivity, SM_REQUEST_CODE, collectorHash); 
	}
	
	public static void OpenSurvey(String collectorHash, String customVariables) throws JSONException {
		if(surveyMonkey == null || collectorHash == null || collectorHash.length() == 0 || customVariables == null || customVariables.length() == 0)
			return;
		mCollectorHash = collectorHash;
		// If customVariables is not a valid JSON object, a JSONException is thrown before the
		// survey starts. By then mCollectorHash has already been overwritten.
		JSONObject cvDic = new JSONObject(customVariables);
		surveyMonkey.startSMFeedbackActivityForResult(GameActivity.gameActivity, SM_REQUEST_CODE, collectorHash, cvDic);
	}
}

/*
 * Checks SurveymonkeySdkMgr's static flow: InitSdk records the name of a Unity object, OpenSurvey
 * starts the survey page for a result, and that result is reported back to the recorded object.
 * Before each test the manager's three static fields and PluginActivityManager's singleton are
 * cleared, and a fresh game activity is started to open the surveys from.
 */
package com.minelor.engine.surveymonkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.minelor.GamePlatformSdk.PluginActivityManager;
import com.minelor.GameTest;
import com.minelor.reignofwar.CustomGameActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Unity's surveys: SurveymonkeySdkMgr opens them and reports how they ended. */
public class SurveyTest extends GameTest {
	private CustomGameActivity activity;

	@Before
	public void start() throws Exception {
		// These statics outlive a test; without clearing them, an earlier init would let the
		// empty-name case open a survey.
		for (String name : new String[] { "surveyMonkey", "mGameObject", "mCollectorHash" }) {
			setStatic(SurveymonkeySdkMgr.class, name, null);
		}
		setStatic(PluginActivityManager.class, "_instance", null);
		activity = startGame();
	}

	private ShadowActivity.IntentForResult next() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void initSdk() throws Exception {
		// An empty object name leaves the manager uninitialised, so neither form of OpenSurvey
		// starts anything.
		SurveymonkeySdkMgr.InitSdk("");
		SurveymonkeySdkMgr.OpenSurvey("ABC");
		SurveymonkeySdkMgr.OpenSurvey("ABC", "{\"uid\":\"7\"}");
		assertNull(next());

		SurveymonkeySdkMgr.InitSdk("SurveyObject");
		SurveymonkeySdkMgr.OpenSurvey("ABC");
		assertNotNull(next());
	}

	@Test
	public void openSurvey() throws Exception {
		SurveymonkeySdkMgr.InitSdk("SurveyObject");
		SurveymonkeySdkMgr.OpenSurvey("ABC");
		ShadowActivity.IntentForResult started = next();
		assertEquals(SurveymonkeySdkMgr.SM_REQUEST_CODE, started.requestCode);
		// The collector hash goes after /r/ in the survey URL, and the request code is what lets
		// the activity tell this result apart from others.
		assertEquals("https://www.surveymonkey.com/r/ABC", started.intent.getDataString());

		SurveymonkeySdkMgr.OpenSurvey("XYZ", "{\"uid\":\"7\",\"server\":\"s1\"}");
		Uri survey = next().intent.getData();
		assertEquals("/r/XYZ", survey.getPath());
		// Each key of the custom-variables object becomes a query parameter of the same name.
		assertEquals("7", survey.getQueryParameter("uid"));
		assertEquals("s1", survey.getQueryParameter("server"));
	}

	@Test
	public void surveyEndReachesUnity() {
		SurveymonkeySdkMgr.InitSdk("SurveyObject");
		SurveymonkeySdkMgr.OpenSurvey("ABC");
		shadowOf(activity).receiveResult(next().intent, Activity.RESULT_OK, null);
		// The message carries a completed flag and the hash, joined by a comma: "true,ABC" for
		// RESULT_OK and "false,XYZ" for a cancel.
		assertTrue(out().contains("UnitySendMessage(SurveyObject, RespondentDidEndSurvey, true,ABC)"));

		SurveymonkeySdkMgr.OpenSurvey("XYZ");
		shadowOf(activity).receiveResult(next().intent, Activity.RESULT_CANCELED, null);
		assertTrue(out().contains("UnitySendMessage(SurveyObject, RespondentDidEndSurvey, false,XYZ)"));

		// another screen's result (Play Games' achievements) is not the survey's
		clearOut();
		activity.displayAchievements();
		// The achievements screen returns under a different request code, so its result reaches no
		// survey callback.
		shadowOf(activity).receiveResult(next().intent, Activity.RESULT_OK, null);
		assertFalse(out().contains("RespondentDidEndSurvey"));
	}

	@Test(expected = JSONException.class)
	public void customVariablesNotAnObject() throws Exception {
		SurveymonkeySdkMgr.InitSdk("SurveyObject");
		// The custom variables must be a JSON object; an array makes OpenSurvey throw
		// JSONException.
		SurveymonkeySdkMgr.OpenSurvey("ABC", "[\"uid\"]");
	}
}

package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the SurveyMonkey SDK: opens the collector's survey page, with the custom variables
 * as query parameters, as an activity for the caller's request code.
 */
public class SurveyMonkey {
	static final String SURVEY_BASE = "https://www.surveymonkey.com/r/";

	public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String collectorHash) {
		startSMFeedbackActivityForResult(activity, requestCode, collectorHash, null);
	}

	public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String collectorHash,
			JSONObject customVariables) {
		Uri.Builder uri = Uri.parse(SURVEY_BASE + collectorHash).buildUpon();
		if (customVariables != null) {
			Iterator<String> keys = customVariables.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				uri.appendQueryParameter(key, customVariables.optString(key));
			}
		}
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri.build()), requestCode);
	}
}

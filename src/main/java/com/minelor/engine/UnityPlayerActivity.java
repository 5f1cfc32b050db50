/*
 * Declares an Activity subclass that adds nothing to android.app.Activity.
 */
package com.minelor.engine;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

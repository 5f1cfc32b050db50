/*
 * Follows the start by hand: it builds SplashShow with a launch intent, takes the intent the
 * splash started, and builds CustomGameActivity from it. It then shows and hides the engine's
 * splash. The push type and battery level given at the start are checked on the game screen, and
 * the final view tree is printed.
 */
package com.minelor.reignofwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.minelor.GameTest;
import com.minelor.engine.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start (the README's start command): the splash, then the game screen, then the
 * engine hiding the splash. It prints what is on the screen.
 */
public class LaunchTest extends GameTest {

	@Test
	public void launch() {
		// Sticky, so a receiver registered later still gets level 42.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, SplashShow.class).putExtra("push_type", "7");
		ActivityController<SplashShow> splash = Robolectric.buildActivity(SplashShow.class, launch).setup();
		// Advancing the clock 100 ms lets the splash start the next activity.
		idleFor(100);

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomGameActivity.class.getName(), next.getComponent().getClassName());
		// The splash passes push_type on to the game screen.
		assertEquals("7", next.getStringExtra("push_type"));

		CustomGameActivity activity = Robolectric.buildActivity(CustomGameActivity.class, next).setup().get();
		idle();
		activity.GetPushInfo();
		assertEquals("7", CustomGameActivity.clickedPushID);
		assertEquals(42, CustomGameActivity.batteryLevel);
		assertTrue(GameActivity.gameActivity == activity);

		// the engine shows its splash and hides it once its first frame is drawn
		activity.ShowSplash();
		assertEquals(1, activity.gameLayout.getChildCount());
		activity.HideSplash();
		idleFor(500);
		// After the 500 ms hide, the SplashShow activity is finishing too.
		assertTrue(splash.get().isFinishing());
		assertEquals(0, activity.gameLayout.getChildCount());

		System.out.println("== on the screen ==");
		System.out.println("splash " + SplashShow.class.getSimpleName() + ": finished=" + splash.get().isFinishing());
		System.out.println("activity " + activity.getClass().getSimpleName() + ": resumed, push_type="
				+ CustomGameActivity.clickedPushID + ", battery=" + CustomGameActivity.batteryLevel + "%");
		printViews(activity.gameLayout, "  ");
	}

	/**
	 * Prints depth first, each level two spaces deeper than its parent.
	 */
	private static void printViews(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

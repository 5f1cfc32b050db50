/*
 * Starts a CustomGameActivity before each test, after resetting statics that would carry over. It
 * checks push-type reading, splash timing, NewActivity's return to the game, resizes passed to the
 * engine and the order of the GL event queue. Queued GL work runs only when drainGL or
 * CallThreadOnGLThread empties the queue.
 */
package com.minelor.reignofwar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.minelor.GameTest;
import com.minelor.engine.GameActivity;
import com.minelor.engine.NewActivity;
import com.minelor.engine.utils.view.MyRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The game screen's jobs for the engine: push type, splash, NewActivity, the GL queue. */
public class GameScreenTest extends GameTest {
	CustomGameActivity a;

	@Before
	public void start() throws Exception {
		// The start's intent has no push_type, so pushType can check that the "old" id gets
		// replaced.
		setStatic(SplashShow.class, "sInstance", null);
		setStatic(NewActivity.class, "firstInit", true);
		CustomGameActivity.clickedPushID = "old";
		MyRelativeLayout.sHeight = 0; // the largest height measured so far, kept across games
		a = startGame();
	}

	@Test
	public void pushType() {
		a.GetPushInfo();
		assertNull(CustomGameActivity.clickedPushID);
		// A new intent updates the id at once, without another GetPushInfo call.
		game.newIntent(new Intent().putExtra("push_type", "9"));
		assertEquals("9", CustomGameActivity.clickedPushID);
		game.newIntent(new Intent());
		assertNull(CustomGameActivity.clickedPushID);
	}

	@Test
	public void splash() {
		a.ShowSplash();
		a.ShowSplash();
		assertEquals(1, a.gameLayout.getChildCount());
		a.HideSplash();
		// One view despite two ShowSplash calls, removed exactly 500 ms after HideSplash.
		idleFor(499);
		assertEquals(1, a.gameLayout.getChildCount());
		idleFor(1);
		assertEquals(0, a.gameLayout.getChildCount());
		a.ShowAndDelayHideSplash(1000);
		a.ShowAndDelayHideSplash(1000);
		idleFor(999);
		assertEquals(1, a.gameLayout.getChildCount());
		idleFor(1);
		assertEquals(0, a.gameLayout.getChildCount());
		a.ShowSplash();
		assertEquals(1, a.gameLayout.getChildCount());
	}

	@Test
	public void newActivityReturnsToGame() {
		ActivityController<NewActivity> c = Robolectric.buildActivity(NewActivity.class).setup();
		// Only the first focus gain starts the game screen.
		c.windowFocusChanged(true);
		Intent back = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(CustomGameActivity.class.getName(), back.getComponent().getClassName());
		c.windowFocusChanged(false);
		c.windowFocusChanged(true);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		NewActivity.ReturnToGame();
		assertEquals(CustomGameActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keyboardResizesReachTheEngine() {
		// Clears earlier queued work and output, so only the two resizes show.
		drainGL();
		clearOut();
		a.gameLayout.onWindowResize(320, 300); // the keyboard opens
		a.gameLayout.onWindowResize(320, 470); // and closes
		assertEquals("", out());
		drainGL();
		// From the 470 height, y is 300 - 470 = -170 on opening and +170 on closing.
		assertEquals("windowResize(0, -170, 0, 300, true, 470, 470)\nwindowResize(0, 170, 0, 470, false, 470, 470)\n",
				out());
	}

	@Test
	public void glQueueRunsInOrder() {
		final StringBuilder order = new StringBuilder();
		a.uGLThread.queueEvent(() -> {
			order.append('a');
			// An event queued while the queue runs still runs in the same pass, after b.
			a.uGLThread.queueEvent(() -> order.append('c'));
		});
		a.uGLThread.queueEvent(() -> order.append('b'));
		assertEquals("", order.toString());
		CustomGameActivity.CallThreadOnGLThread();
		assertEquals("abc", order.toString());
		drainGL();
		assertEquals("abc", order.toString());
	}
}

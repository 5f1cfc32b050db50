/*
 * Drives the engine's Google Play Games calls on SoCailUtils under Robolectric and checks two
 * things: the callbacks that reach the engine's captured output, and the connection getters. It
 * also checks the exit dialog. start() launches the game and clears the output, so each assertion
 * sees only text produced afterwards. The tests show sign-in failing while the shadowed
 * AccountManager holds no account, and succeeding once a "com.google" account is registered.
 * engine() runs queued UI work and then the engine frame before it reads the output, because a
 * callback only appears after both steps.
 */
package com.minelor.engine.utils.socail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.minelor.GamePlatformExt.PlatformExtInterface;
import com.minelor.GameTest;
import com.minelor.reignofwar.CustomGameActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Google Play Games through the engine's SoCailUtils, and the exit dialog of PlatformExtInterface. */
public class GooglePlayGamesTest extends GameTest {
	/**
	 * Account name registered by addAccount(); playerName expects GetGPName to return it
	 * unchanged.
	 */
	private static final String NAME = "player@example.com";
	private CustomGameActivity activity;

	@Before
	public void start() {
		activity = startGame();
		clearOut();
	}

	private void addAccount() {
		shadowOf(AccountManager.get(app)).addAccount(new Account(NAME, "com.google"));
	}

	/** Runs the UI thread, then the engine's frame: what reached the engine. */
	private String engine() {
		idle();
		// The callback is handed from the UI thread to the engine's frame queue, so the frame must
		// be drained after idle(), not before.
		drainGL();
		String s = out();
		// Clearing here makes each engine() call return only what appeared since the previous
		// call.
		clearOut();
		return s;
	}

	@Test
	public void signInWithAndWithoutAccount() {
		SoCailUtils.GooglePlusLogin();
		idle();
		// After idle() alone the callback has not yet reached the output; it is still waiting for
		// the engine frame that engine() drains.
		assertFalse(out().contains("onGPGameConnected"));
		assertTrue(engine().contains("onGPGameConnected(false)"));
		assertFalse(SoCailUtils.IsGPConnected());

		addAccount();
		SoCailUtils.connectGoogleGame();
		assertTrue(engine().contains("onGPGameConnected(true)"));
		assertTrue(SoCailUtils.IsGPConnected());
	}

	@Test
	public void playerName() {
		addAccount();
		SoCailUtils.GooglePlusConnect();
		idle();
		assertEquals(NAME, SoCailUtils.GetGPName());
	}

	@Test
	public void accessToken() {
		addAccount();
		String token = SoCailUtils.getAccessToken(NAME, "games");
		assertNotNull(token);
		// A token is stable for the same account and scope, and a different scope gives a
		// different token.
		assertEquals(token, SoCailUtils.getAccessToken(NAME, "games"));
		assertNotEquals(token, SoCailUtils.getAccessToken(NAME, "email"));
	}

	@Test
	public void signOut() {
		addAccount();
		SoCailUtils.connectGoogleGame();
		// Discards the connect callback, so the next check sees only the sign-out result.
		engine();
		SoCailUtils.ExitGP();
		assertTrue(engine().contains("onGPGameConnected(false)"));
		assertFalse(SoCailUtils.IsGPConnected());

		SoCailUtils.GooglePlusLogin();
		engine();
		SoCailUtils.GooglePlusLogout();
		assertTrue(engine().contains("onGPGameConnected(false)"));
		assertFalse(SoCailUtils.IsGPConnected());
	}

	@Test
	public void achievementsAndLeaderboards() {
		addAccount();
		SoCailUtils.connectGoogleGame();
		SoCailUtils.unlockAchievements("ach_first_win");
		SoCailUtils.updateLeaderboardsData("lb_power", 500);
		SoCailUtils.showAchievements();
		idle();
		// showAchievements starts an activity for result whose intent lists the unlocked
		// achievement ids under "achievements".
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList("ach_first_win"), screen.getStringArrayListExtra("achievements"));
		SoCailUtils.showLeaderboards();
		idle();
		screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Leaderboard scores travel as a serializable map from leaderboard id to score.
		assertEquals(Collections.singletonMap("lb_power", 500), screen.getSerializableExtra("scores"));
	}

	@Test
	public void thirdPartLoginNames() {
		// null is included so that a missing name is also checked to report no support.
		for (String name : new String[] { "openweixin", "weibo", "vk", null }) {
			assertFalse(name, SoCailUtils.IsSupportThirdPartLogin(name));
		}
	}

	@Test
	public void exitGameDialog() {
		PlatformExtInterface.getInstance().ExitGame();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// After the negative button the activity must not be finishing and no confirmation may
		// have been logged.
		assertFalse(activity.isFinishing() || confirmedYes());

		PlatformExtInterface.getInstance().ExitGame();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing() && confirmedYes());
	}

	private static boolean confirmedYes() {
		// Reads Robolectric's captured log entries for the tag and looks for the exact
		// confirmation message.
		return ShadowLog.getLogsForTag("PlatformInterface").stream().anyMatch(l -> l.msg.equals("Exit confirmed yes!"));
	}
}

package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play Games services (a sign-in service, not rebuilt). It signs in with the
 * device's first Google account, whose name is the player's name, hands out access tokens through
 * AccountManager, keeps the achievements unlocked and the scores submitted while signed in, and
 * gives its achievements and leaderboards screens as intents that carry them.
 */
public class GamesClient {
	public static final String ACCOUNT_TYPE = "com.google";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String EXTRA_ACHIEVEMENTS = "achievements";
	public static final String EXTRA_SCORES = "scores";

	private final Context mContext;
	private Account mAccount;
	private final ArrayList<String> mAchievements = new ArrayList<String>();
	private final Map<String, Integer> mScores = new LinkedHashMap<String, Integer>();

	public GamesClient(Context context) {
		mContext = context;
	}

	/**
	 * False where the device has no Google account.
	 */
	public boolean signIn() {
		Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
		mAccount = accounts.length > 0 ? accounts[0] : null;
		return mAccount != null;
	}

	public void signOut() {
		mAccount = null;
	}

	public boolean isSignedIn() {
		return mAccount != null;
	}

	public String getPlayerName() {
		return mAccount == null ? null : mAccount.name;
	}

	/**
	 * The account's token for the scopes, made once and kept by AccountManager; null for an
	 * account the device does not have.
	 */
	public String getAccessToken(String accountName, String scopes) {
		AccountManager am = AccountManager.get(mContext);
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				String tokenType = "oauth2:" + scopes;
				String token = am.peekAuthToken(account, tokenType);
				if (token == null) {
					token = "ya29." + UUID.randomUUID().toString().replace("-", "");
					am.setAuthToken(account, tokenType, token);
				}
				return token;
			}
		}
		return null;
	}

	public void unlockAchievement(String achievementId) {
		if (isSignedIn() && !mAchievements.contains(achievementId)) {
			mAchievements.add(achievementId);
		}
	}

	/**
	 * Keeps the best score of each leaderboard.
	 */
	public void submitScore(String leaderboardId, int score) {
		Integer best = mScores.get(leaderboardId);
		if (isSignedIn() && (best == null || score > best)) {
			mScores.put(leaderboardId, score);
		}
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_ACHIEVEMENTS,
				new ArrayList<String>(mAchievements));
	}

	public Intent getLeaderboardsIntent() {
		return new Intent(ACTION_SHOW_LEADERBOARDS).putExtra(EXTRA_SCORES, new LinkedHashMap<String, Integer>(mScores));
	}
}

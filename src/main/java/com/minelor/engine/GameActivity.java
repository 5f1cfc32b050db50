/*
 * onCreate lays out the view and starts the engine's modules in a fixed order, then the sensor
 * manager, the Google Play Games client and the billing helper; onDestroy purges them in roughly
 * the reverse order. Sensor readings, layout changes and store results reach the engine only as
 * Runnables that queueOnGLThread puts on uGLThread. A purchase goes from BuyItem to
 * verifyPurchase, which saves the order and queues it for the engine; the engine's verdict comes
 * back through ComfirOrder, which closes the order and consumes the purchase. queryItem hands over
 * owned purchases that are not already waiting. Subclasses supply the project id and the
 * preference name.
 */
package com.minelor.engine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.GamesClient;
import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.PlatformExtInterface;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.GamePlatformSdk.PluginActivityManager;
import com.minelor.engine.consts.GameConfig;
import com.minelor.engine.consts.PaymentChannel;
import com.minelor.engine.google.gcm.GCMUtils;
import com.minelor.engine.utils.db.DBUtils;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.socail.SoCailUtils;
import com.minelor.engine.utils.store.OrderInfo;
import com.minelor.engine.utils.store.StoreUtils;
import com.minelor.engine.utils.store.util.IabHelper;
import com.minelor.engine.utils.store.util.IabResult;
import com.minelor.engine.utils.store.util.Inventory;
import com.minelor.engine.utils.store.util.Purchase;
import com.minelor.engine.utils.store.util.SkuDetails;
import com.minelor.engine.utils.video.VideoEngine;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.minelor.engine.utils.view.ViewSizeObserver;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.enginenew.utils.system.DeviceInfo;
import com.minelor.enginenew.utils.system.PictureUtils;
import com.minelor.platformsdk.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game's activity: it starts the engine's modules and is what they call back for billing,
 * Google Play Games, sensors and dialogs. The engine renders itself; what Java hands it waits in
 * uGLThread until the engine drains it through CallThreadOnGLThread once a frame.
 */
public abstract class GameActivity extends UnityPlayerActivity implements SensorEventListener,
		MyRelativeLayout.OnWindowResizeListener {
	private static final String TAG = "GameActivity";
	/**
	 * Request code given to launchPurchaseFlow; onActivityResult passes every result on to mHelper
	 * with its code.
	 */
	private static final int RC_PURCHASE = 10002;
	private static final int RC_GAMES_UI = 9001;

	/**
	 * Set in onCreate; CallThreadOnGLThread reaches the activity through it and does nothing while
	 * it is null.
	 */
	public static GameActivity gameActivity = null;
	public static Handler gameHandler = null;
	/** Outcome of the status checks: 2, 3, 4 or the HTTP code (see httpTask). */
	public static int googleStatus = 0;
	public static int gatewayStatus = 0;
	public static boolean sGameRestart = false;

	public MyRelativeLayout gameLayout = null;
	public UnityGLThread uGLThread = null;
	/** Stays null in this build: the engine renders, and events go to uGLThread. */
	public GLSurfaceView mGLView = null;
	/** Product id to its price text, filled by queryItem. */
	public HashMap<String, String> mHashMap = new HashMap<String, String>();

	private SensorManager mSensorManager;
	/**
	 * Accelerometer delay in microseconds, or -1 when off; it outlives onPause, so onResume
	 * registers again at the same delay.
	 */
	private int mAccelerometerDelayUs = -1;
	private IabHelper mHelper;
	/**
	 * Purchases handed to the engine and not yet answered, oldest first; ComfirOrder takes from
	 * the front, and queryItem skips any order id found here.
	 */
	private final ArrayList<Purchase> mVerifyingPurchases = new ArrayList<Purchase>();
	private GamesClient mGamesClient;

	static {
		// Runs when the class is initialized, so the native library is loaded before onCreate.
		System.loadLibrary("game");
	}

	public abstract String getProjectID();

	public abstract String getSharedPreferenceName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameActivity = this;
		gameHandler = new Handler(Looper.getMainLooper());
		// The layout must be set before findViewById, which otherwise returns null; both ids are
		// looked up by name, so renaming either resource breaks this.
		setContentView(ResUtil.getLayoutId(this, "game_layout"));
		gameLayout = (MyRelativeLayout) findViewById(ResUtil.getId(this, "gameLayout"));
		// gameLayout is both the watched view and the listener; the observer registers itself, so
		// no field holds it.
		new ViewSizeObserver(gameLayout, gameLayout);
		gameLayout.setOnWindowResizeListener(this);

		DeviceInfo.init();
		Point screen = new Point();
		// getRealSize includes the system bars, so DeviceInfo and the screenshot helper get the
		// full display size.
		getWindowManager().getDefaultDisplay().getRealSize(screen);
		DeviceInfo.reInitScreenInfo(screen.x, screen.y);
		GL2JNILib.createView();
		GL2JNILib.setupPaths();
		DBUtils.init();
		NotificationUtils.init();
		ExtHttpConnection.init();
		StoreUtils.init();
		VideoEngine.init();
		SoCailUtils.init();
		PictureUtils.InitScreenshot(this, screen.x, screen.y);
		GCMUtils.registerGCMService(this);
		AnalyticsManager.sharedInstance().onCreate(this);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mGamesClient = new GamesClient(this);
		mHelper = new IabHelper(this, "");
		// Setup finishes asynchronously; until it does, GameConfig's billing-support flag has not
		// been set from this result.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				DebugUtil.LogInfo(TAG, "billing setup: " + result);
				GameConfig.setSupportGoogleBilling(result.isSuccess());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The local push service runs only while the game is in the background: it is stopped here
		// and started again in onPause.
		NotificationUtils.stopLocalPushService();
		AnalyticsManager.sharedInstance().onResume();
		registerAccelerometer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Readings stop while paused; registerAccelerometer in onResume restores them if the
		// accelerometer is still enabled.
		mSensorManager.unregisterListener(this);
		AnalyticsManager.sharedInstance().onPause();
		NotificationUtils.startLocalPushService();
	}

	@Override
	protected void onDestroy() {
		// SDK listeners hear of the destroy first, then the modules are purged in roughly the
		// reverse of their start order, and the billing helper is disposed before super.onDestroy.
		PluginActivityManager.GetInstance().OnDestroy();
		GCMUtils.purge();
		PictureUtils.DestoryListen();
		VideoEngine.purge();
		StoreUtils.purge();
		ExtHttpConnection.purge();
		NotificationUtils.purge();
		DBUtils.purge();
		DeviceInfo.purge();
		mHelper.dispose();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs what is queued for the engine; the engine calls it once a frame.
	 */
	public static void CallThreadOnGLThread() {
		// Both null checks let the engine call this at any time; run() drains the queue on the
		// thread that calls here, the engine's own.
		if (gameActivity != null && gameActivity.uGLThread != null) {
			gameActivity.uGLThread.run();
		}
	}

	private void queueOnGLThread(Runnable r) {
		// With no uGLThread the Runnable is dropped, not kept for later.
		if (uGLThread != null) {
			uGLThread.queueEvent(r);
		}
	}

	/**
	 * The engine's reachability check of url; flag "Google" or "GateWay" names the status that
	 * gets the outcome.
	 */
	public static void checkHttpStatus(String url, String flag) {
		// execute() returns at once; the outcome arrives later and is not a return value.
		httpTask task = new httpTask();
		task.setUrl(url, flag);
		task.execute();
	}

	public MyRelativeLayout getGameLayout() {
		return gameLayout;
	}

	public int getAppVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	// ----- accelerometer -----

	/**
	 * Readings go to the engine every rate seconds while state is true.
	 */
	public void enableAccelerometer(boolean state, float rate) {
		// rate is in seconds: 0.02 becomes 20000 microseconds, truncated by the cast. state false
		// stores -1, which registerAccelerometer treats as off, as it does any negative rate.
		mAccelerometerDelayUs = state ? (int) (rate * 1000000) : -1;
		// Unregister first, then register again with the new delay, or not at all when it is off.
		mSensorManager.unregisterListener(this);
		registerAccelerometer();
	}

	private void registerAccelerometer() {
		if (mAccelerometerDelayUs >= 0) {
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					mAccelerometerDelayUs);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The values are copied out now because the framework reuses the SensorEvent, and the
		// Runnable runs later on the engine's thread.
		final float x = event.values[0], y = event.values[1], z = event.values[2];
		queueOnGLThread(new Runnable() {
			public void run() {
				GL2JNILib.accelerometerEvent(x, y, z);
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The game layout's height change (the soft keyboard opening or closing), for the engine; h,
	 * the height now shown, is the layout's new baseline.
	 */
	@Override
	public int onWindowResize(final int x, final int y, final int w, final int h, final boolean isFirst,
			final int screenHeight, final int curScreenHeight) {
		// The engine gets the resize on its own thread at its next frame, not during the layout
		// pass.
		queueOnGLThread(new Runnable() {
			public void run() {
				GL2JNILib.windowResize(x, y, w, h, isFirst, screenHeight, curScreenHeight);
			}
		});
		return h;
	}

	// ----- billing -----

	public void BuyItem(String productId) {
		// The device udid goes to launchPurchaseFlow as its extra data. A failed flow tells the
		// engine transactionFailed(false) on the engine's thread; a finished one goes to
		// verifyPurchase.
		mHelper.launchPurchaseFlow(this, productId, RC_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				DebugUtil.LogInfo(TAG, "purchase finished: " + result);
				if (result.isFailure()) {
					queueOnGLThread(new Runnable() {
						public void run() {
							StoreUtils.transactionFailed(false);
						}
					});
				} else {
					verifyPurchase(purchase);
				}
			}
		}, DeviceInfo.getUdid());
	}

	/**
	 * Saves the purchase's order unless it is saved, and hands the purchase to the engine to
	 * verify; ComfirOrder then closes it.
	 */
	private void verifyPurchase(final Purchase purchase) {
		// The order is saved once per order id, so a purchase that queryItem hands over again adds
		// no second row; the item name is the sku.
		if (!new DBUtils().isOrderSaved(purchase.getOrderId())) {
			OrderInfo order = new OrderInfo(DeviceInfo.getUdid(), purchase.getOrderId(), purchase.getSku(),
					PaymentChannel.google_play);
			order.setItemName(purchase.getSku());
			DBUtils.saveOrderInfo(order);
		}
		// Added before the engine sees the purchase, so ComfirOrder finds it; the list's order is
		// the order in which purchases were handed to the engine.
		mVerifyingPurchases.add(purchase);
		queueOnGLThread(new Runnable() {
			public void run() {
				StoreUtils.verifyPurchase(purchase.getSku(), purchase.getOrderId(), purchase.getOriginalJson());
			}
		});
	}

	/**
	 * Fills mHashMap with the store's prices and hands each owned purchase that is not waiting for
	 * the engine's answer to the engine.
	 */
	public void queryItem() {
		// true asks for product details too, and these fill mHashMap with each product's price
		// text.
		mHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isFailure()) {
					DebugUtil.LogWarn(TAG, "query inventory failed: " + result);
					return;
				}
				for (SkuDetails details : inv.getAllSkuDetails()) {
					mHashMap.put(details.getSku(), details.getPrice());
				}
				// a purchase that waits for the engine's answer keeps its place
				purchases: for (Purchase purchase : inv.getAllPurchases()) {
					for (Purchase waiting : mVerifyingPurchases) {
						if (waiting.getOrderId().equals(purchase.getOrderId())) {
							continue purchases;
						}
					}
					verifyPurchase(purchase);
				}
			}
		});
	}

	/**
	 * The engine's answer on the oldest purchase it was given: its order is closed and the
	 * purchase consumed.
	 */
	public void ComfirOrder(boolean isSucceed) {
		// An answer that comes when no purchase is waiting is ignored.
		if (mVerifyingPurchases.isEmpty()) {
			return;
		}
		// The answer is matched by position, not by order id: with A then B waiting,
		// ComfirOrder(true) closes A, so the engine must answer in the order the purchases were
		// given.
		Purchase purchase = mVerifyingPurchases.remove(0);
		DBUtils.closeOrder(DeviceInfo.getUdid(), purchase.getOrderId(), isSucceed);
		// The purchase is consumed whatever isSucceed was; the result of the consume is only
		// logged.
		mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				DebugUtil.LogInfo(TAG, "consume finished: " + result);
			}
		});
	}

	// ----- Google Play Games -----

	public void GPlusLogin() {
		connectGoogleGame();
	}

	public void GPlusConnect() {
		connectGoogleGame();
	}

	public void connectGoogleGame() {
		// signIn's result is reported to SoCailUtils as the connected state; GPlusLogin and
		// GPlusConnect both come here.
		SoCailUtils.onGoogleGameConnected(mGamesClient.signIn());
	}

	public void GPlusLogout() {
		exitGoogleGame();
	}

	public void exitGoogleGame() {
		mGamesClient.signOut();
		// Reports disconnected right after signOut, without waiting for any result.
		SoCailUtils.onGoogleGameConnected(false);
	}

	public boolean IsGPConnected() {
		return mGamesClient.isSignedIn();
	}

	public String GetGPName() {
		return mGamesClient.getPlayerName();
	}

	public String getAccessToken(String accountName, String scopes) {
		return mGamesClient.getAccessToken(accountName, scopes);
	}

	public void unlockAchievements(String achievementId) {
		mGamesClient.unlockAchievement(achievementId);
	}

	public void updateLeaderboardsData(String leaderboardId, int score) {
		mGamesClient.submitScore(leaderboardId, score);
	}

	public void displayLeaderboard() {
		startActivityForResult(mGamesClient.getLeaderboardsIntent(), RC_GAMES_UI);
	}

	public void displayAchievements() {
		startActivityForResult(mGamesClient.getAchievementsIntent(), RC_GAMES_UI);
	}

	// ----- dialogs -----

	private String text(String name) {
		// Ids are looked up in the application's package; getString throws
		// Resources.NotFoundException for a missing name, whose id is 0.
		return getString(ResUtil.getStringId(MyApplication.m_instance, name));
	}

	/**
	 * 1 asks whether to leave the game; 6 says billing is not supported; 8 and 9 are GCM's
	 * account errors.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		// Only the positive button acts: it tells the platform extension that the exit was
		// confirmed, then finishes. The negative button just dismisses.
		case 1:
			return builder.setTitle(text("dialog_title_exit")).setMessage(text("dialog_message_exit"))
					.setPositiveButton(text("ok"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PlatformExtInterface.getInstance().ExitGameConfirmedYes();
							finish();
						}
					}).setNegativeButton(text("no"), null).create();
		case 6:
			return builder.setTitle(text("dialog_title_billing_not_supported"))
					.setMessage(text("dialog_message_billing_not_supported")).setPositiveButton(text("ok"), null).create();
		case 8:
			return builder.setTitle(text("dialog_title_account_missing"))
					.setMessage(text("dialog_message_account_missing")).setPositiveButton(text("ok"), null).create();
		case 9:
			return builder.setTitle(text("dialog_title_authentication_failed"))
					.setMessage(text("dialog_message_authentication_failed")).setPositiveButton(text("ok"), null).create();
		// Any other id goes to Activity's default, which creates no dialog.
		default:
			return super.onCreateDialog(id);
		}
	}
}

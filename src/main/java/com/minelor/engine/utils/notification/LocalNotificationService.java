/*
 * A started service takes parallel arrays of notification texts, types and fire times from its
 * start intent and schedules one timer task per entry. Each task posts its notification only when
 * another app's task is on top, or none is reported. onStartCommand first asks
 * canStartNotification whether the intent may be used. Each accepted start cancels the previous
 * timer and recomputes latestTime, the largest fire time of the batch, so the task due at that
 * time stops the service. onDestroy cancels the timer.
 */
package com.minelor.engine.utils.notification;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service{
	private final static String TAG = "LocalNotificationService";
	public final static String KEY_NOTIFICATION_CONTENTS = "NOTIFICATION_CONTENTS";
	public final static String KEY_NOTIFICATION_TIMES = "NOTIFICATION_TIMES";
	public final static String KEY_NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
	public final static String KEY_IS_LOCAL_PUSH_ON_FOREGROUND = "KEY_NOTIFICATION_SERVICE_ON_FOREGROUND";
	public final static String KEY_IS_LOCAL_PUSH_COMBAT = "COMBAT";
	public final static String KEY_IS_LOCAL_PUSH_BUILD = "BUILD";
	private NotificationManager notificationManager;
	private Timer notifyTaskTimer;
	private CharSequence notifyTitle;
	/**
	 * Largest fire time in the current batch, reset to 0 on every accepted start; a task whose
	 * fire time is at least this value calls stopSelf.
	 */
	private long latestTime = 0;
	
	private static final boolean DEBUG = false;
	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notifyTitle = getText(ResUtil.getStringId(MyApplication.m_instance, "app_name"));
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (canStartNotification(intent, flags)){
			String[] notificationContents = intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS);
			String[] notificationType = intent.getStringArrayExtra(KEY_NOTIFICATION_TYPE);
			long[] notificationTimes = intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES);
			// A new start replaces the pushes of an earlier one, so its pending tasks are dropped.
			if (notifyTaskTimer != null) {
				notifyTaskTimer.cancel();
			}
			this.latestTime = 0;
			// A daemon timer, so its single background thread runs the tasks one after another in
			// fire-time order.
			notifyTaskTimer = new Timer("LocalNotificationService Timer", true);
			// The three arrays are read at the same index, so the times and type arrays must be at
			// least as long as the contents array.
			for (int i = 0; i < notificationContents.length; i++){
				long notifyTime = notificationTimes[i];
				// Example: times {5000, 9000, 7000} leave latestTime at 9000, so only the second
				// task stops the service.
				if(this.latestTime < notifyTime){
					this.latestTime = notifyTime;
				}
			}
			// The latest time is known before a task can run: a past time runs at once.
			for (int i = 0; i < notificationContents.length; i++){
				long notifyTime = notificationTimes[i];
				Date when = new Date(notifyTime);

				notifyTaskTimer.schedule(getTimerTask(getId(i), notificationContents[i], notificationType[i], notifyTime), when);
			}
		}
		else{
			this.stopSelf(); 
			return Service.START_NOT_STICKY;
		}
		// If the process is killed, the intent comes back with START_FLAG_REDELIVERY, and
		// canStartNotification then decides again.
		return Service.START_REDELIVER_INTENT;
	}
	/**
	 * Example: a redelivered intent with both switches off yields false, and onStartCommand then
	 * stops the service without scheduling anything.
	 */
	private boolean canStartNotification(Intent intent, int flags){
		boolean result = true;
		// A redelivered intent is only used again while the build or combat switch is on.
		if (flags == START_FLAG_REDELIVERY){
			result = false;
			SharedPreferences sp = getSharedPreferences("invasion_push_sp", MODE_PRIVATE);
			if (sp.getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, false) || sp.getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, false)) {
				result = true;
			}
		}
		if (result){
			if (intent == null) {
				result = false;
			} else if (intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS) == null || intent.getStringArrayExtra(KEY_NOTIFICATION_TYPE) == null || intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES) == null){
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Ids 200, 201, … follow the array index, so a rescheduled batch reuses the same ids and its
	 * notifications replace those from an earlier run at the same positions.
	 */
	private int getId(int i) {
		return i + 200;
	}

	private TimerTask getTimerTask(final int id, final String content, final String pnType,final long notifyTime) {
		return new TimerTask() {

			@Override
			public void run() {
				ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				// Newer systems list only the app's own tasks, so the list may be empty.
				String currentPackageName = tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
				
				String targetPackageName = getPackageName();
				// Only notify when the game is not in the foreground.
				if (TextUtils.isEmpty(currentPackageName) || (!currentPackageName.equals(targetPackageName))) {
					notificationManager.notify(id, NotificationUtils.generateNotification(getApplicationContext(), content, null, null, notifyTime, pnType));
				}
				// Tasks that share the largest time each call stopSelf, and a repeated stop does
				// no harm.
				if(notifyTime >= latestTime){
					stopSelf();
				}
			}
		};
	}
	
	@Override
	public void onDestroy() {
		if (notifyTaskTimer != null){
			notifyTaskTimer.cancel();
			// Drops the cancelled tasks from the timer's queue before the reference is cleared.
			notifyTaskTimer.purge();
			notifyTaskTimer = null;
		}
		super.onDestroy();
	}

}

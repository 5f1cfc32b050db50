/*
 * Static helpers collect local pushes in a map keyed by message text and build Android
 * notifications and alert dialogs. They pack the map into the start intent for
 * LocalNotificationService, and they show incoming remote push intents. init must run before
 * addLocalPush or cancelAllLocalPush, because it creates the map, and purge sets the map back to
 * null. getStartLocalPushIntent turns the map into three parallel arrays, but only while the build
 * or combat switch is on. Tapping a notification from generateNotification opens a URL or the game
 * activity. Dismissing it sends a clear broadcast that empties msgs. onMessageImpl decodes Base64
 * message and URL fields and then starts an alert activity or posts a notification, but only when
 * the app is not in front.
 */
package com.minelor.engine.utils.notification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.google.gcm.GCMMessageActivity;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.reignofwar.CustomGameActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class NotificationUtils {
	public static final String PUSH_KEY_MESSAGE = "message";
    public static final String PUSH_KEY_PROJECT = "project";
    public static final String PUSH_KEY_URL = "url";
    public static final String PUSH_KEY_SOUND = "sound";
    public static final String PUSH_KEY_TYPE = "push_type";
    public static final String PUSH_KEY_NEED_ALERT = "need_alert";
    
    public static final String NOTIFICATION_CLEAR_ACTION = "NOTIFICATION_CLEAR";
    
	/**
	 * Emptied by clearNotification when a notification from generateNotification is dismissed.
	 */
	public static Vector<String> msgs = new Vector<String>();
	/**
	 * Unregisters itself after one clear broadcast, and generateNotification registers it again
	 * every time it builds a notification.
	 */
	public static final BroadcastReceiver receiver = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	        clearNotification();
	        context.unregisterReceiver(this);
	      }
	    };
	
	private static native void initJNI();
    private static native void releaseJNI();

    private final static String TAG = "NotificationUtils";
	
	 public static void init() {
	    	localPushInfoMap = new HashMap<String, String[]>();
	        initJNI();
	 }
	
	/**
	 * Key is the alert text and value is {fire time as a decimal string, type id}, so two pushes
	 * with the same text keep only the later one.
	 */
	private static HashMap<String,String[]> localPushInfoMap;
	
	/**
	 * Slot layout of each map value; PN_INDEX_MAX is the array length.
	 */
	private static final int PN_INDEX_FIRE_TIME = 0;
	private static final int PN_INDEX_ID = 1;
	private static final int PN_INDEX_MAX = 2;
	private static final boolean DEBUG = false;

	public static void cancelAllLocalPush() {
		// Locks on the map object itself, the same lock that getStartLocalPushIntent and purge
		// take.
		synchronized(NotificationUtils.localPushInfoMap) {
			NotificationUtils.localPushInfoMap.clear();
		}
	}

	/**
	 * Example: addLocalPush("Troops ready", 60000, "3") stores {"60000", "3"} under "Troops
	 * ready"; this put does not take the map lock.
	 */
	public static void addLocalPush(final String alertBody,long fireTime, String typeId){
		String[] pnInfo = new String[PN_INDEX_MAX];
        pnInfo[PN_INDEX_FIRE_TIME] = Long.toString(fireTime);
        pnInfo[PN_INDEX_ID] = typeId;
		localPushInfoMap.put(alertBody, pnInfo);
	}
	
	/**
	 * Any type other than BUILD or COMBAT is ignored, and the value is saved through DataUtils.
	 */
	public static void setLocalPushSwitch(String type, boolean enabled){
		if (type.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD)){
			DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, enabled);
		} else if (type.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT)) {
			DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, enabled);
		}
		
	}

	public static void startLocalPushService(){
		Intent startService = getStartLocalPushIntent();
		if (startService != null){
			GameActivity.gameActivity.startService(startService);
		}
	}
	/**
	 * Returns null when the map is null or empty, or when both switches are off. The HashMap's key
	 * order sets the array order, which the service turns into ids 200 + index.
	 */
	public static Intent getStartLocalPushIntent(){
		Intent startService = null;
		if (localPushInfoMap != null && !localPushInfoMap.isEmpty()){
			if (DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, false) || DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, false)){
				startService = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
				synchronized  (localPushInfoMap) {
					int length = localPushInfoMap.keySet().size();
					String[] notificationContent = new String[length];
					String[] notificationTypeID = new String[length];
					long[] notificationTime = new long[length];
					int i = 0;
					for (String notifyString : localPushInfoMap.keySet()){
						String[] value = localPushInfoMap.get(notifyString);
						notificationContent[i] = notifyString;// content
						notificationTypeID[i] = value[PN_INDEX_ID];
						// The fire time is stored as text and parsed back here, so a non-numeric
						// value would throw NumberFormatException.
						notificationTime[i] = Long.valueOf(value[PN_INDEX_FIRE_TIME]);//time
						i++;
					}
					startService.putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, notificationContent);
					startService.putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, notificationTime);
					startService.putExtra(LocalNotificationService.KEY_NOTIFICATION_TYPE, notificationTypeID);
				}
			}
		}
		return startService;
	}
	
	public static void stopLocalPushService(){
		NotificationManager notificationManager = (NotificationManager) GameActivity.gameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, remote pushes included, before
		// the service is stopped.
		notificationManager.cancelAll();
		Intent stopService = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
		GameActivity.gameActivity.stopService(stopService);
	}
	
	/**
	 * The message is rendered as HTML, and the dialog can only be closed with its buttons. With a
	 * non-blank URL, OK opens it in a viewer and No just closes. Without one, only OK is shown.
	 */
	public static AlertDialog createAlertDialog(final Context context, final String message, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(Html.fromHtml(message)).setCancelable(false);
        if (url != null && url.trim().length() != 0) {
        	builder.setPositiveButton(ResUtil.getStringId(context, "ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // A missing handler for the URL is logged rather than allowed to crash the
                        // click.
                        context.startActivity(intent);
                    } catch (Exception e) {
                    	DebugUtil.LogException(TAG, e);
                    }
                }
            }).setNegativeButton(ResUtil.getStringId(context, "no"), null);
        } else {
        	builder.setPositiveButton(ResUtil.getStringId(context, "ok"), null);
        }
        
        return builder.create();
    }
	
	public static void clearNotification() {
		NotificationUtils.msgs.clear();
	}
	
	public static Class GetPushClass() {
		return CustomGameActivity.class;
	}
	
	@SuppressLint("NewApi")
	public static Notification generateNotification(Context context, String msg, String url, String sound, long when, String pnType) {
	    int icon = ResUtil.getDrawableId(context, "icon");
	    Spanned message = Html.fromHtml(msg);

	    Notification notification;
	    Intent notificationIntent = new Intent();
	    // A non-blank URL takes precedence, so the game activity is opened only when there is no
	    // URL.
	    if (url != null && url.trim().length() != 0) {
	      notificationIntent.setAction(Intent.ACTION_VIEW);
	      notificationIntent.setData(Uri.parse(url));
	    }
	    else {
	      notificationIntent = new Intent(context, GetPushClass());
	      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    }
	    if (pnType != null){
	    	notificationIntent.putExtra(PUSH_KEY_TYPE, pnType);
	    }

	    // Numeric push types become distinct request codes, so each type keeps its own
	    // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the same type is used
	    // again. Example: "7" gives 7, while null or "build" gives 0.
	    int requestCode = 0;
	    try {
	    	if (pnType != null){
	    		requestCode = Integer.parseInt(pnType);
	    	}
	    } catch (NumberFormatException e) {
	    	
	    }
	    PendingIntent intent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    // Posted as the delete intent, so swiping the notification away broadcasts the clear
	    // action caught by receiver.
	    PendingIntent clear = PendingIntent.getBroadcast(context, 0, new Intent(NOTIFICATION_CLEAR_ACTION), 0);
	    context.registerReceiver(receiver, new IntentFilter(NOTIFICATION_CLEAR_ACTION));

	    Uri soundUri = null;
	    String name = "";
	    // Example: "alarm.mp3" becomes the raw resource "alarm". A name such as ".mp3" keeps its
	    // dot, because only an index above 0 cuts the name.
	    if (sound != null && !sound.equals("default")) {
	      name = sound;
	      int idx = name.indexOf(".");
	      if (idx > 0) {
	        name = name.substring(0, idx);
	      }

	      try {
	        // A failed resource lookup is swallowed and leaves soundUri null, so the default sound
	        // is used.
	        int soundId = ResUtil.getRawId(MyApplication.m_instance, name);
	        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
	      } catch (Exception e) {
	      }
	    }

	    // Both branches apply the same settings, one with the platform builder and one with the
	    // support-library builder.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	Notification.Builder builder = new Notification.Builder(context);
	      builder.setAutoCancel(true).setSmallIcon(ResUtil.getDrawableId(context, "icon"))
	          .setWhen(when)
	          .setContentTitle(context.getString(ResUtil.getStringId(context, "app_name")))
	          .setContentText(message).setContentIntent(intent).setDeleteIntent(clear).setLights(0xffff0000, 1000, 500).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	      if (soundUri != null) {
	        // Replacing the defaults with vibration only stops DEFAULT_SOUND from overriding the
	        // custom sound.
	        builder.setDefaults(Notification.DEFAULT_VIBRATE).setSound(soundUri);
	      }
	      notification = builder.build();
	    } else {
	      NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	      builder.setAutoCancel(true).setSmallIcon(ResUtil.getDrawableId(context, "icon"))
	          .setWhen(when)
	          .setContentTitle(context.getString(ResUtil.getStringId(context, "app_name")))
	          .setContentText(message).setContentIntent(intent).setDeleteIntent(clear).setLights(0xffff0000, 1000, 500).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	      if (soundUri != null) {
	        builder.setDefaults(Notification.DEFAULT_VIBRATE).setSound(soundUri);
	      }
	      notification = builder.build();
	    }
	    
	    return notification;
	  }
    
	public static void purge() {
        // Releases the native side on the GL thread. It is queued on each GL queue that exists.
        Runnable tmp = new Runnable() {
            public void run() {
                NotificationUtils.releaseJNI();
            }
        };

        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(tmp);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }

        // Takes the map's lock while clearing the map and setting it to null; init must run again
        // before pushes can be added.
        synchronized(NotificationUtils.localPushInfoMap) {
	        if(localPushInfoMap.size() > 0) {
	        	localPushInfoMap.clear();
	        }
	        NotificationUtils.localPushInfoMap = null;
        }
	}
    
    /**
     * srcContext starts the alert activity and builds the notification. context supplies the
     * system services and the package name.
     */
    public static void onMessageImpl(Context srcContext, Context context, Intent intent) {      
      String msg = intent.getStringExtra(PUSH_KEY_MESSAGE);
      String project = intent.getStringExtra(PUSH_KEY_PROJECT);
      
      // Pushes with an empty message are dropped without any UI.
      if (!TextUtils.isEmpty(msg)) {
        String url = intent.getStringExtra(PUSH_KEY_URL);
        String sound = intent.getStringExtra(PUSH_KEY_SOUND);
        String needAlert = intent.getStringExtra(PUSH_KEY_NEED_ALERT);
        String pnType = intent.getStringExtra(PUSH_KEY_TYPE);
        
        String decodeMsg = decodeData(msg);
        String decodeUrl = url == null ? null : decodeData(url);
        
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Newer systems list only the app's own tasks, so the list may be empty.
        String currentPackageName = tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
        
        String targetPackageName = context.getPackageName();
        
        //如果应用是前台就不弹出泡泡了
        if (TextUtils.isEmpty(currentPackageName) || (!currentPackageName.equals(targetPackageName))) {
          // Boolean.parseBoolean accepts "true" in any letter case, and every other value leads to
          // a plain notification.
          if (!TextUtils.isEmpty(needAlert) && Boolean.parseBoolean(needAlert)) {
            Intent msgIntent = new Intent(srcContext, GCMMessageActivity.class);
            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            msgIntent.putExtra(PUSH_KEY_MESSAGE, decodeMsg);
            
            if (decodeUrl != null) {
              msgIntent.putExtra(PUSH_KEY_URL, decodeUrl);
            }
            
            srcContext.startActivity(msgIntent);
          } else {
        	  
            Notification ntf = generateNotification(srcContext, decodeMsg, decodeUrl, sound,System.currentTimeMillis(), pnType);
            
        	  NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
              // The id comes from the uptime, so successive pushes normally get different ids and
              // do not replace each other; the cast keeps only the low 32 bits.
              int ntfID = (int) SystemClock.elapsedRealtime();
              notificationManager.notify(ntfID, ntf);
          }
        }
      }
    }
    
    /**
     * On a decode failure the exception is logged and an empty string is returned.
     */
    private static String decodeData(String encodeData) {
      String decodeData = "";
      try{
        decodeData = new String(Base64.decode(encodeData, Base64.DEFAULT), "UTF-8");
      } catch (Exception e) {
    	  DebugUtil.LogException(TAG, e);
      }
      
      return decodeData;
    }
    
}

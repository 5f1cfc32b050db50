/*
 * Shows native Android dialogs for Unity callers, moving each request onto the UI thread through
 * GameActivity. Only one alert can be open at a time, tracked by singleAlert; the chosen button is
 * sent back to a Unity object as the DialogInterface button constant. The loading dialog is
 * created once and then shown or hidden, never rebuilt.
 */
package com.minelor.enginenew.utils.system;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import com.minelor.engine.GameActivity;
import com.unity3d.player.UnityPlayer;

public class UIUtil {
	/**
	 * Non-null while an alert is open; cleared by the click and cancel listeners so the next
	 * _ShowAlert can proceed.
	 */
	static AlertDialog singleAlert;
	
	private static ProgressDialog progress = null;
	/**
	 * Gives focus to the negative button once the alert is shown, so key or controller input
	 * starts there.
	 */
	static DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener(){
		@Override
		public void onShow(DialogInterface dialog) {
			Button neg = singleAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
			neg.setFocusable(true);
			neg.setFocusableInTouchMode(true);
			neg.requestFocus();
		}	
	};
	
	/**
	 * Wraps the runnable so its exceptions are logged instead of thrown on the UI thread; needs
	 * GameActivity.gameActivity to be set.
	 */
	private static void runSafelyOnUiThread(final Runnable r)
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try
				{
					r.run();
				}
				catch(Exception e)
				{
					Log.d("B1GameActivity", "should run on UI thread: " + e.getMessage());
				}
			}
		});
	}
	
	public static void _ShowAlert(final String gameObject, final String callbackName, final String title, 
			final String message, final String buttonPositive, final String buttonNegative, final String buttonNeutral) {
		
		runSafelyOnUiThread(new Runnable(){
			@Override
			public void run() {
				// A call while an alert is showing is ignored and gets no callback. The check runs
				// on the UI thread, where singleAlert is set.
				if(singleAlert!=null){
					return;
				}
				Log.d("AndroidNative", "ShowAlert( "+gameObject+", "+callbackName+", "+title+", "+message+", "+buttonPositive+", "+buttonNegative+", "+buttonNeutral+" )");
				
				DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						// whichButton arrives as BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) or
						// BUTTON_NEUTRAL (-3), sent as text.
						UnityPlayer.UnitySendMessage(gameObject, callbackName, Integer.toString(whichButton));
						dialog.dismiss();
						singleAlert = null;
					}
				};
				
				DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						// A cancel is reported the same way as pressing the negative button.
						UnityPlayer.UnitySendMessage(gameObject, callbackName, Integer.toString(DialogInterface.BUTTON_NEGATIVE));
						singleAlert = null;
					}
				};
				
				
				AlertDialog.Builder adb = new AlertDialog.Builder(GameActivity.gameActivity);
				AlertDialog dialog = adb.create();
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setOnCancelListener(cancellistener);
				// Touching outside does nothing, but the back key can still cancel and reach
				// cancellistener.
				dialog.setCanceledOnTouchOutside(false);
		
				// A null or empty label leaves that button out.
				if( buttonPositive!=null && !buttonPositive.equals("") )
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonPositive, clicklistener);
				if( buttonNegative!=null && !buttonNegative.equals("") )
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonNegative, clicklistener);
				if( buttonNeutral!=null && !buttonNeutral.equals("") )
					dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonNeutral, clicklistener);
					
				dialog.setOnShowListener(onShowListener);
				dialog.show();
				singleAlert=dialog;
			}
		});
		
	}
	
	public static void _ShowPreloader(){
		runSafelyOnUiThread(new Runnable(){
			@Override
			public void run() {
				ShowPreloader();
			}
			
		});
	}
	
	public static void _HidePreloader(){
		runSafelyOnUiThread(new Runnable(){
			@Override
			public void run() {
				HidePreloader();
			}
			
		});
	}
	//显示loading界面
	private static void ShowPreloader(){
		Log.d("AndroidNative", "ShowPreloader: " );
		if( progress==null ){
			progress = ProgressDialog.show(GameActivity.gameActivity, null, null );
			// Replaces the default dialog layout with a bare spinner; setCancelable(false) stops
			// the back key from closing it.
			progress.setContentView(new ProgressBar(GameActivity.gameActivity));
			progress.setCancelable(false);
		}
		progress.show(); 
	}
	//隐藏loading界面
	private static void HidePreloader(){
		Log.d("AndroidNative", "HidePreloader: " );
		if( progress!=null )
			progress.hide();
	}
}

/*
 * Collects device, memory, locale, app and storage facts into one static instance and serves them
 * through static getters. init builds that instance from GameActivity.gameActivity. The
 * constructor then runs initPhoneInfo, initMemInfo, initSysInfo, initAppInfo and initPaths in that
 * order, each filling fields once and logging them. Screen size and the width and height scales
 * are not part of that pass: they keep their defaults until reInitScreenInfo supplies the screen
 * size. WebViewUtils multiplies its layout values by these scales. Most getters dereference the
 * instance without a null check, so they need init to have run and purge not to have;
 * getScreenWidth and getScreenHeight return 0 instead.
 */
package com.minelor.enginenew.utils.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.GameActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo
{

	
	/**
	 * Appended, with no separator added, to the external storage root when initPaths runs. Set
	 * these before init, because the paths are computed only once.
	 */
	public  static String    APP_SUB_PATH            = ""; 
	public  static String    DOC_SUB_PATH            = ""; 
	public  static final String SHAREDPREFERENCES_NAME = "gl_sp";
	
	private static final boolean DEBUG_MEM_INFO   = true;
	private static final boolean DEBUG_SYS_INFO   = true;
	private static final boolean DEBUG_APP_INFO   = true;
	private static final boolean DEBUG_PATH       = true;
	private static final boolean DEBUG_PHONE_INFO = true;
	
	private static final boolean USE_BUNDLE_ID_PATH = false;  

	private static final String TAG = "DeviceInfo";

	/**
	 * The single instance: set by init and cleared by purge.
	 */
	private static DeviceInfo mDeviceInfo = null;

	private ActivityManager  activityManager = null;
	private ConnectivityManager connectManager = null;

	/**
	 * The stage size the scales are measured against; initScreenInfo replaces it with one of three
	 * portrait sizes.
	 */
	private float STAGE_WIDTH  = 960.0f;
	private float STAGE_HEIGHT = 640.0f;

	private String docPath = null;
	private String appPath = null;
	private String homePath = null;
	private String tempPath = null;

	/**
	 * Pixels per stage unit; 1.0 until initScreenInfo runs.
	 */
	private float widthScale = 1.0f;
	private float heightScale = 1.0f;

	/**
	 * After initScreenInfo, screenWidth always holds the shorter side and screenHeight the longer
	 * one.
	 */
	private int screenWidth;
	private int screenHeight;

	private String language = null; // 系统语言
	private String country = null; // 国家
	private String timeZone = null; // 时区


	private String GPUString = null;
	private String osVersion = "";
	private String deviceVersion = "";
	private long cpuMaxFreq = 0L;
	private String macAddress = "";
	private String androidId = ""; // Android ID
	private String udid = "";               // UDID
	private String adid = "";               // get via thread 
	private String deviceId = "";           // Device ID
	private long totalMem = 0L;             // 系统总内存
	private int heapSize = 0;              // Heapsize per app
	private long availMem = 0L;             // 系统当前可用内存
	private long threshold = 0L;            // 低于此值即进入低内存状态


	// app info
	private String packageName = "";         // 应用包名
	private String versionName = "";         // 应用版本
	private int versionCode = 0;
	private String appName = "";             // 应用名称



	/**
	 * Needs GameActivity.gameActivity to be set. Every field is filled once here and never
	 * refreshed.
	 */
	public static void init(){
		DeviceInfo.mDeviceInfo=new DeviceInfo(GameActivity.gameActivity);
	}

	public DeviceInfo(Activity context)
	{
		// Both managers must be set before initSelf, because initMemInfo queries activityManager.
		activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		connectManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
		initSelf();
	}

	private void initSelf()
	{
		// init phone info
		initPhoneInfo();

		// init mem info
		initMemInfo();

		// init system info
		initSysInfo();

		// init app info
		initAppInfo();

		// init path info
		initPaths();

	}

	private void initPhoneInfo(){

		osVersion = Build.VERSION.RELEASE;

		// Reads the renderer name from the GL context current on the calling thread. deviceVersion
		// embeds it, giving the form Android_brand_model_product_renderer.
		GPUString = GLES20.glGetString(GLES20.GL_RENDERER);

		deviceVersion = String.format("Android_%s_%s_%s_%s",Build.BRAND,Build.MODEL,Build.PRODUCT,GPUString) ;

		cpuMaxFreq = getCpuMaxFrequence();

		macAddress = getMac_Address();

		// getUDID also assigns androidId as a side effect, so androidId is only filled once this
		// line has run.
		udid = getUDID();

		deviceId = get_DeviceID();

		//Thread to get id async
		getIdThread();

		DebugUtil.LogVerbose(TAG, String.format("osVersion: %s", osVersion) );
		DebugUtil.LogVerbose(TAG, String.format("deviceVersion: %s", deviceVersion) );
		DebugUtil.LogVerbose(TAG, String.format("CPU max frequence: %d", cpuMaxFreq) );
		DebugUtil.LogVerbose(TAG, String.format("Mac Address: %s", macAddress) );
		DebugUtil.LogVerbose(TAG, String.format("UDID: %s", udid) );

		DebugUtil.LogVerbose(TAG, String.format("CPU_ABI: %s", Build.CPU_ABI) );
		DebugUtil.LogVerbose(TAG, String.format("CPU_ABI2: %s", Build.CPU_ABI2) );

	}	


	private long getTotalMemory() 
	{ 
		long initial_memory = 0L; 
		String path = "/proc/meminfo"; 

		try 
		{ 
			FileReader localFileReader = new FileReader(path); 
			BufferedReader localBufferedReader = new BufferedReader( localFileReader, 2048); 


			// Only the first line is read; in /proc/meminfo that is the total, e.g. "MemTotal:
			// 3891256 kB". The text after the colon is trimmed to "3891256 kB", cut before " kB",
			// and parsed to 3891256, a count in kB.
			String totalMemInfo = localBufferedReader.readLine();

			int start = totalMemInfo.indexOf(":");
			totalMemInfo = totalMemInfo.substring(start + 1).trim();

			// Only IOException is caught. A line without " kB" gives -1 here, so substring throws,
			// and that exception leaves this method.
			int end = totalMemInfo.indexOf(" kB");
			initial_memory = Long.valueOf(totalMemInfo.substring(0, end));

			localBufferedReader.close(); 
		} 
		catch (IOException e) 
		{ 
			DebugUtil.LogException(TAG, e );
		} 

		return initial_memory; 
	} 


	   private long getCpuMaxFrequence(){

	        String result ="";
		    long freq;

		    try  {
			    // Reads cpu0's maximum frequency from cpufreq by running cat and collecting its
			    // output in 24-byte reads.
			    String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };

			    
			    ProcessBuilder cmd = new ProcessBuilder(args);  
			    
			    Process p=cmd.start();  
			    
			    InputStream ins=p.getInputStream();  
			    byte[] re = new byte[24];
				while (ins.read(re) != -1) {
					result = result + new String(re);
				}
				ins.close();

		    } catch (IOException e)  {  
		    	DebugUtil.LogException(TAG, e );
		    	result = "";
		    }

		    // An IOException or empty output gives 0. Otherwise the trimmed text is parsed, and a
		    // parse failure also gives 0. trim also strips the zero bytes left in the buffer after
		    // a short read.
		    if (result.equals("")){

		    	freq = 0;
		    }else{
			    try {

				    freq = Long.valueOf(result.trim()).longValue();
				    
				} catch (Exception e) {
			    	DebugUtil.LogException(TAG, e );	    
					freq = 0;
				} 
		    }
		    return freq;

		}




	private String getMac_Address()
	{
		String mac= "";
		WifiManager wifiManager = (WifiManager) GameActivity.gameActivity.getSystemService(Context.WIFI_SERVICE);

		 WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		 // No connection info, or no reported address, yields an empty string rather than null.
		 if (wifiInfo ==null || wifiInfo.getMacAddress()==null){
			 DebugUtil.LogDebug(TAG,String.format("wifiInfo == null? %s, wifiInfo.getMacAddress() == null? %s", wifiInfo==null, wifiInfo==null || wifiInfo.getMacAddress()==null));
			 mac= "";

		 }else{	

		     Log.d("FBDebug", "phy getMac_Address " + wifiInfo.getMacAddress());
			 mac=wifiInfo.getMacAddress();
		}
		return mac;

	}




private String get_DeviceID(){
		
		String deviceId="";
		
		try  
		  {
		   TelephonyManager tm = (TelephonyManager) GameActivity.gameActivity.getSystemService(Context.TELEPHONY_SERVICE); 
		   
		   // A null device ID leaves the empty string. Any exception is logged and also returns
		   // the empty string.
		   if (tm.getDeviceId()!=null){
			   deviceId = tm.getDeviceId();
		   }

		  }
		  catch(Exception e) 
		  {
		    DebugUtil.LogException(TAG, e );
		  }
		
		return deviceId;
		
	}




private String getUDID()
{

	String szAndroidID;

	// Android ID
	androidId = Settings.Secure.getString(GameActivity.gameActivity.getContentResolver(),Settings.Secure.ANDROID_ID);

	DebugUtil.LogDebug(TAG,String.format("AndroidID: %s",androidId));

	// Serial Number (Android 2.3 later)
	String szSerialNumber = "";
	// On SDK levels above 8, Build.SERIAL is read through reflection. On failure, or on lower
	// levels, only the Android ID is used.
	if( Build.VERSION.SDK_INT > 8 ) {
	  try {
	    szSerialNumber = android.os.Build.class.getField("SERIAL").get(null).toString();
	    DebugUtil.LogDebug(TAG, "Serial: "+szSerialNumber);
	  } catch( Exception e ) {
		  DebugUtil.LogException(TAG, e );
	  }
	}


	// This is plain concatenation, so a null Android ID contributes the text "null". The joined
	// string goes through NetUtils.md5Encode, and that result becomes udid.
	szAndroidID = androidId + szSerialNumber;

	return NetUtils.md5Encode(szAndroidID);


}

		
		
		public void getADID(){
		}

			

		
		/**
		 * Each call starts a new thread that runs getADID; the constructor does not wait for it.
		 */
		public void getIdThread(){

			Log.d("FBDebug", "phy getIdThread 000");
				Thread thr=new Thread(new Runnable()
				{
					public void run(){
						Log.d("FBDebug", "phy getIdThread");
						getADID();
						}

					});

					Log.d("FBDebug", "phy getIdThread 222");
					thr.start();

	 }



private void initMemInfo()
	{

		totalMem = getTotalMemory();

		// The per-app heap limit in MB, as reported by getMemoryClass.
		heapSize = activityManager.getMemoryClass();

		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		// A snapshot taken at init only. availMem and threshold are never refreshed, so
		// getAvailMem and getThreshold report startup values.
		availMem = memInfo.availMem;
		threshold = memInfo.threshold;

		DebugUtil.LogVerbose(TAG, String.format("Total memory: %s", DataUtils.formatSize(totalMem)) );
		DebugUtil.LogVerbose(TAG, String.format("Heapsize per app: %dMB", heapSize) );
		DebugUtil.LogVerbose(TAG, String.format("Current available memory: %s", DataUtils.formatSize(availMem)) );
		DebugUtil.LogVerbose(TAG, String.format("Threshold of available memory: %s", DataUtils.formatSize(threshold)) );
		DebugUtil.LogVerbose(TAG, "Is current state low memory: " + memInfo.lowMemory);
	}

	/**
	 * Public entry point for the screen size. It does nothing before init or after purge, and the
	 * scales stay 1.0 until it runs on a live instance.
	 */
	public static void reInitScreenInfo(int width, int height){
		if (mDeviceInfo!=null){
			mDeviceInfo.initScreenInfo(width,height);
		}
	}

	private void initScreenInfo(int width, int height) {
		// Fixed to false, so the portrait arm of each check and ternary below is the one taken.
		boolean is_landscape = false;

		screenWidth = width;
		screenHeight = height;

		// With is_landscape false, an input that is wider than tall is swapped: (1920, 1080)
		// becomes width 1080, height 1920.
		if ((!is_landscape && screenWidth > screenHeight) || (is_landscape && screenHeight > screenWidth)) {
			int t = screenWidth;
			screenWidth = screenHeight;
			screenHeight = t;
		}

		float screen_ratio;
		if (is_landscape) {
			screen_ratio = (float) screenWidth / screenHeight;
		} else {
			screen_ratio = (float) screenHeight / screenWidth;
		}

		float RATIO_LOW_AVER = 1.4166667F;
		float RATIO_HEIGHT_AVER = 1.6388888F;
		// The height-to-width ratio picks the stage. 1920/1080 ≈ 1.778 is above 1.6388888, giving
		// 640 x 1136. 960/640 = 1.5 lies between the thresholds, giving 640 x 960. 1024/768 ≈
		// 1.333 is below 1.4166667, giving 768 x 1024.
		if (screen_ratio > RATIO_HEIGHT_AVER) {
			STAGE_WIDTH = is_landscape ? 1136.0F : 640.0F;
			STAGE_HEIGHT = is_landscape ? 640.0F : 1136.0F;
		} else if (screen_ratio < RATIO_LOW_AVER) {
			STAGE_WIDTH = is_landscape ? 1024.0F : 768.0F;
			STAGE_HEIGHT = is_landscape ? 768.0F : 1024.0F;
		} else {
			STAGE_WIDTH = is_landscape ? 960.0F : 640.0F;
			STAGE_HEIGHT = is_landscape ? 640.0F : 960.0F;
		}

		// Continuing 1080 x 1920: widthScale = 1080/640 = 1.6875 and heightScale = 1920/1136 ≈
		// 1.690. The two differ whenever the screen ratio does not match the stage ratio exactly.
		widthScale = screenWidth / STAGE_WIDTH;
		heightScale = screenHeight / STAGE_HEIGHT;
		
        DebugUtil.LogVerbose(TAG, String.format("Screen size: %d x %d, widthScale: %f, heightScale: %f", screenWidth, screenHeight, widthScale, heightScale ));
	}

	private void initSysInfo()
	{
		language = DataUtils.getDeviceLanguage();
		country = Locale.getDefault().getCountry();
		timeZone = TimeZone.getDefault().getID();

		DebugUtil.LogVerbose(TAG, "Language: " + language);
		DebugUtil.LogVerbose(TAG, "Country: " + country);
		DebugUtil.LogVerbose(TAG, "TimeZone: " + timeZone);
	}

	private void initAppInfo()
	{

		// The app name is looked up by resource name through ResUtil.
		appName = GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "app_name"));
		
		packageName = GameActivity.gameActivity.getPackageName();

		// 得到包名进而获得版本号
		PackageManager pm = GameActivity.gameActivity.getPackageManager();
		PackageInfo pi;
		try {
			// If the package lookup fails, versionName and versionCode keep their initial values
			// and the error is only logged.
			pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e );
		}

		DebugUtil.LogVerbose(TAG, String.format("VersionName: %s, versionCode: %d", versionName, versionCode) );

	}

	private void initPaths()
	{
		// getExternalStoragePath is called separately for each path, and each sub path is appended
		// directly.
		appPath = getExternalStoragePath() + APP_SUB_PATH;
		docPath = getExternalStoragePath() + DOC_SUB_PATH;
		homePath = GameActivity.gameActivity.getFilesDir().getAbsolutePath();
		tempPath = GameActivity.gameActivity.getCacheDir().getAbsolutePath();

        // need ensure these paths exist
		ensurePathExists(appPath);
		ensurePathExists(docPath);
		ensurePathExists(homePath);
		ensurePathExists(tempPath);

		DebugUtil.LogInfo(TAG, String.format("appPath: %s\ndocPath: %s\nhomePath: %s\ntempPath: %s", appPath, docPath, homePath, tempPath));

	}

	private void ensurePathExists(String path)
	{
		try {
			// mkdirs also creates missing parents, and its boolean result is ignored. An existing
			// directory and a failed create both pass silently; only exceptions are logged.
			new File(path).mkdirs();	
		} catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
	}

	public static String getDocPath()
	{
		return mDeviceInfo.docPath;
	}

	public static String getAppPath()
	{
		return mDeviceInfo.appPath;
	}

	public static String getHomePath()
	{
		return mDeviceInfo.homePath;
	}

	public static String getGPUString()
	{
		return mDeviceInfo.GPUString;

	}

	public static String getTempPath()
	{
		return mDeviceInfo.tempPath;
	}

	public static float getWidthScale()
	{
		return mDeviceInfo.widthScale;
	}

	public static float getHeightScale()
	{
		return mDeviceInfo.heightScale;
	}
	
	public static float getMinScale()
	{
		// Returns the smaller scale: with 1.6875 and 1.690 this gives 1.6875. When the scales are
		// equal, heightScale is returned.
		return (mDeviceInfo.widthScale>mDeviceInfo.heightScale)? mDeviceInfo.heightScale:mDeviceInfo.widthScale;
	}

	public static float getMaxScale()
	{
		// Returns the larger scale: with 1.6875 and 1.690 this gives 1.690.
		return (mDeviceInfo.widthScale>mDeviceInfo.heightScale)? mDeviceInfo.widthScale:mDeviceInfo.heightScale;
	}

	public static int getScreenWidth()
	{
		// This getter and getScreenHeight are the only ones guarded against a missing instance.
		if (mDeviceInfo != null)
		{
			return mDeviceInfo.screenWidth;
		}
		return 0;
	}

	public static int getScreenHeight()
	{
		if (mDeviceInfo != null)
		{
			return mDeviceInfo.screenHeight;
		}
		return 0;
	}

	public static String getLanguage()
	{
		return mDeviceInfo.language;
	}

	public static String getCountry()
	{
		return mDeviceInfo.country;
	}

	public static String getTimeZone()
	{
		return mDeviceInfo.timeZone;
	}


	public static String getOsVersion()
	{
		return mDeviceInfo.osVersion;
	}

	public static String getDeviceVersion()
	{
		return mDeviceInfo.deviceVersion;
	}

	public static long getCpuMaxFreq()
	{
		return mDeviceInfo.cpuMaxFreq;
	}

	public static long getTotalMem()
	{
		return mDeviceInfo.totalMem;
	}

	public static int getHeapSize()
	{
		return mDeviceInfo.heapSize;
	}

	public static long getAvailMem()
	{
		return mDeviceInfo.availMem;
	}

	public static String getMacAddress()
	{
		return mDeviceInfo.macAddress;
	}


	public static String getAndroidId()
	{
		return mDeviceInfo.androidId;
	}


	public static String getDeviceID()
	{
		return mDeviceInfo.deviceId;
	}



	public static  String getUdid()
	{
		return mDeviceInfo.udid;
	}


 	public static  String getAdid()
	{
		return mDeviceInfo.adid;
	}


	public static long getThreshold()
	{
		return mDeviceInfo.threshold;
	}

	public static String getAppName()
	{
		return mDeviceInfo.appName;
	}

	public static String getPackageName()
	{
		return mDeviceInfo.packageName;
	}

	public static String getVersionName()
	{
		return mDeviceInfo.versionName;
	}

	public static int getVersionCode()
	{
		return mDeviceInfo.versionCode;
	}


	public static ActivityManager getActivityManager()
	{
		return mDeviceInfo.activityManager;
	}

	public static ConnectivityManager getConnectManager()
	{
		return mDeviceInfo.connectManager;
	}

	public static void purge()
	{
		if (mDeviceInfo != null)
		{
			// Clears the manager reference, then the instance. Until init runs again, the
			// unguarded getters throw NullPointerException.
			mDeviceInfo.activityManager = null;

			mDeviceInfo = null;
		}
	}

	public static String getExternalStoragePath()
	{
		// Queried fresh on every call rather than cached.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	

}

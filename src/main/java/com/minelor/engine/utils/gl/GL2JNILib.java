/*
 * Links the Java side to a native GL engine through JNI. The native methods cover lifecycle,
 * drawing steps, resizing, input and path setup. The Java methods compute the data paths,
 * including an optional expansion archive, and create the GL thread. They also store framebuffer
 * settings in static fields and load classpath resources as byte arrays.
 */
package com.minelor.engine.utils.gl;

import android.os.Environment;

import com.minelor.engine.GameActivity;
import com.minelor.engine.UnityGLThread;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.enginenew.utils.system.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GL2JNILib {
    private static final String TAG = "GL2JNILib";

    public static native void init();
    public static native void initGL();

    public static native void step();
    public static native void resize(int w, int h);

    /**
     * Framebuffer settings, defaulting to 16 bits for pixel and depth with no stencil and no CSAA,
     * until setViewSettings replaces them.
     */
    public static int mPixelSize = 16;
    public static int mDepthSize = 16;
    public static int mStencilSize = 0;
    public static int mCSAA = 0;
    public static int mDepthNonLinear = 0;
    
    /**
     * Builds the expected expansion archive path. For example, version code 7 and package p give
     * "<external storage>/Android/obb/p/main.7.p.obb". If that file is absent, the native patch
     * path is empty.
     */
    public static void setupPaths() {
    	String fileName = "main." + GameActivity.gameActivity.getAppVersionCode() + "." + GameActivity.gameActivity.getPackageName() + ".obb";
		String packName = GameActivity.gameActivity.getPackageName();
		
		//expansionFile
		File sdCardDir = Environment.getExternalStorageDirectory();
		// If the canonical path cannot be resolved it stays empty, and the archive path becomes
		// "/Android/obb/…" from the filesystem root.
		String sdcardpath = "";
		try {
			sdcardpath = sdCardDir.getCanonicalPath();
		} catch (Exception e) {
		}
		String expansionFilePath = sdcardpath + "/Android/obb/" + packName + "/" + fileName;
		
		DebugUtil.LogDebug("dev", "expansionFilePath=" + expansionFilePath);
		File obbFile = new File(expansionFilePath);
		
		if(!obbFile.exists()) {
			setPaths(DeviceInfo.getAppPath(), DeviceInfo.getDocPath(), "");
		}else {
			// The '!' separates the archive file from the sub-path inside it.
			setPaths(DeviceInfo.getAppPath(), DeviceInfo.getDocPath(), expansionFilePath + '!' + DeviceInfo.APP_SUB_PATH);
		}
		
    }
    public static native void setPaths(String app, String docs, String patch);
    public static native void setNumExtraContext(int i);
    public static void createView() {
    	GameActivity.gameActivity.uGLThread = new UnityGLThread();
    }
    public static native int getNumExtraContext();
    /**
     * Always reports success without switching any context.
     */
    public static boolean setCurrentContext(int i) { return true; }

    public static native void destroy();
    public static native void orientationChanged(int o);
    public static native void stateChanged(boolean state);
    public static native void touchEvent(int count, int i, int x, int y);
    public static native void accelerometerEvent(float x, float y, float z);
    public static native void windowResize(int x, int y, int w, int h, boolean isFirst, int screenHeight, int curScreenHeight);
    public static native void getViewSettings(); // get the view settings at runtime
    
    public static void enableAccelerometer(boolean state, float rate) {
    	GameActivity.gameActivity.enableAccelerometer(state, rate);
    }
    
    public static void setViewSettings(int pixelSize, int depthSize, int stencilSize, int csaa, int depthNonLinear) {
		mPixelSize = pixelSize;
		mDepthSize = depthSize;
		mStencilSize = stencilSize;
		mCSAA = csaa;
		mDepthNonLinear = depthNonLinear;
    }
    
    /**
     * Returns the whole classpath resource, or null if it is missing or reading fails. A leading
     * '.' is dropped, so "./a.png" becomes "/a.png", which getResourceAsStream resolves from the
     * classpath root.
     */
    public static byte[] getResource(String name) {
		try {
			if (name.startsWith(".")) name = name.substring(1);
			InputStream stream = GL2JNILib.class.getResourceAsStream(name);
			if (stream != null) {
				DataInputStream is = new DataInputStream(stream);
				System.out.print("getResource " + name + ": " + is.available() + " bytes");
				// Read to the end: available() may report less than the whole resource.
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len = 0;
				// Keeps reading until read returns -1, collecting every chunk of up to 4096 bytes.
				while ((len = is.read(buffer)) != -1) {
					result.write(buffer, 0, len);
				}
				is.close();
				return result.toByteArray();
			}
		} catch (IOException e) {
			DebugUtil.LogException(TAG, e);
		}
		return null;
	}
}

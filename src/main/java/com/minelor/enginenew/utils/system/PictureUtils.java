/*
 * Watches the device's external image collection for new screenshots and offers Bitmap helpers
 * that can be driven through a string command entry point. InitScreenshot registers an observer
 * whose onChange reads the newest image row and keeps it only if its path looks like a screenshot,
 * it was added within 10 seconds, its size equals the screen size and it was not reported before.
 * A kept image is saved as a downscaled PNG at a fixed document path, and a runnable is queued to
 * the game's GL thread to announce it. All state is static, and StartListen must run after
 * InitScreenshot before any change is processed.
 */
package com.minelor.enginenew.utils.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.minelor.engine.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureUtils
{
	private static final String TAG = "PictureUtils";
	
	private static Context mContext; 
	private static ContentObserver mContentObserver; 
	/**
	 * Set by InitScreenshot; CheckPictureSize needs an exact width and height match against it.
	 */
	private static Point mScreenRealSize; // 屏幕分辩率

	static final String EXTERNAL_CONTENT_URI_MATCHER = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
	static final String[] PROJECTION = new String[]{ MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED, };
	private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
	static boolean mCanScreenshot = true;
	static final private long DEFAULT_DETECT_WINDOW_SECONDS = 10;
	static boolean mIsListening = false;	
	/**
	 * Gate that lets one onChange pass at a time; whoever sets it must clear it, either here or in
	 * the queued runnable.
	 */
	static Boolean mLock = false;

	// 已回调过的截图路径
	static private final List<String> mHasCallbackPaths = new ArrayList<String>();
	
	// 注册截屏监听
	public static void InitScreenshot(Context context, int screenWidth, int screenHeight)
	{
		mContext = context;
		mScreenRealSize = new Point(screenWidth, screenHeight);
		
		mHasCallbackPaths.clear();
		
		final ContentResolver contentResolver = context.getContentResolver();

		mContentObserver = new ContentObserver(null) {

			@Override
			public void onChange(boolean selfChange,  final Uri uri) 
			{
				// 截屏处理缓冲：截屏处理超过3.0s的时候，不执行截屏返回操作。
				// 这里只会有一个执行线程可以返回，其余的屏蔽掉。
				boolean isProcess = false;
				boolean queued = false;
				// Only the caller that flips the flag from false to true goes on. The flag is
				// cleared by the GL-thread runnable, or at the end when nothing was queued.
				synchronized (mLock) {
					if (mLock == false) {
						isProcess = true;
						mLock = true;
					}
				}
				if (isProcess && mCanScreenshot && !GameActivity.sGameRestart && mIsListening) {
					final long startTime = System.currentTimeMillis();
					Log.d(TAG, "onChange: " + selfChange + ", " + uri.toString());
					// The collection itself, or one new item in it.
					if (uri.toString().startsWith(EXTERNAL_CONTENT_URI_MATCHER)) {
						Cursor cursor = null;
						try {
							// With DATE_ADDED descending, the first row is the newest image,
							// whether the uri names the whole collection or one item.
							cursor = contentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
							if (cursor != null && cursor.moveToFirst()) {
								String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
								long imageCreateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
								// Cheap string checks run first; CheckCallback runs last because
								// it records the path, so only images that pass every other test
								// are remembered.
								if (CheckPicturePath(imagePath) && CheckPictureTime(imageCreateTime) && CheckPictureSize(imagePath) && CheckCallback(imagePath)) {
									// 如果图片已经执行过，就不要再push了。
									String externalStoragePath = DeviceInfo.getExternalStoragePath();
									// Same file name every time, so each new screenshot overwrites
									// the previous copy.
									final String newPath = externalStoragePath + DeviceInfo.DOC_SUB_PATH + "/mycreatepicture.png";											
									if (SaveScreenshotToDocuments(imagePath, newPath)) {
										long endTime = System.currentTimeMillis();
										long useTime = endTime - startTime;
										Log.d(TAG, "use time: " + useTime);
										if (useTime <= 3000) {
											Log.d(TAG, "screenshot occur: " + newPath);
											final Runnable tmp = 
										            new Runnable() {
											            @Override
											            public void run() {
											            	// Elapsed time is measured again because the GL
											            	// queue can delay the run past the 3000 ms limit
											            	// checked earlier.
											            	final long useTime2 = System.currentTimeMillis() - startTime;
															Log.d(TAG, "use time2: " + useTime2);
															if (useTime2 <= 3000) {
																CommonUtils.OnScreenshotNotification(newPath);
															} else {
																Log.d(TAG, "low device.2");
															}
															synchronized (mLock) {
																if (mLock == true)
																	mLock = false;
															}
											            }
											        };	
											// The runnable is queued on each GL target that is
											// non-null.
											if(GameActivity.gameActivity.uGLThread != null)
												GameActivity.gameActivity.uGLThread.queueEvent(tmp);
											if(GameActivity.gameActivity.mGLView != null)
												GameActivity.gameActivity.mGLView.queueEvent(tmp);											
											// From here on, the runnable owns clearing the gate,
											// so the end of onChange leaves it set.
											queued = true;
										} else {
											Log.d(TAG, "low device.");
											synchronized (mLock) {
												if (mLock == true)
													mLock = false;
											}
										}
									}
								}
							}
						} catch (Exception e) {
							Log.d(TAG, "open cursor fail");
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
				}
				// Releases the gate this call took when nothing was queued, such as a failed
				// filter, an exception or paused listening.
				if (isProcess && !queued) {
					synchronized (mLock) {
						mLock = false;
					}
				}
				super.onChange(selfChange, uri);
			}
		};

		// Passing true also delivers changes for item uris below the collection, such as a single
		// new image row.
		contentResolver.registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				mContentObserver
		);
	}	
	
	// 检查时间
	static boolean CheckPictureTime(long pictureCreateTime)
	{
		// DATE_ADDED is in seconds, so the clock is converted to match; abs also accepts times
		// slightly in the future. Example: now 1000, added 992 gives 8, within 10, so true.
		long nowTime = System.currentTimeMillis() / 1000L;
		if (Math.abs(nowTime - pictureCreateTime) <= DEFAULT_DETECT_WINDOW_SECONDS) {
			return true;
		}
		return false;
	}
	
	// 检查路径
	static boolean CheckPicturePath(String imagePath)
	{
		// Null, or any path containing /minelor/ in any letter case, is rejected. Otherwise one of
		// the listed spellings must appear, matched case-insensitively.
		if (imagePath != null && !imagePath.toLowerCase().contains("/minelor/") &&
				(imagePath.toLowerCase().contains("screenshot") ||
						imagePath.toLowerCase().contains("screen_shot") ||
						imagePath.toLowerCase().contains("screen-shot") ||
						imagePath.toLowerCase().contains("screen shot") ||
						imagePath.toLowerCase().contains("screencap") ||
						imagePath.toLowerCase().contains("screen_cap") ||
						imagePath.toLowerCase().contains("screen-cap") ||
						imagePath.toLowerCase().contains("screen cap")))
		{
			return true;
		}
		return false;
	}

	// 检查图片大小
	static boolean CheckPictureSize(String picturePath)
	{
		// An unreadable file reports -1 for both sides and fails; a landscape capture of a
		// 1080x1920 screen (1920x1080) fails as well.
		Point pictureSize = GetPictureSize(picturePath);
		if (mScreenRealSize != null &&
				mScreenRealSize.x == pictureSize.x &&
				mScreenRealSize.y == pictureSize.y) {
			return true;
		}
		
		return false;
	}

	/**
	 * 获取图片尺寸
	 */
	public static Point GetPictureSize(String picturePath)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		// Reads only the image header, so no pixel memory is allocated and decodeFile's null
		// return is ignored.
		opt.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(picturePath, opt);
		return new Point(opt.outWidth, opt.outHeight);
	}
	
	// 检查doc 记录 
	static boolean CheckCallback(String imagePath)
	{	
		// Returns false for a path seen before; otherwise records it and returns true.
		if (mHasCallbackPaths.contains(imagePath))
			return false;

		// Keeps the history at no more than 20 paths: at 20 the five oldest are dropped, leaving
		// 15 plus the new one.
		if (mHasCallbackPaths.size() >= 20) {
			// remove前5个 
			for (int i = 0; i < 5; i++) {
				mHasCallbackPaths.remove(0);
			}
		}

		mHasCallbackPaths.add(imagePath);
		return true;
	}
	
	// 暂停监听
	public static void StopListen()
	{
		// The observer stays registered; onChange just skips processing and releases the gate.
		mIsListening = false;
	}
	
	// 恢复监听
	public static void StartListen()
	{
		mIsListening = true;
	}

	// 删除监听
	public static void DestoryListen()
	{
		try {
			// Exceptions are swallowed, including the case where InitScreenshot never set
			// mContext.
			mContext.getContentResolver().unregisterContentObserver(mContentObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHasCallbackPaths.clear();
	}
	
	// 旋转图片，保存到指定地方，并且缩放图片
	public static boolean RotatePicture(String srcPicPath, String dstPicPath, String rotateDirect, float scale)
	{
		boolean ret = false;
		do 
		{
			// Each failed precondition breaks out of the do/while(false) with ret still false.
			if (rotateDirect == null)
			{
				break;
			}
			
			File picFile = new File(srcPicPath);
			if (!picFile.exists())
			{
				break;
			}
			
			final Bitmap bmp = BitmapFactory.decodeFile(srcPicPath);
			if (bmp == null)
			{
				break;
			}
			
			// 获得以前的图像大小
			final int bmpWidth = bmp.getWidth();
			final int bmpHeight = bmp.getHeight();

			// 创建操作图形用的矩阵对象
			Matrix matrix = new Matrix();

			// 缩放图像
			matrix.postScale(scale, scale);			
			
			// 计算旋转角度
			if (rotateDirect.equalsIgnoreCase("left"))
			{
				matrix.postRotate(-90);
			}
			else if (rotateDirect.equalsIgnoreCase("right"))
			{
				matrix.postRotate(90);
			}
			else if (rotateDirect.equalsIgnoreCase("down"))
			{
				matrix.postRotate(180);
			}
			else
			{
				// Any other direction only scales the image.
				matrix.postRotate(0);
			}
			
			final Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, false);
			ret = SavePictureToFile(newBitmap, dstPicPath);
		} while (false);
		
		return ret;
	}
	
	// 保存图片到外部设备	
	public static boolean SavePictureToFile(Bitmap bmp, String picturePath)
	{
		boolean ret = false;
		File picture = new File(picturePath);
		// An existing file is removed first so the new stream writes a fresh file.
		if (picture.exists()) 
			picture.delete();
		// The stream is closed also when compress or flush throws.
		try (FileOutputStream out = new FileOutputStream(picture))
		{
		    // PNG is lossless, so the quality argument of 90 has no effect.
		    bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		    out.flush();
			// True means no exception was thrown while writing.
			ret = true;
		} 
		catch (Exception e) 
		{
		    e.printStackTrace();
		}
		
		return ret;
	}
	
	// 保存并圧缩成640的高清图
	public static boolean SaveScreenshotToDocuments(String screenshotPath, String dstPicPath)
	{
		File picture = new File(dstPicPath);
		if (picture.exists()) picture.delete();
		
		Point size = PictureUtils.GetPictureSize(screenshotPath);
		
		// 设为640的高清图
		double maxShortSide = 640.0;
		// Scales only when the shorter side exceeds 640, keeping the aspect ratio. Example:
		// 1080x1920 scales by 640/1080 to 640x1137, since the cast truncates 1137.78; a 600x800
		// image keeps its size.
		double shortSide = (size.x < size.y) ? size.x : size.y;
		int width = size.x;
		int height = size.y;
		if (shortSide > maxShortSide) {
			double scale = maxShortSide / shortSide;
			width = (int) (size.x * scale);
			height = 	(int) (size.y * scale);
		}
		
		return ResizePicture(screenshotPath, dstPicPath, width, height);
	}

	/**
	 * 合并两张图片
	 * @param bigPicturePath 大图路径
	 * @param smallPicturePath 小图路径
	 * @param newPicturePath 新图路径
	 */
	public static boolean MergeTwoPicture(String bigPicturePath, String smallPicturePath, String newPicturePath, int x, int y)
	{
		boolean ret = false;
		do
		{
			File bigPicture = new File(bigPicturePath);
			File smallPicture = new File(smallPicturePath);
			
			// Missing inputs return false without decoding.
			if (!bigPicture.exists() || !smallPicture.exists())
			{
				break;
			}
			
			try
			{
				Bitmap bigBmp = BitmapFactory.decodeFile(bigPicturePath);
				Bitmap smallBmp = BitmapFactory.decodeFile(smallPicturePath);

				// Decoded bitmaps may be immutable, and a Canvas needs a mutable one, so a mutable
				// ARGB_8888 copy is drawn on.
				Bitmap newBmp = bigBmp.copy(Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(newBmp);
				// x and y place the small image's top-left corner in the big image's pixel space.
				canvas.drawBitmap(smallBmp, x, y, null);
				
				ret = SavePictureToFile(newBmp, newPicturePath);
			} catch (Exception e) {
				// Any decode or draw exception leaves ret false.
				e.printStackTrace();
			}
		} 
		while (false);
		
		return ret;
	}
	
	// 缩放尺寸
	public static boolean ResizePicture(String picturePath, String dstPicPath, int width, int height)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
		// The last argument enables filtering when resampling to the exact target size.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return SavePictureToFile(scaledBitmap, dstPicPath);
	}
	
	// 设置能否截屏
	public static void SetCanScreenshot(boolean isCan) 
	{  
        mCanScreenshot = isCan;  
    }

	/**
	 * Returns "true" or "false" as text, or "width,height" for GetPictureSize; an unknown or null
	 * command returns "false".
	 */
	public static String ExtCMD(String cmd, String arg)
	{
		String ret = "false";
		do
		{
			if (cmd == null)
			{
				break;
			}
			
			// 设置是否可截图		
			if (cmd.equals("SetCanScreenshot"))
			{
				// Any value other than "true" or "false" leaves the flag unchanged but still
				// returns "true".
				if (arg.equals("true")) {
					SetCanScreenshot(true);  
				} else if (arg.equals("false")) {
					SetCanScreenshot(false);
				}
				
				ret = "true";
			}
			else if (cmd.equals("RotatePicture"))
			{
				boolean bRet = false;
				// Format is "src,dst,direction[,scale]", so paths cannot contain commas.
				String[] fullpath = arg.split(",");
				if (fullpath.length >= 3)
				{
					float scale = 1.0f;
					if (fullpath.length >= 4)
					{
						scale = Float.valueOf(fullpath[3]);
					}
					bRet = PictureUtils.RotatePicture(fullpath[0], fullpath[1], fullpath[2], scale);
				}
				
				if (bRet) {
					ret = "true";
				} else {
					Log.e(TAG, "RotatePicture failed.");
					// Leaves the loop with ret still "false".
					break;
				}
			}
			else if (cmd.equals("MergeTwoPicture"))
			{
				boolean bRet = false;
				String[] fullpath = arg.split(",");
				// Format is "big,small,new,x,y"; a non-integer x or y is caught and reported as
				// failure.
				if (fullpath.length >= 5)
				{
					try {
						String bigPicturePath = fullpath[0];
						String smallPicturePath = fullpath[1];
						String newPicturePath = fullpath[2];
						int x = Integer.valueOf(fullpath[3]);
						int y = Integer.valueOf(fullpath[4]);
						bRet = PictureUtils.MergeTwoPicture(bigPicturePath, smallPicturePath, newPicturePath, x, y);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				if (bRet) {
					ret = "true";
				} else {
					Log.e(TAG, "MergeTwoPicture failed.");
					break;
				}
			}
			else if (cmd.equals("GetPictureSize"))
			{
				Point size = PictureUtils.GetPictureSize(arg);
				// An unreadable file gives "-1,-1".
				ret = String.valueOf(size.x) + "," + String.valueOf(size.y);
			}
		} while (false);
		
		return ret;
	}
}

/*
 * Root layout that hides the system bars, takes over Back while text input is showing, and records
 * the largest measured width and height in static fields. It also turns window height changes into
 * deltas for a listener. onWindowResize, called as a ViewSizeObserver listener, first fixes a
 * reference full-screen height from the new height, the display height and sHeight. dealChange
 * then reports the difference from the last kept height to OnWindowResizeListener, whose return
 * value becomes the next reference. reSetParam clears that state so the next resize starts over.
 */
package com.minelor.engine.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.video.VideoEngine;
import com.minelor.enginenew.utils.system.DebugUtil;

public class MyRelativeLayout extends RelativeLayout implements
		ViewSizeObserver.OnResizeListener {
	public static final String TAG = "MyRelativeLayout";
	public static final boolean DEBUG =false;

	private IMEBackKeyListener imeBackKeyListener = null;
	private int mCurHeight = -1;
	private int mOldHeight = -1;
	private int mScreenHeight = -1;
	private int mCurScreenHeight = -1;
	private boolean mIsFirstInit = false;
	public static int sWidth = 0;
	public static int sHeight = 0;

	/**
	 * Flags are added by API level: hide-navigation from API 14, stable fullscreen layout flags
	 * from API 16, and immersive sticky from API 19. Older devices get no change.
	 */
	public void SetUiStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int visibility = SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			setSystemUiVisibility(visibility);
		}

	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		boolean ret = false;
		// Back is taken over only while TextInput.isShowing is set and a listener exists.
		if (TextInput.isShowing && imeBackKeyListener != null) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null) {
					// The first down is tracked and consumed, so the matching up fires
					// onIMEBackKeyPressed once unless it is canceled. Repeated downs fall through
					// to the default dispatch.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getRepeatCount() == 0) {
						state.startTracking(event, this);
						ret = true;
					} else if (event.getAction() == KeyEvent.ACTION_UP
							&& !event.isCanceled()
							&& state.isTracking(event)) {
						imeBackKeyListener.onIMEBackKeyPressed();
						ret = true;
					}
				}
			}
		}

		// Anything not consumed above goes through the normal pre-IME dispatch.
		if (!ret) {
			ret = super.dispatchKeyEventPreIme(event);
		}

		return ret;
	}

	public IMEBackKeyListener getImeBackKeyListener() {
		return imeBackKeyListener;
	}

	public void setImeBackKeyListener(IMEBackKeyListener imeBackKeyListener) {
		this.imeBackKeyListener = imeBackKeyListener;
	}

	public interface IMEBackKeyListener {
		public void onIMEBackKeyPressed();
	}

	public MyRelativeLayout(Context context) {
		this(context, null);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The one-argument constructor delegates here, so both of them set mContext and the
	 * transparent background.
	 */
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (TextInput.isShowing || VideoEngine.needPlayMovie) {
		}
		// The static sizes only grow, e.g. measuring 1080 and then 720 leaves sWidth at 1080.
		int newWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (newWidth > sWidth) {
			sWidth = newWidth;
			DebugUtil.LogInfo(TAG, "sWidth: " + sWidth);
		}
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (newHeight > sHeight) {
			sHeight = newHeight;
			DebugUtil.LogInfo(TAG, "sHeight: " + sHeight);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setOnWindowResizeListener(OnWindowResizeListener listener) {
		mOnWindowResizeListener = listener;
	}

	private OnWindowResizeListener mOnWindowResizeListener;
	private Context mContext;

	public interface OnWindowResizeListener {
		// returns the height to keep as the new old height
		public int onWindowResize(int x, int y, int w, int h, boolean isFirst,
				int screenHeight, int curScreenHeight);
	};

	@Override
	public void onWindowResize(int w, int h) {

		String logTag = "onWindowResize";
		debug(logTag, "width: " + w);
		debug(logTag, "height: " + h);
		if (GameActivity.gameActivity == null) {
			debug(logTag, "GameActivity.gameActivity == null");
			return;
		}

		final Display display = GameActivity.gameActivity.getWindowManager()
				.getDefaultDisplay();
		mCurScreenHeight = display.getHeight();
		debug(logTag, "mCurScreenHeight: " + mCurScreenHeight);
		debug(logTag, "mScreenHeight: " + mScreenHeight);
		debug(logTag, "sHeight: " + sHeight);

		// a larger height than known only updates the screen height
		if (h > mScreenHeight)
		{
			mIsFirstInit = true;

			// A display shorter than the view height only records h as the screen height and
			// reports nothing this time.
			if (mCurScreenHeight < h) {
				mScreenHeight = h;
				return;
			} else {
				mScreenHeight = mCurScreenHeight;
				// A measured height taller than the display becomes the reference instead, with no
				// report.
				if (mScreenHeight < sHeight) {
					mScreenHeight = sHeight;
					return;
				}
			}

		}

		// The first resize that gets this far seeds the old height with the screen height, so the
		// delta is measured from full height.
		if (mOldHeight == -1)
		{
			mOldHeight = mScreenHeight;
			dealChange(h);
		} else {
			dealChange(h);
		}

	}

	private void dealChange(int h) {
		mCurHeight = h;
		int dh = mCurHeight - mOldHeight;
		debug("onWindowResize", "dh: " + dh);
		if (mOnWindowResizeListener != null) {
			if (dh != 0) {
				// The listener's return value becomes the reference for the next delta. The
				// first-report flag is cleared only after a non-zero change is delivered.
				mOldHeight = mOnWindowResizeListener.onWindowResize(0, dh, 0,
						mCurHeight, mIsFirstInit, mScreenHeight,
						mCurScreenHeight);
				mIsFirstInit = false;
			}
		}
	}

	/**
	 * Sets every tracked height back to -1, so the next onWindowResize rebuilds the screen height
	 * from scratch.
	 */
	public void reSetParam() {
		mCurHeight = -1;
		mOldHeight = -1;
		mScreenHeight = -1;
		mCurScreenHeight = -1;
		mIsFirstInit = false;
	}

	/**
	 * True when the change is more than a fifth of the screen height, e.g. more than 384 px for a
	 * 1920 px screen.
	 */
	private boolean checkMaybeSoftBoard(int dh) {
		return Math.abs(dh) > mScreenHeight / 5;
	}

	public void debug(String tag, String msg) {
	}

}

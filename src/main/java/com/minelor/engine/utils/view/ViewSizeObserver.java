/*
 * The constructor registers the observer as a global-layout listener on the view's tree, so it
 * lives as long as the view and needs no other reference. Each layout pass compares the visible
 * frame with the last size.
 */
package com.minelor.engine.utils.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a view's visible size and tells the listener of each change.
 */
public class ViewSizeObserver implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnResizeListener {
		public void onWindowResize(int w, int h);
	}

	private final View mView;
	private final OnResizeListener mListener;
	/**
	 * Starts at -1 so that the first layout pass always reports a size.
	 */
	private int mWidth = -1;
	private int mHeight = -1;

	public ViewSizeObserver(View view, OnResizeListener listener) {
		mView = view;
		mListener = listener;
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		mView.getWindowVisibleDisplayFrame(r);
		int w = r.width();
		int h = r.height();
		if (w != mWidth || h != mHeight) {
			mWidth = w;
			mHeight = h;
			mListener.onWindowResize(w, h);
		}
	}
}

package com.minelor.GamePlatformExt;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package; 0 when there is none.
 */
public class ResUtil {

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getRawId(Context context, String name) {
		return getIdentifier(context, name, "raw");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}
}

package com.minelor.GamePlatformExt;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by name in the app's own package; 0 when there is none, except for raw
 * resources, whose callers catch a missing one.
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
		int id = getIdentifier(context, name, "raw");
		if (id == 0) {
			throw new Resources.NotFoundException("raw/" + name);
		}
		return id;
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}
}

package com.braneNix.download;

import android.content.Context;

/**
 * Looks resources of the app up by name, so the library needs no R class of its own.
 */
public class ResourceHelper {
	private static Context context;

	static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static int getLayoutId(String name) {
		return getResId(name, "layout");
	}

	public static int getId(String name) {
		return getResId(name, "id");
	}

	private static int getResId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

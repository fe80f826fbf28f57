// Stand-in for the Baidu map SDK initializer: keeps the application context for the map stand-in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The context given to initialize; the map stand-in decodes its images with it. */
	public static Context getContext() {
		return context;
	}
}

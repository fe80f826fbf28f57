/*
 * Lazily creates a single Preferences per process over the app's SharedPreferences file.
 */
package com.belvedor.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvedor.util.HJAppConfig;

/**
 * One instance over the app's SharedPreferences (HJAppConfig.CookieName).
 */
public class Preferences {

	private static Preferences instance;
	private final SharedPreferences prefs;

	private Preferences(Context context) {
		// Using the application context keeps the singleton from holding on to an activity.
		prefs = context.getApplicationContext().getSharedPreferences(HJAppConfig.CookieName, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized, so two threads calling it for the first time cannot create two instances; the
	 * context passed on later calls is ignored.
	 */
	public static synchronized Preferences getInstance(Context context) {
		if (instance == null) {
			instance = new Preferences(context);
		}
		return instance;
	}
}

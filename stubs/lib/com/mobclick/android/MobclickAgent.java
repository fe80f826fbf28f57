// Stand-in for the analytics agent: no analytics service here, so both calls do nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

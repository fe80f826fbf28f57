// Stand-in for the Baidu navigation route planning observer: the stand-in has no offline data to download.
package com.baidu.navisdk.ui.widget;

import android.app.Activity;

public class RoutePlanObserver {
	public interface IJumpToDownloadListener {
		void onJumpToDownloadOfflineData();
	}

	private final Activity activity;
	private final IJumpToDownloadListener listener;

	public RoutePlanObserver(Activity activity, IJumpToDownloadListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
}

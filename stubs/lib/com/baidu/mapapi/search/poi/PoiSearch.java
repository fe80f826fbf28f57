// Stand-in for the Baidu search SDK's place search: answers from the stand-in's place list, later on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		// pageNum is ignored, so all matches come at once, unlike Baidu's paged results.
		final PoiResult result = new PoiResult(Places.find(option.city, option.keyword));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onGetPoiResult(result);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}

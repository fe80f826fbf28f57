// Stand-in for the Baidu map SDK's marker image: a decoded bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}

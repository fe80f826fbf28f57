// Stand-in for the Baidu navigation map controller: nothing to control, the calls are kept plain.
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {
	private static final BNMapController INSTANCE = new BNMapController();
	private int layerMode;

	public static BNMapController getInstance() {
		return INSTANCE;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void setLayerMode(int layerMode) {
		this.layerMode = layerMode;
	}
}

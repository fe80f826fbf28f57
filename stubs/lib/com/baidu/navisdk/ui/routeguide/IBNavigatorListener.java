// Stand-in for the Baidu navigation guidance listener.
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.model.datastruct.LocData;
import com.baidu.navisdk.model.datastruct.SensorData;

public interface IBNavigatorListener {
	void onYawingRequestStart();

	void onPageJump(int jumpTiming, Object arg);

	void onYawingRequestSuccess();

	void notifyStartNav();

	void notifyLoacteData(LocData data);

	void notifyGPSStatusData(int status);

	void notifyNmeaData(String nmea);

	void notifyViewModeChanged(int mode);

	void notifySensorData(SensorData data);
}

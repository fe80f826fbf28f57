// Stand-in for the Baidu location SDK's options.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode;
	String coorType, prodName;
	int scanSpan;
	boolean isNeedAddress, needDeviceDirect, openGps;

	/**
	 * Mode, direction, GPS and product settings are kept but never read here.
	 */
	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
}

// 百度定位 SDK 的替身：一次定位的结果，locType 61 为成功，62 为失败
package com.baidu.location;

public class BDLocation {
	int mLocType;
	double mLongitude, mLatitude;

	public int getLocType() {
		return mLocType;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}
}

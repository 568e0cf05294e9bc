// 百度定位 SDK 的替身（设备）：位置取自系统属性 shou65.location = "经度,纬度"，未设置时定位失败
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BDLocationListener mListener;
	private boolean mStarted;

	public LocationClient(Context context) {}

	/**
	 * The option is ignored here, unlike the Baidu client, which applies it.
	 */
	public void setLocOption(LocationClientOption option) {}

	public void registerLocationListener(BDLocationListener listener) {
		mListener = listener;
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	// 0 表示请求已发出，结果稍后在主线程交给监听
	public int requestLocation() {
		if (!mStarted) return 1;
		final BDLocation location = new BDLocation();
		String value = System.getProperty("shou65.location");
		if (value == null) {
			location.mLocType = 62;
		} else {
			String[] lngLat = value.split(",");
			location.mLocType = 61;
			location.mLongitude = Double.parseDouble(lngLat[0].trim());
			location.mLatitude = Double.parseDouble(lngLat[1].trim());
		}
		mHandler.post(() -> mListener.onReceiveLocation(location));
		return 0;
	}
}

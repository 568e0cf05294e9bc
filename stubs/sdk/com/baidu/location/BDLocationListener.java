package com.baidu.location;

// 百度定位 SDK 的替身：定位结果的监听
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

// 百度定位 SDK 的替身：选项只被接受，替身总是做一次经纬度定位
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	public void setLocationMode(LocationMode mode) {}

	public void setCoorType(String type) {}

	public void setScanSpan(int span) {}

	public void setIsNeedAddress(boolean need) {}

	public void setNeedDeviceDirect(boolean need) {}
}

/*
 * Gives onCreate and onTerminate hooks for an Application; both do nothing.
 */
package com.garvibex.droid2.application;

import android.app.Application;

/**
 * 某些四大组件启动初始化。
 * 本应用没有另需启动的组件（环信、友盟、定位、图片缓存都已在 Shou65Application 中初始化），故为空。
 */
public class Shou65 {
	
	public void onCreate(Application application) {
	}
	
	public void onTerminate() {
	}
}

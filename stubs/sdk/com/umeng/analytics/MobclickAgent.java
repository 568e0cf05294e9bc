// 友盟统计 SDK 的替身：所有调用都不做事
package com.umeng.analytics;

import android.content.Context;

/**
 * Unlike Umeng's SDK, nothing here records or uploads session or page statistics.
 */
public class MobclickAgent {
	public static void openActivityDurationTrack(boolean track) {}

	public static void onResume(Context context) {}

	public static void onPause(Context context) {}

	public static void onPageStart(String page) {}

	public static void onPageEnd(String page) {}
}

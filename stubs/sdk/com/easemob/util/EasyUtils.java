// 环信 EaseMob SDK 的替身：EMChat.init 后记下处于 resumed 的 Activity，据此判断应用是否在前台
package com.easemob.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class EasyUtils {
	private static final Set<Activity> sResumed = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	/**
	 * Unlike the real SDK, which asks the activity manager, this gives false until watch runs, or
	 * while no Activity of the app is resumed.
	 */
	public static boolean isAppRunningForeground(Context context) {
		for (Activity activity : sResumed) {
			if (activity.getApplication() == context.getApplicationContext()) return true;
		}
		return false;
	}

	// 由 EMChat.init 调用
	public static void watch(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				sResumed.add(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				sResumed.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

			@Override
			public void onActivityDestroyed(Activity activity) {}
		});
	}
}

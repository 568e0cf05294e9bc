/*
 * Persists the splash content in a private preferences file. readSplash returns show false and
 * empty strings until writeSplash has run, which Shou65Handler does after a successful splash API
 * call.
 */
package com.garvibex.droid.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvibex.droid.model.SplashModel;

/**
 * 开屏广告存储，未存时不显示
 */
public class SplashData {
	private static final String NAME = "shou65_splash";
	
	public static SplashModel readSplash(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SplashModel splash = new SplashModel();
		splash.show = sp.getBoolean("show", false);
		splash.image = sp.getString("image", "");
		splash.title = sp.getString("title", "");
		splash.type = sp.getString("type", "");
		splash.value = sp.getString("value", "");
		return splash;
	}
	
	public static void writeSplash(Context context, SplashModel splash) {
		// Every field is written in one commit, so a later read never sees a mix of old and new
		// splash values.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("show", splash.show)
				.putString("image", splash.image)
				.putString("title", splash.title)
				.putString("type", splash.type)
				.putString("value", splash.value)
				.commit();
	}
}

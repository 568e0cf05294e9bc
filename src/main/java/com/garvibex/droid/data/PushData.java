/*
 * Reads the push, sound and vibrate switches from a private preferences file; any switch never
 * written reads as true.
 */
package com.garvibex.droid.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvibex.droid.model.PushModel;

/**
 * 消息推送设置，默认全开
 */
public class PushData {
	private static final String NAME = "shou65_push";
	
	public static PushModel readPush(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		PushModel push = new PushModel();
		push.push = sp.getBoolean("push", true);
		push.sound = sp.getBoolean("sound", true);
		push.vibrate = sp.getBoolean("vibrate", true);
		return push;
	}
}

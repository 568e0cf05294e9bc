/*
 * Stores the versionCode under the key "version" in a private preferences file; readLead returns 0
 * when nothing has been written.
 */
package com.garvibex.droid.data;

import android.content.Context;

/**
 * 已看过引导页的版本号（versionCode），未看过为 0
 */
public class LeadData {
	private static final String NAME = "shou65_lead";
	
	public static int readLead(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt("version", 0);
	}
	
	public static void writeLead(Context context, int version) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt("version", version).commit();
	}
}

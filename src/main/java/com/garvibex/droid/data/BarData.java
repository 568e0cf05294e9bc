/*
 * Reads and writes the city selected on the activity page, kept in its own preferences file
 * through LocationData.
 */
package com.garvibex.droid.data;

import android.content.Context;

import com.garvibex.droid.model.AreaModel;

/**
 * 活动页所选城市，默认全部（id 0）
 */
public class BarData {
	private static final String NAME = "shou65_bar";
	
	public static AreaModel readLocation(Context context) {
		return LocationData.read(context, NAME);
	}
	
	public static void writeLocation(Context context, AreaModel area) {
		LocationData.write(context, NAME, area);
	}
}

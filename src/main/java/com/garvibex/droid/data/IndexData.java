/*
 * Reads and writes the city selected on the home page, kept in its own preferences file through
 * LocationData.
 */
package com.garvibex.droid.data;

import android.content.Context;

import com.garvibex.droid.model.AreaModel;

/**
 * 首页所选城市，默认全部（id 0）
 */
public class IndexData {
	private static final String NAME = "shou65_index";
	
	public static AreaModel readLocation(Context context) {
		return LocationData.read(context, NAME);
	}
	
	public static void writeLocation(Context context, AreaModel area) {
		LocationData.write(context, NAME, area);
	}
}

package com.garvibex.droid.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvibex.droid.R;
import com.garvibex.droid.model.AreaModel;

/**
 * 活动页所选城市，默认全部（id 0）
 */
public class BarData {
	private static final String NAME = "shou65_bar";
	
	public static AreaModel readLocation(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		AreaModel area = new AreaModel();
		area.id = sp.getInt("location_id", 0);
		area.name = sp.getString("location_name", context.getString(R.string.home_bar_location_all));
		return area;
	}
	
	public static void writeLocation(Context context, AreaModel area) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putInt("location_id", area.id)
				.putString("location_name", area.name)
				.commit();
	}
}

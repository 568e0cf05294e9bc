/*
 * Stores an AreaModel's id and name in the preferences file named by the caller, so each caller
 * keeps a separate selection.
 */
package com.garvibex.droid.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvibex.droid.R;
import com.garvibex.droid.model.AreaModel;

/**
 * 所选城市的读写，IndexData 与 BarData 各用一个文件，默认全部（id 0）
 */
class LocationData {
	static AreaModel read(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		AreaModel area = new AreaModel();
		// With nothing stored, the id is 0 and the name is the "all" location string.
		area.id = sp.getInt("location_id", 0);
		area.name = sp.getString("location_name", context.getString(R.string.home_bar_location_all));
		return area;
	}
	
	static void write(Context context, String name, AreaModel area) {
		// commit writes synchronously, so a read right after sees the new area.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putInt("location_id", area.id)
				.putString("location_name", area.name)
				.commit();
	}
}

/*
 * Serializable area record; the factories make a global entry with id 0 and a placeholder with
 * ID_LOCATING.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class AreaModel implements Serializable {
	/**
	 * Negative ids mark placeholder states rather than real areas.
	 */
	public static final int ID_LOCATING = -1;

	public static final int ID_LOCATE_FAIL = -2;

	public static AreaModel getGlobal() {
		AreaModel area = new AreaModel();
		area.id = 0;
		return area;
	}

	public static AreaModel getLocating() {
		AreaModel area = new AreaModel();
		area.id = ID_LOCATING;
		return area;
	}

	public int id;

	public String name;

	public String pinyin;

	public boolean contain;
}

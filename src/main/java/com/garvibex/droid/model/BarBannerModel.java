/*
 * Serializable banner record with an image, a title and a type/value pair.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class BarBannerModel implements Serializable {
	public int id;

	public String image;

	public String title;

	public String value;

	public String type;
}

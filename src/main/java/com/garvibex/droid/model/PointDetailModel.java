/*
 * Plain pair of a title and an integer count.
 */
package com.garvibex.droid.model;

public class PointDetailModel {
	public String title;
	
	public int count;
}

/*
 * Serializable booking record linking a user with content, message, state, a time range and a
 * price.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class BookModel implements Serializable {
	public String id;

	public String content;

	public String message;

	public String time;

	public String state;

	public UserModel user;

	public boolean show;
	
	public String startTime;
	
	public String endTime;
	
	public double price;
}

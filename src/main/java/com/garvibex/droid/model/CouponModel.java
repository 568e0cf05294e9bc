/*
 * Serializable coupon record with price, validity window, drawn and used flags, and the giving
 * user's id and nickname.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class CouponModel implements Serializable {
	public String id;
	
	public String name;
	
	public double price;
	
	public boolean isDrawed;
	
	public boolean isUsed;
	
	public String startTime;
	
	public String endTime;
	
	public String fromUserId;
	
	public String fromNickname;
	
}

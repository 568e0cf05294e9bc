/*
 * Serializable post record holding type, content, attachments, location, price, author and reply
 * count.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class PostModel implements Serializable {
	/**
	 * Type codes run 1 through 4; the class itself does not check that type holds one of them.
	 */
	public static final int TYPE_HOST = 1;

	public static final int TYPE_GUEST = 2;

	public static final int TYPE_BUDDY = 3;

	public static final int TYPE_PRINT = 4;

	public String id;

	public int type;

	public boolean isMyself;

	public String background;

	public String subject;

	public String content;

	public AttachModel[] attaches;

	public String time;

	public AreaModel location;

	public double price;
	
	public UserModel user;

	public int countReply;
	
	public String shareUrl;
}

/*
 * Serializable reply to a post: author, time, content, location and an isMyself flag.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class PostReplyModel implements Serializable {
	public String id;

	public boolean isMyself;

	public UserModel user;

	public String time;

	public String content;

	public AreaModel location;
}

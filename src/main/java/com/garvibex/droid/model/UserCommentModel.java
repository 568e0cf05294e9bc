/*
 * Serializable comment left by a user, with content and time.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class UserCommentModel implements Serializable {
	public UserModel user;

	public String content;

	public String time;
}

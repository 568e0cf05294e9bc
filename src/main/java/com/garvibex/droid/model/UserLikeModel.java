/*
 * Serializable record of a like: user id, nickname, avatar and time.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class UserLikeModel implements Serializable {
	public String userId;

	public String userNickname;

	public String userAvatar;

	public String time;
}

/*
 * Plain record of a token, a STATE_ code, a user id, and hxUser and hxPass strings.
 */
package com.garvibex.droid.model;

public class TokenModel {
	public static final int STATE_VISIT = 0;

	public static final int STATE_CHECK = 1;

	public static final int STATE_LOGIN = 2;

	public String token;

	public int state;

	public String userId;

	public String hxUser;

	public String hxPass;
}

/*
 * Plain conversation row: peer user, last message text, time and new-message count.
 */
package com.garvibex.droid.model;

public class ConversationModel {
	public String hxUser;

	public UserModel user;

	public String lastMessage;

	public long time;

	public int nNewMessage;
}

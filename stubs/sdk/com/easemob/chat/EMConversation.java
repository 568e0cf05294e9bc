// 环信 EaseMob SDK 的替身：与一个对方的会话
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	final List<EMMessage> mMessages = new ArrayList<>();
	final String mUserName;
	int mUnread;

	EMConversation(String userName) {
		mUserName = userName;
	}

	public String getUserName() {
		return mUserName;
	}

	public EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	public int getMsgCount() {
		return mMessages.size();
	}

	public EMMessage getMessage(int position) {
		return mMessages.get(position);
	}

	public void addMessage(EMMessage message) {
		mMessages.add(message);
	}

	public int getUnreadMsgCount() {
		return mUnread;
	}

	public void resetUnreadMsgCount() {
		mUnread = 0;
	}
}

// 环信 EaseMob SDK 的替身：一条消息
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
	public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE }

	public enum Direct { SEND, RECEIVE }

	public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

	public enum ChatType { Chat, GroupChat }

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;
	boolean mListened;
	final Type mType;
	String mId = UUID.randomUUID().toString();
	long mTime = System.currentTimeMillis();
	String mFrom, mTo;
	MessageBody mBody;
	Map<String, String> mAttributes = new HashMap<>();

	private EMMessage(Type type, Direct direct) {
		mType = type;
		this.direct = direct;
	}

	// 接收方会话里的那一份
	EMMessage(EMMessage sent) {
		this(sent.mType, Direct.RECEIVE);
		mId = sent.mId;
		mTime = sent.mTime;
		mFrom = sent.mFrom;
		mTo = sent.mTo;
		mBody = sent.mBody;
		mAttributes = sent.mAttributes;
		status = Status.SUCCESS;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.mFrom = EMChatManager.getInstance().mCurrentUser;
		return message;
	}

	// 测试里以另一台手机上的用户身份发消息时用
	public void setFrom(String from) {
		mFrom = from;
	}

	public void setReceipt(String to) {
		mTo = to;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public Type getType() {
		return mType;
	}

	public ChatType getChatType() {
		// Always Chat in this stub, unlike the SDK, whose EMMessage returns the chat type set on
		// it, which can be GroupChat.
		return ChatType.Chat;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getMsgId() {
		return mId;
	}

	public long getMsgTime() {
		return mTime;
	}

	public boolean isListened() {
		return mListened;
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = mAttributes.get(key);
		return value == null ? defaultValue : value;
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		String value = mAttributes.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}

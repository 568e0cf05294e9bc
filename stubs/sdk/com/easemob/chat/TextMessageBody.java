// 环信 EaseMob SDK 的替身：文字消息的内容
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private final String mMessage;

	public TextMessageBody(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}

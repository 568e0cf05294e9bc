// 环信 EaseMob SDK 的替身：语音消息的内容（本机文件与秒数）
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private final File mFile;
	private final int mLength;

	public VoiceMessageBody(File file, int length) {
		mFile = file;
		mLength = length;
	}

	public int getLength() {
		return mLength;
	}

	public String getLocalUrl() {
		return mFile.getAbsolutePath();
	}
}

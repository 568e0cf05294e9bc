// 环信 EaseMob SDK 的替身：聊天选项，替身用到通知与扬声器几项，其余只接受
package com.easemob.chat;

public class EMChatOptions {
	boolean mNotificationEnable, mSound, mVibrate, mUseSpeaker;
	OnNotificationClickListener mClickListener;
	OnMessageNotifyListener mNotifyListener;

	public void setAcceptInvitationAlways(boolean value) {}

	public void setUseRoster(boolean value) {}

	public void setRequireAck(boolean value) {}

	public void setRequireDeliveryAck(boolean value) {}

	public void setNotificationEnable(boolean enable) {
		mNotificationEnable = enable;
	}

	public void setNoticeBySound(boolean sound) {
		mSound = sound;
	}

	public void setNoticedByVibrate(boolean vibrate) {
		mVibrate = vibrate;
	}

	public void setUseSpeaker(boolean use) {
		mUseSpeaker = use;
	}

	public boolean getUseSpeaker() {
		return mUseSpeaker;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		mClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		mNotifyListener = listener;
	}
}

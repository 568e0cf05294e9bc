package com.easemob.chat;

import android.content.Intent;

// 环信 EaseMob SDK 的替身：新消息通知被点击时打开的 Intent
public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}

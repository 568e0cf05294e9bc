// 环信 EaseMob SDK 的替身：新消息通知被点击时打开的 Intent
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}

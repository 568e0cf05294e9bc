// 环信 EaseMob SDK 的替身：init 记下发新消息广播用的 Context，并开始跟踪前台 Activity
package com.easemob.chat;

import android.app.Application;
import android.content.Context;

import com.easemob.util.EasyUtils;

public class EMChat {
	private static final EMChat sMe = new EMChat();

	Context mContext;

	public static EMChat getInstance() {
		return sMe;
	}

	public void init(Context context) {
		mContext = context;
		EasyUtils.watch((Application) context.getApplicationContext());
	}

	public void setAppInited() {}
}

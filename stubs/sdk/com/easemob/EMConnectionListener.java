// 环信 EaseMob SDK 的替身：连接状态的监听
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}

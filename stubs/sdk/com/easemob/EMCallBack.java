// 环信 EaseMob SDK 的替身：异步操作的回调
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}

package com.easemob;

// 环信 EaseMob SDK 的替身：异步操作的回调
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}

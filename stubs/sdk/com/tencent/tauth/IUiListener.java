// QQ 互联 SDK 的替身：登录、分享结果的监听
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}

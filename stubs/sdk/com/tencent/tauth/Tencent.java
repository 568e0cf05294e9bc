// QQ 互联 SDK 的替身：登录给出 openid（系统属性 shou65.qq.openid，否则计数）与 access_token；分享记下即成功
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public class Tencent {
	private static int sCount;
	public static Bundle sLastShare; // 最近一次分享的参数，供测试查看

	private String mToken;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String openId = System.getProperty("shou65.qq.openid", "qq" + ++sCount);
		mToken = "qqtoken-" + openId;
		// Calls back before returning, unlike the SDK, which calls back after its login activity
		// finishes.
		listener.onComplete(new JSONObject(Map.of("openid", openId, "access_token", mToken)));
		return 0;
	}

	public void logout(Context context) {
		mToken = null;
	}

	public boolean isSessionValid() {
		return mToken != null;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sLastShare = params;
		if (listener != null) listener.onComplete(new JSONObject());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shareToQQ(activity, params, listener);
	}
}

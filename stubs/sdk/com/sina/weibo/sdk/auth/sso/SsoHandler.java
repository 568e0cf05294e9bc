// 新浪微博 SDK 的替身：授权直接成功，uid 取系统属性 shou65.weibo.uid，否则计数
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static int sCount;

	public SsoHandler(Activity activity, WeiboAuth auth) {}

	public void authorize(WeiboAuthListener listener) {
		String uid = System.getProperty("shou65.weibo.uid", "weibo" + ++sCount);
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", "weibotoken-" + uid);
		// Calls back before returning, unlike the SDK, which waits for its authorization screen.
		listener.onComplete(values);
	}

	// 替身不经过微博客户端，没有要处理的返回结果
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}

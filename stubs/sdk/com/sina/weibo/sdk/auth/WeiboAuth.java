// 新浪微博 SDK 的替身：应用的授权信息（替身用不到）
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	/**
	 * Ignores its arguments, which the real class keeps.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {}
}

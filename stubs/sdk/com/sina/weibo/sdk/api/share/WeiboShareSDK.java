// 新浪微博 SDK 的替身：分享请求记下即算发出
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
	public static SendMultiMessageToWeiboRequest sLastRequest; // 最近一次分享，供测试查看

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				// Only records the request; the real SDK opens Weibo.
				sLastRequest = request;
				return true;
			}
		};
	}
}

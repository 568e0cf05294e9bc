package com.sina.weibo.sdk.api.share;

// 新浪微博 SDK 的替身：分享接口
public interface IWeiboShareAPI {
	boolean registerApp();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);
}

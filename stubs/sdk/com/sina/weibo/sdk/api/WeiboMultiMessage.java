package com.sina.weibo.sdk.api;

// 新浪微博 SDK 的替身：一条分享消息
public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}

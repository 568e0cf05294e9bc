package com.sina.weibo.sdk.api;

// 新浪微博 SDK 的替身：分享的文字
public class TextObject {
	public String text;
}

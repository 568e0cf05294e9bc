package com.tencent.mm.sdk.modelmsg;

// 微信 SDK 的替身：分享的网页
public class WXWebpageObject {
	public String webpageUrl;
}

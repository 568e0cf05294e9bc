package com.tencent.mm.sdk.modelbase;

// 微信 SDK 的替身：发给微信的请求
public abstract class BaseReq {
	public String transaction;
}

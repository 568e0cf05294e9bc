// 微信 SDK 的替身：发给微信的请求
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}

// 微信 SDK 的替身：分享的消息
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumb;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}

	/**
	 * The real SDK compresses the bitmap into thumbData.
	 */
	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}

// 新浪微博 SDK 的替身：分享的图片
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap image;

	/**
	 * Keeps the Bitmap; the real SDK compresses it into imageData.
	 */
	public void setImageObject(Bitmap bitmap) {
		image = bitmap;
	}
}

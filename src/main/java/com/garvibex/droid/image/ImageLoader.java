/*
 * Loads bitmaps asynchronously through two ImageAsync instances: avatars use one with its own
 * cache directory, while splash, ad, background and attachment images share the other. Each getter
 * passes a kind code from Shou65Code along with the handler. The static helpers build sized image
 * urls by appending a fixed file name, chosen by the requested size, to a base url.
 */
package com.garvibex.droid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.garvibex.droid.application.Shou65Code;

import java.io.File;

import org.ym.android.async.image.ImageAsync;

public class ImageLoader {
	final ImageAsync imageAsync;

	final ImageAsync avatarAsync;

	private static final String PREFIX = "shou65/cache/";

	private static final String CACHE_IMAGE = PREFIX + "image";

	private static final String CACHE_AVATAR = PREFIX + "avatar";

	public ImageLoader(Context context) {
		imageAsync = new ImageAsync(context, CACHE_IMAGE);
		avatarAsync = new ImageAsync(context, CACHE_AVATAR);
	}

	public void close() {
		imageAsync.close();
		avatarAsync.close();
	}

	public String getAvailableCachePath() {
		return imageAsync.getImageFile().getAvailableDir();
	}

	/**
	 * Returns a file named shouUpload inside <available dir>/shou65/cache/image and creates that
	 * directory if it is missing; the file itself is not created here.
	 */
	public File getAvailableUploadCacheFile() {
		File cache = new File(getAvailableCachePath() + File.separator + CACHE_IMAGE);
		if (!cache.exists())
			cache.mkdirs();
		return new File(cache, "shouUpload");
	}

	public Bitmap getSplash(String url, Handler handler) {
		return imageAsync.loadImage(url, handler, Shou65Code.IMAGE_SPLASH);
	}

	public Bitmap getAd(String url, Handler handler) {
		return imageAsync.loadImage(url, handler, Shou65Code.IMAGE_AD);
	}

	public Bitmap getAvatar(String url, Handler handler) {
		return avatarAsync.loadImage(url, handler, Shou65Code.IMAGE_AVATAR);
	}

	public Bitmap getBackground(String url, Handler handler) {
		return imageAsync.loadImage(url, handler, Shou65Code.IMAGE_BACKGROUND);
	}
	
	public Bitmap getAttach(String url, Handler handler) {
		return imageAsync.loadImage(url, handler, Shou65Code.IMAGE_ATTACH);
	}

	/**
	 * Sizes below 120 get small.jpg and all others big.jpg; e.g. size 100 with "u" gives
	 * "u/small.jpg".
	 */
	public static String makeAvatar(int size, CharSequence url) {
		return (size < 120) ? (url + "/small.jpg") : (url + "/big.jpg");
	}

	/**
	 * For example, 399 gives tiny.jpg, 400 to 549 give normal.jpg, and 550 and above give big.jpg.
	 */
	public static String makeAttach(int size, CharSequence url) {
		return (size < 400) ? (url + "/tiny.jpg") : ((size < 550) ? (url + "/normal.jpg") : (url + "/big.jpg"));
	}
}

/*
 * Clips the given bitmap around its center with 350 and 220, blurs it with 70, and posts the
 * result to the handler as a STAND_IMAGE_BLUR message; calling start() keeps this work off the
 * caller's thread.
 */
package com.garvibex.droid.activity.bar.post;

import android.graphics.Bitmap;
import android.os.Handler;

import com.garvibex.droid.application.Shou65Code;

import org.ym.android.component.ImageFactory;

public class BlurThread extends Thread {
	
	private Bitmap bitmap;
	private Handler handler;

	public BlurThread(Bitmap bitmap, Handler handler) {
		this.bitmap = bitmap;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		bitmap = ImageFactory.getCenterClipImage(bitmap, 350, 220);
		bitmap = ImageFactory.getBlurImage(bitmap, 70);
		handler.obtainMessage(Shou65Code.STAND_IMAGE_BLUR, bitmap).sendToTarget();
	}
}

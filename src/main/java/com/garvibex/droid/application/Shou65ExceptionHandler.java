/*
 * init installs this as the default handler for all threads and remembers the previous one. Each
 * uncaught exception is logged with its thread name, then passed on; close restores the previous
 * handler.
 */
package com.garvibex.droid.application;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常：记录后交给原来的处理者
 */
public class Shou65ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "Shou65ExceptionHandler";
	
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	public void init(Context context) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	public void close() {
		Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// With no previous handler, the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

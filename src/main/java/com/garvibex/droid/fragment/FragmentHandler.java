/*
 * Posts messages to this handler at once or after a delay, and on delivery calls the subclass's
 * handle() only if the fragment is still reachable. The fragment is held weakly and is exposed
 * through the fragment field only while handle() runs.
 */
package com.garvibex.droid.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class FragmentHandler<F extends Fragment> extends Handler {
	/**
	 * A weak reference, so queued messages don't keep the fragment reachable.
	 */
	private final WeakReference<F> rfFragment;
	
	/**
	 * Non-null only during handle(); null at all other times.
	 */
	protected F fragment = null;

	protected FragmentHandler(F fragment) {
		this.rfFragment = new WeakReference<F>(fragment);
	}
	
	public void send(int what) {
		send(what, 0, 0, null);
	}
	
	public void send(int what, int ret, int arg) {
		send(what, ret, arg, null);
	}
	
	public void send(int what, Object object) {
		send(what, 0, 0, object);
	}
	
	public void send(int what, int ret, int arg, Object object) {
		// obtainMessage makes this handler the target, so sendToTarget queues the message here.
		final Message msg = obtainMessage(what, ret, arg, object);
		msg.sendToTarget();
	}
	
	public void sendDelay(int what, int delayMill) {
		sendDelay(what, 0, 0, null, delayMill);
	}
	
	public void sendDelay(int what, int ret, int arg, int delayMill) {
		sendDelay(what, ret, arg, null, delayMill);
	}
	
	public void sendDelay(int what, Object object, int delayMill) {
		sendDelay(what, 0, 0, object, delayMill);
	}
	
	public void sendDelay(int what, int ret, int arg, Object object, int delayMill) {
		final Message msg = obtainMessage(what, ret, arg, object);
		sendMessageDelayed(msg, delayMill);
	}
	
	@Override
	public void handleMessage(Message msg) {
		final F fragment = rfFragment.get();
        if (fragment != null) {
        	// If the fragment was collected, the message is dropped without calling handle().
        	this.fragment = fragment;
        	handle(msg.what, msg.arg1, msg.arg2, msg.obj);
        	this.fragment = null;
        }
	}
	
	/**
	 * ret and arg carry the message's arg1 and arg2.
	 */
	protected abstract void handle(int what, int ret, int arg, Object object);
}

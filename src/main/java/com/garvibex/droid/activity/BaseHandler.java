/*
 * Wraps Handler messaging for one activity. Every send and sendDelay overload funnels into a
 * single obtainMessage call, with unused fields set to zero or null. handleMessage passes each
 * message to handle only while the weakly held activity is still reachable.
 */
package com.garvibex.droid.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseHandler<A extends BaseActivity> extends Handler {
	/**
	 * Held weakly so that queued messages do not keep a finished activity in memory.
	 */
	private final WeakReference<A> rfActivity;
	
	protected BaseHandler(A activity) {
		this.rfActivity = new WeakReference<A>(activity);
	}
	
	public void send(int what) {
		send(what, 0, 0, null);
	}
	
	public void send(int what, int ret, int arg) {
		send(what, ret, arg, null);
	}
	
	public void send(int what, int arg) {
		send(what, 0, arg, null);
	}
	
	public void send(int what, int arg, Object object) {
		send(what, 0, arg, object);
	}
	
	public void send(int what, int ret, int arg, Object object) {
		// ret goes into arg1 and arg into arg2, and handleMessage passes them back in that order;
		// for example, send(5, 7) yields what 5, ret 0, arg 7.
		obtainMessage(what, ret, arg, object).sendToTarget();
	}
	
	public void sendDelay(int what, int delayMill) {
		sendDelay(what, 0, 0, null, delayMill);
	}
	
	public void sendDelay(int what, int ret, int arg, int delayMill) {
		sendDelay(what, ret, arg, null, delayMill);
	}
	
	public void sendDelay(int what, int arg, int delayMill) {
		sendDelay(what, 0, arg, null, delayMill);
	}
	
	public void sendDelay(int what, Object object, int delayMill) {
		sendDelay(what, 0, 0, object, delayMill);
	}
	
	public void sendDelay(int what, int ret, int arg, Object object, int delayMill) {
		Message msg = obtainMessage(what, ret, arg, object);
		sendMessageDelayed(msg, delayMill);
	}
	
	@Override
	public void handleMessage(Message msg) {
		A activity = rfActivity.get();
		// If the activity has been collected, the message is dropped without calling handle.
		if (activity != null) {
			handle(activity, msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	}
	
	protected abstract void handle(A activity, int what, int ret, int arg, Object object);
	
	/**
	 * May return null once the activity has been collected.
	 */
	public A getActivity() {
		return rfActivity.get();
	}
}

/*
 * Gives activities a fixed lifecycle template. onCreate calls the subclass hooks in a set order:
 * read the launching intent, set the layout, build views, restore saved state, then call the
 * no-argument onCreate. It also registers a receiver for the "shou65.broadcast" action and
 * forwards each broadcast to onReceiveBroadcast. The lifecycle callbacks report resume and pause
 * to MobclickAgent and EMChatManager, record the stop time on Shou65Application, and may start a
 * splash screen on start.
 */
package com.garvibex.droid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.easemob.chat.EMChatManager;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Global;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without a "what" extra arrives as 0, so subclasses should not use 0 as a
			// real broadcast code.
			int what = intent.getIntExtra("what", 0);
			onReceiveBroadcast(what, intent);
		}
	};
	
	protected final int mContentViewId;
	
	public BaseActivity(int contentViewId) {
		super();
		mContentViewId = contentViewId;
	}
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		// onInitData runs before setContentView, so onInitView can use fields parsed from the
		// intent.
		onInitData(getIntent());
		setContentView(mContentViewId);
		onInitView();
		// Restoring happens only on recreation and after onInitView, so the hook can write saved
		// values into views that already exist.
		if (saveInstanceState != null) {
			onRestoreState(saveInstanceState);
		}
		
		// 注册广播
		IntentFilter broadcastFilter = new IntentFilter();
		broadcastFilter.addAction("shou65.broadcast");
		// Registered once per instance here and paired with the unregister in onDestroy.
		registerReceiver(mBroadcastReceiver, broadcastFilter);
		
		onCreate();
	}
	
	protected abstract void onInitData(Intent intent);
	
	protected abstract void onInitView();
	
	protected abstract void onRestoreState(Bundle saveInstanceState);
	
	protected abstract void onCreate();
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSaveState(outState);
	}
	
	protected abstract void onSaveState(Bundle outState);
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// When a splash is needed, the stop time is refreshed and conversations are loaded if
		// logged in, all before the splash starts; onForeground runs afterwards in either case.
		if (Shou65Application.isNeedSplash()) {
			Shou65Application.updateStopTime();
			if (Shou65Application.isHxLogin()) {
				EMChatManager.getInstance().loadAllConversations();
			}
			
			Shou65Global.startSplash(this);
		}
		
		onForeground();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
	}
	
	protected abstract void onForeground();
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		onBackground();
		// Recorded on every stop, after the subclass's onBackground hook has run.
		Shou65Application.updateStopTime();
	}
	
	protected abstract void onBackground();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mBroadcastReceiver);
	}
	
	protected abstract void onReceiveBroadcast(int what, Intent intent);
	
	/**
	 * Returns defaultValue when the key is absent or maps to null; the bundle itself must not be
	 * null.
	 */
	protected String getBundleString(Bundle bundle, String key, String defaultValue) {
		String str = bundle.getString(key);
		return str != null ? str : defaultValue;
	}
	
	protected Parcelable getBundleParcelable(Bundle bundle, String key, Parcelable defaultValue) {
		Parcelable para = bundle.getParcelable(key);
		return para != null ? para : defaultValue;
	}
}

/*
 * Android Application subclass that keeps one process-wide instance reachable through static
 * getters, so every static helper needs onCreate to have run first. onCreate sets up shared pieces
 * in every process, then returns early outside the main process. Only the main process creates the
 * handler, saved token, image loader, locator, chat helper and new-message receiver. setToken
 * stores the session and logs chat in or out, chat login results flow through setHxLogin, and each
 * state change is announced with an app-wide broadcast carrying a "what" code. Incoming chat
 * messages become a single replaceable notification that opens the chat screen.
 */
package com.garvibex.droid.application;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.message.chat.MessageChatActivity;
import com.garvibex.droid.api.about.ApiAboutCheckUpdate;
import com.garvibex.droid.api.person.ApiPersonGetProfile;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.hx.HxHelper;
import com.garvibex.droid.hx.HxUtils;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.TokenModel;
import com.garvibex.droid.model.UserModel;
import com.garvibex.droid2.application.Shou65;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

import org.ym.android.async.locate.LocateAsync;
import org.ym.java.transfer.http.HttpConfig;

public class Shou65Application extends Application {
	static final boolean DEBUG = false;
	
	private static final String TAG = "Shou65Application";
	
	/**
	 * Set in onCreate; every static accessor dereferences it, so calling one before onCreate
	 * throws NullPointerException.
	 */
	private static Shou65Application mMe;
	
	private static HxHelper mHxHelper = new HxHelper();
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private TokenModel mToken;
	
	private static UserModel mUser;
	
	private Shou65Handler mHandler;
	
	/**
	 * Zero after onCreate, so isNeedSplash is true on the first check; updateStopTime moves it
	 * forward.
	 */
	public static long mLastStopTime;
	
	private Shou65ExceptionHandler mExceptionHandler;
	
	private static ImageLoader mImageLoader;
	
	private static LocateAsync mLocationAsync;
	
	private Shou65 shou65;
	
	private NotificationManager mNotificationManager;
	
	private int mHxState;
	/**
	 * Written only by setHxLogin, which the chat login callbacks in setToken call.
	 */
	private boolean mHxLogin = false;
	
	/**
	 * Registered in onCreate for the chat library's new-message action; it looks the message up by
	 * its "msgid" extra and hands it to notifyHxMessage.
	 */
	private BroadcastReceiver mHxMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			notifyHxMessage(message);
		}
	};
	
	public static Shou65Application getInstance() {
		return mMe;
	}
	
	public static Context getContext() {
		return mMe.mContext;
	}
	
	public static LayoutInflater getInflater() {
		return mMe.mInflater;
	}
	
	public static Shou65Handler getHandler() {
		return mMe.mHandler;
	}
	
	/**
	 * The same id replaces any earlier notification with that id; the ticker doubles as the body
	 * text under the fixed title.
	 */
	public static void postNotification(int id, String ticker, long time) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mMe);
		builder.setSmallIcon(mMe.getApplicationInfo().icon);
		builder.setWhen(time);
		builder.setAutoCancel(true);
		builder.setTicker(ticker);
		builder.setContentTitle("收留我");
		builder.setContentText(ticker);
		Notification notification = builder.build();
		mMe.mNotificationManager.notify(id, notification);
	}
	
	public static void notifyHxMessage(EMMessage message) {
		// Leaves without posting unless EasyUtils reports the app as running in the foreground.
		if (!EasyUtils.isAppRunningForeground(mMe)) {
			return;
		}
		
		String ticker = HxUtils.getMessageDigest(message, mMe);
		if (message.getType() == EMMessage.Type.TXT) {
			// Bracketed tags of two or three characters become the hx_emotion string, e.g. "hi
			// [abc]" turns into "hi " followed by that string.
			ticker = ticker.replaceAll("\\[.{2,3}\\]", mMe.getString(R.string.hx_emotion));
		}
		
		// Only one message notification exists at a time: the old one is removed before the new
		// one is posted under the same id.
		mMe.mNotificationManager.cancel(Shou65Code.NOTIFICATION_MESSAGE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mMe);
		builder.setSmallIcon(mMe.getApplicationInfo().icon);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setTicker(ticker);
		builder.setContentTitle("收留我");
		builder.setContentText(ticker);
		
		Intent intent = new Intent(Shou65Application.getContext(), MessageChatActivity.class);
		intent.putExtra("hx_user", message.getFrom());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its "hx_user" extra
		// is overwritten with the latest sender.
		PendingIntent pi = PendingIntent.getActivity(Shou65Application.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		
		Notification notification = builder.build();
		mMe.mNotificationManager.notify(Shou65Code.NOTIFICATION_MESSAGE, notification);
	}
	
	public static void sendBroadcast(int what) {
		sendBroadcast(what, null);
	}
	
	/**
	 * Receivers tell events apart by the int "what" extra; params are merged after it, so a "what"
	 * key in params would replace the code.
	 */
	public static void sendBroadcast(int what, Bundle params) {
		Intent intent = new Intent();
		intent.setAction("shou65.broadcast");
		intent.putExtra("what", what);
		if (params != null) intent.putExtras(params);
		mMe.sendBroadcast(intent);
	}
	
	public static TokenModel getToken() {
		return mMe.mToken;
	}
	
	public static boolean isLogin() {
		// These three checks read mToken, which onCreate fills only in the main process.
		return mMe.mToken.state == TokenModel.STATE_LOGIN;
	}
	
	public static boolean isVisit() {
		return mMe.mToken.state == TokenModel.STATE_VISIT;
	}
	
	public static boolean isCheck() {
		return mMe.mToken.state == TokenModel.STATE_CHECK;
	}
	
	public static void setToken(TokenModel token) {
		mMe.mToken = token;
		// The token is stored before login starts. Login is asynchronous, so isHxLogin keeps its
		// old value until a callback runs. Any other state, or a login token without hxUser, logs
		// the chat helper out. The broadcast below goes out at once, before login finishes.
		if (token.state == TokenModel.STATE_LOGIN && token.hxUser != null) {
			EMChatManager.getInstance().login(token.hxUser, token.hxPass, new EMCallBack() {
				@Override
				public void onSuccess() {
					setHxLogin(true);
				}
				
				@Override
				public void onError(int i, String s) {
					setHxLogin(false);
				}
				
				@Override
				public void onProgress(int i, String s) {}
			});
		} else {
			HxHelper.getInstance().logout();
		}
		sendBroadcast(Shou65Code.BROADCAST_LOGIN_STATE_CHANGE);
	}
	
	/**
	 * Runs on both success and failure, so conversations are reloaded and the state broadcast is
	 * sent either way.
	 */
	public static void setHxLogin(boolean login) {
		mMe.mHxLogin = login;
		EMChatManager.getInstance().loadAllConversations();
		sendBroadcast(Shou65Code.BROADCAST_HX_STATE_CHANGE);
	}
	
	public static boolean isHxLogin() {
		return mMe.mHxLogin;
	}
	
	public static UserModel getCurrentUser() {
		return mUser;
	}
	
	/**
	 * A null user is stored without a nick update or broadcast.
	 */
	public static void setUser(UserModel user) {
		mUser = user;
		if (user != null) {
			EMChatManager.getInstance().updateCurrentUserNick(user.nickname);
			sendBroadcast(Shou65Code.BROADCAST_PROFILE_CHANGE);
		}
	}
	
	public static void updateUser() {
		ApiPersonGetProfile.api(mMe.mHandler);
	}
	
	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	public static LocateAsync getLocationAsync() {
		return mLocationAsync;
	}
	
	// 开屏广告状态管理
	public static boolean isNeedSplash() {
		// 15 * 60 * 1000 = 900000 ms; a stop ten minutes ago gives false, one twenty minutes ago
		// gives true.
		return System.currentTimeMillis() - mLastStopTime > 15 * 60 * 1000; // 15分钟广告
	}
	
	public static void updateStopTime() {
		mLastStopTime = System.currentTimeMillis();
	}
	
	public static String getAndroidId() {
		return Settings.Secure.getString(mMe.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	// 更新
	boolean isCheckingUpdate = false;
	/**
	 * Returns false without sending a request while isCheckingUpdate is set; that field is
	 * package-private, so code in this package can also change it.
	 */
	public static boolean checkUpdate() {
		if (!mMe.isCheckingUpdate) {
			mMe.isCheckingUpdate = true;
			ApiAboutCheckUpdate.api(getHandler());
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so the static getters work for anything initialized below.
		mMe = this;
		
		// 某些四大组件启动初始化
		shou65 = new Shou65();
		shou65.onCreate(this);
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Must be set before getAppName, which reads mContext.
		mContext = getApplicationContext();
		mInflater = LayoutInflater.from(mContext);
		
		// 错误处理
		mExceptionHandler = new Shou65ExceptionHandler();
		mExceptionHandler.init(this);
		
		// 以下只在主进程
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// Only the default process is named after the package; other processes stop here, so
		// mHandler, mToken, mImageLoader and mLocationAsync stay null in them.
		if (processAppName == null || !processAppName.equals(getPackageName())) {
			return; // 非主进程
		}
		
		// 友盟数据分析
		if (!DEBUG) MobclickAgent.openActivityDurationTrack(false);
		
		// HTTP相关配置
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			// Keep-alive is off on API level 8 and lower and on for everything newer.
			HttpConfig.keepAlive(false); // Android 2.2 及以下关闭
		} else {
			HttpConfig.keepAlive(true);
		}
		
		Shou65Density.setup();
		mHandler = new Shou65Handler(this);
		// The saved token is loaded before the chat helper is initialized.
		mToken = TokenData.readToken(this);
		mImageLoader = new ImageLoader(this);
		mLocationAsync = new LocateAsync(this);
		mLastStopTime = 0;
		HxHelper.getInstance().onInit(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority orders this receiver among others for the same ordered broadcast.
		intentFilter.setPriority(3);
		registerReceiver(mHxMessageReceiver, intentFilter);
	}
	
	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, never on production devices.
		unregisterReceiver(mHxMessageReceiver);
		mImageLoader.close();
		mExceptionHandler.close();
		shou65.onTerminate();
	}
	
	// 获取进程名
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
}

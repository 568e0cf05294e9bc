// 环信 EaseMob SDK 的替身：进程内的聊天中心，账号、会话、消息都在内存里
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.util.EasyUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
	private static final int NOTIFY_ID = 341;

	private static final EMChatManager sMe = new EMChatManager();

	private final Map<String, String> mAccounts = new HashMap<>();
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<>(); // 用户 -> 对方 -> 会话
	private final EMChatOptions mOptions = new EMChatOptions();
	volatile String mCurrentUser;
	private final Set<String> mNotifyFrom = new HashSet<>(); // 上次回到前台后发来通知的用户与条数
	private int mNotifyCount;

	public static EMChatManager getInstance() {
		return sMe;
	}

	// 后台替身注册环信账号时调用
	public synchronized void createAccountOnServer(String user, String pwd) {
		mAccounts.put(user, pwd);
	}

	// 与真 SDK 一样，在后台线程回调
	public void login(final String user, final String pwd, final EMCallBack callback) {
		new Thread(() -> {
			if (checkLogin(user, pwd)) {
				callback.onSuccess();
			} else {
				callback.onError(-1005, "invalid username or password");
			}
		}).start();
	}

	private synchronized boolean checkLogin(String user, String pwd) {
		String password = mAccounts.get(user);
		if (password == null || !password.equals(pwd)) return false;
		mCurrentUser = user;
		return true;
	}

	public void logout(EMCallBack callback) {
		mCurrentUser = null;
		callback.onSuccess();
	}

	public EMChatOptions getChatOptions() {
		return mOptions;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	// 进程内的连接不会断开
	public void addConnectionListener(EMConnectionListener listener) {}

	// 会话都在内存里，无需载入
	public void loadAllConversations() {}

	// 昵称只用于推送，替身没有推送
	public void updateCurrentUserNick(String nick) {}

	// 回到前台，通知计数清零
	public synchronized void activityResumed() {
		mNotifyFrom.clear();
		mNotifyCount = 0;
	}

	// 发送方界面不显示已读，回执不必转发
	public void ackMessageRead(String from, String msgId) {}

	// 语音文件就在本机，无需下载
	public void asyncFetchMessage(EMMessage message) {
		message.status = EMMessage.Status.SUCCESS;
	}

	public void setMessageListened(EMMessage message) {
		message.mListened = true;
	}

	public synchronized EMConversation getConversation(String peer) {
		return conversations(mCurrentUser).computeIfAbsent(peer, k -> new EMConversation(k));
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return new HashMap<>(conversations(mCurrentUser));
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations(mCurrentUser).values()) {
			for (EMMessage message : conversation.mMessages) {
				if (message.mId.equals(msgId)) return message;
			}
		}
		return null;
	}

	// 发送即成功：存入双方的会话，接收方那一份稍后在主线程送达
	public synchronized void sendMessage(EMMessage message, EMCallBack callback) {
		EMConversation mine = conversations(message.mFrom).computeIfAbsent(message.mTo, k -> new EMConversation(k));
		if (!mine.mMessages.contains(message)) mine.addMessage(message);
		message.status = EMMessage.Status.SUCCESS;
		final EMMessage received = new EMMessage(message);
		new Handler(Looper.getMainLooper()).post(() -> receive(received));
		// Called on the caller's thread before sendMessage returns; the EaseMob SDK reports the
		// result later from its own thread.
		if (callback != null) callback.onSuccess();
	}

	private Map<String, EMConversation> conversations(String user) {
		return mConversations.computeIfAbsent(user, k -> new HashMap<>());
	}

	private synchronized void receive(EMMessage message) {
		EMConversation conversation = conversations(message.mTo).computeIfAbsent(message.mFrom, k -> new EMConversation(k));
		conversation.addMessage(message);
		conversation.mUnread++;
		if (!message.mTo.equals(mCurrentUser)) return;

		Context context = EMChat.getInstance().mContext;
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("from", message.mFrom);
		intent.putExtra("msgid", message.mId);
		context.sendOrderedBroadcast(intent, null);
		if (mOptions.mNotificationEnable && !EasyUtils.isAppRunningForeground(context)) {
			postNotification(context, message);
		}
	}

	// 应用在后台时由 SDK 发通知，文字与点击去向由 setNotifyText / setOnNotificationClickListener 给的监听决定；
	// 正文为回到前台以来的汇总（onLatestMessageNotify）
	private void postNotification(Context context, EMMessage message) {
		OnMessageNotifyListener texts = mOptions.mNotifyListener;
		mNotifyFrom.add(message.mFrom);
		String ticker = texts.onNewMessageNotify(message);
		String text = texts.onLatestMessageNotify(message, mNotifyFrom.size(), ++mNotifyCount);
		Intent intent = mOptions.mClickListener.onNotificationClick(message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(texts.onSetSmallIcon(message))
				.setContentTitle(texts.onSetNotificationTitle(message))
				.setTicker(ticker)
				.setContentText(text)
				.setDefaults((mOptions.mSound ? Notification.DEFAULT_SOUND : 0)
						| (mOptions.mVibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
	}
}

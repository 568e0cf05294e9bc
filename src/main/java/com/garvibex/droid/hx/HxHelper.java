/*
 * Wires the app to the Easemob chat SDK. onInit initializes the SDK once, applies notification
 * options from the stored push settings, and registers a connection listener that logs back into
 * chat whenever the connection comes up while the app user is logged in. Login, logout and
 * disconnect outcomes are mirrored into the application's chat-login flag. The notification text
 * listener records how many senders are pending in mMessageUserNum, which the click listener later
 * reads to choose between the home screen and a single chat.
 */
package com.garvibex.droid.hx;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.message.chat.MessageChatActivity;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.data.PushData;
import com.garvibex.droid.model.PushModel;
import com.garvibex.droid.model.TokenModel;

import java.util.Iterator;
import java.util.List;

public class HxHelper {
	private static final String TAG = "HXSDKHelper";

	static final boolean DEBUG = false;

	/**
	 * Holds the most recently constructed instance; getInstance returns null until a constructor
	 * has run.
	 */
	private static HxHelper mMe;

	public HxHelper() {
		mMe = this;
	}

	protected Context mContext;

	/**
	 * Sender count from the latest notification text callback, read when a notification is
	 * clicked; it stays 0 until a notification has been built.
	 */
	private int mMessageUserNum;

	/**
	 * Guards onInit so that repeated calls return true without initializing the SDK again or
	 * adding a second connection listener.
	 */
	private boolean mInit = false;

	public synchronized boolean onInit(Context context) {
		if (mInit)
			return true;

		// Must be set before getAppName, which reaches the activity manager through mContext.
		mContext = context;

		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);

		// A null name means the current pid was not found among the running app processes; init is
		// abandoned with mInit still false, so a later call tries again.
		if (processAppName == null || processAppName.equals("")) {
			return false;
		}

		EMChat.getInstance().init(context);
		PushModel push = PushData.readPush(mContext);
		setOptions(push);

		EMChatManager.getInstance().addConnectionListener(mConnectionListener);

		EMChat.getInstance().setAppInited();
		mInit = true;
		return true;
	}

	public static HxHelper getInstance() {
		return mMe;
	}

	/**
	 * Can be called again after onInit to apply changed push settings. Invitations are always
	 * accepted and ack requests are turned off whatever the model holds, and push must be
	 * non-null.
	 */
	public void setOptions(PushModel push) {
		EMChatOptions chatOptions = EMChatManager.getInstance()
				.getChatOptions();
		chatOptions.setAcceptInvitationAlways(true);
		chatOptions.setUseRoster(false);
		chatOptions.setNotificationEnable(push.push);
		chatOptions.setNoticeBySound(push.sound);
		chatOptions.setNoticedByVibrate(push.vibrate);
		chatOptions.setUseSpeaker(true);
		chatOptions.setRequireAck(false);
		chatOptions.setRequireDeliveryAck(false);
		chatOptions.setOnNotificationClickListener(mOnNotificationClickListener);
		chatOptions.setNotifyText(mOnMessageNotifyListener);
	}

	/**
	 * Only a successful logout clears the chat-login flag; on error the flag keeps its last value.
	 */
	private EMCallBack mLogoutCallback = new EMCallBack() {
		@Override
		public void onSuccess() {
			Shou65Application.setHxLogin(false);
		}

		@Override
		public void onProgress(int arg0, String arg1) {
		}

		@Override
		public void onError(int arg0, String arg1) {
		}

	};
	
	private EMConnectionListener mConnectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {
			// Reconnecting while the app session is logged in logs into chat again with the chat
			// credentials from the stored token.
			if (Shou65Application.isLogin()) {
				TokenModel token = Shou65Application.getToken();
				login(token.hxUser, token.hxPass);
			}
		}
		
		@Override
		public void onDisconnected(int error) {
			// Both branches clear the flag, so any disconnect code marks chat as logged out.
			if (error == -1014) {
				Shou65Application.setHxLogin(false);
			} else {
				Shou65Application.setHxLogin(false);
			}
		}
		
	};
	
	/**
	 * Runs asynchronously: the chat-login flag changes only when the callback reports success or
	 * failure, not when this method returns.
	 */
	public void login(String hxUser, String hxPass) {
		EMChatManager.getInstance().login(hxUser, hxPass, new EMCallBack() {

			@Override
			public void onSuccess() {
				Shou65Application.setHxLogin(true);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Shou65Application.setHxLogin(false);
			}
		});
	}

	private OnNotificationClickListener mOnNotificationClickListener = new OnNotificationClickListener() {
		@Override
		public Intent onNotificationClick(EMMessage message) {
			Intent intent = new Intent();
			// Two or more pending senders open the home screen with the "message" extra; one
			// sender, or 0 before any notification has been built, opens that sender's chat.
			if (mMessageUserNum > 1) {
				intent.setClass(mContext, HomeActivity.class);
				intent.putExtra("message", true);
			} else {
				intent.setClass(mContext, MessageChatActivity.class);
				intent.putExtra("hx_user", message.getFrom());
			}
			return intent;
		}
	};

	private OnMessageNotifyListener mOnMessageNotifyListener = new OnMessageNotifyListener() {
		@Override
		public String onNewMessageNotify(EMMessage message) {
			// A single new message always comes from one sender, so a click on it opens that
			// sender's chat.
			mMessageUserNum = 1;
			String ticker = HxUtils.getMessageDigest(message,
					Shou65Application.getContext());
			if (message.getType() == EMMessage.Type.TXT) {
				// Bracketed tokens of two or three characters are replaced with the emotion
				// string, e.g. "hi [ab]" becomes "hi " followed by hx_emotion.
				ticker = ticker.replaceAll("\\[.{2,3}\\]", mContext.getString(R.string.hx_emotion));
			}
			return mContext.getString(R.string.hx_notify_template, ticker);
		}

		@Override
		public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
			mMessageUserNum = fromUsersNum;
			// For example, 1 sender with 1 message uses the single-message text, 1 sender with 4
			// messages uses the one-sender template with the sender id and 4, and 3 senders with 7
			// messages use the many-senders template with 3 and 7.
			if (fromUsersNum == 1) {
				if (messageNum == 1) {
					return onNewMessageNotify(message);
				} else {
					return mContext.getString(R.string.hx_notify_one_template,
							message.getFrom(), messageNum);
				}
			} else {
				return mContext.getString(R.string.hx_notify_many_template,
						fromUsersNum, messageNum);
			}
		}

		@Override
		public String onSetNotificationTitle(EMMessage message) {
			return Shou65Application.getContext().getString(R.string.app_name);
		}

		@Override
		public int onSetSmallIcon(EMMessage message) {
			return Shou65Application.getContext().getApplicationInfo().icon;
		}
	};

	/**
	 * Scans the running app processes for the given pid and returns its process name, or null when
	 * none matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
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

	public void logout() {
		EMChatManager.getInstance().logout(mLogoutCallback);
	}
}

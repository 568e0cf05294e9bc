/*
 * Robolectric tests that push a chat text message through the chat SDK's manager and check the
 * notification the app posts for it. Each test then fires the notification's content intent to see
 * which screen it starts. receive sends the message and idles the main looper, so the app's
 * message listeners have run before any assertion. notifications reads the shadow notification
 * manager, and tap returns the next activity the application recorded as started. The first test
 * keeps the app in front; the second puts the home screen through pause and stop before any
 * message arrives.
 */
package com.garvibex.droid.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garvibex.droid.AppTest;
import com.garvibex.droid.BuildConfig;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.message.chat.MessageChatActivity;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.data.LeadData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import shou65.server.Store;

/** Issue 11: a new message is notified; the notification opens the chat, or the message tab when several wrote. */
public class NotifyTest extends AppTest {
	@Test
	public void messageWhileTheAppIsInFrontIsNotifiedAndOpensThatChat() throws Exception {
		Store.User me = user("通知小明"), guest = user("通知客人");
		login(me);
		home();
		// The text opens with an emoticon code; the next assertion expects the content text to
		// show a placeholder word in its place, with the rest of the text unchanged.
		receive(guest, me, "[:D]明天到");
		// The notification is looked up by the id Shou65Code.NOTIFICATION_MESSAGE, so this passes
		// only if the app posts under that id.
		Notification notification = notifications().getNotification(Shou65Code.NOTIFICATION_MESSAGE);
		assertEquals("[表情]明天到", shadowOf(notification).getContentText());
		Intent chat = tap(notification);
		assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(guest.hxId, chat.getStringExtra("hx_user"));

		// while that chat is open, its messages show there and are not notified
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Notifications were cancelled just before, so the count of zero checked below can only
		// come from messages arriving while this chat is open.
		MessageChatActivity open = launch(MessageChatActivity.class, chat);
		receive(guest, me, "几点");
		// The wait ends once the open chat shows the new text, so the message has surely been
		// handled before the notification count is checked.
		waitFor(() -> texts(open).contains("几点"));
		assertEquals(0, notifications().size());
	}

	@Test
	public void messagesWhileTheAppIsAwayOpenTheChatOrWhenSeveralWroteTheMessageTab() throws Exception {
		Store.User me = user("后台小明"), guest = user("后台客人"), host = user("后台房东");
		login(me);
		LeadData.writeLead(app, BuildConfig.VERSION_CODE);
		Robolectric.buildActivity(HomeActivity.class).setup().pause().stop(); // the user leaves the app
		receive(guest, me, "在吗");
		// This reads the first notification posted, whatever its id.
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals("收到新消息：在吗", shadowOf(notification).getContentText());
		assertEquals("收留我", shadowOf(notification).getContentTitle());
		assertEquals(guest.hxId, tap(notification).getStringExtra("hx_user"));

		receive(host, me, "房间空着");
		// After a second sender, the first notification sums up two contacts and two messages, and
		// tapping it opens the home screen, which must list both senders.
		notification = notifications().getAllNotifications().get(0);
		assertEquals("2 个联系人发来了 2 条消息", shadowOf(notification).getContentText());
		Intent tab = tap(notification);
		HomeActivity home = launch(HomeActivity.class, tab);
		waitFor(() -> texts(home).contains("后台客人") && texts(home).contains("后台房东"));
	}

	// a message that from's phone sends through the chat service
	static void receive(Store.User from, Store.User to, String text) {
		// A text message is built as outgoing, but its sender and receiver are set to the given
		// users, so the app receives it as a message to the logged-in user.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setFrom(from.hxId);
		message.setReceipt(to.hxId);
		message.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().sendMessage(message, null);
		// Idling the main looper runs the callbacks the delivery queued, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	// the activity the notification starts
	Intent tap(Notification notification) throws Exception {
		// Firing the content intent starts its activity, which the shadow application then reports
		// as the next one started.
		notification.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}
}

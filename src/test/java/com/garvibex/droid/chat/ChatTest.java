/*
 * Two users share one device, and login and relogin switch between them. relogin waits until the
 * chat SDK holds the conversation with the peer and the app's current user has the new name. Chats
 * open through chat with the peer's hx id, and messages go out through send. The home message tab
 * shows each conversation's unread count and last message. Voice tests press tv_voice with touch,
 * and Robolectric's shadows set storage state, media duration and the wake lock.
 */
package com.garvibex.droid.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.book.send.BookSendActivity;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.message.chat.MessageChatActivity;
import com.garvibex.droid.application.Shou65Application;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.ym.android.widget.freerefresh.FreeRefreshListView;

import shou65.server.Store;

/** Issue 11: chatting with a user (text, emotions, voice), the message tab, booking from the chat. */
public class ChatTest extends AppTest {
	@Test
	public void textAndEmotionReachTheOtherUserWhoFindsThemInTheMessageTabAndAnswers() {
		Store.User me = user("聊天小明"), host = user("聊天房东");
		login(me);
		MessageChatActivity chat = chat(host);
		waitFor(() -> texts(chat).contains("聊天房东"));
		send(chat, "你好");
		click(chat, R.id.iv_emotion);
		GridView emotions = emotionPage(chat, 1); // 20 a page: the 21st
		emotions.performItemClick(emotions.getChildAt(0), 0, 0);
		click(chat, R.id.iv_send);
		// Row 0 holds the text message, row 1 the emotion.
		TextView emotion = (TextView) row(chat, 1).findViewById(R.id.tv_message);
		assertEquals("[:-*]", emotion.getText().toString());
		// Its five characters render as one ImageSpan.
		assertEquals(1, ((Spanned) emotion.getText()).getSpans(0, 5, ImageSpan.class).length);

		// the host, logged in on this phone, finds the conversation: unread count, last message
		relogin(host, me);
		HomeActivity home = home();
		click(home, R.id.rl_tab_message);
		ListView conversations = (ListView) home.findViewById(R.id.lv_message);
		waitFor(() -> texts(home).contains("聊天小明"));
		// Unread count 2 for the two messages, then the sender's name, one more line and the last
		// message.
		assertTrue(texts(conversations.getChildAt(0)).matches("2\n聊天小明\n.+\n\\[:-\\*]"));
		// The message tab shows its notify mark.
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_tab_message).findViewById(R.id.iv_tab_notify).getVisibility());
		conversations.performItemClick(conversations.getChildAt(0), 0, 0);
		MessageChatActivity answer = next();
		waitFor(() -> texts(answer).contains("你好"));
		send(answer, "欢迎来住");
		click(answer, R.id.ll_back);
		back();
		// After the host has read and answered, the row has no count and shows the answer last.
		waitFor(() -> texts(conversations.getChildAt(0)).matches("聊天小明\n.+\n欢迎来住"));

		relogin(me, host);
		waitFor(() -> texts(home).contains("聊天房东"));
		// Back as the first user, there is one unread message: the answer.
		assertTrue(texts(conversations.getChildAt(0)).matches("1\n聊天房东\n.+\n欢迎来住"));
	}

	@Test
	public void voiceMessageIsRecordedSentAndPlayedByTheOtherUser() {
		Store.User me = user("语音小明"), host = user("语音房东");
		login(me);
		MessageChatActivity chat = chat(host);
		View talk = pressToTalk(chat);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_voice_hint).getVisibility());
		// Three seconds of recording give a voice message labelled 3".
		later(Duration.ofSeconds(3));
		touch(talk, MotionEvent.ACTION_UP, 10);
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.rl_voice_hint).getVisibility());
		assertTrue(texts(chat).contains("3\""));

		relogin(host, me);
		MessageChatActivity heard = chat(me);
		View voice = row(heard, 0);
		// The host has not played it yet, so its unread mark shows.
		assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_unread).getVisibility());
		// Every media source now reports 3000 ms, so playback ends within the four seconds below
		// and the animation stops.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		voice.findViewById(R.id.rl_message).performClick();
		assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_voice_anim).getVisibility());
		assertEquals(View.INVISIBLE, voice.findViewById(R.id.iv_unread).getVisibility());
		later(Duration.ofSeconds(4));
		// The row is fetched again, as the list may have rebuilt its views.
		assertEquals(View.INVISIBLE, row(heard, 0).findViewById(R.id.iv_voice_anim).getVisibility());
	}

	@Test
	public void voiceNeedsTheSdcardAndASecondAndIsCancelledBySlidingUp() {
		Store.User me = user("短语音小明"), host = user("短语音房东");
		login(me);
		MessageChatActivity chat = chat(host);
		click(chat, R.id.iv_voice);
		View talk = chat.findViewById(R.id.tv_voice);
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		// Storage is not mounted at this point, so pressing gives a toast instead of recording.
		assertEquals("发送语音需要sdcard支持！", toast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		later(Duration.ofMillis(600));
		touch(talk, MotionEvent.ACTION_UP, 10);
		// A 600 ms recording is under a second, so it is refused.
		assertEquals("录音时间太短", toast());

		touch(talk, MotionEvent.ACTION_DOWN, 10);
		later(Duration.ofSeconds(2));
		// A y of -50 puts the finger above the button, which switches the hint to cancelling;
		// lifting there sends nothing.
		touch(talk, MotionEvent.ACTION_MOVE, -50);
		assertEquals("松开手指，取消发送", ((TextView) chat.findViewById(R.id.tv_voice_hint)).getText().toString());
		touch(talk, MotionEvent.ACTION_UP, -50);
		assertEquals(0, EMChatManager.getInstance().getConversation(host.hxId).getMsgCount());
	}

	@Test
	public void voiceHeardByTheEarpieceGivesTheAudioModeBackWhenItEnds() {
		Store.User me = user("听筒小明"), host = user("听筒房东");
		login(me);
		MessageChatActivity chat = chat(host);
		View talk = pressToTalk(chat);
		later(Duration.ofSeconds(2));
		touch(talk, MotionEvent.ACTION_UP, 10);
		EMChatManager.getInstance().getChatOptions().setUseSpeaker(false);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		row(chat, 0).findViewById(R.id.rl_message).performClick();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With the speaker off, playback switches the audio mode to in-call, and the end of the
		// 2000 ms clip restores normal mode.
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		later(Duration.ofSeconds(3));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		// The speaker option lives on the SDK's shared instance, so it is set back for later
		// tests.
		EMChatManager.getInstance().getChatOptions().setUseSpeaker(true);
	}

	@Test
	public void recordingCancelledByTheSystemPutsTheHintAwayAndReleasesTheWakeLock() {
		Store.User me = user("取消录音小明"), host = user("取消录音房东");
		login(me);
		MessageChatActivity chat = chat(host);
		View talk = pressToTalk(chat);
		later(Duration.ofSeconds(2));
		// Recording holds a wake lock, which a system cancel must release along with the hint and
		// the pressed state.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		touch(talk, MotionEvent.ACTION_CANCEL, 10);
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.rl_voice_hint).getVisibility());
		assertFalse(talk.isPressed());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, EMChatManager.getInstance().getConversation(host.hxId).getMsgCount());
	}

	@Test
	public void bookingFromTheChatOpensBookSendForTheOtherUser() {
		Store.User me = user("预订小明"), host = user("预订房东");
		login(me);
		MessageChatActivity chat = chat(host);
		waitFor(() -> texts(chat).contains("预订房东"));
		click(chat, R.id.rb_book);
		Intent book = shadowOf(chat).getNextStartedActivity();
		assertEquals(BookSendActivity.class.getName(), book.getComponent().getClassName());
		// The booking screen gets the peer's app user id, not the hx id used for the chat.
		assertEquals(host.id, book.getStringExtra("user_id"));
	}

	// as the user's profile opens it
	MessageChatActivity chat(Store.User with) {
		return launch(MessageChatActivity.class, new Intent(app, MessageChatActivity.class).putExtra("hx_user", with.hxId));
	}

	static void send(MessageChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_message)).setText(text);
		click(chat, R.id.iv_send);
	}

	// the voice button, pressed: recording starts
	static View pressToTalk(MessageChatActivity chat) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(chat, R.id.iv_voice);
		View talk = chat.findViewById(R.id.tv_voice);
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		return talk;
	}

	static void touch(View view, int action, float y) {
		// Down time and event time are 0 and x is fixed at 10; only the action and y vary.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the page of the emotion panel the user swiped to
	static GridView emotionPage(MessageChatActivity chat, int page) {
		ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_emotion);
		// There is no smooth scroll, so the page is current after one idle.
		pager.setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
		// A ViewPager's child order need not match page order, so the shown page is the child
		// whose left edge equals the pager's scroll.
		for (int i = 0; ; i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (GridView) pager.getChildAt(i);
		}
	}

	static View row(MessageChatActivity chat, int position) {
		ListView list = ((FreeRefreshListView) chat.findViewById(R.id.fr_messages)).getContentView();
		// Children exist only for visible rows: with the first visible row at 3, position 5 is
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	// the app logged in again, as user, who has a conversation with peer
	void relogin(Store.User user, Store.User peer) {
		login(user);
		// Both the SDK's conversations and the app's current user switch asynchronously.
		waitFor(() -> EMChatManager.getInstance().getAllConversations().containsKey(peer.hxId)
				&& user.name.equals(Shou65Application.getCurrentUser().nickname));
	}
}

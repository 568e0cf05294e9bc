/*
 * Checks BarPostActivity against the test backend's store. open launches it with a post id and
 * waits until the post's text shows. The adapter then holds the post at position 0 with its
 * replies after it, newest first; replies reads them by dropping item 0. send types a reply and
 * clicks the send button, and waits for the list to grow only when a reply can go out. row looks a
 * reply up among the rows laid out on screen, and other tests cover PostView's timer thread, a
 * failing refresh, copying by long press and swipes on reply rows.
 */
package com.garvibex.droid.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.bar.post.BarPostActivity;
import com.garvibex.droid.activity.login.LoginActivity;
import com.garvibex.droid.widget.PostView;
import com.garvibex.view.ShouElasticListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ym.android.view.SwipeView;

import shou65.server.Backend;
import shou65.server.Store;

/** Issue 7: a post with its replies: more pages, replying, deleting your own. */
public class BarPostTest extends BarBase {
	@Test
	public void repliesShowNewestFirstAndMoreLoadAsTheListEnds() {
		Store.User author = user("楼主阿强");
		Store.Post post = post(author, 1, "北京三里屯附近求收留");
		for (int i = 1; i <= 12; i++) reply(author, post, "顶 " + i);
		BarPostActivity screen = open(post);
		// The header counts all twelve replies, although the first page shows only ten of them.
		assertTrue(texts(screen).contains("北京三里屯附近求收留\n回复 12"));
		assertEquals("顶 12", replies(screen).get(0));
		assertEquals(10, replies(screen).size());

		ListView list = list(screen);
		// Selecting the last row, letting time pass and reporting an idle scroll state asks for
		// the next page.
		list.setSelection(list.getCount() - 1);
		later(Duration.ofMillis(100));
		((ShouElasticListView) screen.findViewById(R.id.selv_post)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> replies(screen).size() == 12);
		assertEquals("顶 1", replies(screen).get(11));
	}

	@Test
	public void replyToThePostAndToAReplyShowsOnTop() {
		Store.User author = user("楼主小红"), me = user("回帖的我");
		Store.Post post = post(author, 1, "周末一起爬长城");
		reply(author, post, "还差两个人");
		login(me);
		BarPostActivity screen = open(post);
		// The logged-in user did not write this post, so its delete button stays invisible.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_delete_post).getVisibility());

		send(screen, "算我一个");
		assertEquals("回复成功", toast());
		assertEquals("算我一个", replies(screen).get(0));
		// The header count goes from the seeded reply's 1 to 2.
		assertTrue(texts(screen).contains("回复 2"));

		// Tapping a reply's center view makes the next reply answer its writer, as the hint shows.
		row(screen, "还差两个人").findViewById(R.id.ym_view_swipe_center).performClick();
		assertEquals("回复 楼主小红", ((EditText) screen.findViewById(R.id.et_reply)).getHint().toString());
		send(screen, "几点出发？");
		// A reply to a reply is sent with the writer's name after an @, and the store keeps it
		// that way.
		assertEquals("@楼主小红 几点出发？", replies(screen).get(0));
		assertTrue(texts(screen).contains("回复 3"));
		// The store is locked as in BarBase's helpers; the newest reply is the last one in
		// store.replies.
		synchronized (store) {
			Store.PostReply last = store.replies.get(store.replies.size() - 1);
			assertEquals(me.id, last.userId);
			assertEquals("@楼主小红 几点出发？", last.message);
		}
	}

	@Test
	public void deleteYourOwnReplyAndYourOwnPost() {
		Store.User me = user("删帖的我"), other = user("路人甲");
		Store.Post post = post(me, 1, "这帖子发错了");
		reply(other, post, "沙发");
		Store.PostReply mine = reply(me, post, "我的回复也删掉");
		login(me);
		BarPostActivity screen = open(post);
		// Only the user's own replies can be pulled right to show a delete button.
		assertFalse(((SwipeView) row(screen, "沙发").findViewById(R.id.sv_swipe)).isPullRightEnabled());

		SwipeView swipe = (SwipeView) row(screen, "我的回复也删掉").findViewById(R.id.sv_swipe);
		assertTrue(swipe.isPullRightEnabled());
		swipe.getRightView().findViewById(R.id.tv_delete).performClick();
		// The list and the count change after a short wait, while removal from the store is waited
		// for separately.
		later(Duration.ofMillis(100));
		assertFalse(replies(screen).contains("我的回复也删掉"));
		assertTrue(texts(screen).contains("回复 1"));
		waitFor(() -> {
			synchronized (store) {
				return !store.replies.contains(mine);
			}
		});

		screen.findViewById(R.id.tv_delete_post).performClick();
		// Deleting the post asks for confirmation; rb_right in that dialog confirms it, and the
		// screen then finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_right).performClick();
		waitFor(screen::isFinishing);
		assertEquals("帖子已删除", toast());
		assertNull(store.posts.get(post.id));
	}

	@Test
	public void visitorWhoRepliesIsSentToLogIn() {
		BarPostActivity screen = open(post(user("楼主"), 1, "有人在吗"));
		// No one is logged in, so send starts LoginActivity and, seeing it, does not wait for a
		// reply.
		send(screen, "在");
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void emptyReplyIsNotSent() {
		Store.Post post = post(user("楼主"), 1, "空回复试试");
		login(user("手快的我"));
		BarPostActivity screen = open(post);
		send(screen, "");
		assertEquals(app.getString(R.string.check_reply_empty), toast());
		assertTrue(texts(screen).contains("回复 0"));
	}

	@Test
	public void postViewHeaderSnapStopsWithItsAdapterAndItsTimerWithItsScreen() throws Exception {
		// Crashes on any thread, the timer's included, are collected through the default uncaught
		// exception handler, which the finally block puts back for later tests.
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// A plain Activity hosts the PostView, so the view is tested outside BarPostActivity.
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			Set<Thread> before = timers();
			PostView post = new PostView(screen);
			screen.setContentView(post);
			// Timer threads seen after attaching the view, minus those from before, must leave
			// exactly the one PostView started.
			Set<Thread> timer = timers();
			timer.removeAll(before);
			assertEquals(1, timer.size());
			for (int i = 0; i < 5; i++) {
				// Each round swaps a two-row adapter for an empty one while the timer may still be
				// running.
				post.setAdapter(new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1, List.of("帖子", "回复")));
				later(Duration.ofMillis(20)); // laid out: the header snaps back to the top
				post.setAdapter(new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1, List.of()));
				// A real sleep, since the timer runs on its own thread in real time.
				Thread.sleep(50);
			}
			assertEquals(List.of(), crashes);

			((ViewGroup) post.getParent()).removeView(post);
			// Detaching the view must end the timer; each thread gets up to a second to die.
			for (Thread thread : timer) thread.join(1000);
			assertTrue(timer.stream().noneMatch(Thread::isAlive));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/**
	 * java.util.Timer names its threads "Timer-" plus a number, so this snapshot collects the live
	 * threads with that prefix.
	 */
	static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) timers.add(thread);
		}
		return timers;
	}

	@Test
	public void failedRefreshKeepsThePostOpen() {
		Store.Post post = post(user("楼主"), 1, "刷新失败也别关");
		BarPostActivity screen = open(post);
		// Replaces the /bar/getthread endpoint with one that throws; on returns the endpoint it
		// replaced, which the finally block puts back.
		Backend.Endpoint thread = backend.on("/bar/getthread", request -> {
			throw new IllegalStateException("the server fails");
		});
		try {
			// Pulling the list down asks for the post again, which now fails.
			pull(screen.findViewById(R.id.selv_post), 400);
			waitFor(() -> app.getString(R.string.bar_post_post_load_fail).equals(toast()));
		} finally {
			backend.on("/bar/getthread", thread);
		}
		// The failure shows a toast but leaves the screen open with the post still shown.
		assertFalse(screen.isFinishing());
		assertTrue(texts(screen).contains("刷新失败也别关"));
	}

	@Test
	public void longPressCopiesThePostAndAReply() {
		Store.Post post = post(user("楼主"), 1, "长按复制这段话");
		reply(user("回帖人"), post, "这句也能复制");
		BarPostActivity screen = open(post);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		row(screen, "长按复制这段话").findViewById(R.id.tv_content).performLongClick();
		// Each long press puts the pressed text on the clipboard, replacing what was there before.
		assertEquals("长按复制这段话", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		row(screen, "这句也能复制").findViewById(R.id.tv_content).performLongClick();
		assertEquals("这句也能复制", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("内容已经复制到剪切板", toast());
	}

	BarPostActivity open(Store.Post post) {
		BarPostActivity screen = launch(BarPostActivity.class,
				new Intent(app, BarPostActivity.class).putExtra("post_id", post.id).putExtra("background", ""));
		shadowOf(screen).clearNextStartedActivities(); // the splash
		// The post's message showing means its content has loaded, so callers can read the list at
		// once.
		waitFor(() -> texts(screen).contains(post.message));
		return screen;
	}

	void send(BarPostActivity screen, String text) {
		int count = replies(screen).size();
		((EditText) screen.findViewById(R.id.et_reply)).setText(text);
		click(screen, R.id.tv_reply);
		// An empty text or a started login screen means no reply will appear, so there is nothing
		// to wait for.
		if (!text.isEmpty() && shadowOf(screen).peekNextStartedActivity() == null) {
			// The send button being enabled again marks the end of the send.
			waitFor(() -> replies(screen).size() > count && screen.findViewById(R.id.tv_reply).isEnabled());
			// Back to the top, so the newest rows are laid out for row to find.
			list(screen).setSelection(0);
			later(Duration.ofMillis(100));
		}
	}

	static ListView list(BarPostActivity screen) {
		return ((ShouElasticListView) screen.findViewById(R.id.selv_post)).getContentView();
	}

	static List<String> replies(BarPostActivity screen) {
		List<String> items = items(list(screen).getAdapter());
		// Item 0 is the post and must have loaded, since subList(1, 0) on an empty list throws.
		return items.subList(1, items.size());
	}

	// the reply's row on screen
	static View row(BarPostActivity screen, String reply) {
		// Only rows laid out on screen are searched; an AssertionError names the text when no row
		// holds it.
		ListView list = list(screen);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(reply)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + reply);
	}

	@Test
	public void quickShortFlingOpensTheDeleteButtonAndADragTowardNoSideViewIsHarmless() {
		Store.User me = user("手快删回复的我");
		Store.Post post = post(me, 1, "快速滑动试试");
		reply(user("路人乙"), post, "别人的回复");
		reply(me, post, "我的回复");
		login(me);
		BarPostActivity screen = open(post);
		SwipeView mine = (SwipeView) row(screen, "我的回复").findViewById(R.id.sv_swipe);
		swipe(mine, 200, 190, 180);    // 12 pixels to the left in 20 ms
		// Each wait step lets 20 ms pass before checking, so the swipe view can finish settling;
		// HOVER means it stopped with its delete button open.
		waitFor(() -> {
			later(Duration.ofMillis(20));
			return mine.getCurrentState() != SwipeView.State.SETTLING;
		});
		assertEquals(SwipeView.State.HOVER, mine.getCurrentState());

		SwipeView other = (SwipeView) row(screen, "别人的回复").findViewById(R.id.sv_swipe);
		other.setPullLeftEnabled(true);    // it has no left view
		// A drag to the right by 40 pixels, toward the missing left view, must leave the center
		// view unscrolled.
		swipe(other, 100, 120, 140);
		assertEquals(0, other.getCenterView().getScrollX());
	}

	/** A finger at each x in turn, 10 ms apart, lifted at the last. */
	static void swipe(View view, float... xs) {
		// Times grow by 10 ms per point, and the lift has the last move's time. For 200, 190, 180
		// that is down at t, moves at t+10 and t+20, and up at t+20.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 10, 0));
		for (int i = 1; i < xs.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (xs.length - 1), MotionEvent.ACTION_UP, xs[xs.length - 1], 10, 0));
	}
}

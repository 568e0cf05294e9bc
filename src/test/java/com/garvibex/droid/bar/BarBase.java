package com.garvibex.droid.bar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.model.PostReplyModel;

import java.util.ArrayList;
import java.util.List;

import shou65.server.Store;

/** Issue 7, the bar: what its tests share: posts and replies other users wrote, and reading lists. */
abstract class BarBase extends AppTest {
	/** A post the user wrote earlier (in the backend, as /bar/actthread keeps it). */
	Store.Post post(Store.User user, int localId, String message) {
		// The store is locked as in every other store access in these tests.
		synchronized (store) {
			Store.Post post = new Store.Post();
			post.id = Store.newId();
			post.userId = user.id;
			// localId is the city the bar list filters by; BarListTest passes city ids such as 2
			// and 1101 here.
			post.localId = localId;
			post.type = 1;
			post.message = message;
			store.posts.put(post.id, post);
			return post;
		}
	}

	Store.PostReply reply(Store.User user, Store.Post post, String message) {
		synchronized (store) {
			Store.PostReply reply = new Store.PostReply();
			reply.id = Store.newId();
			reply.postId = post.id;
			reply.userId = user.id;
			reply.message = message;
			store.replies.add(reply);
			return reply;
		}
	}

	/** The list's items (headers left out), each as its text: a post's subject, a reply's content. */
	static List<String> items(ListAdapter adapter) {
		// Header rows are neither posts nor replies, so they are skipped.
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof PostModel) items.add(((PostModel) item).subject);
			if (item instanceof PostReplyModel) items.add(((PostReplyModel) item).content);
		}
		return items;
	}

	/** A finger drags the view down by dy pixels and lets go. */
	static void pull(View view, int dy) {
		// Every event carries the same time t.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// With dy 400 the finger moves to y = 10, 110, 210, 310 and 410. A dy under 4 gives a step
		// of 0, and the loop never ends.
		for (int y = 10; y <= 10 + dy; y += dy / 4) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
		// Idling runs the work the release posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

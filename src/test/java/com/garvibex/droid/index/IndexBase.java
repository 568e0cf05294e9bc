package com.garvibex.droid.index;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.data.IndexData;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.widget.CardView;

import java.util.ArrayList;
import java.util.List;

import shou65.server.Store;

/** What the index tests share: the home index tab, its cards, the city selector's list. */
abstract class IndexBase extends AppTest {
	/** A new user living in that place. */
	Store.User user(String name, int localId) {
		Store.User user = user(name);
		synchronized (store) {
			// Written under the store's lock, as the backend reads the store too.
			user.localId = localId;
		}
		return user;
	}

	/** Home with the index tab's city as IndexData kept it from an earlier choice; its cards loaded. */
	HomeActivity homeIn(int id, String name) {
		AreaModel city = new AreaModel();
		city.id = id;
		city.name = name;
		IndexData.writeLocation(app, city);
		HomeActivity home = home();
		// Cards count as loaded once the loading image is gone.
		waitFor(() -> index(home).findViewById(R.id.iv_loading).getVisibility() == View.GONE);
		return home;
	}

	static View index(HomeActivity home) {
		// The index tab's view is the parent of the card pile.
		return (View) home.findViewById(R.id.cv_cards).getParent();
	}

	/** The city the index tab shows. */
	static String location(HomeActivity home) {
		return ((TextView) index(home).findViewById(R.id.tv_location)).getText().toString();
	}

	static CardView cards(HomeActivity home) {
		return (CardView) home.findViewById(R.id.cv_cards);
	}

	/** The card on top of the pile (the last child, drawn last). */
	static View top(HomeActivity home) {
		return cards(home).getChildAt(cards(home).getChildCount() - 1);
	}

	/** A quick upward swipe over the cards: the top card is thrown away. */
	static void swipeUp(HomeActivity home) {
		CardView cards = cards(home);
		long t = SystemClock.uptimeMillis();
		// The swipe starts at 80% of the height and moves up 10% every 10 ms for five moves, then
		// lifts at 30% after 60 ms. That is half the height in 60 ms.
		float x = cards.getWidth() / 2f, y = cards.getHeight() * 0.8f, step = cards.getHeight() * 0.1f;
		cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - step * i, 0));
		}
		cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - step * 5, 0));
	}

	LocationSelectorActivity openSelector(HomeActivity home) {
		index(home).findViewById(R.id.ll_location).performClick();
		LocationSelectorActivity selector = next();
		waitFor(() -> list(selector).getVisibility() == View.VISIBLE);
		return selector;
	}

	static ListView list(LocationSelectorActivity selector) {
		return (ListView) selector.findViewById(R.id.pl_area);
	}

	/** Each row of the list as the screen shows it (a header's or an item's texts). */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// A null convertView builds a fresh row for every position, off-screen ones included.
		for (int p = 0; p < list.getAdapter().getCount(); p++) rows.add(texts(list.getAdapter().getView(p, null, list)));
		return rows;
	}

	/** Taps the row shown as name below header. */
	static void pick(ListView list, String header, String name) {
		List<String> rows = rows(list);
		// The name is searched only from the header onward, so the same name under an earlier
		// header is not taken. The header must be present.
		int from = rows.indexOf(header), p = from + rows.subList(from, rows.size()).indexOf(name);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
		// Idles so the click's effects have run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

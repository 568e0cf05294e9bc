/*
 * Robolectric tests of the user search screen opened from the home index tab. Twelve users are
 * placed in place 16, so the keyword matches one city row followed by pages of users. list reaches
 * the ListView inside the FreeRefreshListView. more scrolls that list to its end and reports an
 * idle scroll, which makes the footer load the next page. The Enter-key test swaps the backend's
 * /index/search handler for a counting wrapper and restores the original in finally.
 */
package com.garvibex.droid.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.index.IndexSearchActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.activity.share.ShareActivity;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.ym.android.widget.freerefresh.FreeRefreshListView;

import shou65.server.Backend;

/** Issue 6: searching users by keyword (and the matching cities), and the users of a chosen city. */
public class IndexSearchTest extends IndexBase {
	@Test
	public void keywordFindsCitiesAndUsersPageByPageAndACityListsItsUsers() {
		for (int i = 1; i <= 12; i++) user(String.format("桂林游侠%02d", i), 16);
		IndexSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.et_search)).setText("桂林");
		click(search, R.id.iv_search);
		ListView list = list(search);
		// Eleven rows on the first page are the matching city and ten users; the second page adds
		// only two, giving 13.
		waitFor(() -> list.getCount() == 11);
		List<String> rows = rows(list);
		assertEquals("桂林", rows.get(0));
		assertTrue(rows.get(1).startsWith("桂林游侠01"));

		more(search);
		waitFor(() -> list.getCount() == 13);
		assertTrue(rows(list).get(12).startsWith("桂林游侠12"));
		more(search);
		// A third load finds no more users, and the footer shows the "no more" text.
		waitFor(() -> texts(search).contains(app.getString(R.string.widget_more_none)));

		// Row 2 is a user, so tapping it opens that user's profile.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());

		// Tapping the city row (row 0) clears the keyword, shows the city as the location and
		// lists its users, ten on the first page.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> list.getCount() == 10);
		assertEquals("桂林", text(search, R.id.tv_location));
		assertEquals("", text(search, R.id.et_search));
		assertTrue(rows(list).get(0).startsWith("桂林游侠01"));
	}

	@Test
	public void cityWithoutUsersShowsTheInvitation() {
		IndexSearchActivity search = openSearch();
		click(search, R.id.tv_location);
		LocationSelectorActivity selector = next();
		waitFor(() -> list(selector).getVisibility() == View.VISIBLE);
		// The city is chosen in the selector, whose finish returns to the search screen.
		pick(list(selector), "W", "乌鲁木齐");
		assertEquals(search, back());

		waitFor(() -> search.findViewById(R.id.rl_none).getVisibility() == View.VISIBLE);
		assertEquals("乌鲁木齐", text(search, R.id.tv_location));
		// For an empty city the invitation's share button is visible; for an empty keyword, as in
		// the next test, it is INVISIBLE.
		assertEquals(View.VISIBLE, search.findViewById(R.id.rb_share).getVisibility());
		click(search, R.id.rb_share);
		Intent share = shadowOf(search).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The invitation's share word names the chosen city.
		assertEquals("乌鲁木齐这么好的城市没人，要不你来吧，交个朋友，还能赚钱！", share.getStringExtra("word"));
	}

	@Test
	public void keywordMatchingNothingShowsNoneWithoutInvitation() {
		IndexSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.et_search)).setText("无人叫这个名字");
		click(search, R.id.iv_search);
		waitFor(() -> search.findViewById(R.id.rl_none).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, search.findViewById(R.id.rb_share).getVisibility());
	}

	@Test
	public void enterKeySearchesOnce() throws InterruptedException {
		AtomicInteger asked = new AtomicInteger();
		// The handler now in place comes back from on; the counting wrapper delegates to it, and
		// finally puts it back so later tests see the normal endpoint.
		Backend.Endpoint search = backend.on("/index/search", null);
		backend.on("/index/search", request -> {
			asked.incrementAndGet();
			return search.handle(request);
		});
		try {
			EditText keyword = (EditText) openSearch().findViewById(R.id.et_search);
			keyword.setText("桂林");
			// Both the down and the up of Enter reach the field, and the count of one requires
			// that only one of them starts a search.
			keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			// All API calls must finish before counting, or a late second search could go unseen.
			finishApiCalls();
		} finally {
			backend.on("/index/search", search);
		}
		assertEquals(1, asked.get());
	}

	IndexSearchActivity openSearch() {
		HomeActivity home = home();
		index(home).findViewById(R.id.tv_search).performClick();
		return next();
	}

	static ListView list(IndexSearchActivity search) {
		return ((FreeRefreshListView) search.findViewById(R.id.fr_search)).getContentView();
	}

	/** Scrolls to the end of the list and lets it rest there: the footer loads the next page. */
	static void more(IndexSearchActivity search) {
		ListView list = list(search);
		// The last row is selected, then the list is measured and laid out at its current size so
		// that the selection takes effect before the idle scroll state is reported.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		((FreeRefreshListView) search.findViewById(R.id.fr_search)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String text(IndexSearchActivity search, int id) {
		return ((android.widget.TextView) search.findViewById(id)).getText().toString();
	}
}

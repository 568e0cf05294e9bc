/*
 * Robolectric tests of the city selector that the index tab opens. Rows are joined with "|" so
 * that whole runs of headers and names can be checked in order. Picking a row finishes the
 * selector; IndexData keeps the city, and the home tab shows it and reloads its cards. The
 * locator's answer comes from a coordinate pair in the system property shou65.location: without it
 * locating fails, and each test that sets the property clears it in finally. The side bar tests
 * read the letter a touch picks through touch, which captures the listener's argument.
 */
package com.garvibex.droid.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.data.IndexData;
import com.garvibex.droid.widget.PinnedSideBar;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

/** Issue 6: picking the index tab's city: domestic hot and A–Z lists, countries and their cities, the locator. */
public class LocationSelectorTest extends IndexBase {
	@Test
	public void domesticCityPickedFromTheAToZListReloadsTheCards() {
		user("青岛的船长", 17);
		HomeActivity home = home();
		LocationSelectorActivity selector = openSelector(home);
		String shown = String.join("|", rows(list(selector)));
		// The list opens with the locate header and its entry, then "全部", then the hot cities,
		// then the A-to-Z headers with their cities.
		assertTrue(shown, shown.startsWith("定位|正在定位…|全部|热门|北京|上海|广州|深圳|成都|杭州|厦门|三亚|B|北京|C|长沙|成都|重庆|D|大理|G|"));
		assertTrue(shown, shown.endsWith("|W|武汉|乌鲁木齐|X|厦门|西安"));
		// drawn, scrolled and drawn again, with the pinned header
		draw(list(selector));
		// Scrolling by 500 pixels makes the second draw happen with a pinned header over other
		// rows.
		list(selector).scrollListBy(500);
		draw(list(selector));

		pick(list(selector), "Q", "青岛");
		assertEquals(home, back());
		// The chosen city is kept by IndexData with its id, here 17.
		assertEquals(17, IndexData.readLocation(app).id);
		assertEquals("青岛", location(home));
		waitFor(() -> texts(cards(home)).contains("青岛的船长"));
	}

	@Test
	public void foreignCityPickedFromItsCountry() {
		user("大阪的厨师", 1102);
		HomeActivity home = home();
		LocationSelectorActivity selector = openSelector(home);
		// The foreign tab replaces the list with countries, grouped under hot and A-to-Z headers.
		click(selector, R.id.tb_foreign);
		waitFor(() -> rows(list(selector)).contains("R"));
		String shown = String.join("|", rows(list(selector)));
		assertTrue(shown, shown.contains("|热门|日本|韩国|泰国|新加坡|马尔代夫|A|澳大利亚|F|法国|H|韩国|M|马尔代夫|美国|R|日本|"));
		draw(list(selector));

		pick(list(selector), "R", "日本");
		// Picking a country replaces the list with its cities, headed by the country's name.
		waitFor(() -> rows(list(selector)).equals(List.of("日本", "东京", "大阪", "京都")));
		draw(list(selector));
		pick(list(selector), "日本", "大阪");
		assertEquals(home, back());
		assertEquals("大阪", location(home));
		waitFor(() -> texts(cards(home)).contains("大阪的厨师"));
	}

	@Test
	public void currentLocationComesFromTheLocatorThroughGeo() {
		// The coordinate pair is set before home opens, so the selector's locate answers with a
		// place.
		System.setProperty("shou65.location", "100.25,26.87");
		try {
			HomeActivity home = home();
			LocationSelectorActivity selector = openSelector(home);
			// Row 1, under the locate header, becomes the located city, which is kept with id 13.
			waitFor(() -> rows(list(selector)).get(1).equals("丽江"));
			pick(list(selector), "定位", "丽江");
			assertEquals(home, back());
			assertEquals(13, IndexData.readLocation(app).id);
		} finally {
			System.clearProperty("shou65.location");
		}
	}

	@Test
	public void failedLocateIsTriedAgainFromItsEntry() {
		HomeActivity home = homeIn(22, "天津");
		LocationSelectorActivity selector = openSelector(home);
		// Without the property, locating fails and row 1 says so; setting the property and then
		// picking that row locates again.
		waitFor(() -> rows(list(selector)).get(1).equals("定位失败"));
		System.setProperty("shou65.location", "100.25,26.87");
		try {
			pick(list(selector), "定位", "定位失败");
			waitFor(() -> rows(list(selector)).get(1).equals("丽江"));
		} finally {
			System.clearProperty("shou65.location");
		}
	}

	@Test
	public void failedLocatorIsToldAndAllStaysPickable() {
		HomeActivity home = homeIn(22, "天津");
		LocationSelectorActivity selector = openSelector(home);
		waitFor(() -> app.getString(R.string.location_selector_locate_fail).equals(toast()));
		pick(list(selector), "定位", "定位失败");
		// Picking the failure row does not close the selector.
		assertFalse(selector.isFinishing());

		pick(list(selector), "定位", "全部");
		assertEquals(home, back());
		// "全部" is kept with id 0 and shown as the location.
		assertEquals(0, IndexData.readLocation(app).id);
		assertEquals("全部", location(home));
	}

	@Test
	public void eachLocatingIsAnsweredToItsOwnScreenOnly() throws InterruptedException {
		LocationSelectorActivity first = launch(LocationSelectorActivity.class, new Intent(app, LocationSelectorActivity.class));
		// The first selector's failed locate has been told once before it is closed.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		click(first, R.id.rl_back);
		launch(LocationSelectorActivity.class, new Intent(app, LocationSelectorActivity.class));
		waitFor(() -> ShadowToast.shownToastCount() >= 2);
		finishApiCalls();
		assertEquals(app.getString(R.string.location_selector_locate_fail), toast());
		// Exactly two toasts, one for each selector, show that each locating's answer reaches only
		// its own screen.
		assertEquals(2, ShadowToast.shownToastCount());    // the closed first selector is not told again
		assertTrue(first.isFinishing());
	}

	/**
	 * The landscape qualifier makes the side bar's letters need more height than the screen has.
	 */
	@Test
	@Config(qualifiers = "+land")
	public void sideBarTallerThanTheScreenKeepsItsLowestLetterOnScreen() {
		LocationSelectorActivity selector = openSelector(home());
		PinnedSideBar bar = (PinnedSideBar) selector.findViewById(R.id.ps_side);
		// The space left below the bar's top is its parent's height minus that top; a touch on its
		// last pixel must still pick X, the last letter.
		int shown = ((View) bar.getParent()).getHeight() - bar.getTop();
		assertTrue(bar.getHeight() <= shown);
		assertEquals('X', touch(bar, shown - 1));
	}

	@Test
	public void sideBarTouchedBeforeItHasLettersTellsNothing() {
		PinnedSideBar bar = new PinnedSideBar(app);
		// A bar with no letters never calls the listener, so touch returns 0.
		assertEquals(0, touch(bar, 5));
	}

	/** The letter a touch at y on the side bar picks (0: none). */
	static char touch(PinnedSideBar bar, float y) {
		// A one-element array carries the letter out of the anonymous listener.
		char[] picked = new char[1];
		bar.setOnTouchSideListener(new PinnedSideBar.OnTouchSideListener() {
			@Override
			public void onTouchSide(PinnedSideBar sideBar, int position, char side) {
				picked[0] = side;
			}

			@Override
			public void onUpSide(PinnedSideBar sideBar) {
			}
		});
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent, so the picked letter has to come from the down alone.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		return picked[0];
	}
}

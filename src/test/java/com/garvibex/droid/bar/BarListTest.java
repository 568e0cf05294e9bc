/*
 * Checks HomeActivity's bar tab against the test backend's store. Posts are seeded with a localId
 * that the tab filters by as the chosen city. That city comes from the location selector or from
 * BarData, and it is kept across launches. A first load shows ten posts, and the rest load when
 * the list is scrolled to its end. A pull at the top reloads, and the banner pager opens a post, a
 * profile or a web page. The helpers bar and list reach the fragment tagged "bar" and the ListView
 * inside its FreeRefreshListView, so callers click the bar tab first.
 */
package com.garvibex.droid.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.bar.post.BarPostActivity;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;
import com.garvibex.droid.activity.web.WebActivity;
import com.garvibex.droid.adapter.BasePagerAdapter;
import com.garvibex.droid.data.BarData;
import com.garvibex.droid.model.AreaModel;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.ym.android.widget.freerefresh.FreeRefreshListView;

import shou65.server.Store;

/** Issue 7: the bar tab: the chosen city's posts, refresh, more, banners. */
public class BarListTest extends BarBase {
	@Test
	public void chosenCityShowsItsPostsNewestFirstAndIsKept() {
		Store.User author = user("上海吧友");
		// Two posts are in city 2 around one in city 1; the second city-2 post is written last, so
		// newest-first puts it on top.
		post(author, 2, "上海找房东 第一帖");
		post(author, 1, "北京的帖子");
		Store.Post second = post(author, 2, "上海找房东 第二帖");
		HomeActivity home = home();
		click(home, R.id.rl_tab_bar);
		bar(home).findViewById(R.id.ll_location).performClick();
		Intent selector = shadowOf(home).getNextStartedActivity();
		assertEquals(LocationSelectorActivity.class.getName(), selector.getComponent().getClassName());
		assertTrue(selector.getBooleanExtra("all_city", false));
		// The selector's answer carries the chosen AreaModel under "area"; idling the main looper
		// lets the tab handle it before anything is read.
		shadowOf(home).receiveResult(selector, 5001, new Intent().putExtra("area", city(2, "上海")));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("上海", ((TextView) bar(home).findViewById(R.id.tv_location)).getText().toString());
		// Posts load asynchronously, so the test waits for the older one before reading the list.
		waitFor(() -> items(list(home).getAdapter()).contains("上海找房东 第一帖"));
		List<String> posts = items(list(home).getAdapter());
		assertEquals(Arrays.asList("上海找房东 第二帖", "上海找房东 第一帖"), posts.subList(0, 2));
		assertFalse(posts.contains("北京的帖子"));
		// The choice is stored: reading it back gives id 2.
		assertEquals(2, BarData.readLocation(app).id);
		ListView list = list(home);
		// the row shows the post's text within it
		View row = list.getChildAt(1), preview = row.findViewById(R.id.tv_preview);
		// Window coordinates: the preview's top must not be above the row's top, nor its bottom
		// below the row's bottom. With a row at y 200 and 120 high, the preview must lie within
		// 200 to 320.
		int[] rowAt = new int[2], textAt = new int[2];
		row.getLocationInWindow(rowAt);
		preview.getLocationInWindow(textAt);
		assertTrue(textAt[1] >= rowAt[1] && textAt[1] + preview.getHeight() <= rowAt[1] + row.getHeight());
		// Adapter position 0 is not a post, so position 1 is the newest post; the started intent
		// must carry second's id.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(BarPostActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(second.id, open.getStringExtra("post_id"));

		// the next start shows the same city
		HomeActivity again = launch(HomeActivity.class, null);
		// A fresh HomeActivity gets no selector result, so the city can only come from what was
		// stored.
		click(again, R.id.rl_tab_bar);
		waitFor(() -> items(list(again).getAdapter()).contains("上海找房东 第二帖"));
		assertEquals("上海", ((TextView) bar(again).findViewById(R.id.tv_location)).getText().toString());
	}

	@Test
	public void pullRefreshesAndTheListEndLoadsMore() {
		Store.User author = user("东京吧友");
		// Twelve posts are more than the ten a first load shows.
		for (int i = 1; i <= 12; i++) post(author, 1101, "东京帖 " + i);
		BarData.writeLocation(app, city(1101, "东京"));
		HomeActivity home = home();
		click(home, R.id.rl_tab_bar);
		ListView list = list(home);
		waitFor(() -> items(list.getAdapter()).size() == 10);
		assertEquals("东京帖 12", items(list.getAdapter()).get(0));

		// Scrolling to the last row and then reporting an idle scroll state is what makes the list
		// ask for the next page.
		list.setSelection(list.getCount() - 1);
		later(Duration.ofMillis(100));
		((FreeRefreshListView) bar(home).findViewById(R.id.fr_post)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> items(list.getAdapter()).contains("东京帖 1"));
		assertEquals(12, items(list.getAdapter()).size());

		// A new post from another user, then the list goes back to its top so that the pull
		// refreshes.
		post(user("新来的"), 1101, "东京帖 新");
		list.setSelection(0);
		later(Duration.ofMillis(100));
		pull(bar(home).findViewById(R.id.fr_post), 400);
		// The list may be empty while refreshing, so the first item is read only when there is
		// one; the wait ends when the new post is on top.
		waitFor(() -> "东京帖 新".equals(items(list.getAdapter()).isEmpty() ? null : items(list.getAdapter()).get(0)));
	}

	@Test
	public void bannersOpenAPostAProfileOrAWebPage() throws Exception {
		HomeActivity home = home();
		click(home, R.id.rl_tab_bar);
		ViewPager banner = (ViewPager) home.findViewById(R.id.vp_banner);
		// The pager becomes visible once the banners have loaded.
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		View[] views = ((BasePagerAdapter) banner.getAdapter()).getViews();
		assertEquals(3, views.length);

		views[1].performClick();
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries a user id that the store resolves to the banner's user.
		assertEquals("收留我", store.user(profile.getStringExtra("user_id")).name);
		views[2].performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.bookapp.example/", web.getStringExtra("url"));

		views[0].performClick();
		BarPostActivity post = next();
		waitFor(() -> texts(post).contains("欢迎来到收留我的活动吧！在这里找房东、找房客、约驴友，或者晒晒你走过的足迹。"));
		assertTrue(texts(post).contains("收留我"));
	}

	/**
	 * Builds an AreaModel with only id and name set, as the selector returns it or BarData stores
	 * it; BarSendTest uses it too.
	 */
	static AreaModel city(int id, String name) {
		AreaModel area = new AreaModel();
		area.id = id;
		area.name = name;
		return area;
	}

	static View bar(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentByTag("bar").getView();
	}

	static ListView list(HomeActivity home) {
		return ((FreeRefreshListView) bar(home).findViewById(R.id.fr_post)).getContentView();
	}
}

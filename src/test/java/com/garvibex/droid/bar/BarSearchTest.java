/*
 * search opens the search screen from the bar tab, types a keyword and clicks the search icon. The
 * tests then check paging, opening a result and the empty state.
 */
package com.garvibex.droid.bar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.bar.post.BarPostActivity;
import com.garvibex.droid.activity.bar.search.BarSearchActivity;
import com.garvibex.droid.activity.home.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.ym.android.widget.freerefresh.FreeRefreshListView;

import shou65.server.Store;

/** Issue 7: searching posts from the bar tab. */
public class BarSearchTest extends BarBase {
	@Test
	public void searchShowsMatchingPostsWithMorePages() {
		Store.User author = user("爱潜水的人");
		Store.Post newest = null;
		// i % 2 + 1 alternates localId between 2 and 1, so the twelve hits span two cities; newest
		// keeps the last post written.
		for (int i = 1; i <= 12; i++) newest = post(author, i % 2 + 1, "三亚潜水 第" + i + "帖");
		BarSearchActivity search = search("三亚潜水");
		ListView list = ((FreeRefreshListView) search.findViewById(R.id.fr_search)).getContentView();
		waitFor(() -> items(list.getAdapter()).size() == 10);
		// Newest first, ten to a first page.
		assertEquals("三亚潜水 第12帖", items(list.getAdapter()).get(0));

		list.setSelection(list.getCount() - 1);
		later(Duration.ofMillis(100));
		((FreeRefreshListView) search.findViewById(R.id.fr_search)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The end of the list loads the other two, with the oldest last.
		waitFor(() -> items(list.getAdapter()).size() == 12);
		assertEquals("三亚潜水 第1帖", items(list.getAdapter()).get(11));

		list.setSelection(0);
		later(Duration.ofMillis(100));
		// Position 0 opens the newest post; the list was put back at its top so that child is laid
		// out.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(BarPostActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(newest.id, open.getStringExtra("post_id"));
	}

	@Test
	public void nothingFoundShowsNone() {
		BarSearchActivity search = search("没有人写过的词");
		// A hidden loading view marks the search as done before the empty view is checked.
		waitFor(() -> search.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_none).getVisibility());
	}

	BarSearchActivity search(String keyword) {
		HomeActivity home = home();
		click(home, R.id.rl_tab_bar);
		home.getSupportFragmentManager().findFragmentByTag("bar").getView().findViewById(R.id.tv_search).performClick();
		BarSearchActivity search = next();
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		click(search, R.id.iv_search);
		return search;
	}
}

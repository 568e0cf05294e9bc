/*
 * Supplies a ListView as the content of FreeRefreshView and answers its pull checks from the
 * list's first and last children on screen. It registers itself as the list's scroll listener and
 * calls onContentEnd when scrolling comes to rest with the last item visible.
 */
package org.ym.android.widget.freerefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 内容为列表的自由刷新视图, 列表滚动到末尾时底部刷新
 */
public class FreeRefreshListView extends FreeRefreshView<ListView> implements AbsListView.OnScrollListener {

	public FreeRefreshListView(Context context) {
		super(context);
	}

	public FreeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView getContentViewInstance(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// AbsListView holds a single scroll listener, so setting another one on the list replaces
		// this one.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isHeaderReadyForPull() {
		View first = mContentView.getChildAt(0);
		// An empty list counts as ready. Otherwise the adapter's first item must be on screen with
		// its top not above the list's top edge.
		return first == null || mContentView.getFirstVisiblePosition() == 0 && first.getTop() >= 0;
	}

	@Override
	protected boolean isFooterReadyForPull() {
		View last = mContentView.getChildAt(mContentView.getChildCount() - 1);
		// Ready when the adapter's last item is on screen and its bottom lies within the list
		// height. An empty list also counts as ready.
		return last == null || mContentView.getLastVisiblePosition() == mContentView.getCount() - 1
				&& last.getBottom() <= mContentView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only once scrolling is idle, and never for an empty list.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			onContentEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

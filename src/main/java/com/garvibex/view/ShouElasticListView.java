/*
 * Supplies ElasticView with a ListView, a loading view, the checks for when a header or footer
 * pull may start, and the loading view's updates for each state. The adapter and item clicks are
 * forwarded to the inner list. The list's scroll callbacks track whether its end is on screen and
 * call OnLastItemVisibleListener when scrolling stops there.
 */
package com.garvibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvibex.droid.R;

import ym.android.view.elastic.ElasticView;

/**
 * 收留我的弹性列表
 */
public class ShouElasticListView extends ElasticView<ListView> implements AbsListView.OnScrollListener {

	// 按 STATE_* 排列的提示
	private static final int[] HEADER_HINTS = { R.string.shou_elastic_pull_to_refresh,
			R.string.shou_elastic_release_to_refresh, R.string.shou_elastic_refreshing,
			R.string.shou_elastic_disable_refreshing };
	private static final int[] FOOTER_HINTS = { R.string.shou_elastic_pull_to_load,
			R.string.shou_elastic_release_to_load, R.string.shou_elastic_loading,
			R.string.shou_elastic_disable_loading };

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public ShouElasticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		mContentView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mContentView.setOnItemClickListener(listener);
	}

	@Override
	protected ListView createContentView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected View createLoadingView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.layout_elastic_refresh, this, false);
	}

	@Override
	protected boolean isReadyForHeaderPull() {
		View first = mContentView.getChildAt(0);
		// An empty list counts as at the top; otherwise the adapter's first item must be the first
		// child and not scrolled above the top edge.
		return first == null || mContentView.getFirstVisiblePosition() == 0 && first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForFooterPull() {
		View last = mContentView.getChildAt(mContentView.getChildCount() - 1);
		// An empty list is also ready; otherwise the adapter's last item must be on screen with
		// its bottom inside the list.
		return last == null || mContentView.getLastVisiblePosition() == mContentView.getCount() - 1
				&& last.getBottom() <= mContentView.getHeight();
	}

	@Override
	protected void onLoadingStateChanged(View loadingView, boolean header, int state) {
		ImageView ivArrow = (ImageView) loadingView.findViewById(R.id.iv_arrow);
		// The arrow shows only while pulling or ready to release; in any other state it is hidden.
		ivArrow.setVisibility(state == STATE_PULL || state == STATE_RELEASE ? VISIBLE : INVISIBLE);
		// 头部拉动时箭头向下, 底部拉动时向上, 可松开时反向
		ivArrow.setImageResource(header == (state == STATE_PULL) ? R.drawable.refresh_arrow_down
				: R.drawable.refresh_arrow_up);
		((TextView) loadingView.findViewById(R.id.tv_hint)).setText((header ? HEADER_HINTS : FOOTER_HINTS)[state]);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the visible range reaches the item before last: with 20 items, 9 visible from
		// index 10 gives 19, which is at least 19.
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reported only once scrolling stops, so the listener is not called on every scroll step.
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}
}

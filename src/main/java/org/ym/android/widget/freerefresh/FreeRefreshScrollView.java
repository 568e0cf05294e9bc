/*
 * Supplies a ScrollView as FreeRefreshView's content and, after inflation, moves the layout's own
 * children into it. Pull readiness comes from the scroll offset, and a downward scroll that
 * reaches the bottom calls onContentEnd.
 */
package org.ym.android.widget.freerefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 内容为 ScrollView 的自由刷新视图, 布局中的子视图放入 ScrollView
 */
public class FreeRefreshScrollView extends FreeRefreshView<ScrollView> {

	public FreeRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView getContentViewInstance(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// 滚动到末尾时底部刷新
				if (scrollY > oldScrollY && isFooterReadyForPull()) {
					onContentEnd();
				}
			}
		});
		return scrollView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ViewGroup parent = mContentView;
		// Children from index 1 on are moved and index 0 stays. Example: three children at 1..3 go
		// into a vertical LinearLayout, while a single child at 1 goes straight into the
		// ScrollView.
		if (getChildCount() > 2) { // ScrollView 只能有一个直接子视图, 多个时放入一个竖排的 LinearLayout
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(VERTICAL);
			mContentView.addView(layout);
			parent = layout;
		}
		while (getChildCount() > 1) {
			View child = getChildAt(1);
			// Index 1 is always removed, so the rest shift down and keep their order.
			removeViewAt(1);
			parent.addView(child);
		}
	}

	@Override
	protected boolean isHeaderReadyForPull() {
		// Using <= 0 also covers an offset above the top.
		return mContentView.getScrollY() <= 0;
	}

	@Override
	protected boolean isFooterReadyForPull() {
		View child = mContentView.getChildAt(0);
		// At the bottom once the offset reaches the child height minus the viewport height.
		// Example: child 1500 and view 1000 are ready at scrollY 500. A child shorter than the
		// view makes this negative, so it is ready at once.
		return child == null || mContentView.getScrollY() >= child.getHeight() - mContentView.getHeight();
	}
}

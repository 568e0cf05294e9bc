/*
 * Pull-to-refresh container around a vertically scrolling PostView. It lets the header or footer
 * be pulled only when the list is empty or scrolled to the matching end. Each check uses the
 * adapter, the visible positions and the edge child's bounds.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import org.ym.android.widget.freerefresh.FreeRefreshView;

public class PostRefreshView extends FreeRefreshView<PostView> {

    public PostRefreshView(Context context) {
        super(context);
    }

    public PostRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getScrollDirection() {
        return VERTICAL;
    }

    @Override
    protected PostView getContentViewInstance(Context context, AttributeSet attrs) {
        return new PostView(context, attrs);
    }

    @Override
    protected boolean isHeaderReadyForPull() {
        final Adapter adapter = mContentView.getAdapter();
        // With no adapter or no items, pulling is allowed at once.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            // Within one position of the top, the header may be pulled once the first child's top
            // is not above the content view's top.
            if (mContentView.getFirstVisiblePosition() <= 1) {
                final View firstVisibleChild = mContentView.getChildAt(0);
                if (firstVisibleChild != null) {
                    return firstVisibleChild.getTop() >= mContentView.getTop();
                }
            }
        }

        return false;
    }

    @Override
    protected boolean isFooterReadyForPull() {
        final Adapter adapter = mContentView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            final int lastItemPosition = mContentView.getCount() - 1;
            final int lastVisiblePosition = mContentView.getLastVisiblePosition();
            // Within one position of the last item, the footer may be pulled once that child's
            // bottom is not below the content view's bottom.
            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = lastVisiblePosition - mContentView.getFirstVisiblePosition();
                final View lastVisibleChild = mContentView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= mContentView.getBottom();
                }
            }
        }

        return false;
    }
}

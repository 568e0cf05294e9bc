/*
 * A ListView that takes adapter item 0 as a header and paints it again over the list, shifted up
 * by mHeaderOffset. While item 0 is on screen, onScroll fetches and measures that view and hands
 * the scroll distance to its inner PostHeaderView. It also sets snapDestination from how far the
 * list has scrolled. A 16 ms Timer, started on attach and cancelled on detach, runs snapTask,
 * which steps snapProgress toward 0 or 1; progressView turns that into the offset and the header's
 * progress. dispatchTouchEvent spots taps that stay within touch slop and land on the header, then
 * clicks it.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvibex.droid.R;

import java.util.Timer;
import java.util.TimerTask;

public class PostView extends ListView implements AbsListView.OnScrollListener {
	
	/**
	 * Each tick moves snapProgress 0.04 toward the target, so a full move takes about 25 ticks.
	 * For example, progress 0.97 with destination 1 fails the < 0.96 test, is clamped to 1, and
	 * resets the destination to 0, so later ticks do nothing. postInvalidate is used because a
	 * java.util.Timer calls this on its own thread.
	 */
	private Runnable snapTask = new Runnable() {
		@Override
		public void run() {
			if (snapDestination == 1) {
				if (snapProgress < 0.96) {
					snapProgress += 0.04;
				} else {
					snapProgress =1f;
					snapDestination = 0;
				}
				progressView(mHeaderView, snapProgress);
				postInvalidate();
			} else if(snapDestination == -1) {
				if (snapProgress > 0.04) {
					snapProgress -= 0.04;
				} else {
					snapProgress = 0f;
					snapDestination = 0;
				}
				progressView(mHeaderView, snapProgress);
				postInvalidate();
			}
		}
	};

	/**
	 * The adapter's view for position 0, passed back as convertView for reuse; setting it to null
	 * forces the next fetch to measure it again.
	 */
	private View mHeaderView;
	
    private OnClickListener mHeaderOnClickListener;
    
	/**
	 * The client's listener; super always keeps this view as the real listener, and events are
	 * forwarded here.
	 */
	private OnScrollListener mOnScrollListener;

	private float mHeaderOffset;
	
	/**
	 * Set to 10/22 of the header height; it is both the snap threshold and the largest upward
	 * shift, e.g. height 220 gives 100.
	 */
	private float mHeaderHide;
	
	private float snapProgress;
	
	/**
	 * 1 drives snapProgress up to 1 (offset -mHeaderHide), -1 drives it down to 0 (offset 0), and
	 * 0 means idle.
	 */
	private int snapDestination;
	
	private Timer snapTimer;
	
	private float mStartX;
	private float mStartY;
	private int mTouchSlop;
	/**
	 * Set on ACTION_DOWN and cleared once the finger moves more than mTouchSlop on either axis.
	 */
	private boolean mHandClickable = false;
	private float mHandY;
	private int mWidthMode;

	public PostView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnScrollListener(this);
	}
	
	public PostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnScrollListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A daemon timer, so it never keeps the process alive; it first runs at once and then
		// every 16 ms.
		snapTimer = new Timer(true);
		snapTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				snapTask.run();
			}
		}, 0, 16);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		snapTimer.cancel();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		snapDestination = 0;
		mHeaderView = null;
		super.setAdapter(adapter);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_MASK strips the pointer index bits so multi-touch actions match these cases.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mHandClickable = true;
			mStartX = ev.getX();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(Math.abs(mStartX - ev.getX()) > mTouchSlop 
				|| Math.abs(mStartY - ev.getY()) > mTouchSlop) {
		        mHandClickable = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(mStartX - ev.getX()) > mTouchSlop 
					|| Math.abs(mStartY - ev.getY()) > mTouchSlop) {
				mHandClickable = false;
			}
			mHandY = ev.getY();
			// The header is clicked before the event goes to super, so the list still gets the
			// full gesture.
			if (mHandClickable && isInHeader()) {
				mHeaderView.performClick();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored so the header can be measured with the same width mode the list received.
        mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
    }
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the children so it covers them, then clipped to its own height
		// after the translate; offset -100 with height 220 shows screen rows 0 to 120.
		super.dispatchDraw(canvas);
		if (mHeaderView != null) {
			int saveCount = canvas.save();
			canvas.translate(0, mHeaderOffset);
			canvas.clipRect(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
			mHeaderView.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// super is not called, so PostView stays the registered listener and only forwards to l.
		mOnScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		ListAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			snapDestination = 0;
			mHeaderView = null;
			mHeaderOffset = 0;
			return;
		}
		// 显示
		if (firstVisibleItem == 0) {
			View headerView = getHeaderView(mHeaderView);
			if (headerView != mHeaderView) {
				mHeaderView = headerView;
				mHeaderView.setId(R.id.s6_post_header);
				mHeaderView.setOnClickListener(mHeaderOnClickListener);
			}
			mHeaderView.setVisibility(VISIBLE);
			// top is at or below 0 once scrolled; past -height the header is off screen and no
			// state changes.
			float top = getChildAt(0).getTop();
			float height = mHeaderView.getMeasuredHeight();
			if (top <= -height) {
				return;
			}
			// With height 220, mHeaderHide is 100: top -40 gives 40 < 100, so destination -1; top
			// -130 gives destination 1.
			mHeaderHide = height * 10 / 22;
			timeTopView(mHeaderView, -top);
			if (-top < mHeaderHide && snapDestination != -1) {
				snapDestination = -1;
			}
			if (-top >= mHeaderHide && snapDestination != 1) {
				snapDestination = 1;
			}
			invalidate();
		}
	}
	
	/**
	 * 文章头部的点击监听
	 * @param l
	 */
	public void setHeaderOnClickListener(OnClickListener l) {
		mHeaderOnClickListener = l;
	}
	
	public View getHeaderView() {
		return mHeaderView;
	}
	
	/**
	 * 是否在头部
	 * @return
	 */
	public boolean isInHeader() {
		// Compares the last ACTION_UP y with the header's bottom on screen: height 220 and offset
		// -100 mean y below 120 counts.
		return mHeaderView != null && (mHeaderView.getMeasuredHeight() + mHeaderOffset) > mHandY;
	}
	
	private View getHeaderView(View oldView) {
		// Only a freshly created view (no old one) is measured and laid out here.
		boolean layoutRequest = (oldView == null);
		View view = getAdapter().getView(0, oldView, PostView.this);
		if (layoutRequest) {
			ensureHeaderLayout(view);
		}
		return view;
	}
	
	private void ensureHeaderLayout(View view) {
		if (view.isLayoutRequested()) {
			// The header is not a real child, so it is measured against the list's width and laid
			// out at the origin by hand. A positive layout height is used exactly; otherwise the
			// height is unspecified and fill/wrap params are set.
			int targetWidthMeasureSpec=MeasureSpec.makeMeasureSpec(getMeasuredWidth(), mWidthMode);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int heightSpec;
			if (lp != null && lp.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height,MeasureSpec.EXACTLY);
			}else{
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
            view.measure(targetWidthMeasureSpec,heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
	}
	
	private void progressView(View view, float progress) {
		// Progress 0.5 with mHeaderHide 100 gives an offset of -50.
		mHeaderOffset = -mHeaderHide * progress;
		PostHeaderView ph = (PostHeaderView) view.findViewById(R.id.ph_header);
		if (ph != null) {
			ph.setProgress(progress);
		}
	}
	
	/**
	 * 设置报头原点间距
	 * @param view
	 * @param top
	 */
	private void timeTopView(View view, float top) {
		PostHeaderView ph = (PostHeaderView) view.findViewById(R.id.ph_header);
		if (ph != null) {
			ph.setTimeTop(top);
		}
	}
}

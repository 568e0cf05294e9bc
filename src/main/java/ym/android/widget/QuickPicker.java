/*
 * Draws a vertical wheel of five text rows taken from an Adapter, with the middle row as the
 * selected position, and lets the user drag, fling and snap it. Touch moves and scroller frames
 * both feed scrollBy. scrollBy shifts a pixel offset and, whenever that offset passes a gap
 * threshold, rotates a five-slot index window and updates the position. A fling ends in a short
 * adjust scroll that snaps the nearest row to the centre. Layout has to run before drawing or
 * scrolling, because updateSelector derives the row height, baseline offset and gap threshold from
 * the measured size and the font metrics.
 */
package ym.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.garvibex.droid.R;

public class QuickPicker extends View {
	
	static final boolean DEBUG = false;
	
	private static final String TAG = "QuickPicker";
	
	/**
	 * Flings use the platform maximum velocity divided by this, which caps how fast and far one
	 * fling travels.
	 */
	private static final int MAX_FLING_VELOCITY_ADJUSTMENT = 6;
	private static final int ADJUSTMENT_DURATION_MS = 400;
	private static final int DEFAULT_ITEM_HEIGHT = 40;
	private static final int DEFAULT_TEXT_SIZE = 20;
	private static final int DEFAULT_TEXT_COLOR = 0xFF222222;
	private static final int DISPLAY_ITEM_COUNT = 5;
	private static final int MIDDLE_ITEM_INDEX = 2;
	private static final float FADING_EDGE_STRENGTH = 0.8f;
	
	/**
	 * Maps each adapter index in the window to its text; updateSelectorIndices clears and refills
	 * it, and out-of-range indices map to an empty string.
	 */
	private SparseArray<String> mSelectorIndicesCache = new SparseArray<String>();
	/**
	 * Adapter indices of the five visible rows from top to bottom, with slot MIDDLE_ITEM_INDEX
	 * holding the current position after a rebuild.
	 */
	private int[] mSelectorIndices = new int[DISPLAY_ITEM_COUNT];
	
	private Paint mPaint;
	
	private int mTextColor;
	private int mLightTextColor;
    
    private Drawable mSelector;
    
    private int mSelectorLineHeight;
    private int mSelectorLineColor;
	
	/**
	 * Row height from attributes, used for wrap-content sizing and for the selector band.
	 */
	private int mItemHeight;
	/**
	 * Measured height divided by five, used for all row spacing and scrolling.
	 */
	private int mMeasureItemHeight;
	/**
	 * How far mScrollOffset may drift from mInitialScrollOffset before the window rotates by one
	 * row.
	 */
	private int mSelectorGapHeight;
	private int mInitialScrollOffset;
	/**
	 * Baseline y of the top row; it equals mInitialScrollOffset at rest.
	 */
	private int mScrollOffset;
	
	private Scroller mFlingScroller;
	private Scroller mAdjustScroller;
	/**
	 * Last scroller y already applied; 0 marks a fresh scroller so computeScroll starts from
	 * getStartY.
	 */
	private int mPreviousScrollerY;
	
	private float mLastDownY;
	private float mLastMoveY;
	private VelocityTracker mVelocityTracker;
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	private int mTouchSlop;
	
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	
	private int mPosition;
	private Adapter mAdapter;
	private boolean mCyclic;
	private OnPositionChangeListener mOnPositionChangeListener;
	private OnScrollListener mOnScrollListener;
	
	public QuickPicker(Context context) {
		super(context);
		init(context, null);
	}

	public QuickPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	@Override
	protected float getTopFadingEdgeStrength() {
		return FADING_EDGE_STRENGTH;
	}
	
	@Override
	protected float getBottomFadingEdgeStrength() {
		return FADING_EDGE_STRENGTH;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		// With no width limit the view measures zero wide.
		int width = widthMode != MeasureSpec.UNSPECIFIED ? widthSize : 0;
		
		int height = 0;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = mItemHeight * DISPLAY_ITEM_COUNT;
			height = Math.min(height, heightSize);
		} else {
			height = mItemHeight * DISPLAY_ITEM_COUNT;
		}
		
		// For example, density 2 gives mItemHeight 80 and a wrap-content height of 400; under
		// AT_MOST 300 the height becomes 300 and each row is 60 pixels.
		mMeasureItemHeight = height / DISPLAY_ITEM_COUNT;
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Offsets depend on the final height, so they are recomputed only when the bounds change.
		if (changed) {
			updateSelector();
			updateFadingEdges();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2;
		float y = mScrollOffset;
		
		// cY is the baseline of the middle row at rest, two rows below the initial offset.
		float cY = mInitialScrollOffset + mMeasureItemHeight * (DISPLAY_ITEM_COUNT / 2);
		
		int[] selectorIndices = mSelectorIndices;
		
		for (int i = 0; i < selectorIndices.length; i++) {
			String scrollSelectorValue = mSelectorIndicesCache.get(selectorIndices[i]);
			
			// Rows within one row of the centre blend colours: transfer 0 at the centre gives
			// mLightTextColor, rising linearly to mTextColor one row away; 20 pixels off with
			// 80-pixel rows gives mix 0.25, three quarters light colour.
			float transfer = Math.abs(cY - y);
			if (transfer < mMeasureItemHeight) {
				transfer /= mMeasureItemHeight;
				mPaint.setColor(mixColor(mTextColor, mLightTextColor, transfer));
			} else {
				mPaint.setColor(mTextColor);
			}
			
			canvas.drawText(scrollSelectorValue, x, y, mPaint);
			
			y += mMeasureItemHeight;
		}
		
		if (mSelector != null) {
			int centerY = getHeight() / 2;
			int halfItemHeight = mItemHeight / 2;
			// The selector band is centred on the view and mItemHeight tall, independent of the
			// measured row height.
			mSelector.setBounds(0, centerY - halfItemHeight, getWidth(), centerY + halfItemHeight);
			mSelector.draw(canvas);
		}
		
		if (mSelectorLineHeight > 0) {
			int centerY = getHeight() / 2;
			int halfItemHeight = mItemHeight / 2;
			int halfLineHeight = mSelectorLineHeight / 2;
			
			mPaint.setColor(mSelectorLineColor);
			
			// Two lines mSelectorLineHeight thick straddle the top and bottom edges of that band.
			canvas.drawRect(0, centerY - halfItemHeight - halfLineHeight, 
					getWidth(), centerY - halfItemHeight + halfLineHeight, mPaint);
			canvas.drawRect(0, centerY + halfItemHeight - halfLineHeight, 
					getWidth(), centerY + halfItemHeight + halfLineHeight, mPaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		
		// With no adapter or an empty one, events are returned unhandled.
		if (isEnabled() && mAdapter != null && mAdapter.getCount() != 0) {
			handled = true;
			
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			
			mVelocityTracker.addMovement(event);
			
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastDownY = mLastMoveY = event.getY();
				
				// A touch stops any running animation; only an interrupted fling reports idle
				// here, since an adjust scroll already runs in the idle state.
				if (!mFlingScroller.isFinished()) {
					mFlingScroller.forceFinished(true);
					mAdjustScroller.forceFinished(true);
					onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
				} else if (!mAdjustScroller.isFinished()) {
					mFlingScroller.forceFinished(true);
					mAdjustScroller.forceFinished(true);
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				float currentMoveY = event.getY();
				
				// Dragging starts only once the finger is more than the touch slop from the down
				// point; the move that crosses it does not scroll, and later moves scroll by the
				// distance since the previous move.
				if (mScrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					int deltaDownY = (int) Math.abs(currentMoveY - mLastDownY);
					if (deltaDownY > mTouchSlop) {
						onScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
					}
				} else {
					int deltaMoveY = (int) (currentMoveY - mLastMoveY);
					scrollBy(0, deltaMoveY);
					invalidate();
				}
				mLastMoveY = currentMoveY;
				
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Velocity is in pixels per second, capped at the reduced maximum; a fast release
				// flings, a slow one snaps straight to the nearest row.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
				int initialVelocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(initialVelocity) > mMinimumFlingVelocity) {
					doFling(initialVelocity);
					onScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
				} else {
					doScrollAdjusted();
					onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
				}
				
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				
				break;
			}
		}
		
		return handled;
	}
	
	@Override
	public void computeScroll() {
		// The fling scroller takes priority; the adjust scroller is stepped only once the fling
		// has finished.
		Scroller scroller = mFlingScroller;
		if (scroller.isFinished()) {
			scroller = mAdjustScroller;
			if (scroller.isFinished())
				return;
		}
		
		scroller.computeScrollOffset();
		int currentScrollerY = scroller.getCurrY();
		
		// Only the change since the last frame is applied, so the scroller's absolute coordinates
		// do not matter.
		if (mPreviousScrollerY == 0) {
			mPreviousScrollerY = scroller.getStartY();
		}
		
		scrollBy(0, currentScrollerY - mPreviousScrollerY);
		mPreviousScrollerY = currentScrollerY;
		
		// The final frame hands over to onScrollerFinished instead of requesting another frame.
		if (scroller.isFinished()) {
			onScrollerFinished(scroller);
		} else {
			invalidate();
		}
	}
	
	/**
	 * Overrides View.scrollBy without calling super, so the view's own scroll position never
	 * changes; x is ignored and only mScrollOffset and the index window move.
	 */
	@Override
	public void scrollBy(int x, int y) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		
		int count = mAdapter.getCount();
		
		int[] selectorIndices = mSelectorIndices;
		
		// Without wrapping, dragging down at the first item or up at the last pins the offset at
		// rest.
		if (!mCyclic && y > 0 && selectorIndices[MIDDLE_ITEM_INDEX] <= 0) {
			mScrollOffset = mInitialScrollOffset;
			return;
		}
		
		if (!mCyclic && y < 0 && selectorIndices[MIDDLE_ITEM_INDEX] >= count - 1) {
			mScrollOffset = mInitialScrollOffset;
			return;
		}
		
		mScrollOffset += y;
		
		// Positive y moves content down. Each time the offset drifts past the gap, it is pulled
		// back one row and the window shifts toward earlier items; with 80-pixel rows and gap 40,
		// an offset 50 above rest becomes 30 below rest and the previous item becomes the middle.
		while (mScrollOffset - mInitialScrollOffset > mSelectorGapHeight) {
			mScrollOffset -= mMeasureItemHeight;
			decrementSelectorIndices(selectorIndices);
			setPositionInternal(selectorIndices[MIDDLE_ITEM_INDEX], false, true);
			
			// Reaching the first item without wrapping resets the offset, which also ends the
			// loop.
			if (!mCyclic && selectorIndices[MIDDLE_ITEM_INDEX] <= 0) {
				mScrollOffset = mInitialScrollOffset;
			}
		}
		
		// Mirror case for upward movement, shifting toward later items.
		while (mScrollOffset - mInitialScrollOffset < -mSelectorGapHeight) {
			mScrollOffset += mMeasureItemHeight;
			incrementSelectorIndices(selectorIndices);
			setPositionInternal(selectorIndices[MIDDLE_ITEM_INDEX], false, true);
			
			if (!mCyclic && selectorIndices[MIDDLE_ITEM_INDEX] >= count - 1) {
				mScrollOffset = mInitialScrollOffset;
			}
		}
	}
	
	private void init(Context context, AttributeSet attrs) {
		final float density = context.getResources().getDisplayMetrics().density;
		final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		
		final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity() / MAX_FLING_VELOCITY_ADJUSTMENT;
		
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuickPicker);
		// Defaults are 40dp rows, 20sp text and wrapping on; the light colour defaults to the text
		// colour, which makes the centre blend a plain colour.
		mItemHeight = (int) (DEFAULT_ITEM_HEIGHT * density);
		mItemHeight = typedArray.getDimensionPixelSize(R.styleable.QuickPicker_ymItemHeight, mItemHeight);
		
		mTextColor = typedArray.getColor(R.styleable.QuickPicker_ymTextColor, DEFAULT_TEXT_COLOR);
		mLightTextColor = typedArray.getColor(R.styleable.QuickPicker_ymLightTextColor, mTextColor);
		
		int textSize = (int) (DEFAULT_TEXT_SIZE * scaledDensity);
		textSize = typedArray.getDimensionPixelSize(R.styleable.QuickPicker_ymTextSize, textSize);
		
		mCyclic = typedArray.getBoolean(R.styleable.QuickPicker_ymCyclic, true);
		
		mSelector = typedArray.getDrawable(R.styleable.QuickPicker_ymSelector);
		mSelectorLineHeight = typedArray.getDimensionPixelOffset(R.styleable.QuickPicker_ymSelectorLineHeight, 0);
		mSelectorLineColor = typedArray.getColor(R.styleable.QuickPicker_ymSelectorLineColor, 0);
		
		typedArray.recycle();
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		mFlingScroller = new Scroller(context, null);
		// Flings use the default interpolation, while snaps decelerate.
		mAdjustScroller = new Scroller(context, new DecelerateInterpolator(2.5f));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
			setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
	}
	
	private void updateFadingEdges() {
		// Fade length is a quarter of the height outside the centre row, e.g. (400 - 80) / 4 = 80.
		int height = (getHeight() - mMeasureItemHeight) / 4;
		setVerticalFadingEdgeEnabled(true);
		setFadingEdgeLength(height);
	}
	
	private void updateSelector() {
		updateSelectorIndices();
		
		float textGapCount = mSelectorIndices.length;
		
		// The gap is the free height per row once five text-size lines are removed: height 400 and
		// text size 40 give (400 - 200) / 5 = 40 after rounding.
		int totalTextHeight = (int) (textGapCount * mPaint.getTextSize());
		float totalTextGapHeight = getHeight() - totalTextHeight;
		// 至少半行：换行后偏移不会立即越过另一侧的界限
		mSelectorGapHeight = Math.max((int) (totalTextGapHeight / textGapCount
				+ 0.5f), mMeasureItemHeight / 2);
		
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// move shifts the baseline so the font box is centred in a row; top -20 and bottom 5 give
		// 12.5 - 5, truncated to 7, so with 80-pixel rows the top baseline starts at 47.
		int move = (int) ((fm.bottom - fm.top) / 2.f - fm.bottom);
		
		mInitialScrollOffset = mMeasureItemHeight / 2 + move;
		mScrollOffset = mInitialScrollOffset;
	}
	
	private void updateSelectorIndices() {
		mSelectorIndicesCache.clear();
		
		int[] selectorIndices = mSelectorIndices;
		// Slots run from position-2 to position+2; with wrapping, 10 items and position 0 give 8,
		// 9, 0, 1, 2, while without it -2 and -1 become blank rows.
		int current = mPosition;
		for (int i = 0; i < mSelectorIndices.length; i++) {
			int selectorIndex = current + (i - MIDDLE_ITEM_INDEX);
			if (mCyclic) {
				selectorIndex = getCyclicSelectorIndex(selectorIndex);
			}
			selectorIndices[i] = selectorIndex;
			
			ensureCachedSelector(selectorIndices[i]);
		}
	}
	
	/**
	 * Only a finished fling triggers the snap; a finished snap leaves the state idle.
	 */
	private void onScrollerFinished(Scroller scroller) {
		if (scroller == mFlingScroller) {
			doScrollAdjusted();
			onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}
	
	/**
	 * Listeners hear only actual changes of state.
	 */
	private void onScrollStateChange(int scrollState) {
		if (mScrollState != scrollState) {
            mScrollState = scrollState;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChange(this, scrollState);
            }
        }
	}
	
	private boolean doScrollAdjusted() {
		boolean scrolled = false;
		
		// Snaps to the nearer row: beyond half a row it targets the neighbouring row, so with
		// 80-pixel rows an offset 50 above rest gives deltaY -50, adjusted to 30, which carries
		// scrollBy past the gap and rotates the window. Returns false when already at rest.
		int deltaY = mInitialScrollOffset - mScrollOffset;
		if (deltaY != 0) {
			scrolled = true;
			mPreviousScrollerY = 0;
			
			if (Math.abs(deltaY) > mMeasureItemHeight / 2) {
				deltaY += deltaY > 0 ? -mMeasureItemHeight : mMeasureItemHeight;
			}
			
			mAdjustScroller.startScroll(0, 0, 0, deltaY, ADJUSTMENT_DURATION_MS);
			invalidate();
		}
		
		return scrolled;
	}
	
	private void doFling(int velocityY) {
		mPreviousScrollerY = 0;
		
		// Downward flings start at 0 and upward ones at the top, so the movement has room within
		// 0..Integer.MAX_VALUE; only the deltas are applied.
		if (velocityY > 0) {
			mFlingScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
		} else {
			mFlingScroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
		}
		
		invalidate();
	}
	
	/**
	 * Maps values from -count to 2*count-1 into 0..count-1; with 10 items, 12 becomes 2 and -1
	 * becomes 9. Returns the value unchanged when there are no items.
	 */
	private int getCyclicSelectorIndex(int selectorIndex) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return selectorIndex;
		}
		
		int count = mAdapter.getCount();
		
		if (selectorIndex >= count) {
			selectorIndex = (selectorIndex - count) % count;
		} else if (selectorIndex < 0) {
			selectorIndex = (count + selectorIndex) % count;
		}
		
		return selectorIndex;
	}
	
	/**
	 * Moves every slot up by one and fills the last slot with the index after the old last one,
	 * wrapping to 0 when cyclic; without wrapping it can exceed the item count.
	 */
	private void incrementSelectorIndices(int[] selectorIndices) {
		System.arraycopy(selectorIndices, 1, selectorIndices, 0, selectorIndices.length - 1);
		
		int nextScrollSelectorIndex = selectorIndices[selectorIndices.length - 2] + 1;
		if (mCyclic && nextScrollSelectorIndex >= mAdapter.getCount()) {
            nextScrollSelectorIndex = 0;
        }
		selectorIndices[selectorIndices.length - 1] = nextScrollSelectorIndex;
		
		getCyclicSelectorIndex(nextScrollSelectorIndex);
	}
	
	/**
	 * Moves every slot down by one and fills the first slot with the index before the old first
	 * one, wrapping to the last item when cyclic.
	 */
	private void decrementSelectorIndices(int[] selectorIndices) {
		System.arraycopy(selectorIndices, 0, selectorIndices, 1, selectorIndices.length - 1);
		
		int nextScrollSelectorIndex = selectorIndices[1] - 1;
		if (mCyclic && nextScrollSelectorIndex < 0) {
            nextScrollSelectorIndex = mAdapter.getCount() - 1;
        }
		selectorIndices[0] = nextScrollSelectorIndex;
		
		getCyclicSelectorIndex(nextScrollSelectorIndex);
	}
	
	/**
	 * Text is fetched at most once per index between rebuilds; a missing adapter or out-of-range
	 * index caches an empty string.
	 */
	private void ensureCachedSelector(final int selectorIndex) {
		SparseArray<String> cache = mSelectorIndicesCache;
		String scrollSelectorValue = cache.get(selectorIndex);
		if (scrollSelectorValue == null) {
			if (mAdapter != null && selectorIndex >= 0 && selectorIndex < mAdapter.getCount()) {
				scrollSelectorValue = mAdapter.getText(selectorIndex);
			} else {
				scrollSelectorValue = "";
			}
			cache.put(selectorIndex, scrollSelectorValue);
		}
	}
	
	/**
	 * Rebuilds the window around mPosition, which is kept as is and not clamped to the new count.
	 */
	public void setAdapter(Adapter adapter) {
		if (mAdapter != adapter) {
			mAdapter = adapter;
			updateSelectorIndices();
		}
	}
	
	public Adapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * force makes an unchanged position still rebuild the window, and no position listener is
	 * called; the call is ignored until an adapter with items is set.
	 */
	public void setPosition(int position) {
		setPositionInternal(position, true, false);
	}
	
	/**
	 * Non-cyclic positions are clamped, so 15 with 10 items becomes 9; cyclic ones wrap.
	 */
	private void setPositionInternal(int current, boolean force, boolean notifyChange) {
		if (mPosition == current && !force) {
			return;
		}
		
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		
		int count = mAdapter.getCount();
		int cyclicSelectorIndex = mCyclic ? getCyclicSelectorIndex(current) 
				: Math.min(Math.max(current, 0), count - 1);
		
		int previous = mPosition;
		mPosition = cyclicSelectorIndex;
		if (notifyChange) {
			notifyChange(previous, cyclicSelectorIndex);
		}
		updateSelectorIndices();
		invalidate();
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	private void notifyChange(int previous, int current) {
		if (mOnPositionChangeListener != null) {
			mOnPositionChangeListener.onPositionChange(this, previous, current);
		}
	}
	
	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		mOnPositionChangeListener = listener;
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }
	
	/**
	 * Blends each channel linearly, where mix 1 gives colorA and 0 gives colorB, then masks each
	 * result back into its own channel.
	 */
	private int mixColor(int colorA, int colorB, float mix) {
		int a = (int) ((colorA & 0xff000000) * mix + (colorB & 0xff000000) * (1 - mix));
		int r = (int) ((colorA & 0xff0000) * mix + (colorB & 0xff0000) * (1 - mix));
		int g = (int) ((colorA & 0xff00) * mix + (colorB & 0xff00) * (1 - mix));
		int b = (int) ((colorA & 0xff) * mix + (colorB & 0xff) * (1 - mix));
		
		return (a & 0xff000000) | (r & 0xff0000) | (g & 0xff00) | (b & 0xff);
	}
	
	/**
	 * getText is called only for indices from 0 to getCount()-1.
	 */
	public static interface Adapter {
		
		public String getText(int position);
		public int getCount();
		
	}
	
	/**
	 * Called during scrolling each time the middle row changes, with the old and new positions;
	 * setPosition does not call it.
	 */
	public interface OnPositionChangeListener {
		
		public void onPositionChange(QuickPicker picker, int previous, int current);
		
	}
	
	/**
	 * Reports transitions between idle, dragging and flinging; the snap after a release runs in
	 * the idle state.
	 */
	public interface OnScrollListener {
		
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
		public static final int SCROLL_STATE_FLING = 2;
		
		public void onScrollStateChange(QuickPicker view, int scrollState);

	}

}

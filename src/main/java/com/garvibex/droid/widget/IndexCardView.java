/*
 * Shows a deck of cards from a CardListener by stacking up to four children in one spot, with the
 * deeper ones drawn smaller, lower and more tinted. A vertical drag changes mProgress. Dragging up
 * lifts the front card off the top while the cards behind grow toward the front slot. Dragging
 * down pulls the previous card back in from above. On release, SmoothRunnable animates mProgress
 * back to zero or to the full height; reaching the full height makes setProgress recycle the front
 * view to the back and call onNextCard. Touch handling, drawing and the animation all share
 * mProgress, mFirstPosition and the child order.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Child order is the reverse of the deck order. The last child is the front card at position
 * mFirstPosition, and child index i holds position mFirstPosition + childCount - 1 - i.
 */
public class IndexCardView extends ViewGroup {
    static final boolean DEBUG = true;
    private static final String TAG = "IndexCardView";
    private static final int SMOOTH_DURATION = 200;
    private static final int MIN_FLING_VELOCITY = 400;
    private static final int MIN_DISTANCE_FOR_FLING = 100;
    private CardListener mCardListener;
    private Interpolator mScrollAnimationInterpolator;
    /**
     * Resting scale of the card one step behind the front; mCScale is the scale for the cards two
     * and three steps behind.
     */
    private float mBScale;
    private float mCScale;
    /**
     * Front child's height, used to shift the scaled back cards down so their lower edges show.
     */
    private int mNormalHeight;
    private final RectF mRectCover;
    private final Paint mPaintCover;
    private SmoothRunnable mCurrentSmoothRunnable;
    private float mTouchSlop;
    private float mLastMotionY;
    private float mLastMotionX;
    /**
     * Full drag travel, equal to the measured height including padding; progress reaching it means
     * the front card has gone.
     */
    private int mTotalProgress;
    private float mInitialMotionY;
    /**
     * Pixels the front card is lifted, normally 0..mTotalProgress, though performDrag allows
     * values down to -(mTotalProgress - 1).
     */
    private int mProgress;
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    private int mFlingDistance;
    private int mFirstPosition;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    /**
     * Set once a gesture moves sideways past the slop before any vertical drag starts, so the rest
     * of that gesture is left to the children.
     */
    private boolean mIsUnableToDrag;

    public IndexCardView(Context context) {
        super(context);
        mRectCover = new RectF();
        mPaintCover = new Paint();
        init(context);
    }

    public IndexCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRectCover = new RectF();
        mPaintCover = new Paint();
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int h = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Each child is measured to exactly the padded content area, so all cards share one size.
        int childmw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childmh = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        measureChildren(childmw, childmh);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mTotalProgress = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mRectCover.left = 0F;
        mRectCover.top = 0F;
        mRectCover.right = getMeasuredWidth();
        mRectCover.bottom = getMeasuredHeight();

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            // All children are placed at the same padded corner; the stacked look comes only from
            // the transforms in drawView.
            v.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        }

        if (getChildCount() > 0) {
            mNormalHeight = getChildAt(getChildCount() - 1).getHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Up or cancel ends the gesture: the flags reset, the velocity tracker is released, and
        // nothing is intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag
            mIsBeingDragged = false;
            mIsUnableToDrag = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }

        // After the down, a gesture keeps its decided outcome: an active drag keeps intercepting
        // and a sideways one is never taken.
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }

            if (mIsUnableToDrag) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getX();
                final float x_diff = Math.abs(x - mLastMotionX);
                final float y = ev.getY();
                final float y_diff = y - mLastMotionY;

                final float abs_y_diff = Math.abs(y_diff);
                // A drag starts only when vertical movement passes the touch slop and exceeds the
                // horizontal movement.
                if (abs_y_diff > mTouchSlop && abs_y_diff > x_diff) {
                    mIsBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent(true);
                    mLastMotionX = x;
                    // Moving up starts at progress 0 with mLastMotionY at the slop edge, so the
                    // card does not jump by the slop. With slop 16, a down at y 500 and a move to
                    // 480 set mLastMotionY to 484, and performDrag adds 4.
                    if (y_diff < 0) {
                        mLastMotionY = mInitialMotionY - mTouchSlop;
                        mProgress = 0;
                    } else {
                        // Moving down is a drag only when a previous card exists. That card goes
                        // on top, lifted almost the full height so it slides in from above: height
                        // 1000 and slop 16 give progress 984. Otherwise the drag is dropped and
                        // the next move is tested again.
                        mLastMotionY = mInitialMotionY + mTouchSlop;
                        if (mFirstPosition > 0) {
                            mProgress = (int) (mTotalProgress - mTouchSlop);
                            addPreviousCard();
                        } else {
                            mIsBeingDragged = false;
                        }
                    }

                } else if (x_diff > mTouchSlop) {
                    mIsUnableToDrag = true;
                }

                if (mIsBeingDragged) {
                    // Scroll to follow the motion event
                    performDrag(y);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                mLastMotionX = x;
                mLastMotionY = y;
                mInitialMotionY = y;
                mIsUnableToDrag = false;

                // A down during the settle animation stops it and catches the card at its current
                // progress, starting a drag at once.
                if (mCurrentSmoothRunnable != null) {
                    mCurrentSmoothRunnable.stop();
                    mIsBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent(true);
                } else {
                    mIsBeingDragged = false;
                }
                break;
            }
        }

        // The tracker also sees intercepted events, so the release velocity includes movement from
        // before the drag began.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                mInitialMotionY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Same drag-start test as in onInterceptTouchEvent, for gestures that reach this
                // view directly; there is no sideways-abort state here.
                if (!mIsBeingDragged) {
                    final float x = ev.getX();
                    final float x_diff = Math.abs(x - mLastMotionX);
                    final float y = ev.getY();
                    final float y_diff = y - mLastMotionY;

                    final float abs_y_diff = Math.abs(y_diff);
                    if (abs_y_diff > mTouchSlop && abs_y_diff > x_diff) {
                        mIsBeingDragged = true;
                        requestParentDisallowInterceptTouchEvent(true);
                        mLastMotionX = x;
                        if (y_diff < 0) {
                            mLastMotionY = mInitialMotionY - mTouchSlop;
                            mProgress = 0;
                        } else {
                            mLastMotionY = mInitialMotionY + mTouchSlop;
                            if (mFirstPosition > 0) {
                                mProgress = (int) (mTotalProgress - mTouchSlop);
                                addPreviousCard();
                            } else {
                                mIsBeingDragged = false;
                            }
                        }
                    }
                }

                if (mIsBeingDragged) {
                    final float y = ev.getY();
                    performDrag(y);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;

                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per second, capped at the platform maximum; a negative
                    // Y velocity means an upward fling.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity();

                    // The card leaves if it is flung up faster than mMinimumVelocity or lifted
                    // more than mFlingDistance; otherwise it settles back to 0. At density 2 the
                    // distance is 200 px, so a lift of 201 px sends it off. A previous card pulled
                    // in from above therefore stays only if it is pulled below that distance.
                    if (initialVelocity < -mMinimumVelocity || mProgress > mFlingDistance) {
                        smoothTo(mTotalProgress, 0);
                    } else {
                        smoothTo(0, 0);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    smoothTo(0, 0);
                }
                break;
            }
        }

        // Every event is consumed, so this view keeps receiving the gesture.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        // Centre of the padded area, used as the pivot for scaling the back cards.
        final float cx = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2F;
        final float cy = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2F;
        final int childcount = getChildCount();
        for (int i = 0; i < childcount; i++) {
            // The deepest card is drawn first and the front card last, so the front card paints
            // over the rest.
            final int position = childcount - 1 - i;
            // Progress mapped to 0..255; 500 of 1000 gives 127.
            final int alpha = (int) (mProgress * 255F / mTotalProgress);
            drawView(canvas, position, drawingTime, alpha, cx, cy);
        }
    }

    protected void drawView(Canvas canvas, int screen, long drawingTime, int alpha, float cx,
            float cy) {
        if (screen >= 4) {
            return;
        }

        // screen counts back from the front, so screen 0 is the last child.
        final View c = getChildAt(getChildCount() - 1 - screen);
        canvas.save();
        if (screen == 0) {
            canvas.translate(0, -mProgress);
            drawChild(canvas, c, drawingTime);
        } else if (screen == 1) {
            // Screen 1 scales from mBScale at progress 0 to 1 at full progress, and its downward
            // shift mt shrinks to 0, so it ends exactly in the front slot. A front height of 900
            // and bottom padding of 60 give mt = 45 + 20 = 65.
            float s = mBScale + (float) mProgress / mTotalProgress * (1 - mBScale);
            float mt = mNormalHeight * (1 - mBScale) / 2 + getPaddingBottom() / 3F;
            float t = mt + (float) mProgress / mTotalProgress * (0 - mt);
            // Scaling comes first, so the following translation is measured in scaled units.
            canvas.scale(s, s, cx, cy);
            canvas.translate(0, t);
            drawChild(canvas, c, drawingTime);
            // The tint fades from 85 to 0 as alpha runs to 255, ending at the front card's
            // untinted look. Screens 2 and 3 fade from 170 to 85 and from 255 to 170.
            mPaintCover.setAlpha(85 - alpha / 3);
            canvas.drawRect(mRectCover, mPaintCover);
        } else if (screen == 2) {
            // Screen 2 moves from screen 3's pose to screen 1's resting pose; with the numbers
            // above, vt = 90 + 40 = 130 shrinks toward 65.
            float s = mCScale + (float) mProgress / mTotalProgress * (mBScale - mCScale);
            float mt = mNormalHeight * (1 - mBScale) / 2 + getPaddingBottom() / 3F;
            float vt = mNormalHeight * (1 - mCScale) / 2 + getPaddingBottom() * 2F / 3F;
            float t = vt + (float) mProgress / mTotalProgress * (mt - vt);
            canvas.scale(s, s, cx, cy);
            canvas.translate(0, t);
            drawChild(canvas, c, drawingTime);
            mPaintCover.setAlpha(170 - alpha / 3);
            canvas.drawRect(mRectCover, mPaintCover);
        } else if (screen == 3) {
            float vt = mNormalHeight * (1 - mCScale) / 2 + getPaddingBottom() * 2F / 3F;
            canvas.scale(mCScale, mCScale, cx, cy);
            canvas.translate(0, vt);
            drawChild(canvas, c, drawingTime);
            mPaintCover.setAlpha(255 - alpha / 3);
            canvas.drawRect(mRectCover, mPaintCover);
        }
        canvas.restore();
    }

    private void init(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);

        // SRC_ATOP paints the cover only over pixels already on the canvas, tinting them instead
        // of filling empty space.
        mPaintCover.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mBScale = 0.9F;
        mCScale = 0.8F;

        // In the layout editor the paint keeps its default color.
        if (!isInEditMode()) {
            mPaintCover.setColor(0xFFEBEFEF);
        }
    }

    private void performDrag(float y) {
        // The previous y minus the new y, so moving the finger up raises progress and moving it
        // down lowers it.
        int deltaY = (int) (mLastMotionY - y);
        mLastMotionY = y;
        int oldY = mProgress;

        int newY = oldY + deltaY;

        // Clamped to ±(mTotalProgress - 1), so dragging alone never reaches the full height; only
        // smoothTo can trigger the advance in setProgress.
        newY = Math.min(mTotalProgress - 1, Math.max(-mTotalProgress + 1, newY));

        final boolean changed = oldY != newY;
        if (changed) {
            setProgress(newY);
        }
    }

    /**
     * Cancels any running animation and animates mProgress to `to` over SMOOTH_DURATION ms; if
     * progress already equals `to`, nothing is posted.
     */
    public void smoothTo(int to, long delay) {
        if (mCurrentSmoothRunnable != null) {
            mCurrentSmoothRunnable.stop();
        }

        int from = mProgress;
        if (from != to) {
            // Created before the runnable because its constructor copies the current interpolator.
            if (mScrollAnimationInterpolator == null) {
                mScrollAnimationInterpolator = new LinearInterpolator();
            }
            mCurrentSmoothRunnable = new SmoothRunnable(from, to, SMOOTH_DURATION);
            if (delay > 0) {
                postDelayed(mCurrentSmoothRunnable, delay);
            } else {
                post(mCurrentSmoothRunnable);
            }
        }
    }

    private void requestParentDisallowInterceptTouchEvent(boolean b) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(b);
        }
    }

    private void setProgress(int progress) {
        mProgress = progress;
        // Reaching the full height completes the advance: the front child is removed, rebound past
        // the deepest card and re-added at the back, and progress returns to 0. With
        // mFirstPosition 0 and four children, the view is reused for position 1 + 3 = 4; past the
        // end of the list it is not re-added.
        if (mProgress >= mTotalProgress) {
            mFirstPosition++;
            mProgress = 0;
            View c = getChildAt(getChildCount() - 1);
            removeView(c);
            addNextCard(c);

            if (mCardListener != null) {
                mCardListener.onNextCard();
            }
        }
        invalidate();
    }

    /**
     * Null without a listener, with no cards, or for a position outside 0..getCount()-1; otherwise
     * the listener binds the position, possibly reusing view.
     */
    private View getCardView(int position, View view) {
        return !isEmpty() && position >= 0 && position < mCardListener.getCount() ? mCardListener.getView(
                position, view) : null;
    }

    private void addNextCard(View view) {
        // Runs after the front child was removed, so this is the position just past the deepest
        // remaining card.
        int position = mFirstPosition + getChildCount();
        view = getCardView(position, view);
        if (view != null) {
            addView(view, 0);
        }
    }

    private void addPreviousCard() {
        // Steps the front back one position and adds that card as the last child, on top. With
        // more than three children the back view is recycled, so the child count stays the same.
        mFirstPosition--;
        View view;
        if (getChildCount() > 3) {
            view = getChildAt(0);
            removeView(view);
            view = getCardView(mFirstPosition, view);
            addView(view);
        } else {
            view = getCardView(mFirstPosition, null);
            addView(view);
        }
    }

    public int getLastCardPosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    public boolean isEmpty() {
        return mCardListener == null || mCardListener.getCount() == 0;
    }

    /**
     * Rebinds the deck to the listener's current data. It clamps the front position, trims
     * children from the back to at most four or the remaining count, rebinds existing children in
     * place and adds missing ones behind.
     */
    public void refreshCards() {
        int count = 0;
        if (isEmpty()) {
            removeAllViews();
        } else {
            if (mFirstPosition >= mCardListener.getCount()) {
                mFirstPosition = mCardListener.getCount() - 1;
            }

            int nNowChildCount = getChildCount();
            // With count 10 and mFirstPosition 8 this gives 2, so four children lose the two at
            // the back.
            int nCardsCount = Math.min(4, mCardListener.getCount() - mFirstPosition);
            if (nCardsCount < nNowChildCount) {
                removeViews(0, nNowChildCount - nCardsCount);
                nNowChildCount = nCardsCount;
            }
            count = 0;
            while (count < nCardsCount) {
                if (count < nNowChildCount) {
                    // The return value is ignored, so for existing children the listener must
                    // update the passed view itself.
                    getCardView(mFirstPosition + count, getChildAt(nNowChildCount - 1 - count));
                } else {
                    View view = getCardView(mFirstPosition + count, null);
                    if (view != null) {
                        // New cards go in at index 0, behind those already present.
                        addView(view, 0);
                    }
                }
                count++;
            }
        }
    }

    public void setCardListener(CardListener cardListener) {
        // Setting the listener adds no views; refreshCards does.
        this.mCardListener = cardListener;
    }

    public CardListener getCardListener() {
        return mCardListener;
    }

    /**
     * Animates mProgress one frame at a time, reposting through postOnAnimation until it reaches
     * its target or stop is called.
     */
    final class SmoothRunnable implements Runnable {
        private final int mFromProgress;
        private final int mToProgress;
        private final long mDuration;

        private boolean mContinueRunning = true;
        private long mStartTime = -1;
        private int mCurrentProgress = -1;
        private final Interpolator mInterpolator;

        public SmoothRunnable(int from, int to, long duration) {
            mFromProgress = from;
            mToProgress = to;
            mInterpolator = mScrollAnimationInterpolator;
            mDuration = duration;
        }

        @Override
        public void run() {
            /**
             * Only set mStartTime if this is the first time we're starting,
             * else actually calculate the progress delta
             */
            if (mStartTime == -1) {
                // The first frame only records the start time; progress changes from the second
                // frame on.
                mStartTime = System.currentTimeMillis();
            } else {
                /**
                 * Elapsed time is normalized to the range 0..1000 in long
                 */
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime))
                        / mDuration;
                // Elapsed time is clamped, so late frames land exactly on the target. From 300 to
                // 0 at 100 of 200 ms: normalized 500, delta round(300 * 0.5) = 150, progress 150.
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaProgress = Math.round((mFromProgress - mToProgress)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentProgress = mFromProgress - deltaProgress;
                // setProgress at the full height resets mProgress to 0, but mCurrentProgress keeps
                // the target, so the loop still ends.
                setProgress(mCurrentProgress);
            }

            // If we're not at the target progress, keep going...
            if (mContinueRunning && mToProgress != mCurrentProgress) {
                ViewCompat.postOnAnimation(IndexCardView.this, this);
            } else {
                // Clearing the field tells onInterceptTouchEvent that no animation is running.
                mCurrentSmoothRunnable = null;
            }
        }

        public void stop() {
            mContinueRunning = false;
            // Also drops a pending first or delayed post.
            removeCallbacks(this);
            mCurrentSmoothRunnable = null;
        }
    }

    /**
     * getView receives a recycled child or null; onNextCard fires after each advance.
     */
    public interface CardListener {
        View getView(int position, View view);

        int getCount();

        void onNextCard();

    }
}

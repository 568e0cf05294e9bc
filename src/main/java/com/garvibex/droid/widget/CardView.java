/*
 * Shows its children as a stack of cards dragged vertically: index 3 is the top card, indices 2
 * and 1 sit behind it scaled down and tinted, and index 0 is at the back. mProgress, on a 0 to
 * 1000 scale, measures how far the top card has moved toward a full-height shift upward. The touch
 * handlers change it while dragging, and after release a Timer task animates it toward 0 or 1000.
 * Every change posts to refreshHandler, which redraws and, at 1000, moves the top card to the back
 * and reports it to the listener.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.garvibex.droid.R;

import java.util.Timer;
import java.util.TimerTask;

public class CardView extends ViewGroup {

	/**
	 * onNeedView gets the back card just before it is moved to the top for a downward drag;
	 * onThrowView gets the thrown top card before it is reinserted at the back.
	 */
	public interface CardThrowsListener {
		public void onNeedView(View v);

		public void onThrowView(View v);
	}

	private float targetProgress;
	/**
	 * True while the snap timer moves mProgress; clearing it makes the next tick cancel the timer,
	 * and a touch down while it is set takes over the card mid-animation.
	 */
	private boolean autoAnim = false;
	private Timer snapTimer = null;
	private TimerTask snapTask = null;
	/**
	 * The default constructor binds it to the looper of the thread that builds the view, so the
	 * timer thread reaches view methods only through it.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dragging clamps at 999.9, so only a snap reaches 1000: the top card is removed,
			// progress reset, the listener told, and the same view inserted at index 0 as the back
			// card.
			if (mProgress >= 1000) {
				View v = getChildAt(getChildCount() - 1);
				removeViewAt(getChildCount() - 1);
				mProgress = 0;
				if (evListener != null) {
					evListener.onThrowView(v);
				}
				addView(v, 0);
			}
			CardView.this.invalidate();
		}
	};

	private float bScale, cScale;

	/**
	 * Height of the top card, stored while drawing index 3 and used for the offsets of the cards
	 * behind.
	 */
	private int normalHeight;

	private RectF rectCover = new RectF();
	private Paint paintCover = new Paint();

	private CardThrowsListener evListener;

	/**
	 * Scaled by density in the constructor; at density 2 the fling distance is 200 and the minimum
	 * velocity 800 pixels per second.
	 */
	private static final int MIN_DISTANCE_FOR_FLING = 100; // dips

	private static final int MIN_FLING_VELOCITY = 400; // dips

	private int mMinimumVelocity;
	private int mMaximumVelocity;

	private float mInitialMotionY;

	private VelocityTracker mVelocityTracker;

	private float mTouchSlop;

	private int mFlingDistance;

	private boolean mIsBeingDragged;
	private boolean mIsUnableToDrag;

	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Top card travel on a 0 to 1000 scale, where 1000 means shifted by the full mDesX, mDesY
	 * offset.
	 */
	private float mProgress;
	private float mDesX;
	private float mDesY;

	/**
	 * Read from the cvMargin attributes, not the view padding; they shrink children in onMeasure
	 * and offset them in onLayout.
	 */
	private int paddingTop;
	private int paddingBottom;
	private int paddingLeft;
	private int paddingRight;

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// SRC_ATOP paints the cover colour only where pixels already exist, so transparent areas
		// stay untinted.
		paintCover.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		final float density = context.getResources().getDisplayMetrics().density;
		final ViewConfiguration configuration = ViewConfiguration.get(context);

		mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mTouchSlop = configuration.getScaledTouchSlop();
		mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CardView);

		paddingTop = a.getDimensionPixelOffset(R.styleable.CardView_cvMarginTop, 0);
		paddingBottom = a.getDimensionPixelOffset(R.styleable.CardView_cvMarginBottom, 0);
		paddingLeft = a.getDimensionPixelOffset(R.styleable.CardView_cvMarginLeft, 0);
		paddingRight = a.getDimensionPixelOffset(R.styleable.CardView_cvMarginRight, 0);

		bScale = a.getFloat(R.styleable.CardView_cvBScale, 0.9f);
		cScale = a.getFloat(R.styleable.CardView_cvCScale, 0.8f);
		int color = a.getColor(R.styleable.CardView_cvCoverColor, 0);
		if (!isInEditMode())
			paintCover.setColor(color);
		a.recycle();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Each child is forced to this view's exact size minus the four margins.
		final int width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft
				- paddingRight;
		final int height = MeasureSpec.getSize(heightMeasureSpec)
				- paddingTop - paddingBottom;

		final int widthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		final int heightSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		measureChildren(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// drawView draws this rectangle after scaling and translating the canvas, so the tint
		// follows each card's transform.
		rectCover.left = 0;
		rectCover.top = 0;
		rectCover.right =  getMeasuredWidth();
		rectCover.bottom = getMeasuredHeight();
		
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// All children share one frame; the stacked look comes only from the transforms in
			// drawView.
			child.layout(paddingLeft, paddingTop, paddingLeft + childWidth,
					paddingTop + childHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}

		final int action = ev.getAction();

		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			mIsUnableToDrag = false;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			return false;
		}

		// Once a gesture is classed as a drag or as horizontal, later events skip classification:
		// drags are taken from children, horizontal gestures never are.
		if (action != MotionEvent.ACTION_DOWN) {
			if (mIsBeingDragged) {
				return true;
			}
			if (mIsUnableToDrag) {
				return false;
			}
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mLastMotionX = ev.getX();
			mLastMotionY = mInitialMotionY = ev.getY();

			mIsUnableToDrag = false;

			// touching while the snap animation runs takes over the drag
			if (autoAnim) {
				autoAnim = false;
				mIsBeingDragged = true;
				requestParentDisallowInterceptTouchEvent(true);
			} else {
				mIsBeingDragged = false;
			}
		}
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float dx = Math.abs(x - mLastMotionX);
			final float y = ev.getY();
			final float dy = y - mLastMotionY;
			final float yDiff = Math.abs(dy);

			// A drag starts only when vertical travel exceeds both the touch slop and the
			// horizontal travel; horizontal travel past the slop first marks the gesture
			// undraggable.
			if (yDiff > mTouchSlop && yDiff > dx) {
				mIsBeingDragged = true;
				requestParentDisallowInterceptTouchEvent(true);
				mLastMotionX = x;

				// mLastMotionY moves to the slop boundary so the slop itself does not count as
				// travel. Upward drags start the top card at 0.1; downward drags first bring the
				// back card to the top at 999.9, so pulling down brings it into place.
				if (dy < 0) {
					mLastMotionY = mInitialMotionY - mTouchSlop;
					mProgress = 0.1f;
				} else {
					mLastMotionY = mInitialMotionY + mTouchSlop;
					if (getPreviousView()) {
						mProgress = 999.9f;
					} else {
						mProgress = 0.1f;
					}
				}
			} else {
				if (dx > mTouchSlop) {
					mIsUnableToDrag = true;
				}
			}

			if (mIsBeingDragged) {
				performDrag(y);
			}
			break;

		}

		// Intercepted events are tracked too, so the release velocity covers the whole gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		return mIsBeingDragged;
	}

	private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
		final ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}

		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getEdgeFlags() != 0) {
			return false;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = mInitialMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The top card always travels straight up by one full view height.
			mDesX = 0;
			mDesY = -getHeight();

			// Same classification as in onInterceptTouchEvent, for gestures no child consumed.
			if (!mIsBeingDragged) {
				final float x = ev.getX();
				final float xDiff = Math.abs(x - mLastMotionX);
				final float y = ev.getY();
				final float dy = y - mLastMotionY;
				final float yDiff = Math.abs(dy);

				if (yDiff > mTouchSlop && yDiff > xDiff) {
					mIsBeingDragged = true;
					requestParentDisallowInterceptTouchEvent(true);
					mLastMotionX = x;

					if (dy < 0) {
						mLastMotionY = mInitialMotionY - mTouchSlop;
						mProgress = 0.1f;
					} else {
						mLastMotionY = mInitialMotionY + mTouchSlop;
						if (getPreviousView()) {
							mProgress = 999.9f;
						} else {
							mProgress = 0.1f;
						}
					}
				}
			}

			if (mIsBeingDragged) {
				final float y = ev.getY();

				performDrag(y);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				snapToProgress(0f);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;

				final VelocityTracker velocityTracker = mVelocityTracker;
				// Pixels per second, capped at the system maximum; negative means upward.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int initialVelocity = (int) velocityTracker.getYVelocity();

				// Throws when released moving upward faster than mMinimumVelocity, or at any
				// upward speed once mProgress passed mFlingDistance; at density 2 an upward
				// release at 300 px/s throws from progress 250 but returns from 150.
				if ((Math.abs(initialVelocity) > mMinimumVelocity && initialVelocity < 0)
						|| ((mProgress > mFlingDistance) && (initialVelocity < 0))) {
					snapToProgress(1000);
				} else {
					snapToProgress(0);
				}
			}
			break;
		}

		return true;
	}

	/**
	 * Upward travel raises progress by its share of the view height times 1000, e.g. 30 px up in a
	 * 600 px view adds 50; clamping to 0.1 to 999.9 leaves throwing to snapToProgress(1000).
	 */
	private void performDrag(float y) {
		final float deltaY = mLastMotionY - y;
		mLastMotionY = y;

		float newProgress = mProgress + (1000 * deltaY / getHeight());

		mProgress = Math.min(999.9f, Math.max(0.1f, newProgress));
		refreshDraw();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Progress at or below 30 gives alpha 0; otherwise progress maps to 0 to 255, e.g. 500
		// gives 127.
		final long drawingTime = getDrawingTime();
		float progress =  mProgress;
		if (Math.abs(progress) <= 30) {
			progress = 0;
		}
		for (int i = 0; i < getChildCount(); i++) {
			int alpha = (int) (Math.abs(progress) * 255 / 1000f);
			drawView(canvas, i, drawingTime, alpha);
		}
	}

	protected void drawView(Canvas canvas, int i, long drawingTime, int alpha) {
		// Only indices 0 to 3 are drawn; progress at or below 40 counts as 0 here so small drags
		// leave the cards behind still.
		if (i < 4) {
			float progress = mProgress;

			if (Math.abs(progress) <= 40) {
				progress = 0;
			}
			View v = getChildAt(i);
			
			float cx = (getWidth() + paddingLeft - paddingRight) / 2f;
			float cy = (getHeight() + paddingTop - paddingBottom) / 2f;

			canvas.save();

			// Indices are drawn from 0 upward, so the cards behind use the normalHeight stored in
			// the previous frame.
			if (i == 3) {
				// draw top

				normalHeight = v.getHeight();

				// Progress 500 moves the top card half the view height up.
				float dx = mDesX * mProgress / (float) 1000;
				float dy = mDesY * mProgress / (float) 1000;
				canvas.translate(dx, dy);

				drawChild(canvas, v, drawingTime);

			} else if (i == 2) {
				// draw 2tab

				float scale = bScale + (Math.abs(progress) / (float) 1000)
						* (1 - bScale);
				// The second card grows from bScale to full size as progress rises, e.g. 0.95 at
				// 500 with the default 0.9, while its rest offset, half its lost height plus a
				// third of the bottom margin, shrinks toward 0.
				float tx = 0;
				float ty = normalHeight * (1 - bScale) / 2 + paddingBottom / (float) 3;
				tx = 0;
				ty = ty + (Math.abs(progress) / (float) 1000) * (0 - ty);

				canvas.scale(scale, scale, cx, cy);
				canvas.translate(tx, ty);
				drawChild(canvas, v, drawingTime);
				
				// At progress 500 the cover alpha is 85 minus 127/3, i.e. 43, so the card
				// brightens as it moves forward.
				paintCover.setAlpha(85 - (alpha / 3));
				canvas.drawRect(rectCover, paintCover);

			} else if (i == 1) {
				// draw 3tab

				float scale = cScale + (Math.abs(progress) / (float) 1000)
						* (bScale - cScale);
				// Moves from the back slot's scale and offset to the second slot's, matching the
				// resting second card at 1000.
				float tx = 0;
				float ty2 = normalHeight * (1 - bScale) / 2 + paddingBottom / (float) 3;
				float ty3 = normalHeight * (1 - cScale) / 2 + 2 * paddingBottom / (float) 3;
				float ty = ty3;
				tx = 0;
				ty = ty3 + (Math.abs(progress) / (float) 1000)
						* (ty2 - ty3);

				canvas.scale(scale, scale, cx, cy);
				canvas.translate(tx, ty);
				drawChild(canvas, v, drawingTime);
				
				paintCover.setAlpha(170 - (alpha / 3));
				canvas.drawRect(rectCover, paintCover);

			} else if (i == 0) {
				// The back card stays fixed at cScale with the strongest tint.
				float scale2 = cScale;
				float ty = normalHeight * (1 - cScale) / 2 + 2 * paddingBottom / (float) 3;
				float tx = 0;

				canvas.scale(scale2, scale2, cx, cy);
				canvas.translate(tx, ty);
				drawChild(canvas, v, drawingTime);
				
				paintCover.setAlpha(255 - (alpha / 3));
				canvas.drawRect(rectCover, paintCover);
			}

			canvas.restore();
		}
	}

	/**
	 * Moves the back card to the top after the listener receives it; without a listener nothing
	 * changes and false is returned.
	 */
	private boolean getPreviousView() {
		if (evListener != null) {
			View v = getChildAt(0);
			removeViewAt(0);
			evListener.onNeedView(v);
			addView(v);
			return true;
		}
		return false;
	}

	/**
	 * Cancels any earlier timer so only one animation runs, then steps mProgress every 20 ms on a
	 * daemon thread.
	 */
	private void snapToProgress(float progress) {
		targetProgress = progress;

		autoAnim = true;
		if (snapTimer != null) {
			snapTimer.cancel();
		}
		if (snapTask != null) {
			snapTask.cancel();
		}
		snapTimer = new Timer(true);
		snapTask = new TimerTask() {
			@Override
			public void run() {
				if (autoAnim) {
					if (mProgress < targetProgress) {
						// Up steps are 30 plus 5% of progress, e.g. 500 becomes 555; down steps 30
						// plus 2%, e.g. 500 becomes 460; overshoot clamps to the target and ends
						// the animation.
						mProgress += (mProgress / 1000 * 50) + 30;
						if (mProgress >= targetProgress) {
							mProgress = targetProgress;
							autoAnim = false;
						}
					}
					if (mProgress > targetProgress) {
						mProgress -= (mProgress / 1000 * 20) + 30;
						if (mProgress <= targetProgress) {
							mProgress = targetProgress;
							autoAnim = false;
						}
					}
					// Runs on the timer thread, so the redraw and any throw go through
					// refreshHandler.
					refreshDraw();
				} else {
					if (snapTimer != null) {
						snapTimer.cancel();
						snapTimer = null;
					}
					if (snapTask != null) {
						snapTask.cancel();
						snapTask = null;
					}
				}
			}
		};
		snapTimer.schedule(snapTask, 0, 20);
	}

	private void refreshDraw() {
		refreshHandler.obtainMessage().sendToTarget();
	}

	public void setHandListener(CardThrowsListener listener) {
		evListener = listener;
	}
}

/*
 * Implements a horizontal swipe container: the user drags a center view sideways to uncover a left
 * or right side view, and on release it settles either open (HOVER) or back to closed (NORMAL).
 * addView sorts children by id into three slots and wraps the center child in a FrameLayout. The
 * touch handlers track the finger, performDrag clamps a scroll offset, and smoothScrollTo animates
 * through SmoothScrollRunnable, whose listener sets the final state. The offset lives on this view
 * in FLOW mode or on the center wrapper in STAND mode, and getCurrentScrollX and setWrapperScrollX
 * are the single read and write path for it. Losing focus animates the view back to closed.
 */
package ym.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.garvibex.droid.R;

/**
 * 侧滑View
 * 
 * @note 所有直接子View必须设置ID, ID值为本类定义的ID
 * @note 侧滑View本身不能设置可聚焦性
 * 
 */
public class SwipeView extends ViewGroup {
	
	static final boolean DEBUG = false;

	private static final String TAG = "SwipeView";

	/**
	 * 默认惯性运动时间
	 */
	private static final int SMOOTH_SCROLL_DURATION = 200;

	/**
	 * Scaled by density in init into mFlingDistance, so 25 dips at density 2 gives 50 px. That
	 * value is both the drag distance that opens a side and the rubber-band limit when a side
	 * cannot open.
	 */
	private static final int MIN_DISTANCE_FOR_FLING = 25; // dips

	private static final float FRICTION = 2f;

	/**
	 * 惯性滑动速度
	 */
	private static final int MIN_FLING_VELOCITY = 400; // dips

	/**
	 * 是否可以左拉
	 */
	private boolean mPullLeftEnabled;

	/**
	 * 是否可以右拉
	 */
	private boolean mPullRightEnabled;

	/**
	 * 是否可以回弹
	 */
	private boolean mRollBackEnabled;

	/**
	 * When true, setLeftView and setRightView also enable pulling toward the side just set.
	 */
	private boolean mAutoConfigure;

	/**
	 * FLOW scrolls this whole view, carrying the side views with it; STAND scrolls only the center
	 * wrapper over side views that stay in place.
	 */
	private Mode mMode;

	/**
	 * setState copies only NORMAL and HOVER into mLastStandState, so it holds where the view last
	 * came to rest; release and cancel handling read it to pick their thresholds.
	 */
	private State mCurrentState, mLastStandState;

	/**
	 * 惯性滑动时滑动的最小距离
	 */
	private int mFlingDistance;

	/**
	 * 最小惯性运动速度
	 */
	private int mMinimumVelocity;
	/**
	 * 最大惯性运动速度
	 */
	private int mMaximumVelocity;
	/**
	 * touch slop值
	 */
	private int mTouchSlop;

	private Context mContext;

	/**
	 * 手指按下时横坐标值
	 */
	private float mInitialMotionX;

	/**
	 * Used for the slop checks and as the origin of each drag delta; performDrag advances
	 * mLastMotionX on every move.
	 */
	private float mLastMotionX, mLastMotionY;

	/**
	 * mIsUnableToDrag is set once vertical movement passes the slop first, and interception then
	 * gives up for the rest of that gesture.
	 */
	private boolean mIsBeingDragged, mIsUnableToDrag;
	
	/**
	 * Kept so that a new smoothScrollTo or a touch down can stop the running animation.
	 */
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	/**
	 * Created lazily on the first smoothScrollTo and shared by every later runnable.
	 */
	private Interpolator mScrollAnimationInterpolator;

	/**
	 * Obtained on the first event it needs; onInterceptTouchEvent recycles it on up or cancel.
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * mCenterView holds the FrameLayout wrapper built in setCenterView, not the child that was
	 * passed in.
	 */
	private View mLeftView, mCenterView, mRightView;
	
	/**
	 * The caller's listener is kept here because setOnFocusChangeListener is overridden, so the
	 * internal listener stays the one registered on super.
	 */
	private OnFocusChangeListener mOnFocusChangerListener;
	
	/**
	 * Registered in init: on focus loss it animates the offset back to 0 and NORMAL, then forwards
	 * the event to the caller's listener.
	 */
	private OnFocusChangeListener mInternalOnFocusChangerListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus) smoothScrollTo(0, 0, getSmoothToNormalListener());
			if(mOnFocusChangerListener != null) mOnFocusChangerListener.onFocusChange(v, hasFocus);
		}
	};

	/**
	 * Both constructors go through init; with null attrs every styled attribute takes its default.
	 */
	public SwipeView(Context context) {
		super(context);
		init(context, null);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		// Children are sorted by id into the three slots. A child whose id matches none of the
		// three is not added at all.
		switch (child.getId()) {
		case R.id.ym_view_swipe_left:
			setLeftView(child, params);
			break;
		case R.id.ym_view_swipe_center:
			setCenterView(child, params);
			break;
		case R.id.ym_view_swipe_right:
			setRightView(child, params);
		default:
			break;
		}
	}

	/**
	 * Only the center view decides this view's size. The side views are measured afterwards
	 * against it, and with no center child the size is 0x0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		if (isCenterViewAvailable()) {
			final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			int childWidthMeasureSpec = 0, childHeightMeasureSpec = 0;

			LayoutParams ctLayoutParams = mCenterView.getLayoutParams();
			// setCenterView gives the wrapper MATCH_PARENT width and WRAP_CONTENT height, so those
			// branches are the ones normally taken.
			if (ctLayoutParams.width >= 0) { // exactly
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(ctLayoutParams.width, MeasureSpec.EXACTLY);
			} else if (ctLayoutParams.width == LayoutParams.MATCH_PARENT) { // match parent
				if (widthMode == MeasureSpec.EXACTLY) {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
				} else if (widthMode == MeasureSpec.AT_MOST) {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
				} else {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				}
			} else if (ctLayoutParams.width == LayoutParams.WRAP_CONTENT) { // wrap content
				if (widthMode != MeasureSpec.UNSPECIFIED) {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
				} else {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				}
			}

			if (ctLayoutParams.height >= 0) { // exactly
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(ctLayoutParams.height, MeasureSpec.EXACTLY);
			} else if (ctLayoutParams.height == LayoutParams.MATCH_PARENT) { // match parent
				if (heightMode == MeasureSpec.EXACTLY) {
					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
				} else if (heightMode == MeasureSpec.AT_MOST) {
					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
				} else {
					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				}
			} else if (ctLayoutParams.height == LayoutParams.WRAP_CONTENT) { // wrap content
				if (heightMode != MeasureSpec.UNSPECIFIED) {
					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
				} else {
					childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED);
				}
			}

			mCenterView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

			width = mCenterView.getMeasuredWidth();
			height = mCenterView.getMeasuredHeight();

			// For example, a center of 720x120 gives the sides AT_MOST 720 wide and EXACTLY 120
			// tall, so a side is never wider than the center.
			childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

			if (isLeftViewAvailable()) {
				mLeftView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}
			if (isRightViewAvailable()) {
				mRightView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (isCenterViewAvailable()) {

			final int width = getMeasuredWidth();
			final int height = getMeasuredHeight();

			// FLOW puts the sides just outside the bounds, left at [-w, 0] and right at [width,
			// width + w], so scrolling the whole view slides them in. STAND puts them inside the
			// bounds, under the center, which alone is scrolled to uncover them.
			switch (mMode) {
			case FLOW:
				if (isLeftViewAvailable()) {
					mLeftView.layout(-mLeftView.getMeasuredWidth(), 0, 0, height);
				}
				if (isRightViewAvailable()) {
					mRightView.layout(width, 0, width + mRightView.getMeasuredWidth(), height);
				}
				break;
			case STAND:
				if (isLeftViewAvailable()) {
					mLeftView.layout(0, 0, mLeftView.getMeasuredWidth(), height);
				}
				if (isRightViewAvailable()) {
					mRightView.layout(width - mRightView.getMeasuredWidth(), 0, width, height);
				}
				break;
			}

			// The center is added last, after sides inserted at index 0, so it draws over them.
			mCenterView.layout(0, 0, mCenterView.getMeasuredWidth(), height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();

		// Gesture over: reset the per-gesture flags and drop the tracker.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			mIsUnableToDrag = false;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			return false;
		}

		// Once the gesture is decided, later events skip the checks below.
		if (action != MotionEvent.ACTION_DOWN) {
			if (mIsBeingDragged) return true;
			if (mIsUnableToDrag) return false;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE: {

			final float x = ev.getX();
			final float dx = x - mLastMotionX;
			final float xDiff = Math.abs(dx);
			final float y = ev.getY();
			final float yDiff = Math.abs(y - mLastMotionY);

			// A drag starts only when horizontal travel passes the slop and exceeds vertical
			// travel; for example, with slop 16, dx -20 and dy 5 start a drag.
			if (xDiff > mTouchSlop && xDiff > yDiff) {

				mIsBeingDragged = true;

				requestParentDisallowInterceptTouchEvent(true);
				setState(State.DRAGGING);

				// The origin moves to the slop boundary instead of the current x, so the first
				// performDrag moves only by the distance past the slop. For example, a start at
				// 100 with slop 16 and a finger at 80 gives an origin of 84, a delta of 4 and a
				// scroll of +4.
				mLastMotionX = dx > 0 ? mInitialMotionX + mTouchSlop : mInitialMotionX - mTouchSlop;
				mLastMotionY = y;

			} else if (yDiff > mTouchSlop) {
				mIsUnableToDrag = true;
			}
			if (mIsBeingDragged) {
				performDrag(x);
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {

			mLastMotionX = mInitialMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mIsUnableToDrag = false;

			// A down during an animation stops it and takes the gesture at once, so the user can
			// catch the sliding view in flight.
			if (mCurrentState == State.SETTLING) {

				if (mCurrentSmoothScrollRunnable != null) mCurrentSmoothScrollRunnable.stop();

				requestFocus();
				mIsBeingDragged = true;
				requestParentDisallowInterceptTouchEvent(true);
				setState(State.DRAGGING);

			} else if (mCurrentState == State.HOVER) {

				// While open, the revealed side covers [0, -scrollX) on the left or [width -
				// scrollX, width) on the right, and a down outside it closes the view. For
				// example, at scrollX -200 a down at x 300 closes, while a down at x 150 goes to
				// the left view.
				final int currentScrollX = getCurrentScrollX();

				mIsBeingDragged = false;
				if (currentScrollX < 0 && mInitialMotionX > -currentScrollX) {
					smoothScrollTo(0, 0, getSmoothToNormalListener());
				} else if (currentScrollX > 0 && mInitialMotionX < getMeasuredWidth() - currentScrollX) {
					smoothScrollTo(0, 0, getSmoothToNormalListener());
				}
				
			} else mIsBeingDragged = false;

			break;
		}
		}

		// Every event that reaches this point is fed in, so the velocity read at ACTION_UP covers
		// the whole gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		// Returning true hands the rest of the gesture to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// A down that touches a screen edge is declined.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) return false;

		if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();

		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {

			mLastMotionX = mInitialMotionX = ev.getX();
			mLastMotionY = ev.getY();

			break;
		}
		case MotionEvent.ACTION_MOVE: {

			// When no child took the down, moves come here without passing through
			// onInterceptTouchEvent, so the slop check is repeated.
			if (!mIsBeingDragged) {

				final float x = ev.getX();
				final float xDiff = Math.abs(x - mLastMotionX);
				final float y = ev.getY();
				final float yDiff = Math.abs(y - mLastMotionY);

				if (xDiff > mTouchSlop && xDiff > yDiff) {

					requestFocus();
					mIsBeingDragged = true;

					requestParentDisallowInterceptTouchEvent(true);

					mLastMotionX = x - mInitialMotionX > 0 ? mInitialMotionX + mTouchSlop : mInitialMotionX
							- mTouchSlop;
					mLastMotionY = y;

					setState(State.DRAGGING);
					requestParentDisallowInterceptTouchEvent(true);
				}
			}
			if (mIsBeingDragged) {

				final float x = ev.getX();
				performDrag(x);

			}
			break;
		}
		case MotionEvent.ACTION_UP: {

			if (mIsBeingDragged) {

				mIsBeingDragged = false;

				final VelocityTracker velocityTracker = mVelocityTracker;

				// The velocity is in pixels per second, capped at the system maximum fling
				// velocity.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int initialVelocity = -(int) velocityTracker.getXVelocity(); // 按滚动方向取速度: 手指左滑时 scrollX 增大

				final int currentScrollX = getCurrentScrollX();

				if (currentScrollX < 0) {

					setState(State.SETTLING);

					if (isPullLeftEnabled() && isLeftViewAvailable()) {

						// From closed, the left side opens on a fast enough fling or a drag past
						// mFlingDistance. For example, with a minimum velocity of 800 and a fling
						// distance of 50, scrollX -30 at velocity -1000 opens, but at velocity 0
						// it closes.
						if (mLastStandState == State.NORMAL) {
							if (initialVelocity < -mMinimumVelocity || currentScrollX < -mFlingDistance) {
								smoothScrollTo(-mLeftView.getMeasuredWidth(), 0, getSmoothToHoverListener());
								break;
							}
						} else {
							// From open, it stays open unless flung toward closing, and only while
							// within mFlingDistance of fully open. For example, with a 200 px left
							// view, -170 stays open and -140 closes.
							if (initialVelocity < mMinimumVelocity
									&& currentScrollX < -mLeftView.getMeasuredWidth() + mFlingDistance) {
								smoothScrollTo(-mLeftView.getMeasuredWidth(), 0, getSmoothToHoverListener());
								break;
							}
						}
					} else if (mRollBackEnabled) {
						// With no left side to open, the view bounces past 0 to half the fling
						// distance on the other side, and the listener then chains a scroll back
						// to 0. For example, with a fling distance of 50 the path is -50 to 25 to
						// 0.
						smoothScrollTo(mFlingDistance / 2, 0, getRollRightAndBackListener());
						break;
					}

				} else if (currentScrollX > 0) {

					setState(State.SETTLING);

					if (isPullRightEnabled() && isRightViewAvailable()) {

						if (mLastStandState == State.NORMAL) {
							if (initialVelocity > mMinimumVelocity || currentScrollX > mFlingDistance) {
								smoothScrollTo(mRightView.getMeasuredWidth(), 0, getSmoothToHoverListener());
								break;
							}
						} else {
							if (initialVelocity > -mMinimumVelocity
									&& currentScrollX > mRightView.getMeasuredWidth() - mFlingDistance) {
								smoothScrollTo(mRightView.getMeasuredWidth(), 0, getSmoothToHoverListener());
								break;
							}
						}
					} else if (mRollBackEnabled) {
						smoothScrollTo(-mFlingDistance / 2, 0, getRollLeftAndBackListener());
						break;
					}

				} else {
					// At an offset of exactly 0 there is nothing to animate.
					setState(State.NORMAL);
					break;
				}
				
				// Every case above that did not break ends up closing.
				smoothScrollTo(0, 0, getSmoothToNormalListener());
				
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			// On cancel, the view stays open only if it was open before and still has focus;
			// otherwise it closes.
			if (mIsBeingDragged) {
				mIsBeingDragged = false;

				final int currentScrollX = getCurrentScrollX();

				if (hasFocus()) {
					if (currentScrollX < 0) {

						if (isPullLeftEnabled() && isLeftViewAvailable() && mLastStandState == State.HOVER) {
							smoothScrollTo(-mLeftView.getMeasuredWidth(), 0, getSmoothToHoverListener());
							break;
						}

					} else if (currentScrollX > 0) {

						if (isPullRightEnabled() && isRightViewAvailable() && mLastStandState == State.HOVER) {
							smoothScrollTo(mRightView.getMeasuredWidth(), 0, getSmoothToHoverListener());
							break;
						}

					} else {
						setState(State.NORMAL);
						break;
					}
				}
				
				smoothScrollTo(0, 0, getSmoothToNormalListener());

			}
			break;
		}
		}

		return true;
	}

	/**
	 * 本类不接受外部设置焦点
	 */
	@Override
	public void setFocusable(boolean focusable) {
		throw new RuntimeException("SwipeView can't be focusable.");
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// Not passed to super, so the internal listener stays registered and forwards to this one.
		mOnFocusChangerListener = l;
	}

	private void internalAddView(View child, int index, LayoutParams params) {
		// Bypasses the overridden addView, which would otherwise sort the view by id again.
		super.addView(child, index, params);
	}

	private void init(Context context, AttributeSet attrs) {

		this.mContext = context;

		final float density = context.getResources().getDisplayMetrics().density;

		final ViewConfiguration configuration = ViewConfiguration.get(context);

		// For example, 400 dips at density 1.5 gives 600 px/s.
		mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mTouchSlop = configuration.getScaledTouchSlop();

		mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density); 

		// Makes requestFocus in the touch handlers succeed, so a later loss of focus can close the
		// view.
		setFocusableInTouchMode(true);
		super.setOnFocusChangeListener(mInternalOnFocusChangerListener);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeView);

		mPullLeftEnabled = a.getBoolean(R.styleable.SwipeView_svLeftEnabled, false);
		mPullRightEnabled = a.getBoolean(R.styleable.SwipeView_svRightEnabled, false);
		mRollBackEnabled = a.getBoolean(R.styleable.SwipeView_svRollBackEnabled, true);

		// The attribute codes are 1 for STAND and 2 for FLOW; the default 0 matches neither, so
		// getMode returns STAND.
		mMode = Mode.getMode(a.getInt(R.styleable.SwipeView_svPullMode, 0));
		mAutoConfigure = a.getBoolean(R.styleable.SwipeView_svAutoConfigure, true);
		a.recycle();

		// Also seeds mLastStandState with NORMAL.
		setState(State.NORMAL);
	}

	private boolean isLeftViewAvailable() {
		// A slot counts only while its view is still a child of this one, so removed views are
		// ignored.
		return mLeftView != null && mLeftView.getParent() == this;
	}

	private boolean isCenterViewAvailable() {
		return mCenterView != null && mCenterView.getParent() == this;
	}

	private boolean isRightViewAvailable() {
		return mRightView != null && mRightView.getParent() == this;
	}

	public boolean isPullLeftEnabled() {
		return mPullLeftEnabled;
	}

	public boolean isPullRightEnabled() {
		return mPullRightEnabled;
	}

	public boolean isRollBackEnabled() {
		return mRollBackEnabled;
	}

	public boolean isAutoConfigure() {
		return mAutoConfigure;
	}

	public Mode getMode() {
		return mMode;
	}

	public State getCurrentState() {
		return mCurrentState;
	}


	public View getLeftView() {
		return mLeftView;
	}

	public View getRightView() {
		return mRightView;
	}

	public View getCenterView() {
		return mCenterView;
	}

	public void setPullLeftEnabled(boolean pullLeftEnabled) {
		this.mPullLeftEnabled = pullLeftEnabled;
	}

	public void setPullRightEnabled(boolean pullRightEnabled) {
		this.mPullRightEnabled = pullRightEnabled;
	}

	public void setRollBackEnabled(boolean rollBackEnabled) {
		this.mRollBackEnabled = rollBackEnabled;
	}

	public void setAutoConfigure(boolean autoConfigure) {
		this.mAutoConfigure = autoConfigure;
	}

	public void setToNormal() {
		setToNormal(false);
	}
	
	/**
	 * With doScroll the view animates closed; otherwise it jumps to 0 and becomes NORMAL at once.
	 */
	public void setToNormal(boolean doScroll) {
		mIsBeingDragged = false;
		if (doScroll) {
			smoothScrollTo(0, 0, getSmoothToNormalListener());
		} else {
			setWrapperScrollX(0);
			setState(SwipeView.State.NORMAL);
		}
	}

	/**
	 * Only the resting states NORMAL and HOVER are remembered in mLastStandState.
	 */
	private void setState(State state) {
		mCurrentState = state;
		if (mCurrentState == State.HOVER || mCurrentState == State.NORMAL) {
			mLastStandState = mCurrentState;
		}
	}

	/**
	 * Moves the current offset from the old scroll target to the new one, so the open or closed
	 * position survives a mode switch, then relays out the sides for the new mode. A null mode is
	 * ignored.
	 */
	public void setMode(Mode mode) {
		if (mode != null) {

			int lastScrollX = 0;

			switch (mMode) {
			case FLOW:
				lastScrollX = getScrollX();
				scrollTo(0, getScrollY());
				break;
			case STAND:
				if (isCenterViewAvailable()) {
					lastScrollX = mCenterView.getScrollX();
					mCenterView.scrollTo(0, getScrollY());
				}
				break;
			}

			mMode = mode;

			switch (mMode) {
			case FLOW:
				scrollTo(lastScrollX, getScrollY());
				break;
			case STAND:
				if (isCenterViewAvailable()) {
					mCenterView.scrollTo(lastScrollX, getScrollY());
				}
				break;
			}

			requestLayout();
		}
	}

	/**
	 * Replaces any current left view. The new one is inserted at index 0 so it draws under the
	 * center, and it stays invisible until the offset turns negative.
	 */
	public void setLeftView(View view, LayoutParams params) {
		if (isLeftViewAvailable()) {
			removeView(mLeftView);
		}

		mLeftView = view;
		mLeftView.setId(View.NO_ID);
		mLeftView.setVisibility(View.INVISIBLE);

		internalAddView(view, 0, params);

		if (mAutoConfigure) {
			setPullLeftEnabled(true);
		}
	}

	public void setRightView(View view, LayoutParams params) {
		if (isRightViewAvailable()) {
			removeView(mRightView);
		}

		mRightView = view;
		mRightView.setVisibility(View.INVISIBLE);

		internalAddView(view, 0, params);

		if (mAutoConfigure) {
			setPullRightEnabled(true);
		}
	}

	/**
	 * The given params apply to the child inside the FrameLayout wrapper, while the wrapper itself
	 * is added last with MATCH_PARENT by WRAP_CONTENT.
	 */
	public void setCenterView(View view, LayoutParams params) {
		if (isCenterViewAvailable()) {
			removeView(mCenterView);
		}

		FrameLayout layout = new FrameLayout(mContext);
		layout.addView(view, params);
		mCenterView = layout;

		internalAddView(mCenterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Keeps ancestors such as scrolling lists from taking the gesture once a horizontal drag has
	 * begun.
	 */
	private void requestParentDisallowInterceptTouchEvent(boolean disallowInterceptTouchEvent) {
		final ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallowInterceptTouchEvent);
		}
	}

	/**
	 * A negative value means the left side is uncovered and a positive one the right. In STAND
	 * mode without a center it reads 0.
	 */
	private int getCurrentScrollX() {
		int currentScrollX = 0;
		switch (mMode) {
		case FLOW:
			currentScrollX = getScrollX();
			break;
		case STAND:
			if (isCenterViewAvailable()) {
				currentScrollX = mCenterView.getScrollX();
			}
			break;
		}
		return currentScrollX;
	}

	private void performDrag(float x) {

		// A finger moving left gives a positive delta, which raises the offset and uncovers the
		// right side.
		final int deltaX = (int) (mLastMotionX - x);
		mLastMotionX = x;

		final int oldScrollX = getCurrentScrollX();
		int newScrollX = oldScrollX + deltaX;

		final int maxPullScroll = getMaxPullScroll();

		if (newScrollX < 0) {
			if (isPullLeftEnabled() && isLeftViewAvailable()) {
				// The limit is the larger of half the width and the side width. For example, at
				// width 720 with a 200 px left view the drag reaches -360, and release snaps back
				// to -200 or to 0.
				newScrollX = Math.max(Math.min(-maxPullScroll, -mLeftView.getMeasuredWidth()), newScrollX);
			} else if (mRollBackEnabled) {
				// With the side disabled, rubber-banding is limited to mFlingDistance.
				newScrollX = Math.max(-mFlingDistance, newScrollX);
			} else {
				newScrollX = 0;
			}
		} else if (newScrollX > 0) {
			if (isPullRightEnabled() && isRightViewAvailable()) {
				newScrollX = Math.min(Math.max(maxPullScroll, mRightView.getMeasuredWidth()), newScrollX);
			} else if (mRollBackEnabled) {
				newScrollX = Math.min(mFlingDistance, newScrollX);
			} else {
				newScrollX = 0;
			}
		}

		if (oldScrollX != newScrollX) {
			setWrapperScrollX(newScrollX);
		}
	}

	/**
	 * Each listener runs when its animation ends and fixes the state that follows it.
	 */
	private OnSmoothScrollListener getSmoothToNormalListener() {
		return new SwipeView.OnSmoothScrollListener() {

			@Override
			public void onSmoothScrollFinished() {
				setState(SwipeView.State.NORMAL);
			}
		};
	}

	private OnSmoothScrollListener getSmoothToHoverListener() {
		return new SwipeView.OnSmoothScrollListener() {

			@Override
			public void onSmoothScrollFinished() {
				setState(SwipeView.State.HOVER);
			}
		};
	}

	/**
	 * Both roll listeners finish the bounce the same way: a second scroll to 0 that ends in
	 * NORMAL.
	 */
	private OnSmoothScrollListener getRollLeftAndBackListener() {
		return new SwipeView.OnSmoothScrollListener() {

			@Override
			public void onSmoothScrollFinished() {
				smoothScrollTo(0, 0, getSmoothToNormalListener());
			}
		};
	}

	private OnSmoothScrollListener getRollRightAndBackListener() {
		return new SwipeView.OnSmoothScrollListener() {

			@Override
			public void onSmoothScrollFinished() {
				smoothScrollTo(0, 0, getSmoothToNormalListener());
			}
		};
	}

	private int getMaxPullScroll() {
		// For example, a width of 721 gives 361.
		return Math.round(getWidth() / 2f);
	}

	/**
	 * The single write path for the offset. It shows only the side view being uncovered and does
	 * nothing without a center view.
	 */
	protected void setWrapperScrollX(int value) {

		if (!isCenterViewAvailable()) return;

		if (isLeftViewAvailable()) {
			if (value < 0 && isPullLeftEnabled()) {
				mLeftView.setVisibility(View.VISIBLE);
			} else {
				mLeftView.setVisibility(View.INVISIBLE);
			}
		}
		if (isRightViewAvailable()) {
			if (value > 0 && isPullRightEnabled()) {
				mRightView.setVisibility(View.VISIBLE);
			} else {
				mRightView.setVisibility(View.INVISIBLE);
			}
		}

		switch (mMode) {
		case FLOW:
			scrollTo(value, getScrollY());
			break;
		case STAND:
			mCenterView.scrollTo(value, getScrollY());
			break;
		}
	}

	/**
	 * Any running animation is stopped first. If the offset is already at the target, the listener
	 * runs at once; otherwise a fixed 200 ms animation is posted, after delayMillis when that is
	 * positive.
	 */
	public void smoothScrollTo(int newScrollValue, long delayMillis, OnSmoothScrollListener listener) {
		if (mCurrentSmoothScrollRunnable != null) {
			mCurrentSmoothScrollRunnable.stop();
		}

		final int lastScrollValue = getCurrentScrollX();

		if (lastScrollValue != newScrollValue) {

			long duration = SMOOTH_SCROLL_DURATION;

			if (mScrollAnimationInterpolator == null) {
				mScrollAnimationInterpolator = new DecelerateInterpolator();
			}

			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(lastScrollValue, newScrollValue, duration, listener);

			if (delayMillis > 0) {
				postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
			} else {
				post(mCurrentSmoothScrollRunnable);
			}
		} else if (listener != null) {
			listener.onSmoothScrollFinished();
		}
	}

	/**
	 *  效果控制模式
	 *
	 */
	public static enum Mode {
		/**
		 * 固定层和滑动层效果
		 */
		STAND(1),
		/**
		 * 滑动层覆盖固定层效果
		 */
		FLOW(2);

		/**
		 * Matches the integer value of the svPullMode attribute.
		 */
		private int code;

		private Mode(int code) {
			this.code = code;
		}

		public static Mode getDefault() {
			return STAND;
		}

		/**
		 * Any unknown code falls back to STAND.
		 */
		public static Mode getMode(int code) {
			for (Mode mode : Mode.values()) {
				if (mode.code == code) return mode;
			}
			return getDefault();
		}
	}

	/**
	 * 侧滑View所处状态
	 * 
	 */
	public static enum State {
		/**
		 * 此状态下，焦点覆盖在中心View上，左右侧View不可见
		 */
		NORMAL,
		/**
		 * 此状态下，sliding(左/右) View可见，可供用户选择
		 */
		DRAGGING,
		/**
		 * 此状态下，sliding View平滑地滑向外侧
		 */
		SETTLING,
		/**
		 * 此状态下，sliding shader View被焦点覆盖
		 */
		HOVER;
	}

	/**
	 * The first run only records the start time. Each later frame maps the elapsed time to a
	 * position and reposts itself through postOnAnimation until it reaches the target or is
	 * stopped, then calls the listener.
	 */
	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator;
		private final int mScrollToX;
		private final int mScrollFromX;
		private final long mDuration;
		private OnSmoothScrollListener mListener;

		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentX = -1;

		public SmoothScrollRunnable(int fromX, int toX, long duration, OnSmoothScrollListener listener) {
			mScrollFromX = fromX;
			mScrollToX = toX;
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}

		@Override
		public void run() {

			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else {

				// Progress is on a 0 to 1000 scale; for example, 50 ms into 200 ms gives 250, or
				// 0.25.
				final long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
				final long timeMultiplier = Math.max(Math.min(normalizedTime, 1000), 0);

				// From -200 to 0 at t 0.25, the decelerate curve gives 0.4375, so deltaX is
				// Math.round(-87.5), which is -87, and the position is -113. At t 1 the curve
				// gives 1, so the target is reached exactly.
				final int deltaX = Math.round((mScrollFromX - mScrollToX)
						* mInterpolator.getInterpolation(timeMultiplier / 1000f));
				mCurrentX = mScrollFromX - deltaX;
				setWrapperScrollX(mCurrentX);
			}

			// Reposting continues until the target is reached or stop has cleared
			// mContinueRunning.
			if (mContinueRunning && mScrollToX != mCurrentX) {
				ViewCompat.postOnAnimation(SwipeView.this, this);
			} else {
				if (mListener != null) {
					mListener.onSmoothScrollFinished();
				}
			}
		}

		public void stop() {
			// Clears the run flag and removes any posted run of this runnable.
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}

	/**
	 * smoothScrollTo callers pass this to be told when an animation ends or when the target was
	 * already reached.
	 */
	interface OnSmoothScrollListener {

		/**
		 * Called when the smooth scroll has finished.
		 */
		public void onSmoothScrollFinished();
	}

}

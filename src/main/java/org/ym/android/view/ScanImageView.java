/*
 * Shows an image in MATRIX mode and keeps its own scale and translation, so the user can drag,
 * pinch-zoom and double-tap to zoom. onTouchEvent moves through a NONE/DRAG/ZOOM state machine.
 * Every change of position or scale goes through setMatrix, which clamps the scale and the
 * offsets, and postMatrix then rebuilds the image matrix. reset recomputes the fit, minimum and
 * maximum scales whenever the image or the view size changes. On release, smoothAnimateTo runs a
 * SmoothAnimationRunnable that eases the image back to at least fit scale with its edges inside
 * the view.
 */
package org.ym.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

public class ScanImageView extends ImageView {

  public static final boolean DEBUG = false;
  private static final String TAG = "ScanImageView";

  private static final float MIN_SCALE = 0.6F;     // 最小缩放比
  private static final float MAX_SCALE = 1.5F;     // 最大缩放比
  private static final float OVER_DRAG_PERCENT = 0.2F;       // 超出显示范围的允许拖动比
  private static final int DOUBLE_POINT_DISTANCE = 10; // 两点之间的距离，用于判断双点触控
  private static final int SMOOTH_DURATION = 200;   // 平滑动画过渡时间

  private int mTouchSlop;    // 滑动最小临界阈值
  private int mDoubleTapSlop;   // 双击事件最小临界阈值
  private int mDoubleTapTimeout;    // 双击事件时间阈值
  private long mLastTapTime;    // 上次点击时间
  private float mLastX, mLastY;    // 记录上次触摸点
  private float mInitialX, mInitialY;   // 启动点坐标
  private Matrix mMatrix = new Matrix();    // 动画后新矩阵
  private float mStartDistance;    // 开始触摸点的距离（双指）
  private float mStartScale;    // 启动动作前的缩放比
  private float mScale;    // 当前缩放比
  private float mFitScale;    // 最佳适合缩放比
  /**
   * Both are set by reset: the minimum is 0.6 × fit, and the maximum is at least 1.5 (or 1.5 ×
   * fit) and at least the scale that fills the whole view.
   */
  private float mMaxScale;
  private float mMinScale;
  /**
   * Content size inside the padding, taken in onMeasure. It is used for every edge clamp.
   */
  private int mShowWidth, mShowHeight;
  private boolean mDrawableAvailable;
  private int mImageWidth, mImageHeight;
  /**
   * View-pixel position of the image's top-left corner after scaling.
   */
  private int mTranslateX, mTranslateY;
  private State mState;
  private Interpolator mAnimationInterpolator;
  private SmoothAnimationRunnable mSmoothAnimationRunnable;
  /**
   * How far an edge may be dragged past the view, as 20% of the content size. For example, a 1000
   * px wide content area allows 200 px.
   */
  private int mOverDragLengthHorizontal, mOverDragLengthVertical;
  private boolean mIsOverDraggedHorizontal = false;
  private boolean mIsOverDraggedVertical = false;

  private enum State {NONE, DRAG, ZOOM}

  public ScanImageView(Context context) {
    super(context);
    init(context, null);
  }

  public ScanImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  @Override
  public boolean canScrollHorizontally(int direction) {
    // A negative direction asks about the left edge, which can still move right while it sits more
    // than 1 px left of the view. A positive direction checks whether the right edge lies beyond
    // the content width. This lets a scrolling parent know when the image has reached its edge.
    if (direction < 0) {
      return mTranslateX < -1;
    }
    float rightPos = mTranslateX + mImageWidth * mScale;
    return rightPos > mShowWidth + 1;
  }

  @Override
  public boolean canScrollVertically(int direction) {
    if (direction < 0) {
      return mTranslateY < -1;
    }
    float bottomPos = mTranslateY + mImageHeight * mScale;
    return bottomPos > mShowHeight + 1;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    mShowWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    mShowHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    mOverDragLengthHorizontal = Math.round(mShowWidth * OVER_DRAG_PERCENT);
    mOverDragLengthVertical = Math.round(mShowHeight * OVER_DRAG_PERCENT);
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Recentres the image and recomputes the fit scale for the new size.
    reset();
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    // Each image setter reads the new intrinsic size and resets the scale and position.
    updateDrawable();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    updateDrawable();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    updateDrawable();
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    updateDrawable();
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    // The view relies on MATRIX mode to draw its own transform, so other scale types are refused.
    throw new UnsupportedOperationException("setScaleType() is not supported in ScanImageView");
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Without a drawable of positive intrinsic size, no zoom state is kept and the default
    // handling applies.
    if (!mDrawableAvailable) {
      return super.onTouchEvent(event);
    }

    float curX, curY;
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        curX = event.getX();
        curY = event.getY();
        long curTime = System.currentTimeMillis();
        long deltaTime = curTime - mLastTapTime;
        // A second down counts as a double tap when it comes within the timeout and within the
        // double-tap slop of the last recorded touch point.
        if (deltaTime < mDoubleTapTimeout) {
          // 双击逻辑判断
          float delta_x = Math.abs(mLastX - curX);
          float delta_y = Math.abs(mLastY - curY);
          if (delta_x < mDoubleTapSlop && delta_y < mDoubleTapSlop) {
            // Toggles the zoom. If not already at the maximum (within 0.01), it zooms to the
            // maximum around the tap; otherwise it returns to fit scale.
            if (Math.abs(mScale - mMaxScale) > 0.01F) { // 越级放大
              pointScale(Math.round(curX), Math.round(curY), mMaxScale, true);
            } else {
              pointScale(Math.round(curX), Math.round(curY), mFitScale, true);
            }
          }
        }
        // The time of every down is stored, so a third quick tap pairs with the second tap.
        mLastTapTime = System.currentTimeMillis();
        mInitialX = curX;
        mLastX = curX;
        mInitialY = curY;
        mLastY = curY;
        // The down is also passed to ImageView so click handling can begin, and true keeps the
        // rest of the gesture coming here.
        super.onTouchEvent(event);
        return true;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Releasing after a drag or zoom snaps back. The scale is raised to at least fit scale. A
        // left or top edge inside the view moves to 0, and a right or bottom edge short of the
        // view is aligned with it. For example, with a width of 1000, an image width of 1500 and x
        // = −600, the right edge sits at 900, so x becomes −500.
        if (mState == State.DRAG || mState == State.ZOOM) {
          float targetScale = mScale;
          if (targetScale < mFitScale) { // 判断当前缩放比例是否正常
            targetScale = mFitScale;
          }
          int targetX = mTranslateX;
          int targetY = mTranslateY;
          int targetWidth = Math.round(mScale * mImageWidth);
          int targetHeight = Math.round(mScale * mImageHeight);
          if (targetX > 0) {
            targetX = 0;
          } else if (targetX + targetWidth < mShowWidth) {
            targetX = mShowWidth - targetWidth;
          }
          if (targetY > 0) {
            targetY = 0;
          } else if (targetY + targetHeight < mShowHeight) {
            targetY = mShowHeight - targetHeight;
          }
          smoothAnimateTo(targetX, targetY, targetScale, null);
          mState = State.NONE;
          // Lets ImageView drop any pending click, because this gesture was a drag or zoom.
          cancelTouchEvent(event);
          return true;
        }
        break;

      case MotionEvent.ACTION_MOVE:
        curX = event.getX();
        curY = event.getY();
        if (mState == State.ZOOM && event.getPointerCount() > 1) {
          float curDistance = pointerDistance(event);
          if (curDistance > DOUBLE_POINT_DISTANCE) { // 双点处理逻辑
            // The new scale is the start scale times the ratio of the finger distances, applied
            // around their midpoint. For example, a start distance of 200, a current distance of
            // 300 and a start scale of 1 give 1.5, before clamping.
            float newScale = curDistance / mStartDistance;
            int centerX = Math.round(event.getX(0) / 2F + event.getX(1) / 2F);
            int centerY = Math.round(event.getY(0) / 2F + event.getY(1) / 2F);
            pointScale(centerX, centerY, mStartScale * newScale, false);
          }
          mLastX = curX;
          mLastY = curY;
          return true;
        } else if (mState == State.DRAG) {
          setMatrix(Math.round(mTranslateX + curX - mLastX), Math.round(mTranslateY + curY - mLastY), mScale);
          mLastX = curX;
          mLastY = curY;
          return false;
        } else if (mState == State.NONE) { // 先判断是否是 DRAG 操作
          float delta_x = Math.abs(mInitialX - curX);
          float delta_y = Math.abs(mInitialY - curY);
          mLastX = curX;
          mLastY = curY;
          // Dragging starts only after the finger moves more than the touch slop from its down
          // point. The first shift is measured from that down point, so the slop distance is not
          // lost.
          if (delta_x > mTouchSlop || delta_y > mTouchSlop) { // 移动超过临界值才桉拖动处理
            if (mSmoothAnimationRunnable != null) {
              mSmoothAnimationRunnable.stop();
            }
            mState = State.DRAG;
            setMatrix(Math.round(mTranslateX + curX - mInitialX), Math.round(mTranslateY + curY - mInitialY), mScale);
            // Cancels ImageView's press and long-press tracking once a drag starts.
            cancelTouchEvent(event);
            return true;
          }
        }
        break;

      case MotionEvent.ACTION_POINTER_DOWN: // 出现双点触摸
        // Only pointers 0 and 1 are measured. Zoom starts only when they are more than 10 px
        // apart.
        mStartDistance = pointerDistance(event);
        if (mStartDistance > DOUBLE_POINT_DISTANCE) {
          if (mSmoothAnimationRunnable != null) {
            mSmoothAnimationRunnable.stop();
          }
          mStartScale = mScale;
          mState = State.ZOOM;
          cancelTouchEvent(event);
          return true;
        }
        break;

      case MotionEvent.ACTION_POINTER_UP:
        if (mScale < mFitScale) {
          // Below fit scale, the view animates back to fit. At fit scale the image fits on both
          // axes, so setMatrix centres it whatever (0,0) asks for.
          smoothAnimateTo(0, 0, mFitScale, new OnSmoothAnimationListener() {
            @Override
            public void onSmoothAnimationFinished() {
              mState = State.NONE;
            }
          });
        } else if (event.getPointerCount() == 2) { // 抬起的手指仍计在内
          int index = 1 - event.getActionIndex();    // 留下的手指从它的位置接着拖动
          mLastX = event.getX(index);
          mLastY = event.getY(index);
          mState = State.DRAG;
        }
        return true;
    }
    return super.onTouchEvent(event);
  }

  private void init(Context context, AttributeSet attrs) {
    ViewConfiguration configuration = ViewConfiguration.get(context);
    mTouchSlop = configuration.getScaledTouchSlop();
    mDoubleTapSlop = configuration.getScaledDoubleTapSlop();
    mDoubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    // Calls the superclass method directly, because this class's setScaleType override throws.
    super.setScaleType(ScaleType.MATRIX);
    setImageMatrix(mMatrix);
    mState = State.NONE;
  }

  private void cancelTouchEvent(MotionEvent event) {
    // Rewrites the action to CANCEL only while ImageView handles the event, then restores it so
    // the caller still sees the original action.
    int action = event.getAction();
    event.setAction(MotionEvent.ACTION_CANCEL);
    super.onTouchEvent(event);
    event.setAction(action);
  }

  /**
   * 触摸父级系列控件，但处于拖动动作时，禁止父级拦截触摸事件
   *
   * @param value 是否禁止父级拦截触摸事件
   */
  private void requestParentDisallowInterceptTouchEvent(boolean value) {
    ViewParent parent = getParent();
    if (parent != null) {
      parent.requestDisallowInterceptTouchEvent(value);
    }
  }

  /**
   * 进行图形矩阵处理
   */
  private void postMatrix() {
    if (mMatrix == null) {
      mMatrix = new Matrix();
    }
    // The scale is applied first and the translation second, so an image point (x, y) lands at
    // (x·s + tx, y·s + ty) in view pixels.
    mMatrix.reset();
    mMatrix.postScale(mScale, mScale);
    mMatrix.postTranslate(mTranslateX, mTranslateY);
    setImageMatrix(mMatrix);
  }

  private void updateDrawable() {
    Drawable drawable = getDrawable();
    mImageWidth = 0;
    mImageHeight = 0;
    if (drawable != null) {
      mImageWidth = drawable.getIntrinsicWidth();
      mImageHeight = drawable.getIntrinsicHeight();
    }
    mDrawableAvailable = mImageWidth > 0 && mImageHeight > 0;
    reset();
  }

  public void reset() {
    float w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    float h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    // The fit scale is the smaller of the width and height ratios. For example, a 2000×1000 image
    // in a 1000×1000 view gives ratios 0.5 and 1, so fit is 0.5, the maximum becomes max(1.5, 1) =
    // 1.5 and the minimum is 0.3.
    float scaleW = w / mImageWidth;
    float scaleH = h / mImageHeight;
    if (mDrawableAvailable) {
      mFitScale = Math.min(scaleW, scaleH);
    } else {
      mFitScale = 1F;
    }
    if (mFitScale > 1F) {
      mMaxScale = mFitScale * MAX_SCALE;
    } else {
      mMaxScale = MAX_SCALE;
    }
    // Lets zoom reach at least the scale at which the image covers the whole view.
    mMaxScale = Math.max(mMaxScale, Math.max(scaleW, scaleH));
    mMinScale = mFitScale * MIN_SCALE;
    mScale = mFitScale;
    // Centres the fitted image in the content area.
    mTranslateX = Math.round((w - mImageWidth * mScale) / 2F);
    mTranslateY = Math.round((h - mImageHeight * mScale) / 2F);
    postMatrix();
  }

  private float pointerDistance(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  public void pointScale(int pointX, int pointY, float nextScale, boolean animated) {
    // Converts the view point into image coordinates at the current scale. It then picks a
    // translation that keeps the same image point under the finger after scaling. For example,
    // with translate 0, scale 1 and point 100, scaling to 2 gives left = 100 − 200 = −100.
    float curX = (pointX - mTranslateX) / mScale; // 当前计算需要缩放的位置
    float curY = (pointY - mTranslateY) / mScale; // 归正到以图形为坐标标准
    nextScale = Math.min(mMaxScale, Math.max(mMinScale, nextScale));
    int left = Math.round(pointX - curX * nextScale);
    int top = Math.round(pointY - curY * nextScale);
    if (animated) {
      smoothAnimateTo(left, top, nextScale, null);
    } else {
      setMatrix(left, top, nextScale);
    }
  }

  private void setMatrix(int translateX, int translateY, float scale) {
    // The scale is clamped first, because the edge limits below depend on the clamped size.
    mScale = Math.min(mMaxScale, Math.max(mMinScale, scale));
    int curWidth = Math.round(mScale * mImageWidth);
    int curHeight = Math.round(mScale * mImageHeight);
    // An axis that fits, within 2 px, is centred. Otherwise the leading edge may sit at most the
    // over-drag length inside, and the trailing edge may stop no further in than that length. For
    // example, with a view of 1000, an over-drag of 200 and an image width of 1500, translateX is
    // kept within [−700, 200].
    boolean innerX = mShowWidth >= curWidth - 2; // 2 个像素的容差
    boolean innerY = mShowHeight >= curHeight - 2;
    if (innerX) {
      translateX = (mShowWidth - curWidth) / 2;
    } else if (translateX > mOverDragLengthHorizontal) {
      translateX = mOverDragLengthHorizontal;
    } else if (translateX + curWidth < mShowWidth - mOverDragLengthHorizontal) {
      translateX = mShowWidth - mOverDragLengthHorizontal - curWidth;
    }
    if (innerY) {
      translateY = (mShowHeight - curHeight) / 2;
    } else if (translateY > mOverDragLengthVertical) {
      translateY = mOverDragLengthVertical;
    } else if (translateY + curHeight < mShowHeight - mOverDragLengthVertical) {
      translateY = mShowHeight - mOverDragLengthVertical - curHeight;
    }
    mTranslateX = translateX;
    mTranslateY = translateY;
    mIsOverDraggedHorizontal = !innerX && (translateX > 1 || translateX + curWidth < mShowWidth - 1);
    mIsOverDraggedVertical = !innerY && (translateY > 1 || translateY + curHeight < mShowHeight - 1);
    postMatrix();
  }

  private void smoothAnimateTo(int translateX, int translateY, float scale, OnSmoothAnimationListener onSmoothAnimationListener) {
    // Any running animation is stopped, and the new one starts from the current translation and
    // scale.
    if (mSmoothAnimationRunnable != null) {
      mSmoothAnimationRunnable.stop();
    }
    if (mAnimationInterpolator == null) {
      mAnimationInterpolator = new DecelerateInterpolator();
    }
    mSmoothAnimationRunnable = new SmoothAnimationRunnable(mTranslateX, translateX,
        mTranslateY, translateY, mScale, scale, SMOOTH_DURATION, onSmoothAnimationListener);
    post(mSmoothAnimationRunnable);
  }

  /**
   * Eases the translation and scale from their start values to their targets over a fixed time,
   * driving setMatrix one frame per run.
   */
  final class SmoothAnimationRunnable implements Runnable {

    private final float mFromScale, mToScale;
    private final int mFromX, mToX, mFromY, mToY;
    private final long mDuration; //过渡时间
    private final Interpolator mInterpolator;            //过渡插值器
    private final OnSmoothAnimationListener mOnSmoothAnimationListener;
    private long mStartTime = -1;
    private boolean mContinueRunning = true;
    private int mCurrentX;
    private int mCurrentY;
    private float mCurrentScale;

    public SmoothAnimationRunnable(int fromX, int toX, int fromY, int toY, float fromScale, float toScale, long duration, OnSmoothAnimationListener onSmoothAnimationListener) {
      mFromX = fromX;
      mToX = toX;
      mFromY = fromY;
      mToY = toY;
      mFromScale = fromScale;
      mToScale = toScale;
      mInterpolator = mAnimationInterpolator;
      mDuration = duration;
      mOnSmoothAnimationListener = onSmoothAnimationListener;
    }

    @Override
    public void run() {
      // The first run only records the start time. Later runs map the elapsed time to 0–1000 per
      // mille, clamped. For example, 100 ms into a 200 ms run gives 500, which
      // DecelerateInterpolator turns into 0.75.
      if (mStartTime == -1) { // 初始值
        mStartTime = System.currentTimeMillis();
      } else {
        long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
        normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
        float process = mInterpolator.getInterpolation(normalizedTime / 1000F);   // 当前时间过渡比
        int deltaX = Math.round((mFromX - mToX) * process);
        int deltaY = Math.round((mFromY - mToY) * process);
        float deltaScale = (mFromScale - mToScale) * process;
        mCurrentX = mFromX - deltaX;
        mCurrentY = mFromY - deltaY;
        mCurrentScale = mFromScale - deltaScale;
        setMatrix(mCurrentX, mCurrentY, mCurrentScale);
      }

      // The animation reposts itself each frame until it reaches the target or is stopped. The
      // last step snaps exactly to the target and calls the listener. stop() removes pending
      // callbacks, so a stopped animation normally neither snaps nor calls its listener.
      if (mContinueRunning && (mToX != mCurrentX || mToY != mCurrentY || Math.abs(mToScale - mCurrentScale) > 0.001f)) {
        ViewCompat.postOnAnimation(ScanImageView.this, this);
      } else {
        setMatrix(mToX, mToY, mToScale);
        if (mOnSmoothAnimationListener != null) {
          mOnSmoothAnimationListener.onSmoothAnimationFinished();
        }
      }
    }

    public void stop() {
      mContinueRunning = false;
      ScanImageView.this.removeCallbacks(this);
    }
  }

  /**
   * Called after an animation has set its final values.
   */
  interface OnSmoothAnimationListener {

    void onSmoothAnimationFinished();
  }
}

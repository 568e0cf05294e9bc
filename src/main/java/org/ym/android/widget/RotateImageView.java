/*
 * An ImageView that draws its content rotated about the view's center. setOrientation normalizes
 * the target angle and then either jumps there or records the start angle, start time, direction
 * and end time. onDraw derives the current angle from elapsed time and keeps invalidating until
 * the end time passes, then snaps to the target.
 */
package org.ym.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 可旋转的图片
 */
public class RotateImageView extends ImageView {

	// 旋转速度 度/秒
	private static final int ANIMATION_SPEED = 360;

	private int mCurrentDegree;
	private int mStartDegree;
	private int mTargetDegree;
	private boolean mClockwise;
	private long mAnimationStartTime;
	private long mAnimationEndTime;

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置旋转角度
	 * @param degree 角度
	 * @param animation 是否动画
	 */
	public void setOrientation(int degree, boolean animation) {
		// Maps any int into 0..359, negatives included: -90 gives 270.
		degree = (degree % 360 + 360) % 360;
		if (degree == mTargetDegree) return;
		mTargetDegree = degree;
		if (animation) {
			mStartDegree = mCurrentDegree;
			mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
			// 取较短方向
			int diff = (mTargetDegree - mCurrentDegree + 360) % 360;
			// Picks the shorter way round. Example: current 350, target 10 gives diff 20,
			// clockwise, lasting 20 * 1000 / 360 = 55 ms. Current 10, target 350 gives 340, then
			// -20, counterclockwise.
			diff = diff > 180 ? diff - 360 : diff;
			mClockwise = diff >= 0;
			mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
		} else {
			mCurrentDegree = mTargetDegree;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurrentDegree != mTargetDegree) {
			long time = AnimationUtils.currentAnimationTimeMillis();
			if (time < mAnimationEndTime) {
				// The angle moved so far comes from elapsed time at 360 degrees per second, not
				// from the number of frames drawn.
				int delta = (int) (time - mAnimationStartTime) * ANIMATION_SPEED / 1000;
				mCurrentDegree = ((mStartDegree + (mClockwise ? delta : -delta)) % 360 + 360) % 360;
				invalidate();
			} else {
				// Past the end time the angle snaps to the target, which also ends the invalidate
				// loop.
				mCurrentDegree = mTargetDegree;
			}
		}
		// save and restore keep the rotation to the image drawing only.
		canvas.save();
		canvas.rotate(mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}

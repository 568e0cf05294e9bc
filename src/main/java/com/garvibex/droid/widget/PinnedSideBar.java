/*
 * Draws a column of single-character sections, one per equal-height slot, and reports which slot a
 * finger is over. The slot height starts from attributes and is recomputed in onMeasure to fit the
 * available height. onDraw and onTouchEvent use the same height, so touch slots line up with the
 * drawn letters.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvibex.droid.R;

import org.ym.android.component.DensityUtil;

/**
 * Side bar.
 */
public class PinnedSideBar extends View {
    private OnTouchSideListener mOnTouchSideListener;
    private Paint mPaint;
    private char[] mSections;
    /**
     * Height of one slot in pixels. It defaults to the text size plus 10 and is overwritten by
     * onMeasure.
     */
    private float mSectionHeight;

    public PinnedSideBar(Context context) {
        super(context);
        init(context, null);
    }

    public PinnedSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PinnedSideBar);
        int defaultTextSize = DensityUtil.sp2px(context, 12);
        int textSize = array.getDimensionPixelSize(R.styleable.PinnedSideBar_psTextSize, defaultTextSize);
        int textColor = array.getColor(R.styleable.PinnedSideBar_psTextColor, Color.DKGRAY);
        mSectionHeight = array.getDimensionPixelSize(R.styleable.PinnedSideBar_psSectionHeight, textSize + 10);
        mPaint.setColor(textColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(textSize);
        array.recycle();
    }

    public void setSides(char[] sides) {
        mSections = sides;
        // Re-measuring recomputes the slot height for the new number of sections.
        requestLayout();
    }

    public void setOnTouchSideListener(OnTouchSideListener onTouchSideListener) {
        mOnTouchSideListener = onTouchSideListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Under AT_MOST the bar wants mSectionHeight per section. If that overflows the limit, the
        // slots shrink to fit; otherwise the limit is lowered to the wanted height. For example,
        // 26 sections of 34 px want 884 px, and with 700 available each slot becomes about 26.9
        // px. With null sections the wanted height is 0, so the division is not reached.
        if (mode == MeasureSpec.AT_MOST) {
            int height = mSections == null ? 0 : (int) (mSectionHeight * mSections.length);
            if (height > MeasureSpec.getSize(heightMeasureSpec)) {
                mSectionHeight = (float) MeasureSpec.getSize(heightMeasureSpec) / mSections.length;
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }
        } else if (mSections != null && mSections.length > 0) {
            // For other modes the given size is split evenly across the sections.
            mSectionHeight = (float) MeasureSpec.getSize(heightMeasureSpec) / mSections.length;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections == null || mSections.length == 0) {
            return;
        }
        float cx = getWidth() / 2;
        for (int i = 0; i < mSections.length; i++) {
            // Each letter is centred horizontally, with its baseline at the bottom of its slot.
            canvas.drawText(String.valueOf(mSections[i]), cx, (i + 1) * mSectionHeight, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mOnTouchSideListener != null) {
                    float y = event.getY();
                    // Truncating y by the slot height gives the slot index; indexes outside
                    // 0..length-1 are consumed without a callback.
                    int position = (int) (y / mSectionHeight);
                    if (mSections != null && position >= 0 && position < mSections.length) {
                        mOnTouchSideListener.onTouchSide(this, position, mSections[position]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnTouchSideListener != null) {
                    // Lifting or cancelling reports onUpSide whether or not a slot was hit.
                    mOnTouchSideListener.onUpSide(this);
                }
                break;
            default:
                // Other actions are not consumed.
                return false;
        }
        return true;
    }

    public interface OnTouchSideListener {
        void onTouchSide(PinnedSideBar sideBar, int position, char side);

        void onUpSide(PinnedSideBar sideBar);
    }
}

/*
 * Redraws selected children of this RelativeLayout with canvas offsets and scaling, driven by a
 * progress fraction and a time offset, so the header can animate without a new layout pass.
 * setProgress and setTimeTop only store values. dispatchDraw reads them on every draw, chooses an
 * offset and scale for each child id, and hands them to drawView. Neither setter calls invalidate,
 * so callers must request a redraw themselves. Children with other ids draw unchanged.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvibex.droid.R;

public class PostHeaderView extends RelativeLayout {
    /**
     * At 0, every progress-driven offset is zero and the scale is 1.
     */
    private float progress = 0;
    private float timeTop = 0;

    public PostHeaderView(Context context) {
        super(context);
    }

    public PostHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setTimeTop(float top) {
        timeTop = top;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            final int layoutId = child.getId();
            float tx = 0, ty = 0, s = 1;
            switch (layoutId) {
                case R.id.tv_subject:
                    // Lifts the subject by progress times its top margin; margin 40 at progress 1
                    // gives ty -40.
                    ty = -progress * params.topMargin;
                    drawView(canvas, drawingTime, tx, ty, s, child);
                    break;
                case R.id.tv_time:
                case R.id.tv_count_reply:
                    ty = -timeTop;
                    // Clamp so the time row only moves up: timeTop 30 gives -30, timeTop -10 gives
                    // 0.
                    if (ty > 0) {
                        ty = 0;
                    }
                    drawView(canvas, drawingTime, tx, ty, s, child);
                    break;
                case R.id.tv_nickname:
                    // At progress 1 the child is centred horizontally: width 400, child 100,
                    // leftMargin 20 gives tx 130.
                    tx = progress * (getMeasuredWidth() / 2f - child.getMeasuredWidth() / 2f - params.leftMargin);
                    ty = progress * (getMeasuredHeight() * 155 / 220f - params.topMargin);
                    drawView(canvas, drawingTime, tx, ty, s, child);
                    break;
                case R.id.iv_avatar:
                    tx = progress * (getMeasuredWidth() / 2f - child.getMeasuredWidth() / 2f - params.leftMargin);
                    // Vertical target is 100/220 of the height; the nickname uses 155/220.
                    ty = progress * (getMeasuredHeight() * 100 / 220f - params.topMargin);
                    // Shrinks linearly to two thirds of full size at progress 1.
                    s = (1 - progress / 3f);
                    drawView(canvas, drawingTime, tx, ty, s, child);
                    break;
                case R.id.ll_type_price:
                    ty = -progress * params.topMargin;
                    drawView(canvas, drawingTime, tx, ty, s, child);
                    break;

                default:
                    drawChild(canvas, child, drawingTime);
                    break;
            }
        }
    }

    protected void drawView(Canvas canvas, long drawingTime, float tx, float ty, float s,
            View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        // The pivot assumes the child sits at its margins, and integer halving drops odd pixels.
        float cx = params.leftMargin + child.getMeasuredWidth() / 2;
        float cy = params.topMargin + child.getMeasuredHeight() / 2;
        // Restoring after each child keeps one child's transform from affecting the next.
        canvas.save();
        canvas.translate(tx, ty);
        canvas.scale(s, s, cx, cy);
        drawChild(canvas, child, drawingTime);
        canvas.restore();
    }
}

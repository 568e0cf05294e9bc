/*
 * Lays out visible children in rows from left to right, wrapping after a fixed number per row or
 * when the next child would pass the right padding edge. onMeasure and onLayout share one pass,
 * flow, which places children only when asked and otherwise just returns the total height, so
 * measured height and layout agree.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garvibex.droid.R;

/**
 * 流式布局: 子视图从左到右排列, 排满一行后换行
 */
public class FlowLayout extends ViewGroup {

	// 每行视图数, 0 为按宽度换行
	private int mViewsInLine;

	// 行高, 0 为该行最高视图的高度
	private int mLineHeight;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		mViewsInLine = a.getInt(R.styleable.FlowLayout_flViewsInLine, 0);
		mLineHeight = a.getDimensionPixelSize(R.styleable.FlowLayout_flLineHeight, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width is taken from the spec as given; the height flow needs is then limited by the spec
		// through resolveSize.
		setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/**
	 * 排列子视图
	 * @return 总高度
	 */
	private int flow(int width, boolean layout) {
		int left = getPaddingLeft(), right = width - getPaddingRight();
		// 每行视图数固定时, 每个视图居中于等宽的格子
		int cell = mViewsInLine > 0 ? (right - left) / mViewsInLine : 0;
		int x = left, y = getPaddingTop(), lineHeight = 0, count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int cw = cell > 0 ? cell : w;
			// The first child never wraps, so a child wider than the row still stays on the first
			// line.
			if (count > 0 && (cell > 0 ? count % mViewsInLine == 0 : x + cw > right)) {
				x = left;
				y += mLineHeight > 0 ? mLineHeight : lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				int cl = x + (cw - w) / 2;
				child.layout(cl, y, cl + w, y + h);
			}
			x += cw;
			lineHeight = Math.max(lineHeight, h);
			count++;
		}
		if (count > 0) {
			// Adds the last row's height, which the loop only adds when a new row starts.
			y += mLineHeight > 0 ? mLineHeight : lineHeight;
		}
		return y + getPaddingBottom();
	}
}

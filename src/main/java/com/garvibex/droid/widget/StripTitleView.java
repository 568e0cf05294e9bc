/*
 * A bar of equal strips that are each one title wide, with a selector drawable one strip wide
 * drawn at mOffsetX. Callers move the selector through setOffsetX, e.g. from a page position plus
 * its fraction. The title nearest the offset gets the hover color. onTouchEvent records the touch
 * x, and the view's own click listener turns it into a strip index for OnClickStripListener.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvibex.droid.R;

import org.ym.android.component.DensityUtil;

/**
 * 滚动标题
 */
public class StripTitleView extends View {

	// 标题
	private String[] mStrips;
	
	// 分段宽度
	private int mStripWidth;
	
	// 背景
	private Drawable mStripBackground;
	
	// 画笔
	private Paint mPaint;
	
	// 文字基线
	private float mFontBaseLine;
	
	// 正常颜色
	private int mColorNormal;
	
	// 选中颜色
	private int mColorHover;
	
	// 定位偏移量
	private float mOffsetX;
	
	// 点击x
	private float mClickX;
	
	private OnClickStripListener mOnClickStripListener;
	
	/**
	 * Set as the View's click listener in init, so a normal click becomes a strip click.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			performStripClick();
		}
	};
	
	public StripTitleView(Context context) {
		super(context);
		init(context, null);
	}

	public StripTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 
		// 获取边距
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		
		// 计算分段长度
		mStripWidth = (getMeasuredWidth() - paddingLeft - paddingRight) / mStrips.length;
		
		// 设置背景
		if (mStripBackground != null) mStripBackground.setBounds(paddingLeft, paddingTop,
				paddingLeft + mStripWidth, getMeasuredHeight() - paddingBottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 绘制背景
		canvas.save();
		// Shifts only the selector; save and restore keep the text unshifted.
		canvas.translate(mOffsetX, 0);
		if (mStripBackground != null) mStripBackground.draw(canvas);
		canvas.restore();
		
		// 绘制文字
		float y =  getMeasuredHeight() / 2 + mFontBaseLine;
		// Rounds to the nearest strip: offset 160 with strips of 100 gives 1.6 + 0.5, which
		// truncates to 2.
		int sel = (int) (mOffsetX / mStripWidth + 0.5f);
		for (int i = 0; i < mStrips.length; i++) {
			if (mStrips[i] != null) {
				mPaint.setColor(sel == i ? mColorHover : mColorNormal);
				canvas.drawText(mStrips[i], mStripWidth * (0.5f + i), y, mPaint);
			}
		}
	}
	
	/**
	 * 初始化
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StripTitleView);
		// The strip count is fixed here; with no attribute it is 2.
		int strips = ta.getInt(R.styleable.StripTitleView_stTitleNum, 2);
		mStripBackground = ta.getDrawable(R.styleable.StripTitleView_stSelector);
		// 文字大小
		int textSize = ta.getDimensionPixelSize(R.styleable.StripTitleView_stTextSize, DensityUtil.sp2px(context, 13f));
		mColorNormal = ta.getColor(R.styleable.StripTitleView_stTextColorNormal, Color.DKGRAY);
		mColorHover = ta.getColor(R.styleable.StripTitleView_stTextColorHover, Color.DKGRAY);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(textSize);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// The distance from the text box's center to its baseline; top -12 and bottom 3 give -7.5
		// + 12 = 4.5.
		mFontBaseLine = (fm.top - fm.bottom) / 2 - fm.top;
		// Entries start as null, and null entries are skipped when drawing.
		mStrips = new String[strips];
		ta.recycle();
		setOnClickListener(mOnClickListener);
	}
	
	public void setStrips(int... texts) {
		// Extra ids are ignored, and strips beyond the ids given keep their old text.
		for (int i = 0; i < Math.min(mStrips.length, texts.length); i++) {
			mStrips[i] = getContext().getString(texts[i]);
		}
		invalidate();
	}
	
	public void setStrips(String... texts) {
		System.arraycopy(texts, 0, mStrips, 0, Math.min(mStrips.length, texts.length));
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stored on every event, so by the time the click fires it holds the ACTION_UP x.
		mClickX = event.getX();
		return super.onTouchEvent(event);
	}
	
	private void performStripClick() {
		if (null == mStrips || mStrips.length == 0) return;
		if (mOnClickStripListener == null || getWidth() == 0) return;
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		// Recomputed from the current width; x 250 with strips of 100 gives strip 2.
		int sw = (getWidth() - paddingLeft - paddingRight) / mStrips.length;
		int sel = (int) (mClickX / sw);
		mOnClickStripListener.onClickStrip(this, sel);
	}
	
	/**
	 * 设置偏移量
	 * @param position
	 * @param offset
	 */
	public void setOffsetX(int position, float offset) {
		// Turns a position plus a fraction into pixels: position 1 and 0.5 with strips of 100 give
		// 150.
		setOffsetX(mStripWidth * position + mStripWidth * offset);
	}
	
	/**
	 * 设置偏移量
	 * @param offset
	 */
	public void setOffsetX(float offset) {
		mOffsetX = offset;
		invalidate();
	}
	
	/**
	 * 设置点击监听器
	 * @param l
	 */
	public void setOnClickStripListener(OnClickStripListener l) {
		// Without clickable, touches would never turn into the click that drives
		// performStripClick.
		if (!isClickable()) setClickable(true);
		mOnClickStripListener = l;
	}
	
	/**
	 * 分段点击监听
	 */
	public static interface OnClickStripListener {
		void onClickStrip(StripTitleView sender, int position);
	}
}

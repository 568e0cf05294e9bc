/*
 * A Button that paints its own background from one state-list drawable, cut into three bitmaps: a
 * left cap (state_first), a right cap (state_last) and a middle (no position state). Each cap is
 * scaled to the view height, and the middle is stretched across the width left between them. An
 * optional icon bitmap is then scaled to the set size and centered vertically at iconLeft.
 * onTouchEvent sets keydown, which picks the pressed state sets. The text is drawn last by
 * super.onDraw.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.garvibex.droid.R;

public class RoundButton extends Button {

	/**
	 * State sets passed to setState so that getCurrent picks one part of the state list; each
	 * hover set adds state_pressed.
	 */
	private static final int[] STATES_LEFT_NORMAL = new int[] { 
			android.R.attr.state_first 
	};
	/**
	 * An empty set matches only an item with no state requirements.
	 */
	private static final int[] STATES_CENTER_NORMAL = new int[] {
	};
	private static final int[] STATES_RIGHT_NORMAL = new int[] { 
			android.R.attr.state_last 
	};
	
	private static final int[] STATES_LEFT_HOVER = new int[] {
			android.R.attr.state_pressed,
			android.R.attr.state_first 
	};
	private static final int[] STATES_CENTER_HOVER = new int[]{
			android.R.attr.state_pressed 
	};
	private static final int[] STATES_RIGHT_HOVER = new int[] {
			android.R.attr.state_pressed,
			android.R.attr.state_last 
	};
	
	private Context context;
	
	private Drawable iconDrawable = null;
	private int iconLeft;
	/**
	 * The defaults of 10 for width and height are pixels, since getDimensionPixelSize returns raw
	 * values.
	 */
	private int iconHeight;
	private int iconWidth;
	
	private Drawable drawDrawable = null;
	private boolean keydown = false;

	/**
	 * One matrix is shared by all bitmaps and reset before each use.
	 */
	private Matrix matrix;
	
	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.matrix = new Matrix();
		
		TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
		iconLeft = typed.getDimensionPixelOffset(R.styleable.RoundButton_rbIconLeft, 0);
		iconWidth = typed.getDimensionPixelSize(R.styleable.RoundButton_rbIconWidth, 10);
		iconHeight = typed.getDimensionPixelSize(R.styleable.RoundButton_rbIconHeight, 10);
		
		int iconResource = typed.getResourceId(R.styleable.RoundButton_rbIcon, 0);
		if (iconResource != 0) {
			iconDrawable = context.getResources().getDrawable(iconResource);
		}
		
		int drawResource = typed.getResourceId(R.styleable.RoundButton_rbBackground, 0);
		if (drawResource != 0) {
			drawDrawable = context.getResources().getDrawable(drawResource);
		}
		
		typed.recycle();
		// Removes the standard background so that only onDraw paints one.
		setBackgroundResource(0);
	}

	/**
	 * A resId of 0 clears the icon; any other id is loaded from resources and the view redrawn.
	 */
	public void setIconResource(int resId) {
		if (resId == 0) {
			iconDrawable = null;
		} else {
			iconDrawable = context.getResources().getDrawable(resId);
		}
		invalidate();
	}
	
	public void setDrawResource(int resId) {
		if (resId == 0) {
			drawDrawable = null;
		} else {
			drawDrawable = context.getResources().getDrawable(resId);
		}
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action is not masked. DOWN and HOVER_ENTER press the button, UP releases it, MOVE
		// keeps the pressed look even off the button, and any other action releases it. It always
		// returns true, so every event is consumed and the click is fired here, not by Button.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_HOVER_ENTER:
			keydown = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			keydown = false;
			invalidate();
			// A click needs the button enabled and the release point inside [0,width) by
			// [0,height).
			if (isEnabled() && event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight()) {
				performClick();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			keydown = false;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// 绘制背景
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		
		int left = 0;
		int right = 0;
		
		if (drawDrawable != null) {
			// 画左边
			drawDrawable.setState(keydown && isEnabled() ? STATES_LEFT_HOVER : STATES_LEFT_NORMAL);
			Drawable leftDrawable = drawDrawable.getCurrent();
			if (leftDrawable instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable)leftDrawable).getBitmap();
				if (null != bmp) {
					matrix.reset();
					// With h 60 and a 30x40 bitmap, the scale is 1.5 and the left cap is 45 px
					// wide.
					float mY  = h * 1.0f / bmp.getHeight();
					left = (int)(bmp.getWidth() * mY);
					matrix.setScale(mY, mY);
					canvas.drawBitmap(bmp, matrix, null);
				}
			}
			
			// 画右边
			drawDrawable.setState(keydown && isEnabled() ? STATES_RIGHT_HOVER : STATES_RIGHT_NORMAL);
			Drawable rightDrawable = drawDrawable.getCurrent();
			if (rightDrawable instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable)rightDrawable).getBitmap();
				if (null != bmp) {
					matrix.reset();
					float mY  = h * 1.0f / bmp.getHeight();
					right = (int) (bmp.getWidth() * mY);
					matrix.setScale(mY, mY);
					// Moved so the scaled cap ends at the right edge, w - right.
					matrix.postTranslate(w - right, 0);
					canvas.drawBitmap(bmp, matrix, null);
				}
			}
			
			// 画中间
			drawDrawable.setState(keydown && isEnabled() ? STATES_CENTER_HOVER : STATES_CENTER_NORMAL);
			Drawable centerDrawable = drawDrawable.getCurrent();
			if (centerDrawable instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable)centerDrawable).getBitmap();
				if (null != bmp) {
					matrix.reset();
					float mY  = h * 1.0f / bmp.getHeight();
					// The middle fills the space between the caps: w 300 with 45 px caps gives 210
					// / bitmap width.
					float mX = (w - left - right) * 1.0f / bmp.getWidth();
					matrix.setScale(mX, mY);
					matrix.postTranslate(left, 0);
					canvas.drawBitmap(bmp, matrix, null);
				}
			}
		}
		
		// 绘制ICON
		if (null != iconDrawable) {
			// The icon uses the middle sets, so only pressed or not matters.
			iconDrawable.setState(keydown && isEnabled() ? STATES_CENTER_HOVER : STATES_CENTER_NORMAL);
			Drawable normal = iconDrawable.getCurrent();
			if (normal instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable)normal).getBitmap();
				if (null != bmp) {
					matrix.reset();
					float mY  = iconHeight * 1.0f / bmp.getHeight();
					float mX = iconWidth * 1.0f / bmp.getWidth();
					matrix.setScale(mX, mY);
					// Integer division centers the icon: h 60 and iconHeight 24 give y 18.
					matrix.postTranslate(iconLeft, (h - iconHeight) / 2);
					canvas.drawBitmap(bmp, matrix, null);
				}
			}
		}
		
		super.onDraw(canvas);
	}

}

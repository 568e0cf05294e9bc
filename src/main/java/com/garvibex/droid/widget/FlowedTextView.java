/*
 * Tells whether the text, measured as one unbroken run with the view's paint, is wider than a
 * given number of lines of content width.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class FlowedTextView extends TextView {

	public FlowedTextView(Context context) {
		super(context);
	}
	
	public FlowedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getAvailableWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	public boolean isOverFlowed() {
		return isOverFlowed(1);
	}

	/**
	 * Wrapping is not modelled: 450 px of text in a 200 px content width overflows 2 lines but not
	 * 3.
	 */
	public boolean isOverFlowed(int line) {
		Paint drawing = this.getPaint();
		float textLength = drawing.measureText(this.getText().toString());
		return textLength > (getAvailableWidth() * line);
	}
}

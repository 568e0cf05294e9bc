/*
 * Caches the display density in setup. Until setup runs, mDensity is 0 and every conversion
 * returns 0.
 */
package com.garvibex.droid.application;

import android.view.ViewGroup;

/**
 * dp 与 px 换算
 */
public class Shou65Density {
	private static float mDensity;
	
	public static void setup() {
		mDensity = Shou65Application.getContext().getResources().getDisplayMetrics().density;
	}
	
	public static int dp2px(float dp) {
		// Adding 0.5 rounds to the nearest pixel: 10dp at density 1.5 gives 15.
		return (int) (dp * mDensity + 0.5f);
	}
	
	public static ViewGroup.LayoutParams layoutParams4dp(int width, int height) {
		return new ViewGroup.LayoutParams(dp2px(width), dp2px(height));
	}
}

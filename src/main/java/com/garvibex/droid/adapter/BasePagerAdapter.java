/*
 * Serves a fixed array of pre-built views to a ViewPager. Each page position maps to the view at
 * the same array index. That view is attached to the container when the page is instantiated and
 * detached when it is destroyed.
 */
package com.garvibex.droid.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class BasePagerAdapter extends PagerAdapter {
    private View[] mViews;

    public BasePagerAdapter(View[] views) {
        mViews = views;
    }

    public View[] getViews() {
        return mViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews[position], 0);
        return mViews[position];
    }

    @Override
    public int getCount() {
        return mViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view itself serves as the page key, so an identity comparison is enough.
        return view == object;
    }
}

/*
 * A header or footer view for a pull-to-refresh container that shows an arrow, a looping progress
 * animation and a hint text, swapping among them as the container reports pull states. setup must
 * run after the child views are inflated, because it looks them up by id and starts the animation.
 * setText then loads the four hint strings, and setupForBasicRefresh and setupForBasicMore do both
 * steps with either the refresh or the load-more strings. Each state callback does nothing while
 * riArrow is still null, and while the no-more flag is set, every state shows only the no-more
 * text.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.droid.R;

import org.ym.android.widget.RotateImageView;
import org.ym.android.widget.freerefresh.FreeRefreshLayout;

/**
 * 自由刷新布局
 */
public class RefreshLayout extends RelativeLayout implements FreeRefreshLayout {
	
	static final boolean DEBUG = false;

    private static final String TAG = "RefreshLoadingLayout";
    
    private TextView tvHint;
    // 箭头
    private RotateImageView riArrow;
    // 加载动画
    private ImageView ivProgress;

    // 文本
    private String mPullingText;
    private String mReleaseText;
    private String mRefreshingText;
    private String mNoMoreText;
    // 是否已经最后
    private boolean mNoMore = false;

    /**
     * Kept so setText can resolve string resource ids.
     */
    private Context mContext;

    public RefreshLayout(Context context) {
        super(context);
        mContext = context;
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setup() {
        tvHint = (TextView)findViewById(R.id.tv_hint);
        riArrow = (RotateImageView)findViewById(R.id.ri_arrow);
        ivProgress = (ImageView)findViewById(R.id.iv_progress);
        
        // 开始动画
        AnimationDrawable animation = (AnimationDrawable)ivProgress.getDrawable();
        animation.start();
    }
    
    /**
     * Takes resource ids for the pulling, releasable, refreshing and no-more hints, resolved once
     * here so the state callbacks only assign stored strings.
     */
    public void setText(int pull, int release, int refresh, int none) {
    	mPullingText = mContext.getResources().getString(pull);
        mReleaseText = mContext.getResources().getString(release);
        mRefreshingText = mContext.getResources().getString(refresh);
        mNoMoreText = mContext.getResources().getString(none);
    }

	@Override
	public void setupForBasicRefresh() {
		setup();
		setText(R.string.widget_refresh_pulling, R.string.widget_refresh_releasable, 
				R.string.widget_refresh_refreshing, R.string.widget_refresh_none);
	}

	@Override
	public void setupForBasicMore() {
		setup();
		setText(R.string.widget_more_pulling, R.string.widget_more_releasable, 
				R.string.widget_more_loading, R.string.widget_more_none);
	}

	@Override
	public void setNoMore(boolean noMore) {
		// Nothing is redrawn here; the flag takes effect at the next state callback.
		mNoMore = noMore;
	}

	@Override
	public boolean isNoMore() {
		return mNoMore;
	}

	@Override
	public int getViewWidth() {
		return getWidth();
	}

	@Override
	public int getViewHeight() {
		return getHeight();
	}

	@Override
	public void onReset() {
        if (riArrow != null) {
        	if (!mNoMore) {
        		riArrow.setVisibility(View.VISIBLE);
        		// Puts the arrow back at orientation 0, passing false where the pull callbacks
        		// pass true.
        		riArrow.setOrientation(0, false);
        		ivProgress.setVisibility(View.INVISIBLE);
        		tvHint.setText(mPullingText);
        	} else {
        		riArrow.setOrientation(0, false);
        		riArrow.setVisibility(View.INVISIBLE);
        		ivProgress.setVisibility(View.INVISIBLE);
        		tvHint.setText(mNoMoreText);
        	}
        }
	}

	@Override
	public void onStartPull() {
        if (riArrow != null) {
        	if (!mNoMore) {
        		riArrow.setVisibility(View.VISIBLE);
        		// Returns the arrow to 0, which also undoes the 180 set by onReleasable when a
        		// pull drops back below the release point.
        		riArrow.setOrientation(0, true);
        		ivProgress.setVisibility(View.INVISIBLE);
        		tvHint.setText(mPullingText);
        	} else {
        		riArrow.setVisibility(View.INVISIBLE);
        		ivProgress.setVisibility(View.INVISIBLE);
        		tvHint.setText(mNoMoreText);
        	}
        }
	}

	@Override
	public void onPulling(float scale) {
	}

	@Override
	public void onReleasable() {
        if (riArrow != null) {
        	if (!mNoMore) {
        		riArrow.setVisibility(View.VISIBLE);
        		// A half turn to 180 marks the point where letting go starts the refresh or load.
        		riArrow.setOrientation(180, true);
        		ivProgress.setVisibility(View.INVISIBLE);
        		tvHint.setText(mReleaseText);
        	} else {
        		riArrow.setVisibility(View.INVISIBLE);
        		ivProgress.setVisibility(View.INVISIBLE);
        		tvHint.setText(mNoMoreText);
        	}
        }
	}

	@Override
	public void onStartRefresh() {
        if (riArrow != null) {
        	if (!mNoMore) {
        		// The arrow gives way to the progress view, whose animation has been running since
        		// setup.
        		riArrow.setVisibility(View.INVISIBLE);
        		ivProgress.setVisibility(View.VISIBLE);
        		tvHint.setText(mRefreshingText);
        	} else {
        		riArrow.setVisibility(View.INVISIBLE);
        		ivProgress.setVisibility(View.INVISIBLE);
        		tvHint.setText(mNoMoreText);
        	}
        }
	}
}

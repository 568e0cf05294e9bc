package org.ym.android.widget.freerefresh;

/**
 * 自由刷新的头部/底部布局
 */
public interface FreeRefreshLayout {

	/** 设置为下拉刷新 */
	void setupForBasicRefresh();

	/** 设置为上拉加载 */
	void setupForBasicMore();

	void setNoMore(boolean noMore);

	boolean isNoMore();

	int getViewWidth();

	int getViewHeight();

	/** 复位 */
	void onReset();

	/** 开始拉动 */
	void onStartPull();

	/** 拉动中 scale 为拉动距离与布局尺寸之比 */
	void onPulling(float scale);

	/** 松开即可刷新 */
	void onReleasable();

	/** 开始刷新 */
	void onStartRefresh();
}

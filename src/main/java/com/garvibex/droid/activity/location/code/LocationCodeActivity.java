/*
 * Shows a loading spinner while an area-code list is fetched, then fills a sectioned, pinned list
 * and a letter side bar from the result, and hands the picked entry back to the calling screen.
 * The API call started in onCreate reports to LocationCodeHandler, which stores the map in
 * mAreaCode and calls setupAreaCode on success. The side bar hides itself through a delayed
 * SIDE_BAR_GONE message 2500 ms after setup, after a scroll goes idle or after a finger leaves the
 * bar. Scrolling or touching the bar removes that pending message. The back key, the back button
 * and item clicks all leave through backUp, which sets the result and finishes.
 */
package com.garvibex.droid.activity.location.code;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.auth.ApiAuthAreaCodeList;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaCodeModel;
import com.garvibex.droid.widget.PinnedSideBar;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ym.android.widget.pinnedlist.PinnedListView;

/**
 * select area code activity
 */
public class LocationCodeActivity extends BaseActivity implements PinnedListView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener, PinnedSideBar.OnTouchSideListener {

	// component
	PinnedListView plAreaCode;
	PinnedSideBar psSide;

	RelativeLayout rlLoading;
	ImageView ivLoading;

	// data
	AreaCodeAdapter apAreaCodeAdapter;

	/**
	 * Filled by the handler before setupAreaCode runs, and null until the API succeeds; the map's
	 * insertion order fixes both the section order and the side-bar letter order.
	 */
	LinkedHashMap<Character, AreaCodeModel[]> mAreaCode;

	// animation
	Animation mSideBarInAnim;
	Animation mSideBarOutAnim;

	/**
	 * Passed to the API call and used for the delayed hide messages, so results and timers come
	 * back to this activity.
	 */
	final LocationCodeHandler handler = new LocationCodeHandler(this);

	public LocationCodeActivity() {
		super(R.layout.activity_location_code);
	}

	@Override
	protected void onInitData(Intent intent) {
		mSideBarInAnim = AnimationUtils.loadAnimation(this, R.anim.side_bar_in);
		mSideBarOutAnim = AnimationUtils.loadAnimation(this, R.anim.side_bar_out);
		apAreaCodeAdapter = new AreaCodeAdapter(this);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		psSide = (PinnedSideBar) findViewById(R.id.ps_side);
		psSide.setOnTouchSideListener(this);
		plAreaCode = (PinnedListView) findViewById(R.id.pl_area_code);
		plAreaCode.setPinnedAdapter(apAreaCodeAdapter);
		plAreaCode.setOnItemClickListener(this);
		plAreaCode.setOnScrollListener(this);

		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		ivLoading = (ImageView) findViewById(R.id.iv_loading);
		((AnimationDrawable) ivLoading.getDrawable()).start();
		rlLoading.setVisibility(View.VISIBLE);

		// List and side bar stay hidden until setupAreaCode has filled the adapter.
		psSide.setVisibility(View.GONE);
		plAreaCode.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate() {
		// get area code
		ApiAuthAreaCodeList.api(handler);
	}

	@Override
	protected void onSaveState(Bundle outState) {
	}

	@Override
	protected void onForeground() {
	}

	@Override
	protected void onBackground() {
	}

	@Override
	protected void onReceiveBroadcast(int action, Intent intent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean known = false;
		switch (keyCode) {
		// Back routes through backUp(null), so the caller gets the cancel result instead of a
		// plain finish.
		case KeyEvent.KEYCODE_BACK:
			backUp(null);
			break;
		default:
			known = super.onKeyDown(keyCode, event);
			break;
		}
		return known;
	}

	void backUp(AreaCodeModel area) {
		// 5001: a code was picked, 5002: nothing picked
		int resultCode = area != null ? Shou65Code.RESULT_OK : Shou65Code.RESULT_CANCEL;
		Intent intent = new Intent();
		// The extra is set even on cancel, when it carries null.
		intent.putExtra("area_code", area);
		setResult(resultCode, intent);
		finish();
		// Called after finish to replace the default exit transition with a slide to the right.
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}

	void setupAreaCode() {
		rlLoading.setVisibility(View.GONE);

		List<String> headers = apAreaCodeAdapter.getHeaders();
		List<AreaCodeModel[]> areaCodes = apAreaCodeAdapter.getAreaCodes();

		// There is one letter per section, and index i equals the section index, so the position
		// the side bar reports later maps straight to a section.
		char[] sides = new char[mAreaCode.size()];
		int i = 0;
		// The adapter's own lists are cleared and refilled in place; for example, a map {A:[3
		// codes], B:[2 codes]} gives sides ['A','B'], headers ["A","B"] and two sections.
		headers.clear();
		areaCodes.clear();
		for (Map.Entry<Character, AreaCodeModel[]> entry : mAreaCode.entrySet()) {
			sides[i++] = entry.getKey();
			headers.add(entry.getKey().toString());
			areaCodes.add(entry.getValue());
		}

		apAreaCodeAdapter.notifyDataSetInvalidated();

		psSide.setSides(sides);
		psSide.setVisibility(View.VISIBLE);
		plAreaCode.setVisibility(View.VISIBLE);
		
		// Starts the first auto-hide countdown, so the bar fades 2.5 s after the list appears.
		handler.sendDelay(LocationCodeHandler.SIDE_BAR_GONE, 2500);
	}

	@Override
	public void onItemClick(AdapterView<?> plvAreaCode, View view, int section, int position, long id) {
		// This depends on the adapter tagging item views with a ViewItemHolder; header taps go to
		// onHeaderClick instead.
		AreaCodeAdapter.ViewItemHolder holder = (AreaCodeAdapter.ViewItemHolder) view.getTag();
		backUp(holder.areaCode);
	}

	@Override
	public void onHeaderClick(AdapterView<?> adapterView, View headerView, int section, long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// The pending hide is cancelled so the bar stays while scrolling, and the slide-in
			// animation plays only when the bar was hidden.
			handler.removeMessages(LocationCodeHandler.SIDE_BAR_GONE);
			if (psSide.getVisibility() == View.GONE) {
				psSide.setAnimation(mSideBarInAnim);
				psSide.setVisibility(View.VISIBLE);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Going idle restarts the 2500 ms countdown.
			handler.sendDelay(LocationCodeHandler.SIDE_BAR_GONE, 2500);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			backUp(null);
			break;
		}
	}

	@Override
	public void onTouchSide(PinnedSideBar sideBar, int position, char side) {
		handler.removeMessages(LocationCodeHandler.SIDE_BAR_GONE);
		// The side-bar position is a section index, and the adapter turns it into the flat list
		// position of that section's header.
		plAreaCode.setSelection(apAreaCodeAdapter.getSectionPosition(position));
	}

	@Override
	public void onUpSide(PinnedSideBar sideBar) {
		handler.sendDelay(LocationCodeHandler.SIDE_BAR_GONE, 2500);
	}
}

/*
 * Shows three paged, pull-to-refresh user lists in a ViewPager under a strip of tabs: mutual
 * follows, people followed, and followers. Each tab has its own refresh view, list, adapter and
 * page counter. Pulling or scrolling to the end calls an API with the next page number, and
 * PersonFriendHandler later appends the result and advances the counter. Only the mutual list is
 * requested at creation, and the other two load the first time their page is selected. Follow goes
 * straight to the API, unfollow only after a confirm dialog, and tapping a row opens that user's
 * profile.
 */
package com.garvibex.droid.activity.person.friend;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.adapter.BasePagerAdapter;
import com.garvibex.droid.api.person.ApiPersonFriendEachList;
import com.garvibex.droid.api.person.ApiPersonFriendFansList;
import com.garvibex.droid.api.person.ApiPersonFriendFollowList;
import com.garvibex.droid.api.user.ApiUserFollowUser;
import com.garvibex.droid.api.user.ApiUserUnFollowUser;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.PromptDialog;
import com.garvibex.droid.model.UserModel;
import com.garvibex.droid.widget.StripTitleView;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class PersonFriendActivity extends BaseActivity implements View.OnClickListener,
		StripTitleView.OnClickStripListener, FreeRefreshView.OnRefreshListener, ViewPager.OnPageChangeListener,
		FriendAdapter.OnAdapterCommand, AdapterView.OnItemClickListener {

	/**
	 * Every API request and all three adapters post their results here, and the handler then
	 * writes into the lists, adapters and page counters below.
	 */
	final PersonFriendHandler handler = new PersonFriendHandler(this);

	ViewPager vpFriend;

	StripTitleView stTab;

	// 互相关注
	FreeRefreshListView frFriend;
	ListView lvFriend;
	FriendAdapter apFriend;
	/**
	 * Number of the last mutual-follow page the handler appended; 0 means none is kept yet or a
	 * pull refresh just reset it.
	 */
	int mPageFriend;

	// 我的关注
	FreeRefreshListView frFollow;
	ListView lvFollow;
	FriendAdapter apFollow;
	/**
	 * Last followed-users page appended; 0 means none kept yet.
	 */
	int mPageFollow;

	// 我的粉丝
	FreeRefreshListView frFans;
	ListView lvFans;
	FriendAdapter apFans;
	/**
	 * Last followers page appended; 0 means none kept yet.
	 */
	int mPageFans;

	public PersonFriendActivity() {
		super(R.layout.activity_person_friend);
	}

	@Override
	protected void onInitData(Intent intent) {
		// Passing this activity as the command listener routes follow and unfollow taps in any row
		// to onFollow and onUnFollow.
		apFriend = new FriendAdapter(handler, this, FriendAdapter.TYPE_FOLLOW);
		apFollow = new FriendAdapter(handler, this, FriendAdapter.TYPE_FOLLOW);
		apFans = new FriendAdapter(handler, this, FriendAdapter.TYPE_FANS);
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		stTab = (StripTitleView) findViewById(R.id.st_tab);
		stTab.setOnClickStripListener(this);
		stTab.setStrips(new int[] { R.string.person_friend_type_friend, R.string.person_friend_type_follow,
				R.string.person_friend_type_fans });
		vpFriend = (ViewPager) findViewById(R.id.vp_friend);
		// Slot order must match the strip titles set above, because a strip index and a pager
		// position are used as the same number.
		View[] frViews = new FreeRefreshListView[3];
		// 互相关注
		frFriend = new FreeRefreshListView(this);
		// All three refresh views share one listener, so onRefresh tells them apart by this ID.
		frFriend.setId(R.id.s6_person_friend_friend);
		frFriend.setupHeader(R.layout.layout_refresh_header);
		frFriend.getHeader().setupForBasicRefresh();
		frFriend.setupFooter(R.layout.layout_refresh_footer);
		frFriend.getFooter().setupForBasicMore();
		frFriend.setHeaderRefreshEnable(true);
		frFriend.setFooterRefreshEnable(true);
		frFriend.setOnRefreshListener(this);
		lvFriend = frFriend.getContentView();
		lvFriend.setScrollingCacheEnabled(false);
		lvFriend.setFadingEdgeLength(0);
		lvFriend.setDivider(null);
		lvFriend.setSelector(android.R.color.transparent);
		lvFriend.setAdapter(apFriend);
		lvFriend.setOnItemClickListener(this);
		frViews[0] = frFriend;
		// 我的关注
		frFollow = new FreeRefreshListView(this);
		frFollow.setId(R.id.s6_person_friend_follow);
		frFollow.setupHeader(R.layout.layout_refresh_header);
		frFollow.getHeader().setupForBasicRefresh();
		frFollow.setupFooter(R.layout.layout_refresh_footer);
		frFollow.getFooter().setupForBasicMore();
		frFollow.setHeaderRefreshEnable(true);
		frFollow.setFooterRefreshEnable(true);
		frFollow.setOnRefreshListener(this);
		lvFollow = frFollow.getContentView();
		lvFollow.setScrollingCacheEnabled(false);
		lvFollow.setFadingEdgeLength(0);
		lvFollow.setDivider(null);
		lvFollow.setSelector(android.R.color.transparent);
		lvFollow.setAdapter(apFollow);
		lvFollow.setOnItemClickListener(this);
		frViews[1] = frFollow;
		// 我的粉丝
		frFans = new FreeRefreshListView(this);
		frFans.setId(R.id.s6_person_friend_fans);
		frFans.setupHeader(R.layout.layout_refresh_header);
		frFans.getHeader().setupForBasicRefresh();
		frFans.setupFooter(R.layout.layout_refresh_footer);
		frFans.getFooter().setupForBasicMore();
		frFans.setHeaderRefreshEnable(true);
		frFans.setFooterRefreshEnable(true);
		frFans.setOnRefreshListener(this);
		lvFans = frFans.getContentView();
		lvFans.setScrollingCacheEnabled(false);
		lvFans.setFadingEdgeLength(0);
		lvFans.setDivider(null);
		lvFans.setSelector(android.R.color.transparent);
		lvFans.setAdapter(apFans);
		lvFans.setOnItemClickListener(this);
		frViews[2] = frFans;
		// Pages come straight from frViews, so position 0 is mutual follows, 1 is followed users
		// and 2 is followers.
		vpFriend.setAdapter(new BasePagerAdapter(frViews));
		vpFriend.setOnPageChangeListener(this);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
	}

	/**
	 * The pager does not report its first page as selected, so the first tab's page 1 is requested
	 * here instead of in onPageSelected.
	 */
	@Override
	protected void onCreate() {
		// 互相关注
		ApiPersonFriendEachList.api(1, handler);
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
		boolean ret = true;
		switch (keyCode) {
		// The hardware Back key takes the same exit path as the on-screen back button, including
		// the slide animation.
		case KeyEvent.KEYCODE_BACK:
			backUp();
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	void backUp() {
		finish();
		// Set right after finish so the closing screen uses the slide-right transition.
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}

	void showUnFollowDialog(final UserModel user) {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setButtonStyle(PromptDialog.BUTTON_STYLE_DOUBLE);
		dialog.setMessage(getString(R.string.person_friend_unfollow_content, user.nickname));
		dialog.setLeftButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface leftDialog, int which) {
				leftDialog.dismiss();
			}
		});
		// The unfollow request is sent only when the user confirms; cancel just closes the dialog.
		dialog.setRightButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface rightDialog, int which) {
				rightDialog.dismiss();
				ApiUserUnFollowUser.api(user.id, handler);
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			backUp();
			break;
		}
	}

	@Override
	public void onClickStrip(StripTitleView thiz, int strip) {
		// Works only because the strip indices and the pager pages are in the same order.
		vpFriend.setCurrentItem(strip, true);
	}

	@Override
	public void onRefresh(FreeRefreshView thiz, int refreshType) {
		switch (thiz.getId()) {
		case R.id.s6_person_friend_friend: // 互相关注
			// Type 0 is a header pull: the counter resets to 0 and page 1 is requested, and the
			// handler then clears the list when page 1 arrives.
			if (refreshType == 0) {
				mPageFriend = 0;
				ApiPersonFriendEachList.api(mPageFriend + 1, handler);
			} else {
				// A footer load asks for the next page (e.g. mPageFriend 2 gives page 3) only if
				// the end has not been reached and at least one page is kept. Otherwise the footer
				// is completed at once so its indicator stops.
				if (!thiz.getFooter().isNoMore()) {
					if (mPageFriend > 0)
						ApiPersonFriendEachList.api(mPageFriend + 1, handler);
					else
						thiz.footerRefreshComplete();
				} else
					thiz.footerRefreshComplete();
			}
			break;
		case R.id.s6_person_friend_follow: // 我的关注
			if (refreshType == 0) {
				mPageFollow = 0;
				ApiPersonFriendFollowList.api(mPageFollow + 1, handler);
			} else {
				if (!thiz.getFooter().isNoMore()) {
					if (mPageFollow > 0)
						ApiPersonFriendFollowList.api(mPageFollow + 1, handler);
					else
						thiz.footerRefreshComplete();
				} else
					thiz.footerRefreshComplete();
			}
			break;
		case R.id.s6_person_friend_fans: // 我的粉丝
			if (refreshType == 0) {
				mPageFans = 0;
				ApiPersonFriendFansList.api(mPageFans + 1, handler);
			} else {
				if (!thiz.getFooter().isNoMore()) {
					if (mPageFans > 0)
						ApiPersonFriendFansList.api(mPageFans + 1, handler);
					else
						thiz.footerRefreshComplete();
				} else
					thiz.footerRefreshComplete();
			}
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Moves the tab indicator along with the swipe, by page index plus fraction.
		stTab.setOffsetX(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		// Loads page 1 of a tab the first time it is shown: nothing kept yet and the footer not
		// marked as ended.
		switch (position) {
		case FriendAdapter.TYPE_FOLLOW - 1: // 互相关注
			if (mPageFriend == 0 && !frFriend.getFooter().isNoMore())
				ApiPersonFriendEachList.api(1, handler);
			break;
		case FriendAdapter.TYPE_FOLLOW: // 我的关注
			if (mPageFollow == 0 && !frFollow.getFooter().isNoMore())
				ApiPersonFriendFollowList.api(1, handler);
			break;
		case FriendAdapter.TYPE_FANS: // 我的粉丝
			if (mPageFans == 0 && !frFans.getFooter().isNoMore())
				ApiPersonFriendFansList.api(1, handler);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onFollow(UserModel user) {
		// Follow needs no confirmation, unlike onUnFollow.
		ApiUserFollowUser.api(user.id, handler);
	}

	@Override
	public void onUnFollow(UserModel user) {
		showUnFollowDialog(user);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on each row view carrying a ViewFriendHolder tag whose user is the row's user.
		FriendAdapter.ViewFriendHolder holder = (FriendAdapter.ViewFriendHolder) view.getTag();
		Shou65Global.startUserProfile(this, holder.user.id);
	}

}

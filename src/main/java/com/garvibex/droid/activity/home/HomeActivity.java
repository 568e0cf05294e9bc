/*
 * Main screen hosting four tab fragments (index, bar, message, person) plus a publish button. The
 * parallel TAB_* arrays are indexed by the TAB_ constants. showTab uses that same index to style
 * the tab bar and to pick the fragment in mFragments to show, hiding the other three. onCreate
 * builds or reuses the fragments before the first showTab, so onInitData only picks the starting
 * tab. Broadcasts and activity results go to the matching fragment, and publish opens a post-type
 * menu that hands the chosen type to the bar fragment.
 */
package com.garvibex.droid.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.MenuDialog;
import com.garvibex.droid.dialog.PromptDialog;
import com.garvibex.droid.fragment.bar.BarFragment;
import com.garvibex.droid.fragment.index.IndexFragment;
import com.garvibex.droid.fragment.message.MessageFragment;
import com.garvibex.droid.fragment.person.PersonFragment;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.PostModel;

public class HomeActivity extends BaseActivity implements View.OnClickListener, MenuDialog.OnSelectItemListener {
	static final int TAB_INDEX = 0;
	static final int TAB_BAR = 1;
	static final int TAB_MESSAGE = 2;
	static final int TAB_PERSON = 3;
	
	/**
	 * All five arrays share one order, matching TAB_INDEX through TAB_PERSON, so adding a tab
	 * means extending each of them.
	 */
	static final int[] TAB_IDS = { R.id.rl_tab_index, R.id.rl_tab_bar, R.id.rl_tab_message, R.id.rl_tab_person };
	static final int[] TAB_TITLES = { R.string.home_tab_index, R.string.home_tab_bar, R.string.home_tab_message, R.string.home_tab_person };
	static final int[] TAB_ICONS_N = { R.drawable.home_tab_index_n, R.drawable.home_tab_bar_n, R.drawable.home_tab_message_n, R.drawable.home_tab_person_n };
	static final int[] TAB_ICONS_H = { R.drawable.home_tab_index_h, R.drawable.home_tab_bar_h, R.drawable.home_tab_message_h, R.drawable.home_tab_person_h };
	static final String[] TAB_TAGS = { "index", "bar", "message", "person" };
	
	// 闪屏显示中
	public boolean inSplash;
	
	IndexFragment mIndexFragment;
	BarFragment mBarFragment;
	MessageFragment mMessageFragment;
	PersonFragment mPersonFragment;
	Fragment[] mFragments;
	/**
	 * Current tab index. It is set from the intent before onCreate and updated by every showTab.
	 */
	int mTab;
	
	/**
	 * Built on the first publish tap and reused afterwards.
	 */
	MenuDialog mPublishDialog;
	
	public HomeActivity() {
		super(R.layout.activity_home);
	}
	
	@Override
	protected void onInitData(Intent intent) {
		// A true "message" extra opens the message tab; anything else starts on the index tab.
		mTab = intent.getBooleanExtra("message", false) ? TAB_MESSAGE : TAB_INDEX;
	}
	
	@Override
	protected void onInitView() {
		for (int i = 0; i < TAB_IDS.length; i++) {
			View tab = findViewById(TAB_IDS[i]);
			((TextView) tab.findViewById(R.id.tv_tab_title)).setText(TAB_TITLES[i]);
			tab.setOnClickListener(this);
		}
		// The publish button uses the tab layout but has a fixed icon and is not in the tab
		// arrays, so showTab never restyles it.
		View publish = findViewById(R.id.rl_tab_publish);
		((ImageView) publish.findViewById(R.id.iv_tab_icon)).setImageResource(R.drawable.home_tab_publish);
		((TextView) publish.findViewById(R.id.tv_tab_title)).setText(R.string.home_tab_publish);
		publish.setOnClickListener(this);
	}
	
	@Override
	protected void onRestoreState(Bundle saveInstanceState) {
	}
	
	@Override
	protected void onCreate() {
		// 重建时沿用已恢复的 Fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mIndexFragment = (IndexFragment) addFragment(ft, new IndexFragment(), TAB_INDEX);
		mBarFragment = (BarFragment) addFragment(ft, new BarFragment(), TAB_BAR);
		mMessageFragment = (MessageFragment) addFragment(ft, new MessageFragment(), TAB_MESSAGE);
		mPersonFragment = (PersonFragment) addFragment(ft, new PersonFragment(), TAB_PERSON);
		// The add transaction is committed before showTab begins its own show/hide transaction.
		ft.commit();
		// The order must match the TAB_ constants, because showTab indexes this array with them.
		mFragments = new Fragment[] { mIndexFragment, mBarFragment, mMessageFragment, mPersonFragment };
		showTab(mTab);
	}
	
	Fragment addFragment(FragmentTransaction ft, Fragment fragment, int tab) {
		// After a recreation the fragment manager already holds fragments under these tags.
		// Returning the old one avoids adding a duplicate, and the fresh instance is dropped
		// unused.
		Fragment old = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[tab]);
		if (old != null) {
			return old;
		}
		ft.add(R.id.sv_pager, fragment, TAB_TAGS[tab]);
		return fragment;
	}
	
	void showTab(int tab) {
		mTab = tab;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Example: showTab(TAB_BAR) gives index 1 the _h icon and color, a visible selector and a
		// shown mBarFragment. Indexes 0, 2 and 3 get the _n resources, an invisible selector and
		// hidden fragments.
		for (int i = 0; i < TAB_IDS.length; i++) {
			View view = findViewById(TAB_IDS[i]);
			boolean selected = i == tab;
			((ImageView) view.findViewById(R.id.iv_tab_icon)).setImageResource(selected ? TAB_ICONS_H[i] : TAB_ICONS_N[i]);
			((TextView) view.findViewById(R.id.tv_tab_title)).setTextColor(getResources().getColor(
					selected ? R.color.home_tab_title_h : R.color.home_tab_title_n));
			view.findViewById(R.id.iv_tab_select).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			if (selected) {
				ft.show(mFragments[i]);
			} else {
				ft.hide(mFragments[i]);
			}
		}
		ft.commit();
	}
	
	// 消息 tab 的未读提示
	public void showMessageNotify(boolean show) {
		findViewById(R.id.rl_tab_message).findViewById(R.id.iv_tab_notify).setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs when the activity is already alive and gets a new intent. Only the message extra
		// switches tabs; otherwise the current tab stays.
		if (intent.getBooleanExtra("message", false)) {
			showTab(TAB_MESSAGE);
		}
	}
	
	@Override
	protected void onStart() {
		// BaseActivity.onStart 在需要时启动闪屏
		boolean splash = Shou65Application.isNeedSplash();
		super.onStart();
		// Stores the value captured before super.onStart rather than reading the flag again after
		// it.
		inSplash = splash;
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
	protected void onReceiveBroadcast(int what, Intent intent) {
		// Each broadcast goes to the one fragment it concerns; unknown codes are ignored.
		switch (what) {
		case Shou65Code.BROADCAST_LOGIN_STATE_CHANGE:
			mPersonFragment.updateLoginState();
			break;
		case Shou65Code.BROADCAST_PROFILE_CHANGE:
			mPersonFragment.updateUserProfile();
			break;
		case Shou65Code.BROADCAST_HX_STATE_CHANGE:
			mMessageFragment.refresh();
			break;
		case Shou65Code.BROADCAST_HAS_UPDATE:
			showUpdateDialog(intent.getStringExtra("version_name"), intent.getStringExtra("preview"), intent.getStringExtra("url"));
			break;
		}
	}
	
	void showUpdateDialog(String name, String preview, final String url) {
		// The url from the update broadcast is opened with ACTION_VIEW, so the system chooses
		// which app handles it.
		new PromptDialog(this).setTitle("发现新版本 " + name)
				.setMessage(preview)
				.setButtonStyle(PromptDialog.BUTTON_STYLE_DOUBLE)
				.setLeftButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setRightButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent gives a null area, so only the RESULT_OK branch below can still run.
		AreaModel area = data != null ? (AreaModel) data.getSerializableExtra("area") : null;
		switch (requestCode) {
		case Shou65Code.REQUEST_LOCATION_INDEX:
			if (area != null) {
				mIndexFragment.setLocation(area);
			}
			break;
		// Shared by city selection and the post-send screen, which are told apart by whether an
		// area came back.
		case Shou65Code.REQUEST_LOCATION_BAR:
			if (area != null) {
				mBarFragment.setLocation(area);
			} else if (resultCode == Shou65Code.RESULT_OK) {
				// 发帖成功，重新载入消息
				showTab(TAB_BAR);
				mBarFragment.onRefresh(null, 0);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tab_index:
			showTab(TAB_INDEX);
			break;
		case R.id.rl_tab_bar:
			showTab(TAB_BAR);
			break;
		case R.id.rl_tab_message:
			showTab(TAB_MESSAGE);
			break;
		case R.id.rl_tab_person:
			showTab(TAB_PERSON);
			break;
		case R.id.rl_tab_publish:
			// Publishing needs a login; otherwise the login screen opens for a result.
			if (Shou65Application.isLogin()) {
				if (mPublishDialog == null) {
					// The menu is given the full display width.
					mPublishDialog = new MenuDialog(this, getWindowManager().getDefaultDisplay().getWidth());
					mPublishDialog.addItem(R.id.s6_home_bar_send_host, R.string.post_type_host);
					mPublishDialog.addItem(R.id.s6_home_bar_send_guest, R.string.post_type_guest);
					mPublishDialog.addItem(R.id.s6_home_bar_send_buddy, R.string.post_type_buddy);
					mPublishDialog.addItem(R.id.s6_home_bar_send_print, R.string.post_type_print);
					mPublishDialog.setOnSelectItemListener(this);
				}
				mPublishDialog.show();
			} else {
				Shou65Global.startLogin(this);
			}
			break;
		}
	}
	
	@Override
	public void onSelectItem(MenuDialog dialog, View menu, int id) {
		int type;
		switch (id) {
		case R.id.s6_home_bar_send_guest:
			type = PostModel.TYPE_GUEST;
			break;
		case R.id.s6_home_bar_send_buddy:
			type = PostModel.TYPE_BUDDY;
			break;
		case R.id.s6_home_bar_send_print:
			type = PostModel.TYPE_PRINT;
			break;
		// Covers the host item and any other id, so an unknown id still starts a host post.
		default:
			type = PostModel.TYPE_HOST;
			break;
		}
		mBarFragment.startBarSend(type);
	}
}

/*
 * Shows the user's bar posts in a list that can be refreshed by pulling down and extended by
 * pulling up. onCreate requests page 1 through ApiPersonBarList with the shared handler. A header
 * pull sets mPage to 0 and asks for page 1 again. A footer pull asks for page mPage + 1, unless
 * the footer reports no more data or mPage is not positive. Tapping a row, or a post click
 * reported by the adapter, opens that post with Shou65Global.startBarPost using its id and
 * background.
 */
package com.garvibex.droid.activity.person.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.person.ApiPersonBarList;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.MenuDialog;
import com.garvibex.droid.model.PostModel;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class PersonServiceActivity extends BaseActivity implements View.OnClickListener, FreeRefreshView.OnRefreshListener,
		AdapterView.OnItemClickListener, ServiceAdapter.OnAdapterCommand, MenuDialog.OnSelectItemListener {

	FreeRefreshListView frService;

	ListView lvService;

	ServiceAdapter apService;

	/**
	 * This class only ever resets mPage to 0. Footer loads go ahead only while it is positive.
	 */
	int mPage;

	final PersonServiceHandler handler = new PersonServiceHandler(this);

	MenuDialog mTopTypeDialog;

	public PersonServiceActivity() {
		super(R.layout.activity_person_service);
	}

	@Override
	protected void onInitData(Intent intent) {
		// The adapter gets the same handler used for the list requests, and gets this activity as
		// its command listener.
		apService = new ServiceAdapter(handler, this);
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.ll_back).setOnClickListener(this);

		frService = (FreeRefreshListView) findViewById(R.id.fr_service);
		// The header and footer both get their layouts and basic modes set. Both pull directions
		// are enabled, and all refreshes are sent to onRefresh.
		frService.setupHeader(R.layout.layout_refresh_header);
		frService.getHeader().setupForBasicRefresh();
		frService.setupFooter(R.layout.layout_refresh_footer);
		frService.getFooter().setupForBasicMore();
		frService.setHeaderRefreshEnable(true);
		frService.setFooterRefreshEnable(true);
		frService.setOnRefreshListener(this);

		lvService = frService.getContentView();
		lvService.setOnItemClickListener(this);
		lvService.setAdapter(apService);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate() {
		// Pages are 1-based: the first load and every header refresh both ask for page 1.
		ApiPersonBarList.api(1, handler);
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backUp();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	void backUp() {
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}

	/**
	 * The menu is built once, with the full display width and two items, and this activity as its
	 * selection listener. Later calls only show it again.
	 */
	public void showTopTypeDialog() {
		if (mTopTypeDialog == null) {
			@SuppressWarnings("deprecation")
			int iDialogWidth = getWindowManager().getDefaultDisplay().getWidth();
			mTopTypeDialog = new MenuDialog(this, iDialogWidth);
			mTopTypeDialog.addItem(R.id.s6_person_service_total, R.string.person_service_top_total);
			mTopTypeDialog.addItem(R.id.s6_person_service_city, R.string.person_service_top_city);
			mTopTypeDialog.setOnSelectItemListener(this);
		}
		mTopTypeDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			backUp();
			break;
		}
	}

	@Override
	public void onRefresh(FreeRefreshView view, int mode) {
		// mode 0: header pull, reload from the first page
		if (mode == 0) {
			mPage = 0;
			ApiPersonBarList.api(1, handler);
		} else {
			// For example, with mPage = 2 and more data available, page 3 is requested. With mPage
			// = 0, the footer is completed at once and no request is sent.
			if (view.getFooter().isNoMore() || mPage <= 0)
				view.footerRefreshComplete();
			else
				ApiPersonBarList.api(mPage + 1, handler);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's tag is expected to be a ViewServiceHolder whose post is set. A tag of any
		// other type would fail this cast.
		ServiceAdapter.ViewServiceHolder holder = (ServiceAdapter.ViewServiceHolder) view.getTag();
		Shou65Global.startBarPost(this, holder.post.id, holder.post.background);
	}

	@Override
	public void onTop(PostModel post) {
	}

	@Override
	public void onPostClick(PostModel post) {
		Shou65Global.startBarPost(this, post.id, post.background);
	}

	@Override
	public void onSelectItem(MenuDialog dialog, View view, int id) {
		switch (id) {
		}
	}
}

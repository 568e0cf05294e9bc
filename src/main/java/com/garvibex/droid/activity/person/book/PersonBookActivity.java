/*
 * Shows the user's bookings in three ViewPager pages: trading, sent and waiting. Each page is a
 * FreeRefreshListView with its own BookAdapter and page counter. The tab strip and the pager
 * follow each other, and selecting a page reloads its first page. Adapter rows report clicks to
 * onClick with a BookModel or a user id in the view tag. Accept and ignore go through a confirm
 * dialog, refuse and comment through an input dialog, and each request shows a non-cancelable
 * progress dialog while the result is sent to PersonBookHandler.
 */
package com.garvibex.droid.activity.person.book;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.adapter.BasePagerAdapter;
import com.garvibex.droid.api.person.ApiPersonBookAccept;
import com.garvibex.droid.api.person.ApiPersonBookComment;
import com.garvibex.droid.api.person.ApiPersonBookIgnore;
import com.garvibex.droid.api.person.ApiPersonBookRefuse;
import com.garvibex.droid.api.person.ApiPersonBookSendList;
import com.garvibex.droid.api.person.ApiPersonBookTradeList;
import com.garvibex.droid.api.person.ApiPersonBookWaitList;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.dialog.PromptDialog;
import com.garvibex.droid.dialog.ViewDialog;
import com.garvibex.droid.model.BookModel;
import com.garvibex.droid.widget.StripTitleView;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

/**
 * 个人中心-我的交易
 * 
 * intent "send"：0 交易中，1 我发出的，2 待确认
 */
public class PersonBookActivity extends BaseActivity implements View.OnClickListener,
		StripTitleView.OnClickStripListener, FreeRefreshView.OnRefreshListener, ViewPager.OnPageChangeListener {

	final PersonBookHandler handler = new PersonBookHandler(this);

	ViewPager vpBook;

	StripTitleView stTab;

	LoadingDialog mProgressDialog;

	/**
	 * Starting page. onCreate passes it to setCurrentItem, and onPageSelected matches positions
	 * against the BookAdapter.TYPE_* constants, so those constants must equal the pager order
	 * trade, send, wait.
	 */
	int mSend;

	// 交易中
	FreeRefreshListView frTrade;
	ListView lvTrade;
	BookAdapter apTrade;
	int mPageTrade;

	// 我发出的
	FreeRefreshListView frSend;
	ListView lvSend;
	BookAdapter apSend;
	int mPageSend;

	// 待确认
	FreeRefreshListView frWait;
	ListView lvWait;
	BookAdapter apWait;
	int mPageWait;

	public PersonBookActivity() {
		super(R.layout.activity_person_book);
	}

	@Override
	protected void onInitData(Intent intent) {
		mSend = intent.getIntExtra("send", BookAdapter.TYPE_TRADE);
		// The adapters are built here because onInitView attaches them to the lists through
		// setupList.
		apTrade = new BookAdapter(this, handler, this, BookAdapter.TYPE_TRADE);
		apSend = new BookAdapter(this, handler, this, BookAdapter.TYPE_SEND);
		apWait = new BookAdapter(this, handler, this, BookAdapter.TYPE_WAIT);
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		stTab = (StripTitleView) findViewById(R.id.st_tab);
		stTab.setOnClickStripListener(this);
		stTab.setStrips(new int[] { R.string.person_book_type_trade, R.string.person_book_type_send,
				R.string.person_book_type_wait });
		vpBook = (ViewPager) findViewById(R.id.vp_book);
		frTrade = setupList(R.id.s6_person_book_trade, apTrade);
		lvTrade = frTrade.getContentView();
		frSend = setupList(R.id.s6_person_book_send, apSend);
		lvSend = frSend.getContentView();
		frWait = setupList(R.id.s6_person_book_wait, apWait);
		lvWait = frWait.getContentView();
		// The order of this array sets the page positions 0, 1 and 2.
		vpBook.setAdapter(new BasePagerAdapter(new View[] { frTrade, frSend, frWait }));
		vpBook.setOnPageChangeListener(this);
	}

	FreeRefreshListView setupList(int id, BookAdapter adapter) {
		FreeRefreshListView frView = new FreeRefreshListView(this);
		// The id lets onRefresh tell the three lists apart, since they all share this listener.
		frView.setId(id);
		frView.setupHeader(R.layout.layout_refresh_header);
		frView.getHeader().setupForBasicRefresh();
		frView.setupFooter(R.layout.layout_refresh_footer);
		frView.getFooter().setupForBasicMore();
		// Pull-down refresh and load-more at the footer are both enabled on every list.
		frView.setHeaderRefreshEnable(true);
		frView.setFooterRefreshEnable(true);
		frView.setOnRefreshListener(this);
		ListView lvView = frView.getContentView();
		lvView.setScrollingCacheEnabled(false);
		lvView.setFadingEdgeLength(0);
		lvView.setDivider(null);
		lvView.setSelector(android.R.color.transparent);
		lvView.setAdapter(adapter);
		return frView;
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate() {
		if (mSend == BookAdapter.TYPE_TRADE) {
			// The pager starts on page 0, and showing that page does not trigger onPageSelected,
			// so the first trade page is requested directly. Other pages load through
			// onPageSelected when setCurrentItem switches to them.
			ApiPersonBookTradeList.api(1, handler);
		} else {
			// 切换页面时由 onPageSelected 加载
			vpBook.setCurrentItem(mSend, false);
		}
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
			// Back always leaves. super is skipped, so only backUp's finish and transition run.
			backUp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	void backUp() {
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}

	void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 接受或忽略预约
	 */
	void showConfirmDialog(final BookModel book, final boolean accept) {
		PromptDialog dialog = new PromptDialog(this);
		dialog.setButtonStyle(PromptDialog.BUTTON_STYLE_DOUBLE);
		dialog.setTitle(accept ? R.string.person_book_accept_title : R.string.person_book_ignore_title);
		dialog.setMessage(accept ? R.string.person_book_accept_content : R.string.person_book_ignore_content);
		dialog.setLeftButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface leftDialog, int which) {
				leftDialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface rightDialog, int which) {
				rightDialog.dismiss();
				// Accept and ignore share this dialog, and only the API call and the progress text
				// differ.
				if (accept) {
					showProgressDialog(getString(R.string.person_book_accepting));
					ApiPersonBookAccept.api(book.id, handler);
				} else {
					showProgressDialog(getString(R.string.person_book_ignoring));
					ApiPersonBookIgnore.api(book.id, handler);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 拒绝预约（填写理由）或评价对方
	 */
	void showInputDialog(final BookModel book, final boolean refuse) {
		ViewDialog dialog = new ViewDialog(this);
		dialog.setTitle(refuse ? R.string.person_book_refuse_title : R.string.person_book_do_comment);
		dialog.setView(R.layout.layout_dialog_input);
		dialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.button_ok, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				// The dialog is dismissed only when validation passes, so invalid input leaves it
				// open for correction.
				EditText etInput = (EditText) dialog.findViewById(R.id.et_input);
				String message = etInput.getText().toString();
				if (refuse) {
					if (Shou65Check.refuseSetter(PersonBookActivity.this, message)) {
						dialog.dismiss();
						showProgressDialog(getString(R.string.person_book_refusing));
						ApiPersonBookRefuse.api(book.id, message, handler);
					}
				} else if (Shou65Check.commentSetter(PersonBookActivity.this, message)) {
					dialog.dismiss();
					showProgressDialog("提交评价中");
					// A comment is sent for the other user, book.user.id, on this booking.
					ApiPersonBookComment.api(book.user.id, book.id, message, handler);
				}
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
		case R.id.rl_user:
			// This tag holds a user id string. The remaining cases cast the tag to BookModel, so
			// the rows must set it accordingly.
			Shou65Global.startUserProfile(this, (String) view.getTag());
			break;
		case R.id.rb_accept:
			showConfirmDialog((BookModel) view.getTag(), true);
			break;
		case R.id.tv_ignore:
			showConfirmDialog((BookModel) view.getTag(), false);
			break;
		case R.id.tv_refuse:
			showInputDialog((BookModel) view.getTag(), true);
			break;
		case R.id.rb_comment:
			showInputDialog((BookModel) view.getTag(), false);
			break;
		}
	}

	@Override
	public void onClickStrip(StripTitleView thiz, int strip) {
		vpBook.setCurrentItem(strip, true);
	}

	@Override
	public void onRefresh(FreeRefreshView thiz, int refreshType) {
		// Picks the counter of the list that fired. A pull-down refresh, type 0, first resets it
		// to 0. The default branch covers the waiting list.
		int page;
		switch (thiz.getId()) {
		case R.id.s6_person_book_trade: // 交易中
			if (refreshType == 0)
				mPageTrade = 0;
			page = mPageTrade;
			break;
		case R.id.s6_person_book_send: // 我发出的
			if (refreshType == 0)
				mPageSend = 0;
			page = mPageSend;
			break;
		default: // 待确认
			if (refreshType == 0)
				mPageWait = 0;
			page = mPageWait;
			break;
		}
		// 0 为下拉刷新，其他为加载下一页
		if (refreshType == 0 || (!thiz.getFooter().isNoMore() && page > 0)) {
			// Requests counter + 1. A refresh always asks for page 1; load-more with mPageSend at
			// 2 asks for page 3. Load-more with a counter of 0 or a footer marked no-more sends
			// nothing.
			switch (thiz.getId()) {
			case R.id.s6_person_book_trade:
				ApiPersonBookTradeList.api(page + 1, handler);
				break;
			case R.id.s6_person_book_send:
				ApiPersonBookSendList.api(page + 1, handler);
				break;
			default:
				ApiPersonBookWaitList.api(page + 1, handler);
				break;
			}
		} else {
			// Ends the footer animation when no request is sent.
			thiz.footerRefreshComplete();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Moves the strip indicator along while the pager is dragged.
		stTab.setOffsetX(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		// 选中的页面重新加载第一页, 显示当前的列表 (如刚接受的预约)
		switch (position) {
		case BookAdapter.TYPE_TRADE:
			// Type 0 resets the counter, so the selected page always reloads from page 1.
			onRefresh(frTrade, 0);
			break;
		case BookAdapter.TYPE_SEND:
			onRefresh(frSend, 0);
			break;
		case BookAdapter.TYPE_WAIT:
			onRefresh(frWait, 0);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}

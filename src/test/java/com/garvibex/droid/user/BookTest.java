/*
 * Tests bookings between two store users: a guest sends one from a host's profile, and the host
 * accepts, refuses or ignores it. Fixture helpers add coupons and trades to the store under its
 * lock. myBooks and onTab open the person tab's bookings screen on a tab and wait until its list
 * is loaded and laid out. The local answer helper clicks a control on a list row and then confirms
 * the dialog it opens. Tests switch sides by logging in as the other user, whose screens then load
 * from the same store.
 */
package com.garvibex.droid.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.book.send.BookSendActivity;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.person.book.PersonBookActivity;
import com.garvibex.droid.activity.user.comment.UserCommentActivity;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.ym.android.widget.freerefresh.FreeRefreshListView;

import shou65.server.Store;
import ym.android.widget.QuickDatePicker;

/** Issue 8: bookings: sending one from a profile, the host's answer, the reviews of an accepted one. */
public class BookTest extends AppTest {
	/**
	 * Adds a coupon owned by the user to the store and returns it for later checks or changes.
	 */
	Store.Coupon coupon(Store.User owner, String name, double price) {
		synchronized (store) {
			Store.Coupon coupon = new Store.Coupon();
			coupon.id = Store.newId();
			coupon.owner = owner.id;
			coupon.name = name;
			coupon.price = price;
			store.coupons.add(coupon);
			return coupon;
		}
	}

	/**
	 * Adds a trade from the guest to the host with fixed dates; without a coupon, couponId is the
	 * empty string.
	 */
	Store.Trade trade(Store.User guest, Store.User host, String desc, Store.Coupon coupon) {
		synchronized (store) {
			Store.Trade trade = new Store.Trade();
			trade.id = Store.newId();
			trade.guest = guest.id;
			trade.host = host.id;
			trade.start = "2030-05-01";
			trade.end = "2030-05-03";
			trade.desc = desc;
			trade.couponId = coupon == null ? "" : coupon.id;
			store.trades.add(trade);
			return trade;
		}
	}

	/** The host's profile, then its booking screen with the host's price filled in. */
	BookSendActivity bookFromProfile(Store.User host) {
		UserProfileActivity profile = launch(UserProfileActivity.class,
				new Intent(app, UserProfileActivity.class).putExtra("user_id", host.id));
		// The book button becomes visible once the profile has loaded; the price is awaited so the
		// host's price is already shown.
		waitFor(() -> profile.findViewById(R.id.rb_book).getVisibility() == View.VISIBLE);
		click(profile, R.id.rb_book);
		BookSendActivity send = next();
		waitFor(() -> text(send, R.id.et_price).length() > 0);
		return send;
	}

	/** My bookings from the person tab, on the tab given (0 trade, 1 sent, 2 waiting), its list once loaded. */
	ListView myBooks(int tab, int count) {
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		click(home, R.id.rl_book);
		return onTab(next(), tab, count);
	}

	/** The screen switched to that tab, its list once loaded. */
	static ListView onTab(PersonBookActivity books, int tab, int count) {
		((ViewPager) books.findViewById(R.id.vp_book)).setCurrentItem(tab);
		int[] lists = {R.id.s6_person_book_trade, R.id.s6_person_book_send, R.id.s6_person_book_wait};
		ListView list = ((FreeRefreshListView) books.findViewById(lists[tab])).getContentView();
		// Both the adapter count and the laid-out children must match, so getChildAt works on
		// every row.
		waitFor(() -> list.getCount() == count && list.getChildCount() == count);
		return list;
	}

	long tradesOf(Store.User guest) {
		synchronized (store) {
			return store.trades.stream().filter(t -> t.guest.equals(guest.id)).count();
		}
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks a view of the list's item, then the dialog's button (if any) after typing input (if any). */
	static void answer(ListView list, int position, int id, String input, int button) {
		// Runs pending main-looper work first so the rows are laid out before clicking.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(position).findViewById(id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null input leaves the dialog's text alone, for confirm-only dialogs.
		if (input != null) ((EditText) dialog.findViewById(R.id.et_input)).setText(input);
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bookingWithDatesPriceAndCouponIsSentAndWaitsForTheHost() {
		Store.User host = user("房东阿青"), guest = user("旅人小林");
		host.price = 200;
		Store.Coupon coupon = coupon(guest, "新人红包", 20);
		login(guest);
		BookSendActivity send = bookFromProfile(host);
		// A host price of 200 is filled in as "200.00".
		assertEquals("200.00", text(send, R.id.et_price));

		// a start after the end moves the end along
		Calendar day = Calendar.getInstance();
		// Ten days ahead, after the default end, so picking it as start also moves the end to the
		// same date.
		day.add(Calendar.DATE, 10);
		click(send, R.id.rl_start_day);
		Dialog time = ShadowDialog.getLatestDialog();
		((QuickDatePicker) time.findViewById(R.id.qdp_date_picker)).setDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DATE));
		time.findViewById(R.id.bt_ok).performClick();
		// Calendar months start at 0, so the label's month is one more.
		String date = send.getString(R.string.time_date_template, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DATE));
		assertEquals(date, text(send, R.id.tv_start_day));
		assertEquals(date, text(send, R.id.tv_end_day));

		click(send, R.id.rl_coupon);
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_coupons);
		// Creates the list's rows so item 0 can be clicked.
		shadowOf(coupons).populateItems();
		shadowOf(coupons).performItemClick(0);
		assertEquals("新人红包  ¥20.00", text(send, R.id.tv_coupon));
		((EditText) send.findViewById(R.id.et_book)).setText("想住三晚");
		click(send, R.id.rb_book);
		waitFor(send::isFinishing);
		assertEquals("预约已发送，请等待对方确认", toast());
		PersonBookActivity sent = next();
		waitFor(() -> texts(sent).contains("想住三晚\n等待对方确认"));

		Store.Trade trade = store.trades.get(store.trades.size() - 1);
		// %tF formats the day as yyyy-MM-dd, the store's date form.
		String day10 = String.format("%tF", day);
		// The newest trade must hold the host, the chosen day as both start and end, price 200.0
		// and the coupon's id.
		assertEquals(host.id + " " + day10 + " " + day10 + " 200.0 " + coupon.id,
				trade.host + " " + trade.start + " " + trade.end + " " + trade.price + " " + trade.couponId);
		assertTrue(coupon.used);

		login(host);
		// The host sees one waiting booking, naming the guest.
		assertTrue(texts((View) myBooks(2, 1).getChildAt(0)).contains("旅人小林"));
	}

	@Test
	public void secondOpenBookingToTheSameHostFails() {
		Store.User host = user("房东老陈"), guest = user("旅人阿宝");
		trade(guest, host, "上次的预约", null);
		login(guest);
		BookSendActivity send = bookFromProfile(host);
		((EditText) send.findViewById(R.id.et_book)).setText("再约一次");
		click(send, R.id.rb_book);
		waitFor(() -> send.getString(R.string.book_send_submit_exist_fail).equals(toast()));
		assertFalse(send.isFinishing());
		// The refusal leaves the screen open and the store with only the earlier trade.
		assertEquals(1, tradesOf(guest));
	}

	@Test
	public void couponUsedMeanwhileFails() {
		Store.User host = user("房东小叶"), guest = user("旅人阿伦");
		Store.Coupon coupon = coupon(guest, "周末红包", 10);
		login(guest);
		BookSendActivity send = bookFromProfile(host);
		click(send, R.id.rl_coupon);
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_coupons);
		shadowOf(coupons).populateItems();
		shadowOf(coupons).performItemClick(0);
		// Changed after it was picked, so only the submission finds it used, and no trade is
		// stored.
		coupon.used = true; // used by another booking meanwhile
		((EditText) send.findViewById(R.id.et_book)).setText("用红包");
		click(send, R.id.rb_book);
		waitFor(() -> send.getString(R.string.book_send_submit_coupon_used_fail).equals(toast()));
		assertEquals(0, tradesOf(guest));
	}

	@Test
	public void hostAcceptsThenEachReviewsTheOtherOnce() {
		Store.User host = user("房东阿梅"), guest = user("旅人大刘");
		Store.Coupon coupon = coupon(guest, "红包", 30);
		// Marked used and attached to the trade, as the send flow would leave it.
		coupon.used = true;
		trade(guest, host, "周末来玩", coupon);
		login(host);
		ListView waiting = myBooks(2, 1);
		answer(waiting, 0, R.id.rb_accept, null, R.id.rb_right);
		waitFor(() -> waiting.getCount() == 0);
		assertEquals("已接受预约", toast());
		// Accepting gives the host a new coupon from the guest with the same name and price of
		// 30.0.
		Store.Coupon received = store.coupons.get(store.coupons.size() - 1);
		assertEquals(host.id + " " + guest.id + " 红包 30.0", received.owner + " " + received.fromUser + " "
				+ received.name + " " + received.price);

		// back on 交易中 the accepted trade shows, to be reviewed
		ListView trades = onTab((PersonBookActivity) waiting.getContext(), 0, 1);
		answer(trades, 0, R.id.rb_comment, "很好的客人", R.id.bt_right);
		waitFor(() -> "评价成功".equals(toast()));
		// The host's second review of the same trade is refused.
		answer(trades, 0, R.id.rb_comment, "再评一次", R.id.bt_right);
		waitFor(() -> "提交评价失败".equals(toast()));

		login(guest);
		assertTrue(texts((View) myBooks(1, 1).getChildAt(0)).contains("对方已接受"));
		ListView mine = myBooks(0, 1);
		answer(mine, 0, R.id.rb_comment, "房间很干净", R.id.bt_right);
		waitFor(() -> "评价成功".equals(toast()));
		// After reloading, the guest's review button on the trade is gone.
		assertEquals(View.GONE, myBooks(0, 1).getChildAt(0).findViewById(R.id.rb_comment).getVisibility());

		UserCommentActivity reviews = launch(UserCommentActivity.class,
				new Intent(app, UserCommentActivity.class).putExtra("user_id", guest.id));
		waitFor(() -> texts(reviews).contains("房东阿梅\n"));
		// The guest's reviews show the host's name and only the first review.
		assertTrue(texts(reviews).contains("很好的客人") && !texts(reviews).contains("再评一次"));
	}

	@Test
	public void hostRefusesWithAReasonOrIgnores() {
		Store.User host = user("房东阿福"), refused = user("被拒的旅人"), ignored = user("被忽略的旅人");
		trade(refused, host, "想来住", null);
		Store.Trade other = trade(ignored, host, "也想来", null);
		login(host);
		ListView waiting = myBooks(2, 2);
		// Refuses the booking at row 1 with a reason; the ignored trade then remains alone at row
		// 0.
		answer(waiting, 1, R.id.tv_refuse, "那几天不在家", R.id.bt_right);
		waitFor(() -> waiting.getCount() == 1);
		assertEquals("已拒绝预约", toast());
		answer(waiting, 0, R.id.tv_ignore, null, R.id.rb_right);
		waitFor(() -> waiting.getCount() == 0);
		// Ignoring marks the store trade IGNORED rather than removing it.
		assertEquals(Store.Trade.IGNORED, other.status);

		login(refused);
		// The refused guest sees the host's reason on the sent tab.
		assertTrue(texts((View) myBooks(1, 1).getChildAt(0)).contains("对方拒绝了预约：那几天不在家"));
	}
}

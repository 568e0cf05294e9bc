/*
 * Robolectric tests for the person tab's list screens. Each test seeds the shared Store while
 * holding its monitor, logs in, and opens a screen through one of the person tab's rows. It then
 * drives that screen's lists, dialogs and pager pages. Lists are read through the adapter of the
 * FreeRefreshListView's inner ListView. Pulls call the screen's own OnRefreshListener, so paging
 * only works on screens that implement it. pagesAndRefresh holds the shared expectation of 10 rows
 * per page and needs exactly 11 seeded items before it runs.
 */
package com.garvibex.droid.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.garvibex.droid.activity.bar.post.BarPostActivity;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.person.comment.PersonCommentActivity;
import com.garvibex.droid.activity.person.coupon.PersonCouponActivity;
import com.garvibex.droid.activity.person.friend.PersonFriendActivity;
import com.garvibex.droid.activity.person.like.PersonLikeActivity;
import com.garvibex.droid.activity.person.point.PersonPointActivity;
import com.garvibex.droid.activity.person.service.PersonServiceActivity;
import com.garvibex.droid.widget.StripTitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

import shou65.server.Store;

/** Issue 10: the person tab's lists: friends, who liked me, reviews of me, my posts, points, coupons. */
public class PersonListsTest extends AppTest {
	/** Logs in as me, opens the person tab and taps the row: the screen it opens. */
	<A extends Activity> A open(Store.User me, int row) {
		// The steps run in this order: login, then the person tab, then the row; next() returns
		// the started screen, typed as the caller's variable.
		login(me);
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		click(home, row);
		return next();
	}

	/**
	 * The cast is unchecked, so the id must name a FreeRefreshListView on that screen; the helpers
	 * below all go through it.
	 */
	static FreeRefreshListView refresh(Activity a, int id) {
		return (FreeRefreshListView) a.findViewById(id);
	}

	static int count(Activity a, int id) {
		// Counts the rows the adapter holds, not the rows laid out on screen, so the count can be
		// checked before anything is drawn.
		return refresh(a, id).getContentView().getAdapter().getCount();
	}

	/** The texts of the list's row at position, as the adapter shows it. */
	static String row(Activity a, int id, int position) {
		// getView gets no recycled view, so each call builds a fresh row from the adapter's data;
		// the expected strings elsewhere join a row's texts with newlines.
		ListView list = refresh(a, id).getContentView();
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** A pull on the list's header (0) or footer (1), as the widget reports it to the screen. */
	static void pull(Activity a, int id, int type) {
		((FreeRefreshView.OnRefreshListener) a).onRefresh(refresh(a, id), type);
	}

	/** The list shows its first page of 10, a footer pull the 11th and the end; a header pull reloads page 1. */
	static void pagesAndRefresh(Activity a, int id, Runnable addNewest, String newest) {
		// Precondition: the source holds exactly 11 items. Page 1 shows 10 and the footer is not
		// at its end; a footer pull adds the 11th and reaches no-more.
		waitFor(() -> count(a, id) == 10);
		assertFalse(refresh(a, id).getFooter().isNoMore());
		pull(a, id, 1);
		waitFor(() -> count(a, id) == 11);
		assertTrue(refresh(a, id).getFooter().isNoMore());
		// A 12th item is added between the pulls. The header pull must reload page 1 only, so the
		// count drops from 11 back to 10, and row 0 is the newest item because the list is ordered
		// newest first.
		addNewest.run();
		pull(a, id, 0);
		waitFor(() -> count(a, id) == 10 && row(a, id, 0).contains(newest));
		// With 12 items and 10 shown, the footer again has more to load.
		assertFalse(refresh(a, id).getFooter().isNoMore());
	}

	void follow(Store.User from, Store.User to) {
		// Store changes are made while holding the store's monitor, the same lock the tests take
		// when they read the store back.
		synchronized (store) {
			store.follows.add(new Store.Relation(from.id, to.id));
		}
	}

	@Test
	public void friendTabsShowMutualFollowingAndFansWithMorePages() {
		Store.User me = user("好友阿青");
		// 11 mutual pairs, then one extra follow each way. The friend tab counts only the 11
		// mutual users, while following and fans each hold 11 + 1 = 12.
		for (int i = 0; i < 11; i++) {
			Store.User friend = user("互关" + i);
			follow(me, friend);
			follow(friend, me);
		}
		follow(me, user("我关注的"));
		follow(user("我的粉丝"), me);
		PersonFriendActivity friends = open(me, R.id.rl_friend);
		waitFor(() -> count(friends, R.id.s6_person_friend_friend) == 10);
		// 互关10 is the last pair made, so finding it in row 0 confirms newest-first order.
		assertTrue(row(friends, R.id.s6_person_friend_friend, 0).contains("互关10"));
		pull(friends, R.id.s6_person_friend_friend, 1);
		waitFor(() -> count(friends, R.id.s6_person_friend_friend) == 11);
		assertTrue(refresh(friends, R.id.s6_person_friend_friend).getFooter().isNoMore());

		ViewPager pager = (ViewPager) friends.findViewById(R.id.vp_friend);
		// Page 1 of the pager is the following list and page 2 the fans list; each shows its first
		// 10 rows once selected.
		pager.setCurrentItem(1);
		waitFor(() -> count(friends, R.id.s6_person_friend_follow) == 10);
		assertTrue(row(friends, R.id.s6_person_friend_follow, 0).contains("我关注的"));
		pull(friends, R.id.s6_person_friend_follow, 1);
		// 12 followed users, so the footer pull takes the count from 10 to 12.
		waitFor(() -> count(friends, R.id.s6_person_friend_follow) == 12);

		pager.setCurrentItem(2);
		waitFor(() -> count(friends, R.id.s6_person_friend_fans) == 10);
		assertTrue(row(friends, R.id.s6_person_friend_fans, 0).contains("我的粉丝"));
		pull(friends, R.id.s6_person_friend_fans, 1);
		waitFor(() -> count(friends, R.id.s6_person_friend_fans) == 12);
		assertTrue(refresh(friends, R.id.s6_person_friend_fans).getFooter().isNoMore());
	}

	@Test
	public void unfollowFromTheFollowingList() {
		Store.User me = user("取关阿白"), idol = user("被取关的");
		follow(me, idol);
		PersonFriendActivity friends = open(me, R.id.rl_friend);
		((ViewPager) friends.findViewById(R.id.vp_friend)).setCurrentItem(1);
		waitFor(() -> count(friends, R.id.s6_person_friend_follow) == 1);
		ListView list = refresh(friends, R.id.s6_person_friend_follow).getContentView();
		// The click lands on a row the adapter builds fresh, not on a laid-out child; the prompt
		// that follows names the followed user.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_unfollow).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(texts(prompt.getWindow().getDecorView()).contains("确定不再关注 被取关的 吗？"));
		// rb_right confirms; the test then expects the relation to be gone from the store, read
		// under its lock.
		prompt.findViewById(R.id.rb_right).performClick();
		waitFor(() -> {
			synchronized (store) {
				return !Store.has(store.follows, me.id, idol.id);
			}
		});
		// The list is not expected to change by itself: a header pull reloads it, and the single
		// row disappears.
		pull(friends, R.id.s6_person_friend_follow, 0);
		waitFor(() -> count(friends, R.id.s6_person_friend_follow) == 0);
	}

	@Test
	public void whoLikedMePagesAndRefreshes() {
		Store.User me = user("被赞阿红");
		// 11 likers meet pagesAndRefresh's precondition; the 12th is added inside it, before the
		// header pull.
		for (int i = 0; i < 11; i++) digg(user("赞我" + i), me);
		PersonLikeActivity likes = open(me, R.id.rl_like);
		pagesAndRefresh(likes, R.id.fr_like, () -> digg(user("新赞我的"), me), "新赞我的");
	}

	void digg(Store.User from, Store.User to) {
		synchronized (store) {
			store.diggs.add(new Store.Relation(from.id, to.id));
		}
	}

	@Test
	public void reviewsOfMeShowTheirAuthorsAndPageAndRefresh() {
		Store.User me = user("被评阿紫");
		for (int i = 0; i < 11; i++) judge(user("评我" + i), me, "第" + i + "条评价");
		PersonCommentActivity comments = open(me, R.id.rl_comment);
		waitFor(() -> count(comments, R.id.fr_comment) == 10);
		// Row 0 is the last review made. Its 北京 line relies on judge having given the author the
		// store's first city.
		assertTrue(row(comments, R.id.fr_comment, 0).contains("评我10\n北京"));
		assertTrue(row(comments, R.id.fr_comment, 0).contains("第10条评价"));
		pagesAndRefresh(comments, R.id.fr_comment, () -> judge(user("新评我的"), me, "很好"), "新评我的");
	}

	void judge(Store.User author, Store.User target, String message) {
		synchronized (store) {
			Store.Judge judge = new Store.Judge();
			judge.author = author.id;
			judge.target = target.id;
			judge.message = message;
			// Every call overwrites the author's city with the store's first city, so a row shows
			// the author's name followed by that city's name.
			author.localId = store.cities.get(0).id;
			store.judges.add(judge);
		}
	}

	@Test
	public void myPostsPageRefreshAndOpen() {
		Store.User me = user("发帖阿蓝");
		// 11 posts for the paging check; 刚发的帖子 is added as the 12th and becomes row 0.
		for (int i = 0; i < 11; i++) post(me, "我的帖子" + i);
		PersonServiceActivity posts = open(me, R.id.rl_service);
		pagesAndRefresh(posts, R.id.fr_service, () -> post(me, "刚发的帖子"), "刚发的帖子");
		ListView list = refresh(posts, R.id.fr_service).getContentView();
		// Clicks position 0 after the header reload. The started screen must carry that post's id
		// as post_id, which is checked by looking its message up in store.posts.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(posts).getNextStartedActivity();
		assertEquals(BarPostActivity.class.getName(), open.getComponent().getClassName());
		synchronized (store) {
			assertEquals("刚发的帖子", store.posts.get(open.getStringExtra("post_id")).message);
		}
	}

	void post(Store.User user, String message) {
		synchronized (store) {
			Store.Post post = new Store.Post();
			// Posts are keyed by the id from Store.newId, and the post screen receives that id as
			// post_id.
			post.id = Store.newId();
			post.userId = user.id;
			post.message = message;
			store.posts.put(post.id, post);
		}
	}

	@Test
	public void pointsShowTotalAndHistoryAndApplyOnce() {
		Store.User me = user("积分阿橙");
		// Two posts and one review are expected to total 40. The history shows one +20 row for
		// posting and one +20 row for the review.
		post(me, "一个帖子");
		post(me, "又一个帖子");
		judge(user("评积分的"), me, "不错");
		PersonPointActivity points = open(me, R.id.rl_point);
		waitFor(() -> "40".equals(((TextView) points.findViewById(R.id.tv_total)).getText().toString()));
		ListView history = (ListView) points.findViewById(R.id.lv_history);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("发布帖子\n+20", texts(history.getAdapter().getView(0, null, history)));
		assertEquals("收到评价\n+20", texts(history.getAdapter().getView(1, null, history)));

		// applying costs 2000 points: 40 are not enough
		apply(points, "申请失败");
		// A refused application leaves the button visible.
		assertEquals(View.VISIBLE, points.findViewById(R.id.rb_guan).getVisibility());

		Store.User fan = user("常评的");
		// 99 more reviews at +20 each: 40 + 99 × 20 = 2020, enough for the 2000-point application.
		for (int i = 0; i < 99; i++) judge(fan, me, "又来评");
		PersonPointActivity enough = reopen(points, "2020");
		apply(enough, "申请成功");
		// Right after a successful application the button is INVISIBLE; on a freshly opened screen
		// it is GONE.
		assertEquals(View.INVISIBLE, enough.findViewById(R.id.rb_guan).getVisibility());

		// opened again, the 2000 points are spent and the button stays hidden
		PersonPointActivity again = reopen(enough, "20");
		assertEquals(View.GONE, again.findViewById(R.id.rb_guan).getVisibility());
		ListView spent = (ListView) again.findViewById(R.id.lv_history);
		// 2020 − 2000 leaves 20. The spending follows the two +20 rows, so it is history row 2.
		assertEquals("申请管培生\n-2000", texts(spent.getAdapter().getView(2, null, spent)));
	}

	static void apply(PersonPointActivity points, String answer) {
		// rb_right confirms the dialog; the answer is then read back as the latest toast.
		click(points, R.id.rb_guan);
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_right).performClick();
		waitFor(() -> answer.equals(toast()));
	}

	/** The points screen left and opened again from the person tab, once it shows total. */
	PersonPointActivity reopen(PersonPointActivity points, String total) {
		// ll_back leaves the points screen and back() returns to home, whose point row is tapped
		// again. The total is therefore read from a new screen instance.
		click(points, R.id.ll_back);
		click(back(), R.id.rl_point);
		PersonPointActivity again = next();
		waitFor(() -> total.equals(((TextView) again.findViewById(R.id.tv_total)).getText().toString()));
		return again;
	}

	@Test
	public void couponsMineAndReceivedAndAWithdrawalRequest() throws Exception {
		Store.User me = user("红包阿金"), guest = user("订我的人");
		// The Mine tab gets a used coupon of mine with no giver; the Received tab gets a coupon
		// that guest gave.
		coupon(me, "新人红包", null).used = true;
		Store.Coupon received = coupon(me, "预约红包", guest);
		PersonCouponActivity coupons = open(me, R.id.rl_coupon);
		waitFor(() -> count(coupons, R.id.s6_person_coupon_have) == 1);
		assertEquals("¥50.00\n新人红包\n已使用\n2025-01-01 至 2025-12-31", row(coupons, R.id.s6_person_coupon_have, 0));
		// The withdrawal button is gone on the Mine tab; draw taps it only after switching to the
		// Received page.
		assertEquals(View.GONE, coupons.findViewById(R.id.rb_draw).getVisibility());

		((ViewPager) coupons.findViewById(R.id.vp_coupon)).setCurrentItem(1);
		waitFor(() -> count(coupons, R.id.s6_person_coupon_receive) == 1);
		assertEquals("¥50.00\n预约红包\n未提现", row(coupons, R.id.s6_person_coupon_receive, 0));
		draw(coupons);
		waitFor(() -> "提现申请提交成功".equals(toast()));
		// The request marks the received coupon as drawn and files the dialog's account under my
		// id in store.draws.
		assertTrue(received.drawn);
		synchronized (store) {
			assertEquals("alipay@example.com", store.draws.get(me.id).getString("account"));
		}
		// The row keeps showing 未提现 until a header pull reloads it.
		pull(coupons, R.id.s6_person_coupon_receive, 0);
		waitFor(() -> row(coupons, R.id.s6_person_coupon_receive, 0).contains("已提现"));

		// a second request while the first is pending
		coupon(me, "又一个红包", guest);
		draw(coupons);
		waitFor(() -> "你在之前已经提交过提现申请".equals(toast()));
	}

	@Test
	public void withdrawalWithNothingToWithdrawShowsItsMessage() {
		Store.User me = user("红包阿银");
		// Only a coupon with no giver exists, so the Received side has nothing to withdraw.
		coupon(me, "自己的红包", null);
		PersonCouponActivity coupons = open(me, R.id.rl_coupon);
		((ViewPager) coupons.findViewById(R.id.vp_coupon)).setCurrentItem(1);
		draw(coupons);
		waitFor(() -> "你没有任何红包可以提现".equals(toast()));
	}

	// 红包提现: the dialog filled in and confirmed
	void draw(Activity coupons) {
		// Fills in account, name and phone, then presses bt_right; the caller checks the resulting
		// toast.
		click(coupons, R.id.rb_draw);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_account)).setText("alipay@example.com");
		((EditText) dialog.findViewById(R.id.et_name)).setText("王金");
		((EditText) dialog.findViewById(R.id.et_phone)).setText("13800000000");
		dialog.findViewById(R.id.bt_right).performClick();
	}

	Store.Coupon coupon(Store.User owner, String name, Store.User from) {
		synchronized (store) {
			Store.Coupon coupon = new Store.Coupon();
			coupon.id = Store.newId();
			coupon.owner = owner.id;
			coupon.name = name;
			// A price of 50 shows as ¥50.00, and start and end form a Mine row's date line. A null
			// fromUser makes it my own coupon rather than a received one.
			coupon.price = 50;
			coupon.start = "2025-01-01";
			coupon.end = "2025-12-31";
			coupon.fromUser = from == null ? null : from.id;
			store.coupons.add(coupon);
			return coupon;
		}
	}

	@Test
	public void stripTitleMadeInCodeWithoutABackgroundIsShown() {
		// A bare Activity holds the view, which is built in code, so no layout attributes such as
		// a background are applied to it.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		StripTitleView strips = new StripTitleView(screen);
		strips.setStrips("关注", "粉丝");
		screen.setContentView(strips);
		// Idling the main looper runs the posted work before the draw.
		shadowOf(Looper.getMainLooper()).idle();
		// There is no assertion: the test passes if building, idling and drawing the view throw
		// nothing.
		draw(strips);
	}
}

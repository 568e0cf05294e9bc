/*
 * Robolectric tests of the index tab's card pile and of the IndexCardView widget on its own. The
 * tab tests place users in a city with IndexBase.user(name, localId) and open home with homeIn,
 * which keeps the city and waits for loading to end. They then check card content, likes, swiping
 * and what each part of a card starts. The widget tests build a pile through pile, whose listener
 * binds a list of names to TextViews, each coloured by position. fromTop reads the pile's children
 * from the last child to the first, because the last child is the card on top.
 */
package com.garvibex.droid.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.login.LoginActivity;
import com.garvibex.droid.activity.share.ShareActivity;
import com.garvibex.droid.activity.user.comment.UserCommentActivity;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;
import com.garvibex.droid.widget.IndexCardView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import shou65.server.Store;

/** Issue 6: the home index tab's user cards of the chosen city, likes, and what a card opens. */
public class IndexTest extends IndexBase {
	@Test
	public void cardsOfTheKeptCityShowAndSwipePastTheFirstPage() {
		// Twelve users in place 18 cover more than one page of cards.
		for (int i = 1; i <= 12; i++) user(String.format("哈尔滨卡%02d", i), 18);
		HomeActivity home = homeIn(18, "哈尔滨");
		assertEquals("哈尔滨", location(home));
		assertTrue(texts(top(home)).contains("哈尔滨卡01"));

		// Ten throws bring the eleventh user to the top, which is past the first page.
		for (int i = 2; i <= 11; i++) {
			swipeUp(home);
			String name = String.format("哈尔滨卡%02d", i);
			waitFor(() -> texts(top(home)).contains(name));
		}
	}

	@Test
	public void cityWithoutUsersSaysThereIsNoCard() {
		HomeActivity home = homeIn(14, "大理");
		// A city with no users gives the "no card" toast, leaves the pile empty and hides the
		// loading image.
		waitFor(() -> app.getString(R.string.home_index_no_card).equals(toast()));
		assertEquals(0, cards(home).getChildCount());
		assertEquals(View.GONE, index(home).findViewById(R.id.iv_loading).getVisibility());
	}

	@Test
	public void likeAndUnlikeFromACard() {
		// The fan's earlier like gives the star a count of 1 before the logged-in user likes.
		Store.User me = user("拉萨游客"), star = user("拉萨的星", 15), fan = user("拉萨的粉丝");
		synchronized (store) {
			store.diggs.add(new Store.Relation(fan.id, star.id));
		}
		login(me);
		HomeActivity home = homeIn(15, "拉萨");
		TextView count = (TextView) top(home).findViewById(R.id.tv_like);
		ImageView icon = (ImageView) top(home).findViewById(R.id.iv_like);
		assertEquals("1", count.getText().toString());
		assertEquals(R.drawable.icon_card_like, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The first tap likes the star: the count goes to 2, the icon switches to the highlighted
		// one, and the store records a relation from me to the star.
		top(home).findViewById(R.id.ll_like).performClick();
		waitFor(() -> "2".equals(count.getText().toString()));
		assertEquals(R.drawable.icon_card_like_h, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("喜欢成功", toast());
		assertTrue(Store.has(store.diggs, me.id, star.id));

		// A second tap undoes it: the count goes back to 1, and the relation is removed.
		top(home).findViewById(R.id.ll_like).performClick();
		waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(R.drawable.icon_card_like, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertFalse(Store.has(store.diggs, me.id, star.id));
	}

	@Test
	public void visitorWhoLikesIsSentToLogIn() {
		user("丽江的星", 13);
		HomeActivity home = homeIn(13, "丽江");
		top(home).findViewById(R.id.ll_like).performClick();
		// A visitor who is not logged in is sent to the login screen instead of liking.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cardOpensProfileReviewsAndShare() {
		Store.User host = user("长沙房东", 21), guest = user("长沙房客");
		// One accepted trade with the host as host is what the card counts as one review.
		Store.Trade trade = new Store.Trade();
		trade.id = Store.newId();
		trade.host = host.id;
		trade.guest = guest.id;
		trade.status = Store.Trade.ACCEPTED;
		synchronized (store) {
			store.trades.add(trade);
		}
		HomeActivity home = homeIn(21, "长沙");
		View card = top(home);
		assertTrue(texts(card).contains("已有 1 条评价"));

		card.findViewById(R.id.rl_profile).performClick();
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(host.id, profile.getStringExtra("user_id"));

		card.findViewById(R.id.rl_comment_tips).performClick();
		Intent reviews = shadowOf(home).getNextStartedActivity();
		assertEquals(UserCommentActivity.class.getName(), reviews.getComponent().getClassName());
		assertEquals(host.id, reviews.getStringExtra("user_id"));

		// Sharing from a card sends a fixed word with the host's share URL.
		card.findViewById(R.id.iv_share).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("我好喜欢ta，有没有兴趣找ta玩，要不我们结伴找ta吧", share.getStringExtra("word"));
		assertEquals(Store.shareUrl(host), share.getStringExtra("url"));
	}

	@Test
	public void indexCardViewWithFewerThanFourCardsIsDrawnAndRefreshedWithNewData() {
		// A mutable list lets the test change the data behind the listener and then call
		// refreshCards.
		List<String> names = new ArrayList<String>(Arrays.asList("卡0", "卡1", "卡2"));
		IndexCardView pile = pile(names);
		// Drawing with three cards, and with two cards after the refresh, only has to complete.
		draw(pile);

		names.clear();
		names.addAll(Arrays.asList("新卡0", "新卡1"));
		// refreshCards rebinds from the changed list, leaving two cards, with the first name on
		// top.
		pile.refreshCards();
		assertEquals(Arrays.asList("新卡0", "新卡1"), fromTop(pile));
		draw(pile);
	}

	/**
	 * Native graphics are needed so the drawn bitmap's pixels hold real colours.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void indexCardFlickedAwayShowsTheNextInPlaceAndDraggingDownBringsBackThePrevious() {
		IndexCardView pile = pile(new ArrayList<String>(Arrays.asList("卡0", "卡1", "卡2", "卡3", "卡4", "卡5")));
		float x = pile.getWidth() / 2f, y = pile.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pile.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 50, 0));
		// An upward flick of 100 pixels in 20 milliseconds throws the top card away.
		pile.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - 100, 0));
		// Thirty steps of 20 milliseconds advance the clock by 600 milliseconds, which lets the
		// throw animation run.
		for (int i = 0; i < 30; i++) later(Duration.ofMillis(20));
		// Of six names, four cards are children now, starting from the second name.
		assertEquals(Arrays.asList("卡1", "卡2", "卡3", "卡4"), fromTop(pile));
		Bitmap shown = Bitmap.createBitmap(pile.getWidth(), pile.getHeight(), Bitmap.Config.ARGB_8888);
		pile.draw(new Canvas(shown));
		// The centre pixel is color(1), that is rgb(40, 215, 128), so the new top card is drawn in
		// place over the pile.
		assertEquals(color(1), shown.getPixel((int) x, (int) y));

		t = SystemClock.uptimeMillis();
		pile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Dragging down 50 pixels brings the first card back on top before the finger is lifted.
		pile.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 50, 0));
		assertEquals(Arrays.asList("卡0", "卡1", "卡2", "卡3"), fromTop(pile));
	}

	/** An IndexCardView laid out on a screen, its cards (each a TextView of its own colour) bound from names. */
	static IndexCardView pile(List<String> names) {
		// A bare activity hosts the pile so that it is attached and laid out at screen size.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		IndexCardView pile = new IndexCardView(screen);
		pile.setCardListener(new IndexCardView.CardListener() {
			@Override
			public View getView(int position, View view) {
				// A view passed in is reused; otherwise a new TextView is made.
				TextView card = view != null ? (TextView) view : new TextView(screen);
				card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				card.setText(names.get(position));
				card.setBackgroundColor(color(position));
				return card;
			}

			@Override
			public int getCount() {
				return names.size();
			}

			@Override
			public void onNextCard() {
			}
		});
		screen.setContentView(pile);
		pile.refreshCards();
		// Advancing the clock lets the refresh and layout complete, so callers can use the pile's
		// width and height.
		later(Duration.ofMillis(20));
		return pile;
	}

	/**
	 * Each position gets its own colour, for example 0 gives rgb(0, 255, 128) and 2 gives rgb(80,
	 * 175, 128).
	 */
	static int color(int position) {
		return Color.rgb(40 * position, 255 - 40 * position, 128);
	}

	/** The cards' texts, the top card first. */
	static List<String> fromTop(IndexCardView pile) {
		List<String> cards = new ArrayList<String>();
		for (int i = pile.getChildCount() - 1; i >= 0; i--) cards.add(((TextView) pile.getChildAt(i)).getText().toString());
		return cards;
	}
}

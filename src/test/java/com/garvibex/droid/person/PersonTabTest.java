/*
 * Tests the person tab for a visitor, for a logged-in user, and for a user whose profile fetch
 * fails. Rows are clicked and each started activity is popped from Robolectric's queue with
 * assertStarted, which checks its class and returns its intent for checking extras. Store data is
 * set up under the store's lock before login, so the tab loads it from the backend.
 */
package com.garvibex.droid.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.image.avatar.ImageAvatarActivity;
import com.garvibex.droid.activity.image.gallery.ImageGalleryActivity;
import com.garvibex.droid.activity.login.LoginActivity;
import com.garvibex.droid.activity.person.auth.PersonAuthActivity;
import com.garvibex.droid.activity.person.book.PersonBookActivity;
import com.garvibex.droid.activity.person.comment.PersonCommentActivity;
import com.garvibex.droid.activity.person.complete.PersonCompleteActivity;
import com.garvibex.droid.activity.person.coupon.PersonCouponActivity;
import com.garvibex.droid.activity.person.friend.PersonFriendActivity;
import com.garvibex.droid.activity.person.like.PersonLikeActivity;
import com.garvibex.droid.activity.person.point.PersonPointActivity;
import com.garvibex.droid.activity.person.price.PersonPriceActivity;
import com.garvibex.droid.activity.person.service.PersonServiceActivity;
import com.garvibex.droid.activity.person.setting.PersonSettingActivity;
import com.garvibex.droid.activity.share.ShareActivity;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.fragment.person.PersonFragment;
import com.garvibex.droid.model.AttachModel;

import org.junit.Test;

import shou65.server.Backend;
import shou65.server.Reply;
import shou65.server.Store;

/** Issue 9: the person tab, for a visitor and for a logged-in user. */
public class PersonTabTest extends PersonTest {
	/**
	 * Parallel arrays: clicking ROWS[i] must start SCREENS[i]. Both hold 11 entries, and the
	 * invite row opens ShareActivity.
	 */
	static final int[] ROWS = {R.id.rl_friend, R.id.rl_like, R.id.rl_comment, R.id.rl_auth, R.id.rl_book,
			R.id.rl_service, R.id.rl_price, R.id.rl_coupon, R.id.rl_point, R.id.rl_invite, R.id.rl_setting};
	static final Class<?>[] SCREENS = {PersonFriendActivity.class, PersonLikeActivity.class,
			PersonCommentActivity.class, PersonAuthActivity.class, PersonBookActivity.class, PersonServiceActivity.class,
			PersonPriceActivity.class, PersonCouponActivity.class, PersonPointActivity.class, ShareActivity.class,
			PersonSettingActivity.class};

	/**
	 * Without login the tab shows the login button instead of the profile card.
	 */
	@Test
	public void visitorSeesTheLoginButtonAndEachRowAsksToLogIn() {
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		assertEquals(View.VISIBLE, home.findViewById(R.id.rb_login).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ll_profile).getVisibility());
		click(home, R.id.rb_login);
		assertStarted(home, LoginActivity.class);
		// Each click must start exactly one activity, which assertStarted consumes before the next
		// row.
		for (int i = 0; i < ROWS.length; i++) {
			click(home, ROWS[i]);
			// the settings are for everyone
			assertStarted(home, ROWS[i] == R.id.rl_setting ? PersonSettingActivity.class : LoginActivity.class);
		}
	}

	@Test
	public void userSeesTheCardWithCountsCompletionAlbumAndQrCode() throws Exception {
		Store.User me = user("卡片小美"), fan = user("卡片粉丝");
		Store.Picture picture;
		// Sets gender, sign, avatar, one digg from the fan and one album picture, all before
		// login, so the first profile load carries them.
		synchronized (store) {
			me.gender = 2;
			me.sign = "喜欢爬山";
			me.avatar = store.saveImage(Store.file("splash.png"));
			store.diggs.add(new Store.Relation(fan.id, me.id));
			picture = new Store.Picture();
			picture.id = Store.newId();
			picture.owner = me.id;
			picture.url = store.saveImage(Store.file("splash.png"));
			store.pictures.add(picture);
		}
		login(me);
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		waitFor(() -> texts(home).contains("卡片小美"));
		String texts = texts(home);
		assertTrue(texts.contains("喜欢爬山"));
		assertTrue(texts.contains("资料完整度 50%")); // avatar, name, gender, sign, album
		// The single digg from the fan shows as a like count of 1; no friends were added.
		assertEquals("1", text(home, R.id.tv_like_num));
		assertEquals("0", text(home, R.id.tv_friend_num));
		assertEquals("未认证", text(home, R.id.tv_auth_num));
		assertEquals("继续完善", text(home, R.id.rb_complete));
		assertEquals(View.GONE, home.findViewById(R.id.rb_login).getVisibility());
		ImageView avatar = (ImageView) inTab(home, R.id.iv_avatar);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

		// the QR code: the viewer gets its image url (a real image served by the backend), with saving
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_code).getVisibility());
		click(home, R.id.iv_code);
		Intent qr = assertStarted(home, ImageAvatarActivity.class);
		// The QR viewer gets the user's qrCode url and the save flag set to true.
		assertEquals(me.qrCode, qr.getStringExtra("avatar"));
		assertTrue(qr.getBooleanExtra("save", false));
		inTab(home, R.id.iv_avatar).performClick();
		assertEquals(me.avatar, assertStarted(home, ImageAvatarActivity.class).getStringExtra("avatar"));

		// the album opens in the gallery
		PersonFragment tab = (PersonFragment) home.getSupportFragmentManager().findFragmentByTag("person");
		// Album clicks only open the gallery once attaches has loaded, so the test waits for it.
		waitFor(() -> tab.attaches != null);
		click(home, R.id.rl_profile_album);
		Intent gallery = assertStarted(home, ImageGalleryActivity.class);
		// The gallery receives the attaches, and the first one's url is the stored picture's.
		assertEquals(picture.url, gallery.<AttachModel>getParcelableArrayListExtra("attaches").get(0).url);
	}

	@Test
	public void rowsOpenTheirScreensForAUser() {
		Store.User me = user("行行行行");
		login(me);
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		waitFor(() -> texts(home).contains("行行行行"));
		for (int i = 0; i < ROWS.length; i++) {
			click(home, ROWS[i]);
			assertStarted(home, SCREENS[i]);
		}
		click(home, R.id.rl_profile_name);
		// The name row opens the user's own public profile by id.
		assertEquals(me.id, assertStarted(home, UserProfileActivity.class).getStringExtra("user_id"));
		click(home, R.id.rb_complete);
		assertStarted(home, PersonCompleteActivity.class);
	}

	@Test
	public void cardTappedBeforeTheProfileHasComeOpensNothing() throws Exception {
		Store.User me = user("资料未到");
		synchronized (store) {
			Store.Picture picture = new Store.Picture();
			picture.id = Store.newId();
			picture.owner = me.id;
			picture.url = store.saveImage(Store.file("splash.png"));
			store.pictures.add(picture);
		}
		login(me);
		// The token stays but there is no current user, so the tab must wait for the profile
		// fetch.
		Shou65Application.setUser(null); // as after a new start: the token kept, the profile still to come
		// The profile call is made to fail with 5000, and the previous handler is kept so the
		// finally block can restore it for later tests.
		Backend.Endpoint profile = backend.on("/center/getcenter", request -> {
			throw new Reply.Fail(5000);
		});
		try {
			HomeActivity home = home();
			click(home, R.id.rl_tab_person);
			PersonFragment tab = (PersonFragment) home.getSupportFragmentManager().findFragmentByTag("person");
			waitFor(() -> tab.attaches != null);
			click(home, R.id.rl_profile_name);
			inTab(home, R.id.iv_avatar).performClick();
			click(home, R.id.rl_auth);
			click(home, R.id.rl_profile_album);
			// None of the four taps may have started anything while the profile is missing.
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			backend.on("/center/getcenter", profile);
		}
	}

	/**
	 * Pops the next started intent, fails with the expected class name if there is none, and
	 * returns it for checking extras.
	 */
	static Intent assertStarted(HomeActivity home, Class<?> type) {
		Intent started = shadowOf(home).getNextStartedActivity();
		assertNotNull("nothing started, expected " + type.getSimpleName(), started);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return started;
	}
}

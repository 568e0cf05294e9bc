/*
 * Robolectric tests of the four login routes. Each test seeds a store user with the matching
 * credential, drives a login screen, and ends with loggedInAs, which checks the token, the current
 * user and the chat account together. A finished login screen must report result code 5001. The
 * mail route through home also expects the outer login screen to finish in turn. Empty fields are
 * expected to be refused at once, while server answers are waited for.
 */
package com.garvibex.droid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.location.code.AreaCodeAdapter;
import com.garvibex.droid.activity.location.code.LocationCodeActivity;
import com.garvibex.droid.activity.login.LoginActivity;
import com.garvibex.droid.activity.login.mail.LoginMailActivity;
import com.garvibex.droid.activity.login.mobile.LoginMobileActivity;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.widget.PinnedSideBar;

import java.util.Arrays;

import org.junit.Test;
import org.ym.android.widget.pinnedlist.PinnedListView;

import shou65.server.Store;

/** Issue 5: log in with e-mail, mobile (choosing the country code), QQ and Weibo. */
public class LoginTest extends AppTest {
	@Test
	public void mailLoginLogsInLoadsTheProfileAndClosesTheLoginScreens() {
		Store.User me = user("邮箱阿明");
		synchronized (store) {
			// The mail login matches this address; the password is the user's default, 123456.
			me.email = "aming@mail.example";
		}
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		LoginActivity login = openLogin(home);
		click(login, R.id.rb_mail);
		LoginMailActivity mail = next();
		type(mail, R.id.et_mail, "aming@mail.example");
		type(mail, R.id.et_password, "123456");
		click(mail, R.id.rb_login);

		waitFor(mail::isFinishing);
		// The mail screen reports 5001 to the login screen, which then finishes with 5001 too, so
		// back() lands on home.
		assertEquals(5001, shadowOf(mail).getResultCode());
		back();
		assertTrue(login.isFinishing());
		assertEquals(5001, shadowOf(login).getResultCode());
		assertEquals(home, back());
		loggedInAs(me);
		waitFor(() -> texts(home).contains("邮箱阿明"));
	}

	@Test
	public void mailLoginRefusesAWrongPasswordAndEmptyFields() {
		Store.User me = user("邮箱阿亮");
		synchronized (store) {
			me.email = "aliang@mail.example";
		}
		LoginMailActivity mail = launch(LoginMailActivity.class, null);
		// Both empty-field checks run before any request, so the toast is read without waiting;
		// the mail check comes before the password check.
		click(mail, R.id.rb_login);
		assertEquals(app.getString(R.string.check_mail_empty), toast());
		type(mail, R.id.et_mail, "aliang@mail.example");
		click(mail, R.id.rb_login);
		assertEquals(app.getString(R.string.check_password_empty), toast());

		type(mail, R.id.et_password, "654321");
		click(mail, R.id.rb_login);
		waitFor(() -> app.getString(R.string.login_fail_mail).equals(toast()));
		// A refused password keeps the screen open and the app logged out.
		assertTrue(!mail.isFinishing() && !Shou65Application.isLogin());
	}

	@Test
	public void mobileLoginSendsTheCountryCodeChosenFromTheList() {
		Store.User me = user("东京阿健");
		synchronized (store) {
			me.areaCode = "81";
			me.phone = "9012345678";
		}
		LoginMobileActivity mobile = launch(LoginMobileActivity.class, null);
		assertEquals("+86", text(mobile, R.id.tv_mobile_area));
		click(mobile, R.id.rl_mobile_area);
		LocationCodeActivity codes = next();
		PinnedListView list = (PinnedListView) codes.findViewById(R.id.pl_area_code);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		AreaCodeAdapter adapter = (AreaCodeAdapter) list.getAdapter();
		// 15 section headers. J is at index 7 (A, B, C, F, G, H, I, J), which the scroll check
		// below uses as getSectionPosition(7).
		assertEquals(Arrays.asList("A", "B", "C", "F", "G", "H", "I", "J", "K", "M", "N", "R", "S", "T", "U"),
				adapter.getHeaders());
		draw(list);

		// touching J on the side bar brings the J section to the top
		PinnedSideBar side = (PinnedSideBar) codes.findViewById(R.id.ps_side);
		// y is the middle of J's band when the side bar's height is split evenly among the 15
		// headers: height × (7 + 0.5) / 15, e.g. 300 for a 600-pixel bar.
		float y = side.getHeight() * (adapter.getHeaders().indexOf("J") + 0.5f) / adapter.getHeaders().size();
		side.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		waitFor(() -> list.getFirstVisiblePosition() == adapter.getSectionPosition(7));
		draw(list);
		// After the jump, child 0 is J's header row and child 1 the first J entry, so its list
		// position is the first visible one plus 1.
		View japan = list.getChildAt(1);
		assertEquals("日本 +81", ((TextView) japan.findViewById(R.id.tv_name)).getText().toString());
		list.performItemClick(japan, list.getFirstVisiblePosition() + 1, 0);

		// Choosing the entry closes the code list and shows +81 on the mobile screen.
		assertEquals(mobile, back());
		assertEquals("+81", text(mobile, R.id.tv_mobile_area));
		type(mobile, R.id.et_mobile, "9012345678");
		type(mobile, R.id.et_password, "000000");
		click(mobile, R.id.rb_login);
		// The wrong password is refused first, and the same screen is then reused for the right
		// one.
		waitFor(() -> app.getString(R.string.login_fail_mobile).equals(toast()));

		type(mobile, R.id.et_password, "123456");
		click(mobile, R.id.rb_login);
		waitFor(mobile::isFinishing);
		assertEquals(5001, shadowOf(mobile).getResultCode());
		loggedInAs(me);
	}

	@Test
	public void qqLoginFindsTheUserOfItsOpenid() {
		Store.User me = user("企鹅阿强");
		synchronized (store) {
			me.qqOpenid = "qq-openid-aqiang";
		}
		// The openid is passed as a JVM system property and cleared in finally, so later tests in
		// the same JVM do not see it.
		System.setProperty("shou65.qq.openid", me.qqOpenid);
		try {
			LoginActivity login = launch(LoginActivity.class, null);
			click(login, R.id.rb_qq);
			waitFor(login::isFinishing);
			assertEquals(5001, shadowOf(login).getResultCode());
		} finally {
			System.clearProperty("shou65.qq.openid");
		}
		loggedInAs(me);
	}

	@Test
	public void weiboLoginMakesTheUserOfANewUid() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.rb_weibo);
		waitFor(login::isFinishing);
		assertEquals(5001, shadowOf(login).getResultCode());
		Store.User made;
		synchronized (store) {
			// No user is seeded for Weibo: the new one is found through the token the app saved,
			// and it must carry a Weibo uid.
			made = store.users.get(store.tokens.get(TokenData.readToken(app).token));
		}
		assertNotNull(made.weiboUid);
		loggedInAs(made);
	}

	/** The person tab's login button opens the login screen. */
	LoginActivity openLogin(HomeActivity home) {
		click(home, R.id.rb_login);
		return next();
	}

	/** The app holds a token of that user, is logged in to chat and has loaded the user's profile. */
	void loggedInAs(Store.User user) {
		// Waits for both the loaded profile and the chat login, then checks that the token maps to
		// the user in store.tokens and that hxUser equals the user's hxId.
		waitFor(() -> Shou65Application.getCurrentUser() != null && Shou65Application.isHxLogin());
		synchronized (store) {
			assertEquals(user.id, store.tokens.get(TokenData.readToken(app).token));
		}
		assertEquals(user.id, Shou65Application.getCurrentUser().id);
		assertEquals(user.hxId, Shou65Application.getToken().hxUser);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * RegisterTest uses this as well; the cast is unchecked.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

/*
 * Robolectric tests of sign-up. The profile screen first takes a mobile, the SMS code the backend
 * recorded for 86 plus that mobile, and the password abc123. That step makes a user with a token
 * in state 2, after which the profile fields appear. Submitting the profile opens the tag screen,
 * and submitting tags closes the register and login screens back to home. signUp, sendCode, submit
 * and chooseCity are steps the tests share; chooseCity answers the city screen's request itself
 * with a chosen area.
 */
package com.garvibex.droid.login;

import static com.garvibex.droid.login.LoginTest.text;
import static com.garvibex.droid.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.activity.login.LoginActivity;
import com.garvibex.droid.activity.register.profile.RegisterProfileActivity;
import com.garvibex.droid.activity.register.tag.RegisterTagActivity;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.model.AreaModel;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import shou65.server.Store;

import ym.android.widget.QuickDatePicker;

/** Issue 5: sign up with a mobile and an SMS code, fill the profile, choose tags. */
public class RegisterTest extends AppTest {
	@Test
	public void signUpMakesALoggedInUserWithThatProfileAndThoseTags() {
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		click(home, R.id.rb_login);
		LoginActivity login = next();
		click(login, R.id.rl_register);
		RegisterProfileActivity register = next();
		Store.User me = signUp(register, "13800000001");
		// The nickname field appears only after step one succeeds, which is how the tests tell the
		// two steps apart.
		waitFor(() -> register.findViewById(R.id.et_nickname) != null);

		type(register, R.id.et_nickname, "新来的阿华");
		click(register, R.id.rl_birthday);
		Dialog birthday = ShadowDialog.getLatestDialog();
		((QuickDatePicker) birthday.findViewById(R.id.qdp_date_picker)).setDate(1995, 4, 20);
		birthday.findViewById(R.id.bt_ok).performClick();
		assertEquals("1995年5月20日", text(register, R.id.tv_birthday));
		Store.Place city = store.cities.get(0);
		chooseCity(register, city);
		assertEquals(city.name, text(register, R.id.tv_city));
		click(register, R.id.rb_female);
		click(register, R.id.rb_submit);

		// The tag screen starts only after the server accepts the profile. chooseCity cleared the
		// city screen's intent, so that intent cannot satisfy this check.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		RegisterTagActivity tags = next();
		click(tags, R.id.tb_submit);
		// Submitting with no tag is refused locally and at once.
		assertEquals(app.getString(R.string.register_tag_need_tag), toast());
		ViewGroup flow = (ViewGroup) tags.findViewById(R.id.fl_tags);
		flow.getChildAt(0).performClick(); // 砍价高手, tag 12
		flow.getChildAt(8).performClick(); // 美女, tag 1
		click(tags, R.id.tb_submit);
		waitFor(tags::isFinishing);
		// Each back() shows the previous screen: register finishes after tags, then login reports
		// 5001 and home is on top.
		back();
		assertTrue(register.isFinishing());
		back();
		assertEquals(5001, shadowOf(login).getResultCode());
		assertEquals(home, back());

		// Waits for two tags in the loaded profile, the server's result of the tag step.
		waitFor(() -> Shou65Application.getCurrentUser() != null && Shou65Application.isHxLogin()
				&& Shou65Application.getCurrentUser().tags.length == 2);
		assertEquals(me.id, Shou65Application.getCurrentUser().id);
		synchronized (store) {
			assertEquals("新来的阿华", me.name);
			// gender 2 comes from rb_female; tags are stored in the order clicked, 12 then 1.
			assertEquals(Arrays.asList(1995, 5, 20, 2, city.id),
					Arrays.asList(me.birthYear, me.birthMonth, me.birthDay, me.gender, me.localId));
			assertEquals(Arrays.asList(12, 1), me.tags);
		}
		assertTrue(texts(home).contains("新来的阿华"));
	}

	@Test
	public void wrongSmsCodeAndTakenNicknameAreRefused() {
		user("已有的阿伟");
		RegisterProfileActivity register = launch(RegisterProfileActivity.class, null);
		String code = sendCode(register, "13800000002");
		// Picks a code that is sure to differ from the real one.
		submit(register, code.equals("000000") ? "111111" : "000000");
		waitFor(() -> app.getString(R.string.register_fail_captcha).equals(toast()));
		// A wrong code keeps the screen on step one.
		assertNull(register.findViewById(R.id.et_nickname));

		submit(register, code);
		waitFor(() -> register.findViewById(R.id.et_nickname) != null);
		type(register, R.id.et_nickname, "已有的阿伟");
		chooseCity(register, store.cities.get(0));
		click(register, R.id.rb_submit);
		// A taken nickname is refused with error_3102, and no tag screen starts.
		waitFor(() -> app.getString(R.string.error_3102).equals(toast()));
		assertNull(shadowOf(register).peekNextStartedActivity());
	}

	@Test
	public void registeredMobileGetsNoSmsCode() {
		Store.User me = user("手机阿兰");
		synchronized (store) {
			me.areaCode = "86";
			me.phone = "13800000003";
		}
		RegisterProfileActivity register = launch(RegisterProfileActivity.class, null);
		type(register, R.id.et_mobile, "13800000003");
		click(register, R.id.rb_code);
		waitFor(() -> app.getString(R.string.register_fail_registered).equals(toast()));
		// A registered number gets no recorded code, and the code button is enabled again with its
		// resend text.
		assertNull(backend.captcha("8613800000003"));
		assertTrue(register.findViewById(R.id.rb_code).isEnabled());
		assertEquals(app.getString(R.string.register_code_resend), text(register, R.id.rb_code));
	}

	/** Step one: the mobile, the SMS code the backend sent to it, a password; gives the user it makes. */
	Store.User signUp(RegisterProfileActivity register, String mobile) {
		submit(register, sendCode(register, mobile));
		// Token state 2 marks the account made by step one; the user is looked up through that
		// token.
		waitFor(() -> TokenData.readToken(app).state == 2);
		synchronized (store) {
			Store.User me = store.users.get(store.tokens.get(TokenData.readToken(app).token));
			assertEquals(Arrays.asList("86", mobile, "abc123"), Arrays.asList(me.areaCode, me.phone, me.password));
			return me;
		}
	}

	/** Asks for an SMS code to that mobile; gives the code the phone got. */
	String sendCode(RegisterProfileActivity register, String mobile) {
		type(register, R.id.et_mobile, mobile);
		click(register, R.id.rb_code);
		waitFor(() -> app.getString(R.string.register_success_send_captcha).equals(toast()));
		// The backend keys codes by area code 86 plus the mobile, with no plus sign.
		return backend.captcha("86" + mobile);
	}

	void submit(RegisterProfileActivity register, String code) {
		type(register, R.id.et_code, code);
		// abc123 is the password signUp later checks on the new user.
		type(register, R.id.et_password, "abc123");
		click(register, R.id.rb_register);
	}

	/** The city screen (issue 6) hands back its choice as "area". */
	void chooseCity(RegisterProfileActivity register, Store.Place place) {
		click(register, R.id.rl_city);
		// The city screen is never run: its for-result intent is taken, checked and cleared, so a
		// later peekNextStartedActivity does not find it.
		ShadowActivity.IntentForResult started = shadowOf(register).peekNextStartedActivityForResult();
		shadowOf(register).clearNextStartedActivities();
		assertEquals(LocationSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
		AreaModel area = new AreaModel();
		area.id = place.id;
		area.name = place.name;
		// The answer comes back with result code 5001 and an AreaModel under "area" that holds
		// only the place's id and name.
		shadowOf(register).receiveResult(started.intent, 5001, new Intent().putExtra("area", area));
	}
}

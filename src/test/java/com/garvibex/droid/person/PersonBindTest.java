/*
 * Tests binding outside accounts and contact details from the profile editor, driving the app
 * against the backend's in-process store. Each test creates a store user, logs in, reaches the
 * editor through openComplete, then clicks, types and waits for toasts. It checks the result in
 * two places: on the same Store.User object the backend writes to, and in the editor's labels. The
 * mail and phone tests read the captcha back from the backend, so they can type the code that was
 * really sent.
 */
package com.garvibex.droid.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.person.bind.BindMailActivity;
import com.garvibex.droid.activity.person.bind.BindPhoneActivity;
import com.garvibex.droid.activity.person.complete.PersonCompleteActivity;

import java.time.Duration;

import org.junit.Test;

import shou65.server.Store;

/** Issue 9: binding QQ, Weibo, an e-mail and a mobile to your account. */
public class PersonBindTest extends PersonTest {
	/**
	 * Binds both accounts in one editor session, then reopens the editor so the labels come from a
	 * freshly loaded profile rather than the screen's own state.
	 */
	@Test
	public void qqAndWeiboAreBound() {
		Store.User me = user("绑QQ的人");
		login(me);
		HomeActivity home = home();
		PersonCompleteActivity complete = openComplete(home);
		assertEquals("未绑定", text(complete, R.id.tv_qq));
		click(complete, R.id.rl_qq);
		waitFor(() -> "QQ绑定成功".equals(toast()));
		click(complete, R.id.rl_weibo);
		waitFor(() -> "微博绑定成功".equals(toast()));
		// The bind calls write through to the store user held here, so a non-null id proves the
		// backend recorded the binding.
		assertNotNull(me.qqOpenid);
		assertNotNull(me.weiboUid);

		// Leaves the editor and returns to home before reopening, so the second openComplete
		// starts a new editor.
		click(complete, R.id.ll_back);
		back();
		complete = openComplete(home);
		assertEquals("已绑定", text(complete, R.id.tv_qq));
		assertEquals("已绑定", text(complete, R.id.tv_weibo));
	}

	@Test
	public void mailIsBoundWithTheCaptchaSentAndTheCodeButtonCountsDown() {
		Store.User me = user("绑邮箱的人");
		// Building the address from the user's id gives each test user its own mail, so no earlier
		// binding can clash with it.
		String mail = me.id + "@mail.example";
		login(me);
		PersonCompleteActivity complete = openComplete(home());
		click(complete, R.id.rl_mail);
		BindMailActivity bind = next();
		type(bind, R.id.et_mail, mail);
		click(bind, R.id.rb_code);
		waitFor(() -> "验证码已发送".equals(toast()));
		// One simulated second after sending, the button must show a countdown and be disabled;
		// sixty more seconds must end the countdown and enable it again.
		later(Duration.ofSeconds(1));
		assertEquals("59秒后重发", text(bind, R.id.rb_code));
		assertFalse(bind.findViewById(R.id.rb_code).isEnabled());
		later(Duration.ofSeconds(60));
		assertEquals("重新发送", text(bind, R.id.rb_code));
		assertTrue(bind.findViewById(R.id.rb_code).isEnabled());

		String captcha = backend.captcha(mail);
		// Picks a code that cannot match the real captcha: "654321" if the captcha happens to be
		// "123456", otherwise "123456".
		type(bind, R.id.et_code, captcha.equals("123456") ? "654321" : "123456");
		click(bind, R.id.rb_bind);
		waitFor(() -> "验证码错误".equals(toast()));
		type(bind, R.id.et_code, captcha);
		click(bind, R.id.rb_bind);
		waitFor(bind::isFinishing);
		// Finishing the bind screen must bring back the very editor that opened it, and that
		// editor must show the new state.
		assertEquals(complete, back());
		assertEquals("已绑定", text(complete, R.id.tv_mail));
		assertEquals(mail, me.email);
	}

	@Test
	public void mobileIsBoundWithTheCaptchaSent() {
		Store.User me = user("绑手机的人");
		// "139" plus the first 8 digits of nanoTime makes an 11-digit number that differs between
		// runs.
		String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		login(me);
		PersonCompleteActivity complete = openComplete(home());
		click(complete, R.id.rl_phone);
		BindPhoneActivity bind = next();
		assertEquals("+86", text(bind, R.id.tv_mobile_area));
		type(bind, R.id.et_mobile, phone);
		click(bind, R.id.rb_code);
		waitFor(() -> "验证码已发送".equals(toast()));
		// The backend keys this captcha by the area code plus the number, matching the "+86" the
		// screen shows.
		type(bind, R.id.et_code, backend.captcha("86" + phone));
		click(bind, R.id.rb_bind);
		waitFor(bind::isFinishing);
		assertEquals(complete, back());
		assertEquals("已绑定", text(complete, R.id.tv_phone));
		assertEquals(phone, me.phone);
	}
}

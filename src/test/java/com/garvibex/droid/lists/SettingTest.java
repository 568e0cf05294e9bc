/*
 * Robolectric tests for the settings screen reached from the person tab. settings() logs in when
 * given a user, walks home → person tab → settings row, and keeps the home screen in a field for
 * later checks. The password tests compare the toast with the stored user's password, which starts
 * as 123456. The update test edits the shared version config and writes other values back in
 * finally. The log-out test checks the app's login state and the home screen's login button.
 */
package com.garvibex.droid.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.feedback.FeedbackActivity;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.person.setting.PersonSettingActivity;
import com.garvibex.droid.activity.web.WebActivity;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.model.TokenModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import shou65.server.Store;

/** Issue 10: settings: password, feedback, update check, about, log out. */
public class SettingTest extends AppTest {
	/**
	 * Set by settings(), so it is null until settings() has run; the log-out test compares back()
	 * against it.
	 */
	HomeActivity home;

	PersonSettingActivity settings(Store.User me) {
		// A null user opens settings as a visitor, for tests that need no account.
		if (me != null) login(me);
		home = home();
		click(home, R.id.rl_tab_person);
		click(home, R.id.rl_setting);
		return next();
	}

	/** Opens 修改密码, types the three passwords and confirms. */
	static void changePassword(PersonSettingActivity settings, String old, String password, String confirm) {
		click(settings, R.id.rl_change_pass);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_old)).setText(old);
		((EditText) dialog.findViewById(R.id.et_new)).setText(password);
		((EditText) dialog.findViewById(R.id.et_confirm)).setText(confirm);
		// bt_right submits all three fields at once.
		dialog.findViewById(R.id.bt_right).performClick();
	}

	@Test
	public void changePassword() {
		Store.User me = user("改密阿东");
		PersonSettingActivity settings = settings(me);
		changePassword(settings, "123456", "abc_123", "abc_123");
		waitFor(() -> "修改密码成功".equals(toast()));
		// After success, the store's user object itself holds the new password.
		assertEquals("abc_123", me.password);
	}

	@Test
	public void wrongOldPasswordShowsItsMessage() {
		Store.User me = user("改密阿西");
		PersonSettingActivity settings = settings(me);
		changePassword(settings, "654321", "abc_123", "abc_123");
		waitFor(() -> "原密码不正确".equals(toast()));
		assertEquals("123456", me.password);
	}

	@Test
	public void newPasswordsThatDifferAreRefused() {
		Store.User me = user("改密阿南");
		PersonSettingActivity settings = settings(me);
		changePassword(settings, "123456", "abc_123", "abc_124");
		// There is no waitFor here: the mismatch must show its toast at once, keep the dialog open
		// and leave the stored password at 123456.
		assertEquals("两次输入的密码不一致", toast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("123456", me.password);
	}

	@Test
	public void sendFeedback() {
		PersonSettingActivity settings = settings(user("反馈阿北"));
		click(settings, R.id.rl_feedback);
		FeedbackActivity feedback = next();
		((EditText) feedback.findViewById(R.id.et_message)).setText("希望增加夜间模式");
		click(feedback, R.id.rb_feedback);
		waitFor(() -> "感谢您的反馈".equals(toast()));
		// After the thank-you toast the feedback screen finishes and the text is in
		// store.feedback.
		assertTrue(feedback.isFinishing());
		synchronized (store) {
			assertTrue(store.feedback.contains("希望增加夜间模式"));
		}
	}

	@Test
	public void checkForUpdateMakesANewerVersionKnown() throws Exception {
		JSONObject version = store.config.getJSONObject("version");
		synchronized (store) {
			// Code 2029 and name 2.3.0 are what the check is expected to report as a new version.
			version.put("code", 2029).put("name", "2.3.0").put("perview", "修正了一些问题");
		}
		try {
			PersonSettingActivity settings = settings(null);
			click(settings, R.id.rl_update);
			// The checking toast is expected at once; the result dialog and one notification come
			// later.
			assertEquals("正在检查更新", toast());
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本 2.3.0"));
			assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		} finally {
			synchronized (store) {
				// Runs even when an assertion fails, leaving code 2028, name 2.2.3 and an empty
				// perview for later tests.
				version.put("code", 2028).put("name", "2.2.3").put("perview", "");
			}
		}
	}

	@Test
	public void aboutOpensTheWebPage() {
		PersonSettingActivity settings = settings(null);
		click(settings, R.id.rl_about);
		Intent web = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The started WebActivity is only checked through its intent, by class name and url extra.
		assertEquals("http://m.app.example/center/about", web.getStringExtra("url"));
	}

	@Test
	public void logOutMakesTheAppAVisitorAgain() {
		PersonSettingActivity settings = settings(user("退出阿中"));
		// While logged in, the home screen hides rb_login; after log out it shows it again.
		assertEquals(View.GONE, home.findViewById(R.id.rb_login).getVisibility());
		click(settings, R.id.rb_logout);
		// Logging out must finish settings and return to the same home instance.
		assertEquals(home, back());
		assertTrue(Shou65Application.isVisit());
		// The saved token is expected to be in the visitor state.
		assertEquals(TokenModel.STATE_VISIT, TokenData.readToken(app).state);
		assertNull(Shou65Application.getCurrentUser());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rb_login).getVisibility());
	}
}

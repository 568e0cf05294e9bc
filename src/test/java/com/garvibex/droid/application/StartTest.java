package com.garvibex.droid.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.BuildConfig;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.splash.SplashActivity;
import com.garvibex.droid.data.LeadData;
import com.garvibex.droid.data.SplashData;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.model.TokenModel;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import shou65.server.Store;

/** Issue 4, the app starts: lead pages, splash, the token check and the update check at start. */
public class StartTest extends AppTest {
	@Test
	public void firstStartShowsLeadPagesOverHomeUntilTheLastIsTapped() {
		HomeActivity home = launch(HomeActivity.class, null);
		SplashActivity lead = next();
		ViewPager pages = (ViewPager) lead.findViewById(R.id.vp_lead);
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals(3, pages.getAdapter().getCount());
		// The first start stores the running version code, which marks the lead pages as seen.
		assertEquals(BuildConfig.VERSION_CODE, LeadData.readLead(app));
		// Ten seconds pass and the lead screen is still open, so it does not close on a timer.
		later(Duration.ofSeconds(10));
		assertFalse(lead.isFinishing());

		// Page 2 is the last of the three, and only from there is the go button tapped.
		pages.setCurrentItem(2);
		later(Duration.ofSeconds(1));
		click(lead, R.id.s6_splash_lead_go);
		assertEquals(home, back());
		assertTrue(texts(home).contains("首页"));
	}

	@Test
	public void laterStartAfterFifteenMinutesShowsTheSplashThenHome() throws Exception {
		HomeActivity home = home();
		// Five minutes away starts nothing, and sixteen passes the fifteen-minute mark, so the
		// splash opens.
		away(Duration.ofMinutes(5));
		assertNull(shadowOf(home).getNextStartedActivity());

		away(Duration.ofMinutes(16));
		SplashActivity splash = next();
		ImageView image = (ImageView) splash.findViewById(R.id.iv_splash);
		// The default image shows first and the second image after two seconds; two more seconds
		// lead back home.
		assertEquals(R.drawable.splash_default, shadowOf(image.getDrawable()).getCreatedFromResId());
		later(Duration.ofSeconds(2));
		assertEquals(R.drawable.splash_hongbao_2, shadowOf(image.getDrawable()).getCreatedFromResId());
		later(Duration.ofSeconds(2));
		assertEquals(home, back());

		// the splash image /init/startup names shows from the next splash on
		waitFor(() -> SplashData.readSplash(app).show);
		String url = SplashData.readSplash(app).image;
		assertTrue(url.startsWith(backend.url));
		waitFor(() -> Shou65Application.getImageLoader().getSplash(url, null) != null);
		away(Duration.ofMinutes(16));
		splash = next();
		assertTrue(((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void storedTokenIsCheckedAtStartAndTheUserStaysLoggedIn() throws Exception {
		Store.User me = user("启动阿明");
		TokenModel stored = new TokenModel();
		// The store is locked as in every other store access in these tests.
		synchronized (store) {
			stored.token = store.login(me).getJSONObject("data").getString("shou_token");
		}
		stored.state = TokenModel.STATE_LOGIN;
		// The user id is left empty, so the wait below only passes once the check has filled it
		// in.
		stored.userId = "";
		stored.hxUser = me.hxId;
		stored.hxPass = me.hxPwd;
		startWith(stored);

		waitFor(() -> me.id.equals(TokenData.readToken(app).userId));
		assertEquals(TokenModel.STATE_LOGIN, TokenData.readToken(app).state);
		HomeActivity home = (HomeActivity) back();
		click(home, R.id.rl_tab_person);
		waitFor(() -> texts(home).contains("启动阿明"));
		assertEquals(View.GONE, home.findViewById(R.id.rb_login).getVisibility());
	}

	@Test
	public void unknownTokenMakesTheAppAVisitorAgain() {
		TokenModel stored = new TokenModel();
		stored.state = TokenModel.STATE_LOGIN;
		stored.token = "not-issued-by-the-backend";
		stored.userId = stored.hxUser = stored.hxPass = "";
		startWith(stored);

		waitFor(() -> TokenData.readToken(app).state == TokenModel.STATE_VISIT);
		assertTrue(Shou65Application.isVisit());
		HomeActivity home = (HomeActivity) back();
		click(home, R.id.rl_tab_person);
		assertTrue(texts(home).contains("登录 / 注册"));
	}

	// A token stored by an earlier run, read as the app reads it at its start; the splash then checks it.
	void startWith(TokenModel stored) {
		// Writing the token and reading it back gives the app the token in the form it reads it at
		// start.
		TokenData.writeToken(app, stored);
		Shou65Application.setToken(TokenData.readToken(app));
		laterStart();
		// These four seconds cover the splash's two two-second steps.
		later(Duration.ofSeconds(4));
	}

	// A start after the lead pages were seen: home, and the splash over it.
	HomeActivity laterStart() {
		// Storing the current version code skips the lead pages. next() takes the splash started
		// over home.
		LeadData.writeLead(app, BuildConfig.VERSION_CODE);
		HomeActivity home = launch(HomeActivity.class, null);
		next();
		return home;
	}

	@Test
	public void newerVersionOnTheBackendIsMadeKnown() throws Exception {
		JSONObject version = store.config.getJSONObject("version");
		synchronized (store) {
			// Code 2029 is above the 2028 the finally block restores, so the other tests see no
			// newer version.
			version.put("code", 2029).put("name", "2.3.0").put("perview", "修正了一些问题");
		}
		try {
			HomeActivity home = startAndCheckUpdate();
			Dialog prompt = ShadowDialog.getLatestDialog();
			// The prompt shows the new version's name, a newline, then its "perview" text.
			assertTrue(texts(prompt.getWindow().getDecorView()).contains("发现新版本 2.3.0\n修正了一些问题"));
			assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
			prompt.findViewById(R.id.rb_right).performClick();
			Intent download = shadowOf(home).getNextStartedActivity();
			// The dialog's right button opens the version's url.
			assertEquals(version.getString("url"), download.getDataString());
		} finally {
			synchronized (store) {
				version.put("code", 2028).put("name", "2.2.3").put("perview", "");
			}
		}
	}

	@Test
	public void installedVersionGivesNothing() {
		startAndCheckUpdate();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	HomeActivity startAndCheckUpdate() {
		HomeActivity home = laterStart();
		waitFor(() -> !app.isCheckingUpdate);
		return home;
	}
}

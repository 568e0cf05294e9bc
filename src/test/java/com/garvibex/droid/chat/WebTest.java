/*
 * Robolectric test of the web page screen, driven through its WebView's shadow. The test checks
 * that the url extra is loaded and that a received title shows on screen. It then checks three
 * outcomes: an ordinary link loads in the same view, a user's share URL starts that user's profile
 * instead, and a load error gives a toast.
 */
package com.garvibex.droid.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;
import com.garvibex.droid.activity.web.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import shou65.server.Store;

/** Issue 11: the web page screen; a link to a user's page opens the user's profile. */
public class WebTest extends AppTest {
	@Test
	public void pageOpensItsUrlAndAUserLinkOpensTheProfile() {
		Store.User host = user("网页房东");
		String url = "http://m.bookapp.example/about";
		WebActivity web = launch(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", url));
		WebView view = (WebView) web.findViewById(R.id.wv_web);
		ShadowWebView page = shadowOf(view);
		// Activities recorded while launching are cleared, so the null check after the first link
		// sees only what that link started.
		shadowOf(web).clearNextStartedActivities();
		assertEquals(url, page.getLastLoadedUrl());
		page.getWebChromeClient().onReceivedTitle(view, "关于收留我");
		assertTrue(texts(web).contains("关于收留我"));

		WebViewClient client = page.getWebViewClient();
		// An ordinary page link is loaded in the same WebView and starts no activity.
		client.shouldOverrideUrlLoading(view, "http://m.bookapp.example/bar/1");
		assertEquals("http://m.bookapp.example/bar/1", page.getLastLoadedUrl());
		assertNull(shadowOf(web).getNextStartedActivity());

		page.pushEntryToHistory(url); // the two pages loaded, as the WebView keeps them
		page.pushEntryToHistory("http://m.bookapp.example/bar/1");
		// The user's share URL is caught; it starts the profile with the user's id instead of
		// loading the page.
		client.shouldOverrideUrlLoading(view, Store.shareUrl(host));
		Intent profile = shadowOf(web).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(host.id, profile.getStringExtra("user_id"));
		assertEquals("http://m.bookapp.example/bar/1", view.getUrl()); // the page with the link stays

		// A host lookup failure, even with an empty description, shows the fixed load-failure
		// toast.
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "", url);
		assertEquals("网页载入失败", toast());
	}
}

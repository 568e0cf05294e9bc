/*
 * Robolectric test of the share screen, opened with extras for the title, word, url and image_url.
 * Each service button is tapped in turn, and the test reads what reached each SDK through its
 * static last-request field. The image is first saved in the test server's store, so the screen
 * downloads a real picture and can scale it into thumbnails. The SMS button is checked through the
 * next started activity instead.
 */
package com.garvibex.droid.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.share.ShareActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/** Issue 11: sharing a page to WeChat friends and moments, Weibo, QQ, Qzone and by SMS. */
public class ShareTest extends AppTest {
	static final String URL = "http://m.bookapp.example/u/abcdefghij0123456789";

	@Test
	public void shareReachesEachServiceWithTheThumbnailAndSmsCarriesTextAndUrl() throws Exception {
		String image;
		// Store access is taken under a lock on the store, as everywhere in these tests.
		synchronized (store) {
			image = store.saveImage(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		}
		ShareActivity share = launch(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("title", "收留我")
				.putExtra("word", "来看看分享小明").putExtra("url", URL).putExtra("image_url", image));
		// The field is cleared so that the wait below ends only on a request sent by one of these
		// clicks.
		WXAPIFactory.sLastReq = null;
		// Each poll taps the button again, and the wait ends on the first tap that sends a request
		// to WeChat.
		waitFor(() -> {
			click(share, R.id.iv_wechat); // again while "loading the image" shows
			return WXAPIFactory.sLastReq != null;
		});
		SendMessageToWX.Req wechat = (SendMessageToWX.Req) WXAPIFactory.sLastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, wechat.scene);
		assertEquals("收留我", wechat.message.title);
		assertEquals("来看看分享小明", wechat.message.description);
		assertEquals(URL, wechat.message.mediaObject.webpageUrl);
		// WeChat receives a 100-pixel-wide thumbnail, while Weibo below receives an 80-pixel-wide
		// image.
		assertEquals(100, wechat.message.thumb.getWidth());

		click(share, R.id.iv_moment);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sLastReq).scene);

		click(share, R.id.iv_weibo);
		WeiboMultiMessage weibo = WeiboShareSDK.sLastRequest.multiMessage;
		// For Weibo the word and URL are joined by " - "; for SMS below they are joined by a
		// single space.
		assertEquals("来看看分享小明 - " + URL, weibo.textObject.text);
		assertEquals(80, weibo.imageObject.image.getWidth());

		click(share, R.id.iv_qq);
		Bundle qq = Tencent.sLastShare;
		// QQ receives the image as its URL string, not as a bitmap.
		assertEquals(Arrays.asList("收留我", "来看看分享小明", URL, image), Arrays.asList(qq.getString("title"),
				qq.getString("summary"), qq.getString("targetUrl"), qq.getString("imageUrl")));
		click(share, R.id.iv_qzone);
		// Qzone receives the same image URL, but inside a list.
		assertEquals(Arrays.asList(image), Tencent.sLastShare.getStringArrayList("imageUrl"));

		click(share, R.id.iv_message);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent carries no recipient after "smsto:", and the text travels in the sms_body
		// extra.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("来看看分享小明 " + URL, sms.getStringExtra("sms_body"));
	}
}

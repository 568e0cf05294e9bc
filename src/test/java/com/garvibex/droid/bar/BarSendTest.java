/*
 * A logged-in user publishes from the home publish tab: the guest choice in its dialog opens
 * BarSendActivity. The place comes from the location selector, and two photos come from the album
 * and the camera. Each is answered through result, so the activity handles it before the next
 * step. After sending, the store's post is checked for type, city and attachments, and the home
 * bar list must show it. Other tests cover a turned album photo, empty text and a visitor.
 */
package com.garvibex.droid.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.bar.send.BarSendActivity;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.activity.login.LoginActivity;
import com.garvibex.droid.data.BarData;
import com.garvibex.droid.model.PostModel;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import shou65.server.Store;

/** Issue 7: publishing a post from the home publish tab. */
public class BarSendTest extends BarBase {
	@Test
	public void postWithPlaceAndPhotosAppearsInThatCitysList() throws Exception {
		Store.User me = user("发帖的我");
		login(me);
		BarData.writeLocation(app, BarListTest.city(2, "上海"));
		HomeActivity home = home();
		click(home, R.id.rl_tab_publish);
		ShadowDialog.getLatestDialog().findViewById(R.id.s6_home_bar_send_guest).performClick();
		BarSendActivity send = next();
		// The guest button preselects the guest tag.
		assertTrue(((RadioButton) send.findViewById(R.id.rb_tag_guest)).isChecked());
		((EditText) send.findViewById(R.id.et_content)).setText("下周三到上海，找个房东收留两晚");

		click(send, R.id.tv_location);
		Intent selector = shadowOf(send).getNextStartedActivity();
		assertEquals(LocationSelectorActivity.class.getName(), selector.getComponent().getClassName());
		result(send, selector, 5001, new Intent().putExtra("area", BarListTest.city(2, "上海")));

		// a photo from the album, uploaded scaled down
		Intent album = photoFrom(send, R.id.s6_image_from_album);
		result(send, album, Activity.RESULT_OK, new Intent().setData(jpeg(new File(app.getCacheDir(), "album.jpg"))));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
		ViewGroup attaches = (ViewGroup) send.findViewById(R.id.fl_attaches);
		// Each photo adds one child to fl_attaches, so the first photo makes two and the second
		// makes three.
		waitFor(() -> attaches.getChildCount() == 2);
		// one from the camera, as it is: the platform has the media store scan a camera's output file first
		camera();
		Intent camera = photoFrom(send, R.id.s6_image_from_camera);
		// The photo is written at the Uri the intent asked for, and the result carries no data, as
		// a camera app's would.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		result(send, camera, Activity.RESULT_OK, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_center).performClick();
		waitFor(() -> attaches.getChildCount() == 3);

		click(send, R.id.tv_send);
		waitFor(send::isFinishing);
		// Finishing returns to the home screen.
		assertEquals(home, back());
		Store.Post post;
		synchronized (store) {
			// The user wrote one post, found by user id.
			post = store.posts.values().stream().filter(p -> p.userId.equals(me.id)).findFirst().get();
			assertEquals(PostModel.TYPE_GUEST, post.type);
			assertEquals(2, post.localId);
			assertEquals(2, post.attaches.size());
			// store.attaches maps an attachment id to its URL. Dropping the backend's base URL and
			// 5 more characters leaves the key of the image bytes, which must not be empty.
			assertTrue(store.images.get(store.attaches.get(post.attaches.get(1)).substring(backend.url.length() + 5)).length > 0);
		}
		ListView list = BarListTest.list(home);
		// More than one adapter item guards get(0); the new post must be first in the chosen
		// city's list.
		waitFor(() -> list.getAdapter().getCount() > 1 && "下周三到上海，找个房东收留两晚".equals(items(list.getAdapter()).get(0)));
		// Adapter item 0 is not a post, so item 1 is the new post; its background is the first
		// attachment's URL.
		assertEquals(store.attaches.get(post.attaches.get(0)), ((PostModel) list.getAdapter().getItem(1)).background);
	}

	@Test
	public void turnedPhotoFromTheAlbumIsShownUpright() {
		login(user("拍竖图的我"));
		// A type extra of 1 launches the send screen directly, without the publish dialog.
		BarSendActivity send = launch(BarSendActivity.class, new Intent(app, BarSendActivity.class).putExtra("type", 1));
		Intent album = photoFrom(send, R.id.s6_image_from_album);
		result(send, album, Activity.RESULT_OK, new Intent().setData(albumTurned(new File(app.getCacheDir(), "turned.jpg"))));
		Bitmap preview = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_image)).getDrawable()).getBitmap();
		// The turned photo must be previewed upright, 300 wide and 400 high.
		assertEquals("300x400", preview.getWidth() + "x" + preview.getHeight());
	}

	@Test
	public void emptyTextIsNotPublished() {
		login(user("没想好写什么"));
		BarSendActivity send = launch(BarSendActivity.class, new Intent(app, BarSendActivity.class).putExtra("type", 1));
		click(send, R.id.tv_send);
		assertEquals(app.getString(R.string.check_post_empty), toast());
		// Empty text gives a toast and keeps the screen open.
		assertFalse(send.isFinishing());
	}

	@Test
	public void visitorWhoPublishesIsSentToLogIn() {
		HomeActivity home = home();
		click(home, R.id.rl_tab_publish);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	static Intent photoFrom(BarSendActivity send, int item) {
		// Opens the add-attachment dialog, picks the given source and returns the intent that was
		// started, for result to answer.
		click(send, R.id.iv_add_attach);
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		return shadowOf(send).getNextStartedActivity();
	}

	static void result(Activity activity, Intent request, int code, Intent data) {
		// Delivers the result and idles the main looper, so the activity has handled it when this
		// returns.
		shadowOf(activity).receiveResult(request, code, data);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

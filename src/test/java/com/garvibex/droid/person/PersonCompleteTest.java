/*
 * Tests the profile editor end to end: the text, gender, birthday, city and wander fields, the
 * avatar, the album pictures, and the birthday wheel's touch handling. Dialogs are driven through
 * the latest dialog Robolectric saw. Outside apps (the album, the camera, the crop and the
 * location selector) are answered with answer, which returns the intent the app started so that
 * intent can be checked. Results are checked on the shared store under its lock, on the
 * application's current user, and by reopening the editor or the person tab.
 */
package com.garvibex.droid.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.activity.person.complete.PersonCompleteActivity;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.dialog.TimeDialog;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.widget.FlowLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ym.android.widget.QuickPicker;

import shou65.server.Store;

/** Issue 9: editing your profile (PersonCompleteActivity), each change shown again after reloading. */
public class PersonCompleteTest extends PersonTest {
	/**
	 * Changes every field in one session; the last wait (on me.want) marks the end of the saves.
	 * Each value is then checked on the tab or after reopening the editor.
	 */
	@Test
	public void profileFieldsAreSavedAndShowAgainAfterReloading() {
		Store.User me = user("改资料的人");
		login(me);
		HomeActivity home = home();
		PersonCompleteActivity complete = openComplete(home);

		// The nickname is edited through the shared input dialog; the label updates only once the
		// save has come back.
		click(complete, R.id.tv_nickname);
		input("新的名字呀");
		waitFor(() -> "新的名字呀".equals(text(complete, R.id.tv_nickname)));
		click(complete, R.id.rl_gender);
		clickInDialog(R.id.rb_female);
		clickInDialog(R.id.bt_right);
		waitFor(() -> "女".equals(text(complete, R.id.tv_gender)));
		// The birthday dialog is set to 1990, 5, 15 directly, and the label must read "1990年5月15日"
		// with that month number unchanged.
		click(complete, R.id.rl_birthday);
		((TimeDialog) ShadowDialog.getLatestDialog()).setDate(1990, 5, 15);
		clickInDialog(R.id.bt_ok);
		waitFor(() -> me.birthYear == 1990 && "1990年5月15日".equals(text(complete, R.id.tv_birthday)));
		click(complete, R.id.rl_city);
		// The city row starts an activity for a result; the result code 5001 and the "area" extra
		// stand in for the selector's answer, and the returned intent proves which activity was
		// asked.
		Intent select = answer(complete, 5001, new Intent().putExtra("area", area(2, "上海")));
		assertEquals(LocationSelectorActivity.class.getName(), select.getComponent().getClassName());
		waitFor(() -> "上海".equals(text(complete, R.id.tv_city)));
		click(complete, R.id.tv_sign);
		input("喜欢看海");
		click(complete, R.id.rl_wander);
		input("大理");
		waitFor(() -> "大理".equals(me.want));

		click(complete, R.id.ll_back);
		assertEquals(home, back());
		// The tab shows the new name and the sign on consecutive lines, so both saves reached the
		// current user.
		waitFor(() -> texts(home).contains("新的名字呀\n喜欢看海"));
		ImageView gender = (ImageView) inTab(home, R.id.iv_gender);
		assertEquals(R.drawable.gender_female, shadowOf(gender.getDrawable()).getCreatedFromResId());
		PersonCompleteActivity again = openComplete(home);
		assertEquals("1990年5月15日", text(again, R.id.tv_birthday));
		assertEquals("上海", text(again, R.id.tv_city));
		click(again, R.id.tv_sign);
		// On reopening, the sign and wander dialogs come prefilled with the saved values.
		assertEquals("喜欢看海", dialogInput());
		click(again, R.id.rl_wander);
		assertEquals("大理", dialogInput());
	}

	@Test
	public void nicknameTakenByAnotherShowsItsMessage() {
		// A first user holds the name, so the rename must be refused and me.name stays as created.
		user("早已有的名字");
		Store.User me = user("想改名的人");
		login(me);
		PersonCompleteActivity complete = openComplete(home());
		click(complete, R.id.tv_nickname);
		input("早已有的名字");
		waitFor(() -> "该昵称已被其他人使用".equals(toast()));
		assertEquals("想改名的人", me.name);
	}

	@Test
	public void avatarFromAlbumOrCameraIsCroppedAndUploaded() throws Exception {
		Store.User me = user("换头像的人");
		login(me);
		HomeActivity home = home();
		PersonCompleteActivity complete = openComplete(home);

		click(complete, R.id.iv_avatar);
		clickInDialog(R.id.s6_image_from_album);
		Uri photo = jpeg(new File(app.getCacheDir(), "album.jpg"));
		// The album path: the pick is answered with a written JPEG, the crop must be asked for
		// that same uri, and the upload must yield a url on the backend.
		assertEquals(Intent.ACTION_PICK, answer(complete, Activity.RESULT_OK, new Intent().setData(photo)).getAction());
		assertEquals(photo, crop(complete).getData());
		waitFor(() -> !me.avatar.isEmpty());
		String first = me.avatar;
		assertTrue(first.startsWith(backend.url));

		camera();
		click(complete, R.id.iv_avatar);
		clickInDialog(R.id.s6_image_from_camera);
		// Peeked, not popped, so the answer call below still finds this request.
		Intent camera = shadowOf(complete).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the photo where the app asked the camera to write it, then answers with
		// no data, as camera apps do when given an output uri.
		jpeg(new File(output.getPath()));
		answer(complete, Activity.RESULT_OK, null);
		assertEquals(output, crop(complete).getData());
		// A second upload must replace the first url.
		waitFor(() -> !me.avatar.equals(first));

		// the tab loads the new avatar from its new url
		click(complete, R.id.ll_back);
		back();
		// Returning to home must refresh the application's current user before the tab can load
		// the new avatar.
		waitFor(() -> me.avatar.equals(Shou65Application.getCurrentUser().avatar));
		ImageView avatar = (ImageView) inTab(home, R.id.iv_avatar);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void albumPicturesAreUploadedInOrderAndDeleted() throws Exception {
		Store.User me = user("传相册的人");
		login(me);
		HomeActivity home = home();
		PersonCompleteActivity complete = openComplete(home);
		// After each upload the album holds one child more than the pictures added so far; after
		// the deletion and reload it holds 2, which is one picture plus that extra child.
		FlowLayout album = (FlowLayout) complete.findViewById(R.id.fl_attach);
		for (int i = 1; i <= 2; i++) {
			click(complete, R.id.iv_add_attach);
			clickInDialog(R.id.s6_image_from_album);
			answer(complete, Activity.RESULT_OK, new Intent().setData(jpeg(new File(app.getCacheDir(), i + ".jpg"))));
			clickInDialog(i == 1 ? R.id.bt_center : R.id.bt_right); // the original, then a scaled one
			// A final copy of i, which the lambda can capture.
			int count = i;
			// Also waits for the preview dialog to close, so the next loop iteration's
			// clickInDialog cannot hit the old dialog.
			waitFor(() -> album.getChildCount() == count + 1 && !ShadowDialog.getLatestDialog().isShowing());
		}
		waitFor(() -> pictures(me).length == 2);
		// Store order is upload order, so uploaded[0] is the first picture and uploaded[1] the
		// second.
		String[] uploaded = pictures(me);

		// a long press deletes the first: the album keeps the second
		album.getChildAt(0).performLongClick();
		clickInDialog(R.id.rb_right);
		waitFor(() -> pictures(me).length == 1);
		// The remaining id must be the second picture's, proving the long press deleted the first.
		assertEquals(uploaded[1], pictures(me)[0]);
		click(complete, R.id.ll_back);
		back();
		PersonCompleteActivity again = openComplete(home);
		FlowLayout reloaded = (FlowLayout) again.findViewById(R.id.fl_attach);
		waitFor(() -> reloaded.getChildCount() == 2);
		View picture = reloaded.getChildAt(0);
		waitFor(() -> ((ImageView) picture).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aTurnedAlbumPhotoIsPreviewedAndUploadedUpright() throws Exception {
		Store.User me = user("传转向相片的人");
		login(me);
		PersonCompleteActivity complete = openComplete(home());
		click(complete, R.id.iv_add_attach);
		clickInDialog(R.id.s6_image_from_album);
		answer(complete, Activity.RESULT_OK, new Intent().setData(albumTurned(new File(app.getCacheDir(), "turned.jpg"))));
		ImageView preview = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
		Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// The dialog's preview bitmap must already be 300 wide and 400 tall.
		assertEquals("300x400", shown.getWidth() + "x" + shown.getHeight());
		clickInDialog(R.id.bt_center); // the original
		waitFor(() -> pictures(me).length == 1);
		BufferedImage uploaded;
		// The store is read under its own lock, as every store access in these tests is.
		synchronized (store) {
			String url = store.pictures.stream().filter(p -> p.owner.equals(me.id)).findFirst().get().url;
			// Images are kept by the last path segment of their url, so the bytes are decoded from
			// that key.
			uploaded = ImageIO.read(new ByteArrayInputStream(store.images.get(url.substring(url.lastIndexOf('/') + 1))));
		}
		assertEquals("300x400", uploaded.getWidth() + "x" + uploaded.getHeight());
	}

	/**
	 * Ids of the user's pictures in store order, read under the store's lock; an empty array when
	 * the user has none.
	 */
	String[] pictures(Store.User user) {
		synchronized (store) {
			return store.pictures.stream().filter(p -> p.owner.equals(user.id)).map(p -> p.id).toArray(String[]::new);
		}
	}

	/** The crop the app asked for answers with a 200x200 bitmap; the preview's upload is confirmed. */
	static Intent crop(Activity activity) {
		// The crop's result carries the bitmap in the "data" extra; the intent the app started
		// must be the crop action.
		Intent crop = answer(activity, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		clickInDialog(R.id.bt_right);
		return crop;
	}

	/**
	 * Builds the selector's answer with only an id and a name set.
	 */
	static AreaModel area(int id, String name) {
		AreaModel area = new AreaModel();
		area.id = id;
		area.name = name;
		return area;
	}

	/**
	 * A start of March 31 survives the test only if the month wheel does not move. A move to a
	 * month without a 31st would change the day.
	 */
	@Test
	public void birthdayMonthWheelTouchedLessThanHalfARowKeepsTheDay() {
		Store.User me = user("生日月底的人");
		login(me);
		PersonCompleteActivity complete = openComplete(home());
		click(complete, R.id.rl_birthday);
		((TimeDialog) ShadowDialog.getLatestDialog()).setDate(1990, 3, 31);
		View month = ShadowDialog.getLatestDialog().findViewById(R.id.ym_widget_quick_date_picker_month);
		QuickPicker year = (QuickPicker) ShadowDialog.getLatestDialog().findViewById(R.id.ym_widget_quick_date_picker_year);
		// Records each scroll state the year wheel reports; the last must be idle even though its
		// touch was cancelled.
		List<Integer> states = new ArrayList<Integer>();
		year.setOnScrollListener((picker, state) -> states.add(state));
		drag(month, MotionEvent.ACTION_UP, 90, 110, 127);    // past the slop, then 17 pixels down: under half a row (36)
		drag(year, MotionEvent.ACTION_CANCEL, 90, 110, 120);    // the touch taken away: the wheel settles all the same
		assertEquals(QuickPicker.OnScrollListener.SCROLL_STATE_IDLE, (int) states.get(states.size() - 1));
		clickInDialog(R.id.bt_ok);
		waitFor(() -> me.birthYear == 1990 && "1990年3月31日".equals(text(complete, R.id.tv_birthday)));
	}

	/** A finger at each y in turn, slowly, then the touch ends with action. */
	static void drag(View view, int action, float... ys) {
		// Events are 500 ms apart at x 50. For ys 90, 110, 127: down at t on y 90, moves at t+500
		// on y 110 and t+1000 on y 127, then the ending action at t+1500 on y 127.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * ys.length, action, 50, ys[ys.length - 1], 0));
	}

	/**
	 * Inside a ScrollView, measured at exactly 320 by 480, the picker must still report a height
	 * of five rows.
	 */
	@Test
	public void dateWheelInAScrollingListShowsItsRows() {
		ScrollView scroll = new ScrollView(app);
		QuickPicker picker = new QuickPicker(app);
		scroll.addView(picker);
		scroll.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		assertEquals(5 * 40, picker.getMeasuredHeight());    // five rows of 40dp
	}
}

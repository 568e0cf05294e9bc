/*
 * Robolectric tests for the screen that shows another user's profile, run against the in-memory
 * Store that the app's requests reach. Each test seeds the store inside synchronized (store), as
 * picture() does, then launches the screen through profile(). profile() waits for the loading view
 * to leave before returning. The tests then click views and check rendered text, child counts,
 * drawable resource ids, the next started Intent and the store's records. The same pattern covers
 * the picture gallery, the full-screen avatar and QR code, paged reviews, panning a zoomed avatar,
 * and how FreeRefreshScrollView wraps its children.
 */
package com.garvibex.droid.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.image.avatar.ImageAvatarActivity;
import com.garvibex.droid.activity.image.gallery.ImageGalleryActivity;
import com.garvibex.droid.activity.login.LoginActivity;
import com.garvibex.droid.activity.message.chat.MessageChatActivity;
import com.garvibex.droid.activity.user.comment.UserCommentActivity;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.ym.android.async.image.ImageAsyncMd5;
import org.ym.android.view.ScanImageView;
import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshScrollView;

import shou65.server.Store;

/** Issue 8: another user's profile: card, tags, album, price, posts, likes; follow, like, chat. */
public class UserProfileTest extends AppTest {
	/**
	 * Passes the user's id as the "user_id" extra, then blocks until rl_loading is no longer
	 * VISIBLE, so callers assert on the loaded page rather than on the loading state.
	 */
	UserProfileActivity profile(Store.User user) {
		UserProfileActivity profile = launch(UserProfileActivity.class,
				new Intent(app, UserProfileActivity.class).putExtra("user_id", user.id));
		waitFor(() -> profile.findViewById(R.id.rl_loading).getVisibility() != android.view.View.VISIBLE);
		return profile;
	}

	/**
	 * Stores the splash.png fixture and returns the string the store gives back, which tests use
	 * as a picture url, avatar or QR code. An IOException becomes an AssertionError, so callers
	 * need no throws clause.
	 */
	String image() {
		try {
			return store.saveImage(Store.file("splash.png"));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Holds the store lock around both the image save and the add to store.pictures, so each call
	 * appends one more picture owned by owner.
	 */
	Store.Picture picture(Store.User owner) {
		synchronized (store) {
			Store.Picture picture = new Store.Picture();
			picture.id = Store.newId();
			picture.owner = owner.id;
			picture.url = image();
			store.pictures.add(picture);
			return picture;
		}
	}

	/**
	 * Robolectric's getNextStartedActivity removes the Intent it returns, so each call checks the
	 * next launch and not an earlier one; if nothing was started it returns null and this throws.
	 */
	static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void profileShowsCardAlbumPricePostsAndLikersWithMorePages() {
		Store.User host = user("主页阿花");
		synchronized (store) {
			host.sign = "欢迎来玩";
			host.want = "冰岛";
			host.price = 180;
			host.tags.add(3);
			host.founder = true;
			host.birthMonth = 3;
			host.birthDay = 25;
			// Twelve posts and eleven likers are seeded, one more than a first page in each list,
			// so the paging below has something to load.
			for (int i = 1; i <= 12; i++) {
				Store.Post post = new Store.Post();
				post.id = Store.newId();
				post.userId = host.id;
				post.message = "帖子" + i;
				post.type = 1;
				store.posts.put(post.id, post);
			}
			for (int i = 0; i < 11; i++) store.diggs.add(new Store.Relation(user("粉丝" + i).id, host.id));
		}
		picture(host);
		UserProfileActivity profile = profile(host);
		String texts = texts(profile);
		assertTrue(texts, texts.contains("主页阿花\n"));
		assertTrue(texts, texts.contains("欢迎来玩"));
		assertTrue(texts, texts.contains("想去：冰岛"));
		assertTrue(texts, texts.contains("白羊座") && texts.contains("创始会员") && texts.contains("单身"));
		assertTrue(texts, texts.contains("180"));
		assertTrue(texts, texts.contains("帖子12"));
		// The first page holds posts 12 down to 3 but not post 2, i.e. ten posts; the "\n" ties
		// the match to the end of a text.
		assertTrue(texts, texts.contains("帖子3") && !texts.contains("帖子2\n"));
		ViewGroup likes = (ViewGroup) profile.findViewById(R.id.fl_like);
		// Eleven likers exist, but only ten appear among the children counted here as 1 + 10 + 1.
		assertEquals(1 + 10 + 1, likes.getChildCount());
		assertEquals(1, ((ViewGroup) profile.findViewById(R.id.fl_attach)).getChildCount());

		// ScrollView.scrollTo clamps to the content height, so 100000 simply reaches the bottom,
		// which loads the next page of posts ending with 帖子1.
		ScrollView scroll = (ScrollView) profile.findViewById(R.id.ll_list).getParent();
		scroll.scrollTo(0, 100000);
		waitFor(() -> texts(profile).contains("帖子1\n"));
		click(profile, R.id.iv_more_like);
		waitFor(() -> likes.getChildCount() == 1 + 11);
		// a liker's avatar opens that user's profile
		likes.getChildAt(1).performClick();
		// The avatar at index 1 belongs to the digg added last, so the likers row puts the newest
		// like first.
		Intent liker = shadowOf(profile).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), liker.getComponent().getClassName());
		assertEquals(store.diggs.get(store.diggs.size() - 1).from, liker.getStringExtra("user_id"));
	}

	@Test
	public void followThenUnfollowFromTheReopenedProfile() {
		Store.User star = user("被关注的阿星"), me = user("关注者小周");
		login(me);
		UserProfileActivity profile = profile(star);
		ImageView follow = (ImageView) profile.findViewById(R.id.iv_follow);
		click(profile, R.id.iv_follow);
		// getCreatedFromResId gives the resource a Robolectric drawable was loaded from; the
		// switch to profile_card_unfollow marks the follow as done.
		waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.profile_card_unfollow);
		assertTrue(Store.has(store.follows, me.id, star.id));

		// A fresh screen for the same user must already show unfollow, so the state comes from the
		// store and not from the first screen's views.
		UserProfileActivity again = profile(star);
		ImageView unfollow = (ImageView) again.findViewById(R.id.iv_follow);
		assertEquals(R.drawable.profile_card_unfollow, shadowOf(unfollow.getDrawable()).getCreatedFromResId());
		click(again, R.id.iv_follow);
		waitFor(() -> shadowOf(unfollow.getDrawable()).getCreatedFromResId() == R.drawable.profile_card_follow_n);
		assertTrue(!Store.has(store.follows, me.id, star.id));
	}

	@Test
	public void likeAddsMeToTheLikers() {
		Store.User star = user("被喜欢的阿美"), me = user("喜欢者小吴");
		login(me);
		UserProfileActivity profile = profile(star);
		ViewGroup likes = (ViewGroup) profile.findViewById(R.id.fl_like);
		// The count is taken before the click, so the check holds whatever other children fl_like
		// has; the like must add exactly one.
		int before = likes.getChildCount();
		click(profile, R.id.rl_like);
		waitFor(() -> "1".equals(((TextView) profile.findViewById(R.id.tv_like)).getText().toString()));
		assertEquals(before + 1, likes.getChildCount());
		assertNotNull(toast());
		assertTrue(Store.has(store.diggs, me.id, star.id));
	}

	@Test
	public void visitorWhoFollowsLikesBooksOrChatsIsSentToLogIn() {
		Store.User star = user("访客看的阿杰");
		UserProfileActivity profile = profile(star);
		// Each protected action started without a login must open LoginActivity; started()
		// consumes each Intent, so every round checks its own click.
		for (int id : new int[] {R.id.iv_follow, R.id.rl_like, R.id.rb_book, R.id.iv_message}) {
			click(profile, id);
			assertEquals(LoginActivity.class.getName(), started(profile));
		}
		assertEquals(0, store.countDigg(star));
	}

	@Test
	public void chatFromAProfileOpensTheConversation() {
		Store.User friend = user("聊天的阿强");
		login(user("聊天发起人"));
		UserProfileActivity profile = profile(friend);
		click(profile, R.id.iv_message);
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed by the friend's hxId under "hx_user", not by the store's user id.
		assertEquals(friend.hxId, chat.getStringExtra("hx_user"));
	}

	@Test
	public void albumOpensInTheGalleryToPageThroughAndLikeAPicture() {
		Store.User host = user("相册主人"), me = user("看相册的人");
		Store.Picture first = picture(host), second = picture(host);
		login(me);
		UserProfileActivity profile = profile(host);
		((ViewGroup) profile.findViewById(R.id.fl_attach)).getChildAt(1).performClick();
		ImageGalleryActivity gallery = next();
		assertTrue(texts(gallery).contains("2/2"));
		ViewPager pages = (ViewPager) gallery.findViewById(R.id.vp_gallery);
		// The pager tags each ImageView with its picture url; a non-null drawable there means that
		// image has loaded.
		waitFor(() -> ((ImageView) pages.findViewWithTag(second.url)).getDrawable() != null);

		// After paging back to "1/2", the like goes to the shown picture only: first gets me.id
		// and second stays empty.
		pages.setCurrentItem(0);
		waitFor(() -> ((ImageView) pages.findViewWithTag(first.url)).getDrawable() != null);
		assertTrue(texts(gallery).contains("1/2"));
		click(gallery, R.id.tv_like);
		waitFor(() -> "1".equals(((TextView) gallery.findViewById(R.id.tv_like)).getText().toString()));
		assertEquals(Arrays.asList(me.id), first.likes);
		assertTrue(second.likes.isEmpty());
	}

	@Test
	public void avatarOpensFullScreen() {
		Store.User host = user("头像主人");
		host.avatar = image();
		UserProfileActivity profile = profile(host);
		click(profile, R.id.iv_avatar);
		ImageAvatarActivity avatar = next();
		waitFor(() -> ((ImageView) avatar.findViewById(R.id.hi_avatar)).getDrawable() instanceof BitmapDrawable);
		// Another user's avatar opens without the save action; the QR code in the next test keeps
		// it.
		assertEquals(View.GONE, avatar.findViewById(R.id.tv_save).getVisibility());
	}

	@Test
	public void myQrCodeOpensFullScreenAndIsSaved() {
		Store.User me = user("存二维码的人");
		me.qrCode = image();
		login(me);
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		click(home, R.id.iv_code);
		ImageAvatarActivity avatar = next();
		waitFor(() -> ((ImageView) avatar.findViewById(R.id.hi_avatar)).getDrawable() instanceof BitmapDrawable);
		click(avatar, R.id.tv_save);
		// With the storage state the test starts in, saving fails with this toast; mounting
		// storage below makes the same click succeed.
		assertEquals("无存储设备可用", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);    // the SD card put in
		click(avatar, R.id.tv_save);
		assertTrue(toast(), toast().startsWith("图片保存成功"));
		// The saved file is named by ImageAsyncMd5.md5 of the QR code url with 16, plus ".jpg",
		// under shou65/image on external storage, and must not be empty.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "shou65/image/" + ImageAsyncMd5.md5(me.qrCode, 16) + ".jpg").length() > 0);
	}

	@Test
	public void reviewsOfAUserWithMorePages() {
		Store.User host = user("被评价的阿玲");
		synchronized (store) {
			for (int i = 1; i <= 11; i++) {
				Store.Judge judge = new Store.Judge();
				judge.author = user("评价人" + i).id;
				judge.target = host.id;
				judge.message = "评价" + i;
				store.judges.add(judge);
			}
		}
		UserProfileActivity profile = profile(host);
		// Eleven reviews show as "11"; the list then loads ten, and the last one added (评价人11) is
		// on that first page.
		assertEquals("11", ((TextView) profile.findViewById(R.id.tv_count_comment)).getText().toString());
		click(profile, R.id.ll_count_comment);
		UserCommentActivity comments = next();
		waitFor(() -> texts(comments).contains("共 11 条评价"));
		assertTrue(texts(comments).contains("评价人11\n"));
		FreeRefreshListView refresh = (FreeRefreshListView) comments.findViewById(R.id.fr_comment);
		ListView list = refresh.getContentView();
		assertEquals(10, list.getCount());
		// Selecting row 9 and idling the main looper lays out the last row; the idle scroll state
		// is then sent directly, so the list loads page two and reaches 11 rows.
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		refresh.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getCount() == 11);

		// A user with no reviews gets the empty-list text instead of a list.
		UserCommentActivity none = launch(UserCommentActivity.class,
				new Intent(app, UserCommentActivity.class).putExtra("user_id", user("没人评价").id));
		waitFor(() -> texts(none).contains("还没有评价"));
	}

	@Test
	public void zoomedAvatarPansWithTheFingerLeftAndWithASlowDrag() {
		Store.User host = user("放大头像的主人");
		host.avatar = image();
		click(profile(host), R.id.iv_avatar);
		ImageAvatarActivity avatar = next();
		ScanImageView image = (ScanImageView) avatar.findViewById(R.id.hi_avatar);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// two fingers spread apart, then the first one lifts and the other one pans
		touch(image, MotionEvent.ACTION_DOWN, 100);
		// The pointer index shifted into the action marks the second finger, index 1, as the one
		// going down.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 140);
		touch(image, MotionEvent.ACTION_MOVE, 60, 180);
		// No index is shifted in, so finger index 0 lifts; the remaining finger was last at x 180.
		touch(image, MotionEvent.ACTION_POINTER_UP, 60, 180);
		float x = translateX(image);
		// One finger now reports x 150, which the view reads against the remaining finger's last x
		// of 180: 150 - 180 = -30, the expected pan.
		touch(image, MotionEvent.ACTION_MOVE, 150);
		assertEquals(x - 30, translateX(image), 1);
		touch(image, MotionEvent.ACTION_UP, 150);
		// a slow drag: 3 pixels each move
		x = translateX(image);
		touch(image, MotionEvent.ACTION_DOWN, 260);
		// Eight steps of 3 px, each smaller than the platform's usual touch slop, must all count:
		// 8 × 3 = 24 px to the left.
		for (int i = 1; i <= 8; i++) touch(image, MotionEvent.ACTION_MOVE, 260 - 3 * i);
		assertEquals(x - 24, translateX(image), 1);
	}

	/** A touch at y 400 with a finger at each x given (pointer ids 0, 1). */
	static void touch(View view, int action, float... xs) {
		// Pointer ids are the array positions, so the first x is always id 0 and the second id 1;
		// every finger sits at y 400.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 400;
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; meta and button state, device, edge flags, source
		// and flags are 0, and the x and y precision are 1.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Reads the horizontal translation from the 3×3 image matrix, whose nine values come back in
	 * row order with MTRANS_X at its index.
	 */
	static float translateX(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void refreshScrollViewTakesEachChildOfItsLayout() {
		FreeRefreshScrollView refresh = new FreeRefreshScrollView(app, null);
		refresh.addView(new TextView(app));
		refresh.addView(new TextView(app));
		ReflectionHelpers.callInstanceMethod(refresh, "onFinishInflate");    // as the inflater does after the children
		assertEquals(2, ((ViewGroup) refresh.getContentView().getChildAt(0)).getChildCount());
	}
}

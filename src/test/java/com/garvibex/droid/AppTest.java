package com.garvibex.droid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.data.LeadData;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.model.TokenModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shou65.server.Backend;
import shou65.server.Store;

/**
 * Base of the app's tests: the real Shou65Application under Robolectric, its Api calls answered over real HTTP
 * by the backend stand-in (started once, shared by all tests: give what you create unique names; change its state
 * under synchronized (store)). Activities run as a task: launch() or home() puts the first one, next() runs the one
 * the top activity started (the top one stops), back() removes a finished top one, hands its result down and
 * resumes the one under it.
 * <pre>
 * public class XTest extends AppTest {
 *   &#64;Test public void x() {
 *     Store.User me = user("小明");           // registered in the backend (set more fields on it)
 *     login(me);                             // the app logged in as me, as LoginHandler does
 *     HomeActivity home = home();            // the launcher, lead pages seen, its splash not run
 *     click(home, R.id.rl_tab_person);       // performClick, then idles the main looper
 *     waitFor(() -> texts(home).contains("小明"));   // idles the main looper while Api threads answer
 *     LoginActivity login = next();          // the activity the click started
 *     ... toast(); later(Duration.ofSeconds(2)); back();
 *   }
 * }</pre>
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;
	protected Store store;
	protected Shou65Application app;
	/** The activities started, the top one first; those started for a result, with the intent. */
	private final Deque<ActivityController<? extends Activity>> mTask = new ArrayDeque<ActivityController<? extends Activity>>();
	private final Map<Activity, Intent> mForResult = new HashMap<Activity, Intent>();

	@Before
	public void startApp() {
		backend = Backend.start();
		store = backend.store;
		app = (Shou65Application) RuntimeEnvironment.getApplication();
		// Robolectric gives each test a new Application but keeps static state: start it as a new process would
		Shou65Application.setUser(null);
		EMChat.getInstance().init(app);
	}

	/** Api answers still on their way would reach the next test's looper: they are let in here. */
	@After
	public void finishApiCalls() throws InterruptedException {
		for (int round = 0; round < 5; round++) {
			boolean running = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getName().endsWith("Api$ApiThread")) {
					running = true;
					thread.join(10000);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!running) return;
		}
	}

	/** Idles the main looper until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i > 1000) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets time pass on the main looper (delayed messages run). */
	public static void later(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** A new user registered in the backend, with its chat account. */
	protected Store.User user(String name) {
		synchronized (store) {
			Store.User user = store.newUser();
			user.name = name;
			user.password = "123456";
			return user;
		}
	}

	/** Logs the app in as user, as LoginHandler does with a login's reply, and waits for the profile. */
	protected TokenModel login(Store.User user) {
		TokenModel token = new TokenModel();
		try {
			synchronized (store) {
				token.token = store.login(user).getJSONObject("data").getString("shou_token");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		token.state = TokenModel.STATE_LOGIN;
		token.hxUser = user.hxId;
		token.hxPass = user.hxPwd;
		TokenData.writeToken(app, token);
		Shou65Application.setToken(token);
		Shou65Application.updateUser();
		waitFor(() -> Shou65Application.getCurrentUser() != null && Shou65Application.isHxLogin());
		return token;
	}

	/** Launches an activity as the first of the task (created, started, resumed). */
	protected <A extends Activity> A launch(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
		mTask.push(controller);
		return controller.get();
	}

	/** The launcher as after the first start (lead pages seen); the splash it starts is not run. */
	protected HomeActivity home() {
		LeadData.writeLead(app, BuildConfig.VERSION_CODE);
		HomeActivity home = launch(HomeActivity.class, null);
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/** Runs the activity that the top one started last, with the intent it sent: the top one stops under it. */
	@SuppressWarnings("unchecked")
	protected <A extends Activity> A next() {
		ShadowActivity top = shadowOf(mTask.peek().get());
		ShadowActivity.IntentForResult started = top.peekNextStartedActivityForResult();
		assertNotNull("no activity started", started);
		top.clearNextStartedActivities();
		mTask.peek().pause().stop();
		try {
			A next = launch((Class<A>) Class.forName(started.intent.getComponent().getClassName()), started.intent);
			if (started.requestCode >= 0) mForResult.put(next, started.intent);
			return next;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The top activity has finished: it goes, its result reaches the one under it, which comes back. */
	protected Activity back() {
		ActivityController<? extends Activity> top = mTask.pop(), under = mTask.peek();
		assertTrue(top.get().getClass().getSimpleName() + " not finished", top.get().isFinishing());
		top.pause();
		Intent request = mForResult.remove(top.get());
		if (request != null) {
			ShadowActivity result = shadowOf(top.get());
			shadowOf(under.get()).receiveResult(request, result.getResultCode(), result.getResultIntent());
		}
		under.restart().resume();
		top.stop().destroy();
		return under.get();
	}

	/** The user leaves the app for a while and comes back to the top activity. */
	protected void away(Duration duration) {
		mTask.peek().pause().stop();
		Shou65Application.mLastStopTime -= duration.toMillis(); // the app times its stops with the wall clock
		mTask.peek().restart().resume();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the view as its window would (to a bitmap). */
	public static void draw(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The texts shown (visible TextViews, buttons, non-empty) in the activity's window, one per line. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	public static String texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return String.join("\n", texts);
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** A real JPEG photo (400x300) written to file, as the album or the camera would give it. */
	protected static Uri jpeg(File file) {
		file.getParentFile().mkdirs();
		try {
			ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return Uri.fromFile(file);
	}

	/** A photo taken turned (400x300, EXIF: rotate 90) as the album gives it: a content uri of the media store stand-in. */
	protected static Uri albumTurned(File file) {
		jpeg(file);
		try {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
			exif.saveAttributes();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		camera();
		return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media").buildUpon().appendQueryParameter("file", file.getPath()).build();
	}

	/** Before the camera is started: for an app targeting SDK 19 the platform has the media store scan its output file. */
	protected static void camera() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Stand-in for the device's media store: its scan of a file gives back the file's uri; an albumTurned uri is its file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {uri.getQueryParameter("file")});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(uri.getQueryParameter("file")), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The text of the latest toast, or null. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

/*
 * Tests choosing profile tags, submitting identity verification and setting a price. The screens
 * are reached from the editor or the person tab. Refusals checked right after a click (at least
 * one tag, a well-formed price) happen without a request, so the toast is asserted at once.
 * Backend results are awaited and then read from the store user and the application's current
 * user.
 */
package com.garvibex.droid.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.person.auth.PersonAuthActivity;
import com.garvibex.droid.activity.person.price.PersonPriceActivity;
import com.garvibex.droid.activity.person.tags.PersonTagsActivity;
import com.garvibex.droid.application.Shou65Application;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import shou65.server.Store;

/** Issue 9: your tags, identity verification and price. */
public class PersonTagsAuthPriceTest extends PersonTest {
	/**
	 * Clicking the only chosen tag leaves none, so saving is refused; two other tags are then
	 * saved.
	 */
	@Test
	public void tagsAreChosenAtLeastOne() {
		Store.User me = user("选标签的人");
		synchronized (store) {
			me.tags.add(1); // 美女
		}
		login(me);
		click(openComplete(home()), R.id.rl_tags);
		PersonTagsActivity tags = next();
		tag(tags, "美女").performClick();
		click(tags, R.id.ll_save);
		assertEquals("请至少选择一个标签", toast());

		tag(tags, "有车").performClick();
		tag(tags, "摄影师").performClick();
		click(tags, R.id.ll_save);
		waitFor(tags::isFinishing);
		// The store must hold exactly 10 and 14 in this order. The application's copy is sorted
		// first, so its order does not matter.
		assertEquals(Arrays.asList(10, 14), me.tags);
		int[] chosen = Shou65Application.getCurrentUser().tags.clone();
		Arrays.sort(chosen);
		assertArrayEquals(new int[] {10, 14}, chosen);
	}

	/**
	 * After a submission the tab reports the verification as pending and refuses to reopen the
	 * form, and the backend refuses a second submission.
	 */
	@Test
	public void identityIsSubmittedWithAPhotoOnceThenPending() throws Exception {
		Store.User me = user("认证的人");
		login(me);
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		click(home, R.id.rl_auth);
		PersonAuthActivity auth = next();
		fill(auth);
		assertTrue(((ImageView) auth.findViewById(R.id.iv_image)).getDrawable() instanceof BitmapDrawable);
		click(auth, R.id.rb_submit);
		waitFor(() -> "认证信息提交成功，请等待审核".equals(toast()));
		assertTrue(auth.isFinishing());
		// The store records state 2, the name, type 2 and an image url on the backend.
		assertEquals(2, me.indent);
		assertEquals("张三", me.identName);
		assertEquals(2, me.identType); // 护照
		assertTrue(me.identImage.startsWith(backend.url));

		// the tab shows it pending and no longer opens the form
		assertEquals(home, back());
		waitFor(() -> "认证中".equals(text(home, R.id.tv_auth_num)));
		click(home, R.id.rl_auth);
		assertEquals("您的资料已在认证中", toast());

		// a second submission (a form opened before) is refused
		PersonAuthActivity second = launch(PersonAuthActivity.class, null);
		fill(second);
		click(second, R.id.rb_submit);
		waitFor(() -> "你已经提交过认证信息".equals(toast()));
	}

	/**
	 * Fills the form: the name, the spinner at position 1, the document code, and a photo answered
	 * from the album.
	 */
	void fill(PersonAuthActivity auth) throws Exception {
		type(auth, R.id.et_name, "张三");
		((Spinner) auth.findViewById(R.id.sp_type)).setSelection(1);
		type(auth, R.id.et_code, "G12345678");
		click(auth, R.id.iv_image);
		clickInDialog(R.id.s6_image_from_album);
		answer(auth, Activity.RESULT_OK, new Intent().setData(jpeg(new File(app.getCacheDir(), "ident.jpg"))));
	}

	@Test
	public void priceIsSetAndAMalformedOneIsRefused() {
		Store.User me = user("定价的人");
		login(me);
		HomeActivity home = home();
		click(home, R.id.rl_tab_person);
		click(home, R.id.rl_price);
		PersonPriceActivity price = next();
		// "12元" is not a number, so the screen refuses it without finishing.
		type(price, R.id.et_price, "12元");
		click(price, R.id.ll_submit);
		assertEquals("请输入正确的价格", toast());
		type(price, R.id.et_price, "150.5");
		click(price, R.id.ll_submit);
		waitFor(price::isFinishing);
		// "150.5" must be stored exactly.
		assertEquals(150.5, me.price, 0);
	}

	/** The toggle of the tag with that name. */
	static View tag(PersonTagsActivity tags, String name) {
		// Children are compared by their full text; a missing name fails the test instead of
		// returning null.
		ViewGroup all = (ViewGroup) tags.findViewById(R.id.fl_tags);
		for (int i = 0; i < all.getChildCount(); i++) {
			if (texts(all.getChildAt(i)).equals(name)) return all.getChildAt(i);
		}
		throw new AssertionError("no tag " + name);
	}
}

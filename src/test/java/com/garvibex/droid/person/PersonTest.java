package com.garvibex.droid.person;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.person.complete.PersonCompleteActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of issue 9's tests: the profile editor, dialogs, photos and the answers of outside apps. */
public abstract class PersonTest extends AppTest {
	/** The tab's button opens the profile editor, which loads the profile. */
	PersonCompleteActivity openComplete(HomeActivity home) {
		click(home, R.id.rl_tab_person);
		click(home, R.id.rb_complete);
		PersonCompleteActivity complete = next();
		// The nickname is empty until the profile loads, so fields are read only after it shows.
		waitFor(() -> text(complete, R.id.tv_nickname).length() > 0);
		return complete;
	}

	/** Answers what the activity last started for a result (an outside app such as the album), as it would. */
	static Intent answer(Activity activity, int resultCode, Intent data) {
		// This takes the request off the queue, so each call answers a different one. If nothing
		// was asked, the test fails.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("nothing asked", asked);
		shadowOf(activity).receiveResult(asked.intent, resultCode, data);
		// Runs the work onActivityResult posted, so the caller's asserts see its effect.
		shadowOf(Looper.getMainLooper()).idle();
		return asked.intent;
	}

	static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checked first, so a missing view fails with its id instead of a NullPointerException.
		assertNotNull("no view " + id, dialog.findViewById(id));
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogInput() {
		return ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString();
	}

	/** Types into the input dialog shown and confirms it. */
	static void input(String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(text);
		clickInDialog(R.id.bt_right);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A view of the person tab (the other tabs hold views of the same ids). */
	static View inTab(HomeActivity home, int id) {
		// Searches only the fragment tagged "person". The activity's findViewById could return a
		// view of the same id from another tab.
		return home.getSupportFragmentManager().findFragmentByTag("person").getView().findViewById(id);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

}

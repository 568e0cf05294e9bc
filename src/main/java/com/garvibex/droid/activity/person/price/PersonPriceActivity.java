/*
 * Lets the user enter a price and submit it. The back button and the back key both close the
 * screen with a slide-to-the-right transition. Submit passes the typed text to
 * Shou65Check.priceSetter. Only if that returns true does it show a loading dialog and send the
 * same text to ApiPersonUpdatePrice together with this activity's handler.
 */
package com.garvibex.droid.activity.person.price;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.person.ApiPersonUpdatePrice;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.dialog.LoadingDialog;

public class PersonPriceActivity extends BaseActivity implements View.OnClickListener {

	LoadingDialog mProgressDialog = null;

	EditText etPrice;

	/**
	 * The handler is built around this activity and given to every price update request sent from
	 * onClick.
	 */
	final PersonPriceHandler handler = new PersonPriceHandler(this);

	public PersonPriceActivity() {
		super(R.layout.activity_person_price);
	}

	@Override
	protected void onInitData(Intent intent) {
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_submit).setOnClickListener(this);
		etPrice = (EditText) findViewById(R.id.et_price);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate() {
	}

	@Override
	protected void onSaveState(Bundle outState) {
	}

	@Override
	protected void onForeground() {
	}

	@Override
	protected void onBackground() {
	}

	@Override
	protected void onReceiveBroadcast(int action, Intent intent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here so it uses the same exit animation as the on-screen back
		// button, and the event is not passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backUp();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	void backUp() {
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}

	/**
	 * The dialog is created on first use and reused after that. It is made non-cancelable so the
	 * user cannot dismiss it while a submission is running.
	 */
	void showProgressDialog(int stringId) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(stringId);
		mProgressDialog.show();
	}

	/**
	 * Expects showProgressDialog to have run first, since mProgressDialog stays null until then.
	 */
	void hideProgressDialog() {
		mProgressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			backUp();
			break;
		case R.id.ll_submit:
			// The raw text, not trimmed, is used both for the check and for the request.
			String sPrice = etPrice.getText().toString();
			if (Shou65Check.priceSetter(this, sPrice)) {
				showProgressDialog(R.string.person_price_submitting);
				ApiPersonUpdatePrice.api(sPrice, handler);
			}
			break;
		}
	}
}

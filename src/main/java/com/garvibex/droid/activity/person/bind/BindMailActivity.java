/*
 * Binds an email address to the account by using a captcha. The send-code button validates the
 * address, starts a 60-second countdown on the handler, and requests the captcha. The bind button
 * validates the address and then the captcha, shows a non-cancellable progress dialog and calls
 * the bind API. BindMailHandler runs the countdown ticks and the API replies on the same handler.
 * It finishes with RESULT_OK on success, while backing out returns RESULT_CANCEL.
 */
package com.garvibex.droid.activity.person.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.person.ApiPersonBindEmail;
import com.garvibex.droid.api.person.ApiPersonSendEmailCaptcha;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.widget.RoundButton;

public class BindMailActivity extends BaseActivity implements
		View.OnClickListener{
	
	EditText etEmail,etCode;
	RoundButton rbCode;

	LoadingDialog mProgressDialog = null;
	/**
	 * Carries both the API replies and the countdown ticks.
	 */
	final BindMailHandler handler = new BindMailHandler(this);

	public BindMailActivity() {
		super(R.layout.activity_bind_mail);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backUp();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onInitData(Intent intent) {
		
	}
	
	@Override
	protected void onInitView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		etEmail = (EditText) findViewById(R.id.et_mail);
		etCode = (EditText) findViewById(R.id.et_code);
		rbCode = (RoundButton) findViewById(R.id.rb_code);
		rbCode.setOnClickListener(this);
		findViewById(R.id.rb_bind).setOnClickListener(this);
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
	protected void onReceiveBroadcast(int type, Intent intent) {
		
	}
	
	void backUp(){
		// RESULT_CANCEL lets the caller tell a back-out apart from a successful bind.
		setResult(Shou65Code.RESULT_CANCEL);
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}

	private void doSendCaptcha() {
		String email = etEmail.getText().toString();
		if (Shou65Check.mailSetter(this, email)) {
			// The countdown starts before the request, so the button is disabled at once. If
			// sending fails, the handler cuts the countdown to 0.
			handler.send(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN, 60);
			ApiPersonSendEmailCaptcha.api(email, handler);
		}
	}

	private void doBind() {
		String email = etEmail.getText().toString();
		// The address is validated again because the field may have changed after the captcha was
		// sent. The captcha is checked only if the address passes.
		if (Shou65Check.mailSetter(this, email)) {
			String mCaptcha = etCode.getText().toString();
			if (Shou65Check.captchaSetter(this, mCaptcha)) {
				showProgressDialog("绑定邮箱中");
				ApiPersonBindEmail.api(email, mCaptcha,handler);
			}
		}
	}

	void showProgressDialog(String text) {
		// Created once and reused. It cannot be cancelled, so the bind reply always closes it.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(text);
		mProgressDialog.show();
	}

	void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			backUp();
			break;
		case R.id.rb_code:
			doSendCaptcha();
			break;
		case R.id.rb_bind:
			doBind();
			break;
		}
	}
}

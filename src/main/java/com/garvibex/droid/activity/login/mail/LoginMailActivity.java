/*
 * Collects a mail address and a password, checks both with Shou65Check, then sends them through
 * ApiAuthMailLogin, with LoginMailHandler receiving the reply. While the request runs, a
 * non-cancelable dialog is shown, which the handler hides. On success the handler finishes this
 * screen with RESULT_OK. Back leaves with RESULT_CANCEL, and the forget option opens a
 * password-recovery page in an external viewer.
 */
package com.garvibex.droid.activity.login.mail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.auth.ApiAuthMailLogin;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.dialog.LoadingDialog;

/**
 * 登录界面
 * 
 */
public class LoginMailActivity extends BaseActivity implements View.OnClickListener{

	EditText etMail;
	EditText etPassword;

	LoadingDialog mProgressDialog;

	/**
	 * Receives the mail login reply and acts on this activity: it hides the dialog, sets the
	 * result and finishes.
	 */
	final LoginMailHandler handler = new LoginMailHandler(this);

	public LoginMailActivity() {
		super(R.layout.activity_login_mail);
	}

	@Override
	protected void onInitData(Intent intent) {

	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
	}

	@Override
	protected void onInitView() {
		
		findViewById(R.id.rl_back).setOnClickListener(this);
		etMail = (EditText) findViewById(R.id.et_mail);
		etPassword = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.rb_login).setOnClickListener(this);
		findViewById(R.id.rl_forget).setOnClickListener(this);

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
		boolean handled = false;
		// Back goes through backUp for RESULT_CANCEL and the slide-right animation; false is
		// returned for it, and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backUp();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}	

	void backUp(){			
		setResult(Shou65Code.RESULT_CANCEL);
		finish();		
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}
	
	void doLogin(){
		String mailStr = etMail.getText().toString();
		// The mail is checked first, so a bad mail stops here and the password is never checked.
		// Either failed check returns before any dialog is shown or any request is sent.
		if (!Shou65Check.mailSetter(this, mailStr)) {
			return;
		}
		
		String passwordStr = etPassword.getText().toString();
		if (!Shou65Check.passwordPutter(this, passwordStr)) {
			return;
		}
		
		showProgressDialog();
		ApiAuthMailLogin.api(mailStr, passwordStr, handler);
	}
	
	void showProgressDialog() {
		// Built once with a fixed message and reused on later login attempts. It is not
		// cancelable, so it stays up until the handler hides it.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setMessage(R.string.login_submitting);
			mProgressDialog.setCancelable(false);
		}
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

		case R.id.rb_login:
			doLogin();
			break;
			
		case R.id.rl_forget:
			// Opens the recovery page with an ACTION_VIEW intent and leaves this screen open
			// underneath.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://m.app.example/member/getpwd?type=email"));
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}

}

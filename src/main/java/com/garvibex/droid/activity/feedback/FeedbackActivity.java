/*
 * Screen for sending feedback text. The send button checks the message with
 * Shou65Check.postSetter, shows a non-cancelable loading dialog and calls ApiAboutFeedback with
 * the OS release and device brand. The reply goes to a FeedbackHandler built around this activity.
 */
package com.garvibex.droid.activity.feedback;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.about.ApiAboutFeedback;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.dialog.LoadingDialog;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	
	LoadingDialog mProgressDialog = null;
	
	EditText etMessage;
	
	/**
	 * Built together with the activity, so the API reply can be routed back to this instance.
	 */
	final FeedbackHandler handler = new FeedbackHandler(this);
	
	public FeedbackActivity() {
		super(R.layout.activity_feedback);
	}
	
	@Override
	protected void onInitData(Intent intent) {
	}
	
	@Override
	protected void onInitView() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.rb_feedback).setOnClickListener(this);
		etMessage = (EditText) findViewById(R.id.et_message);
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
		// Back runs backUp instead of the default handling, so the slide-right exit animation is
		// used, and the event is not passed to super.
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
	 * mProgressDialog exists only after a send has created it.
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
		case R.id.rb_feedback:
			String message = etMessage.getText().toString();
			if (Shou65Check.postSetter(this, message)) {
				// The dialog is built once and reused on later sends. It is non-cancelable, so the
				// user waits for the reply.
				if (mProgressDialog == null) {
					mProgressDialog = new LoadingDialog(this);
					mProgressDialog.setCancelable(false);
				}
				mProgressDialog.setMessage("发送中");
				mProgressDialog.show();
				// The platform string is "Android " plus the release, e.g. "Android 4.4".
				ApiAboutFeedback.api("Android " + Build.VERSION.RELEASE, Build.BRAND, message, handler);
			}
			break;
		}
	}
}

/*
 * Binds a mobile number, with an area code, to the account by using a captcha. The captcha
 * countdown and bind flow work the same way as the email screen. The area code starts at the
 * default, can be replaced through LocationCodeActivity, survives state saving under "area_code",
 * and is sent with both the captcha request and the bind request.
 */
package com.garvibex.droid.activity.person.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.activity.location.code.LocationCodeActivity;
import com.garvibex.droid.api.person.ApiPersonBindMobile;
import com.garvibex.droid.api.person.ApiPersonSendMobileCaptcha;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.model.AreaCodeModel;
import com.garvibex.droid.widget.RoundButton;

public class BindPhoneActivity extends BaseActivity implements
		View.OnClickListener{
	
	EditText etMobile,etCode;
	RoundButton rbCode;
	TextView tvAreaCode;
	/**
	 * Sent as the prefix with every captcha and bind request, and shown in tvAreaCode.
	 */
	AreaCodeModel mAreaCode;
	
	LoadingDialog mProgressDialog = null;
	
	final BindPhoneHandler handler = new BindPhoneHandler(this);

	public BindPhoneActivity() {
		super(R.layout.activity_bind_phone);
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
		mAreaCode = AreaCodeModel.getDefault();
	}
	
	@Override
	protected void onInitView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_mobile_area).setOnClickListener(this);
		tvAreaCode = (TextView) findViewById(R.id.tv_mobile_area);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etCode = (EditText) findViewById(R.id.et_code);
		rbCode = (RoundButton) findViewById(R.id.rb_code);
		rbCode.setOnClickListener(this);
		findViewById(R.id.rb_bind).setOnClickListener(this);
	}
	
	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		// Reads back what onSaveState stored under the same "area_code" key, passing the default
		// value from onInitData as the third argument.
		mAreaCode = (AreaCodeModel) getBundleParcelable(savedInstanceState,
				"area_code", mAreaCode);
	}
	
	@Override
	protected void onCreate() {
		// Relies on tvAreaCode and mAreaCode already being set when this runs.
		showAreaCode();
	}
	
	@Override
	protected void onSaveState(Bundle outState) {
		outState.putParcelable("area_code", mAreaCode);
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Shou65Code.REQUEST_AREA_CODE:
			// The area code is replaced only when the result is OK and carries a non-null model. A
			// cancelled picker keeps the previous code.
			if (resultCode == Shou65Code.RESULT_OK && data != null) {
				AreaCodeModel model = (AreaCodeModel) data
						.getParcelableExtra("area_code");
				if (model != null) {
					mAreaCode = model;
					showAreaCode();
				}
			}
			break;
		}
	}
	
	void backUp(){
		setResult(Shou65Code.RESULT_CANCEL);
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}
	
	void showAreaCode() {
		tvAreaCode.setText(getString(R.string.area_code, mAreaCode.code));
	}

	private void doSendCaptcha() {
		String mobile = etMobile.getText().toString();
		if (Shou65Check.mobileSetter(this, mobile)) {
			// Same countdown-first order as the email screen, so the button is locked before the
			// request leaves.
			handler.send(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN, 60);
			ApiPersonSendMobileCaptcha.api(mAreaCode.code, mobile, handler);
		}
	}

	private void doBind() {
		String mobile = etMobile.getText().toString();
		// Validated in order, mobile first and then captcha. Only when both pass is the dialog
		// shown and the bind sent with the current area code.
		if (Shou65Check.mobileSetter(this, mobile)) {
			String mCaptcha = etCode.getText().toString();
			if (Shou65Check.captchaSetter(this, mCaptcha)) {
				showProgressDialog("绑定手机中");
				ApiPersonBindMobile.api(mAreaCode.code, mobile, mCaptcha,
						handler);
			}
		}
	}

	void showProgressDialog(String text) {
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
	
	void startLocationCode() {
		Intent i = new Intent(this, LocationCodeActivity.class);
		// REQUEST_AREA_CODE is matched in onActivityResult. The left-slide transition is the
		// reverse of backUp's right slide.
		startActivityForResult(i, Shou65Code.REQUEST_AREA_CODE);
		overridePendingTransition(R.anim.transitions_toleft_in,
				R.anim.transitions_toleft_out);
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
		case R.id.rl_mobile_area:
			startLocationCode();
			break;
		}
	}
}

/*
 * Runs sign-up in one activity. Step 1 on activity_register takes the area code, mobile number,
 * captcha and password. showProfile then replaces the content with the profile layout for
 * nickname, birthday, gender and city. mStep records which layout is shown and is saved with the
 * area code, so a recreated activity returns to step 2. Submitting the profile first sends a
 * nickname check to RegisterProfileHandler, and an OK result from RegisterTagActivity closes this
 * activity with OK.
 */
package com.garvibex.droid.activity.register.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.activity.register.tag.RegisterTagActivity;
import com.garvibex.droid.api.auth.ApiAuthRegister;
import com.garvibex.droid.api.auth.ApiAuthSendMobileCaptcha;
import com.garvibex.droid.api.person.ApiPersonCheckName;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.dialog.TimeDialog;
import com.garvibex.droid.model.AreaCodeModel;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.widget.RoundButton;

import java.util.Calendar;

/**
 * 注册：第一步手机号注册（activity_register），第二步填写资料（activity_register_profile），之后选标签
 */
public class RegisterProfileActivity extends BaseActivity implements View.OnClickListener {
	
	final RegisterProfileHandler handler = new RegisterProfileHandler(this);
	
	// 1 手机注册，2 填写资料
	int mStep = 1;
	/**
	 * Starts as AreaCodeModel.getDefault(), is replaced by the picker result and is saved in the
	 * state bundle.
	 */
	AreaCodeModel mAreaCode;
	Calendar mBirthDay;
	AreaModel mLocation;
	
	// 第一步
	EditText etMobile, etCode, etPassword;
	TextView tvAreaCode;
	RoundButton rbCode;
	
	// 第二步
	EditText etNickname;
	TextView tvBirthday, tvCity;
	RadioButton rbMale;
	
	LoadingDialog mProgressDialog;
	
	public RegisterProfileActivity() {
		super(R.layout.activity_register);
	}
	
	@Override
	protected void onInitData(Intent intent) {
		mAreaCode = AreaCodeModel.getDefault();
		mBirthDay = Calendar.getInstance();
		// Calendar months are 0-based, so the default birthday is 1 January 1990.
		mBirthDay.set(1990, 0, 1);
	}
	
	@Override
	protected void onInitView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_mobile_area).setOnClickListener(this);
		tvAreaCode = (TextView) findViewById(R.id.tv_mobile_area);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etCode = (EditText) findViewById(R.id.et_code);
		etPassword = (EditText) findViewById(R.id.et_password);
		rbCode = (RoundButton) findViewById(R.id.rb_code);
		rbCode.setOnClickListener(this);
		findViewById(R.id.rb_register).setOnClickListener(this);
	}
	
	@Override
	protected void onRestoreState(Bundle state) {
		mAreaCode = (AreaCodeModel) getBundleParcelable(state, "area_code", mAreaCode);
		// A saved step of 2 rebuilds the profile layout; step 1 is already shown by the
		// constructor's layout.
		if (state.getInt("step", 1) == 2) {
			showProfile();
		}
	}
	
	@Override
	protected void onCreate() {
		showAreaCode();
	}
	
	@Override
	protected void onSaveState(Bundle state) {
		state.putParcelable("area_code", mAreaCode);
		state.putInt("step", mStep);
	}
	
	@Override
	protected void onForeground() {
	}
	
	@Override
	protected void onBackground() {
	}
	
	@Override
	protected void onReceiveBroadcast(int what, Intent intent) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 账号已注册，资料必须填写
			if (mStep == 1) {
				backUp();
			}
			// false is returned in both steps and super is skipped, so back does nothing in step
			// 2.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case Shou65Code.REQUEST_AREA_CODE:
				if (resultCode == Shou65Code.RESULT_OK && data != null) {
					AreaCodeModel areaCode = (AreaCodeModel) data.getParcelableExtra("area_code");
					if (areaCode != null) {
						mAreaCode = areaCode;
						showAreaCode();
					}
				}
				break;
			case Shou65Code.REQUEST_LOCATION:
				if (resultCode == Shou65Code.RESULT_OK && data != null) {
					AreaModel area = (AreaModel) data.getSerializableExtra("area");
					if (area != null) {
						mLocation = area;
						// tvCity exists only after showProfile, and only the step 2 layout opens
						// the city picker.
						tvCity.setText(area.name);
					}
				}
				break;
			case Shou65Code.REQUEST_REGISTER_TAG:
				if (resultCode == Shou65Code.RESULT_OK) {
					// Passes OK up to the caller and closes.
					setResult(Shou65Code.RESULT_OK);
					finish();
				}
				break;
		}
	}
	
	void backUp() {
		setResult(Shou65Code.RESULT_CANCEL);
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}
	
	void showAreaCode() {
		tvAreaCode.setText(getString(R.string.area_code, mAreaCode.code));
	}
	
	void showBirthday() {
		// 1 is added to the 0-based month, so the default shows 1990, 1, 1.
		tvBirthday.setText(getString(R.string.register_profile_date_template, mBirthDay.get(Calendar.YEAR),
				mBirthDay.get(Calendar.MONTH) + 1, mBirthDay.get(Calendar.DAY_OF_MONTH)));
	}
	
	// 注册成功后切换到填写资料
	void showProfile() {
		mStep = 2;
		// Stops any running captcha countdown before the step 1 views, including rbCode, are
		// replaced.
		handler.removeMessages(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN);
		// This replaces the whole step 1 layout, so etMobile, etCode, etPassword and rbCode point
		// to detached views afterwards.
		setContentView(R.layout.activity_register_profile);
		etNickname = (EditText) findViewById(R.id.et_nickname);
		findViewById(R.id.rl_birthday).setOnClickListener(this);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		findViewById(R.id.rl_city).setOnClickListener(this);
		tvCity = (TextView) findViewById(R.id.tv_city);
		rbMale = (RadioButton) findViewById(R.id.rb_male);
		findViewById(R.id.rb_submit).setOnClickListener(this);
		showBirthday();
	}
	
	void doSendCaptcha() {
		String mobile = etMobile.getText().toString();
		if (Shou65Check.mobileSetter(this, mobile)) {
			// The countdown message with 60 is posted before the captcha request is sent.
			handler.send(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN, 60);
			ApiAuthSendMobileCaptcha.api(mAreaCode.code, mobile, handler);
		}
	}
	
	void doRegister() {
		String mobile = etMobile.getText().toString();
		String captcha = etCode.getText().toString();
		String password = etPassword.getText().toString();
		// The checks run in order and stop at the first failure: mobile, then captcha, then
		// password.
		if (Shou65Check.mobileSetter(this, mobile) && Shou65Check.captchaSetter(this, captcha)
				&& Shou65Check.passwordSetter(this, password)) {
			showProgressDialog(R.string.register_submitting);
			ApiAuthRegister.api(mAreaCode.code, mobile, password, captcha, handler);
		}
	}
	
	// 先检查昵称，通过后由 handler 提交资料
	void doSubmitProfile() {
		String nickname = etNickname.getText().toString();
		if (!Shou65Check.nicknameSetter(this, nickname)) {
			return;
		}
		// The city has no default and is required; the birthday always has a value and is not
		// checked.
		if (mLocation == null) {
			Toast.makeText(this, R.string.register_profile_need_city, Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(R.string.register_profile_submitting);
		// Only the nickname check is sent here, and the progress dialog is shown first.
		ApiPersonCheckName.api(nickname, handler);
	}
	
	void showBirthdayDialog() {
		TimeDialog dialog = new TimeDialog(this, getWindowManager().getDefaultDisplay().getWidth());
		// Limits the picker to today or earlier.
		dialog.setMaxDate(System.currentTimeMillis());
		dialog.setOkButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((TimeDialog) dialog).copyDate(mBirthDay);
				// copyDate writes the chosen date into mBirthDay before the label is refreshed.
				dialog.dismiss();
				showBirthday();
			}
		});
		// Opens the dialog at the current birthday.
		dialog.setDate(mBirthDay);
		dialog.show();
	}
	
	void startRegisterTag() {
		// Its result arrives under REQUEST_REGISTER_TAG, where RESULT_OK closes this activity with
		// OK.
		startActivityForResult(new Intent(this, RegisterTagActivity.class), Shou65Code.REQUEST_REGISTER_TAG);
		overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
	
	void showProgressDialog(int resId) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(resId);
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
			case R.id.rl_mobile_area:
				Shou65Global.startLocationCode(this);
				break;
			case R.id.rb_code:
				doSendCaptcha();
				break;
			case R.id.rb_register:
				doRegister();
				break;
			case R.id.rl_birthday:
				showBirthdayDialog();
				break;
			case R.id.rl_city: {
				Intent intent = new Intent(this, LocationSelectorActivity.class);
				intent.putExtra("all_city", false);
				startActivityForResult(intent, Shou65Code.REQUEST_LOCATION);
				overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
				break;
			}
			case R.id.rb_submit:
				doSubmitProfile();
				break;
		}
	}
}

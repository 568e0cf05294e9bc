/*
 * Handles replies for the registration-and-profile screen: captcha sending, a countdown on the
 * code button, account registration and a two-step profile submit. A successful registration
 * stores the new token through TokenData and on Shou65Application before the profile form is
 * shown. Profile submit first checks the user with API_PERSON_CHECK_USER and calls
 * ApiPersonFillProfile only when that check succeeds.
 */
package com.garvibex.droid.activity.register.profile;

import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError;
import com.garvibex.droid.api.auth.ApiAuthRegister;
import com.garvibex.droid.api.person.ApiPersonFillProfile;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.model.TokenModel;

import java.util.Calendar;

public class RegisterProfileHandler extends BaseHandler<RegisterProfileActivity> {
	
	protected RegisterProfileHandler(RegisterProfileActivity activity) {
		super(activity);
	}
	
	@Override
	protected void handle(RegisterProfileActivity activity, int what, int ret, int arg, Object object) {
		switch (what) {
			case Shou65Code.API_AUTH_SEND_MOBILE_CAPTCHA:
				switch (ret) {
					case 0:
						Toast.makeText(activity, R.string.register_success_send_captcha, Toast.LENGTH_SHORT).show();
						break;
					case ApiError.Code.MOBILE_REGISTERED:
						Toast.makeText(activity, R.string.register_fail_registered, Toast.LENGTH_SHORT).show();
						// Clearing any queued countdown ticks and then sending arg 0 re-enables
						// the code button at once after a failed send.
						removeMessages(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN);
						send(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN, 0);
						break;
					default:
						Toast.makeText(activity, R.string.register_fail_send_captcha, Toast.LENGTH_SHORT).show();
						removeMessages(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN);
						send(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN, 0);
						break;
				}
				break;
			case Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN:
				// Countdown: each tick shows arg through register_code_time, disables the button
				// and re-posts itself with arg - 1 after a 1000 delay. E.g. arg 3 shows 3, 2, 1,
				// and at 0 the resend label and enabled state come back.
				if (arg > 0) {
					activity.rbCode.setText(activity.getString(R.string.register_code_time, arg));
					activity.rbCode.setDrawResource(R.drawable.selector_button_red_bg);
					activity.rbCode.setEnabled(false);
					sendDelay(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN, arg - 1, 1000);
				} else {
					activity.rbCode.setEnabled(true);
					activity.rbCode.setDrawResource(R.drawable.selector_button_blue_bg);
					activity.rbCode.setText(R.string.register_code_resend);
				}
				break;
			case Shou65Code.API_AUTH_REGISTER:
				// Closed first, so every outcome below leaves the dialog dismissed.
				activity.hideProgressDialog();
				switch (ret) {
					case 0: {
						ApiAuthRegister api = (ApiAuthRegister) object;
						TokenModel token = new TokenModel();
						// The token is marked as logged in and carries the hx credentials from the
						// reply.
						token.state = TokenModel.STATE_LOGIN;
						token.token = api.token;
						token.hxUser = api.hxUser;
						token.hxPass = api.hxPass;
						TokenData.writeToken(activity, token);
						Shou65Application.setToken(token);
						Shou65Application.updateUser();
						
						activity.showProfile();
						break;
					}
					case ApiError.Code.CAPTCHA_ERROR:
						Toast.makeText(activity, R.string.register_fail_captcha, Toast.LENGTH_SHORT).show();
						break;
					case ApiError.Code.MOBILE_REGISTERED:
						Toast.makeText(activity, R.string.register_fail_registered, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(activity, R.string.register_fail, Toast.LENGTH_SHORT).show();
						break;
				}
				break;
			case Shou65Code.API_PERSON_CHECK_USER:
				if (ret == 0) {
					Calendar birth = activity.mBirthDay;
					// Calendar months are zero-based, so a March birthday is sent as 3. Gender is
					// sent as 1 for male and 2 otherwise, and activity.mLocation must be non-null
					// here.
					ApiPersonFillProfile.api(activity.etNickname.getText().toString(), birth.get(Calendar.YEAR),
							birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH),
							activity.rbMale.isChecked() ? 1 : 2, activity.mLocation.id, this);
				} else {
					// The dialog closes here only on failure. On success it stays up until
					// API_PERSON_FILL_PROFILE arrives.
					activity.hideProgressDialog();
					ApiError.showToast(ret, activity);
				}
				break;
			case Shou65Code.API_PERSON_FILL_PROFILE:
				activity.hideProgressDialog();
				if (ret == 0) {
					activity.startRegisterTag();
				} else {
					Toast.makeText(activity, R.string.register_profile_submit_fail, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}

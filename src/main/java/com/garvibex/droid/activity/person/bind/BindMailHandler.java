/*
 * Dispatches three message kinds for the email-binding screen: the captcha-send reply, the
 * one-second countdown ticks, and the bind reply. Tick messages carry the seconds left in arg2 and
 * reschedule themselves until they reach 0.
 */
package com.garvibex.droid.activity.person.bind;

import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError.Code;
import com.garvibex.droid.application.Shou65Code;

public class BindMailHandler extends BaseHandler<BindMailActivity> {

	protected BindMailHandler(BindMailActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(BindMailActivity activity, int what, int result,
			int arg2, Object obj) {
		switch (what) {
		case Shou65Code.API_PERSON_SEND_EMAIL_CAPTCHA:
			switch (result) {
			case 0:
				Toast.makeText(activity,
						R.string.register_success_send_captcha,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(activity, R.string.register_fail_send_captcha,
						Toast.LENGTH_SHORT).show();
				// Drops the pending tick and sends 0, so the button is re-enabled immediately
				// instead of after the full countdown.
				removeMessages(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN);
				send(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN, 0);
				break;
			}
			break;
		case Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN:
			// arg2 is the number of seconds left. Each tick shows that count, disables the button
			// and queues arg2 - 1 for one second later. Example: 60, 59 and so on down to 0 after
			// about a minute, at which point the button is re-enabled with the resend text.
			if (arg2 > 0) {
				activity.rbCode.setText(activity.getResources().getString(
						R.string.register_code_time, arg2));
				activity.rbCode
						.setDrawResource(R.drawable.selector_button_red_bg);
				activity.rbCode.setEnabled(false);
				sendDelay(Shou65Code.STAND_CAPTCHA_SEND_COOL_DOWN, arg2 - 1, 1000);
			} else {
				activity.rbCode.setEnabled(true);
				activity.rbCode
						.setDrawResource(R.drawable.selector_button_blue_bg);
				activity.rbCode.setText(R.string.register_code_resend);
			}
			break;
		case Shou65Code.API_PERSON_BIND_EMAIL:
			// Hidden for every bind result before the switch.
			activity.hideProgressDialog();
			switch (result) {
			case 0:
				// Mirrors backUp, but reports RESULT_OK so the caller knows the email is now
				// bound.
				activity.setResult(Shou65Code.RESULT_OK);
				activity.finish();
				activity.overridePendingTransition(
						R.anim.transitions_toright_in,
						R.anim.transitions_toright_out);
				break;
			case Code.CAPTCHA_ERROR:
				Toast.makeText(activity, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			// Code 2104 means the address is already bound elsewhere. The screen stays open so the
			// user can enter another one.
			case 2104:
				Toast.makeText(activity, "邮箱已被绑定", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(activity, "绑定失败", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}
}

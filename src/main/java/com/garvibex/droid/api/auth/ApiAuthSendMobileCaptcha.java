/*
 * Asks the server to send an SMS captcha to the given area code and phone number. Nothing from the
 * response is read; the area code and number stay on the instance so the caller can match the
 * result.
 */
package com.garvibex.droid.api.auth;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAuthSendMobileCaptcha extends Api {

	private static final String API = u("/member/actsms");

	public int areaCode;
	public String mobile;

	protected ApiAuthSendMobileCaptcha(Handler handler) {
		super(handler, Shou65Code.API_AUTH_SEND_MOBILE_CAPTCHA);
	}

	public static ApiAuthSendMobileCaptcha api(int areaCode, String mobile, Handler handler) {
		ApiAuthSendMobileCaptcha api = new ApiAuthSendMobileCaptcha(handler);
		api.areaCode = areaCode;
		api.mobile = mobile;
		// Both values are put into the form before post, so the request carries them.
		api.putForm("area_code", areaCode);
		api.putForm("phone", mobile);
		api.post(API, false);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		// nop
	}
}

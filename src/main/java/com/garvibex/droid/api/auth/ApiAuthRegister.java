/*
 * Registers a phone account from area code, number, password and captcha, sending the Android ID
 * as device_token. On success the response supplies a session token and the hxUser/hxPass pair,
 * just as the login calls do.
 */
package com.garvibex.droid.api.auth;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAuthRegister extends Api {

	private static final String API = u("/member/actregister");

	public int areaCode;
	public String mobile;
	public String captcha;
	public String token;
	public String hxUser;
	public String hxPass;

	protected ApiAuthRegister(Handler handler) {
		super(handler, Shou65Code.API_AUTH_REGISTER);
	}

	public static ApiAuthRegister api(int areaCode, String mobile, String password, String captcha, Handler handler) {
		ApiAuthRegister api = new ApiAuthRegister(handler);
		// areaCode, mobile and captcha are kept on the instance so they can be read back with the
		// result; the password is only sent in the form.
		api.areaCode = areaCode;
		api.mobile = mobile;
		api.captcha = captcha;
		api.putForm("area_code", areaCode);
		api.putForm("phone", mobile);
		api.putForm("password", password);
		api.putForm("captcha", captcha);
		api.putForm("device_token", Shou65Application.getAndroidId());
		api.post(API, false);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		JSONObject dataObj = bodyObj.getJSONObject("data");
		token = dataObj.getString("shou_token");
		hxUser = dataObj.getString("huanxin_id");
		hxPass = dataObj.getString("huanxin_pwd");
	}
}

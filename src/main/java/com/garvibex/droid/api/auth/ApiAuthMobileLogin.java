/*
 * Logs in with area code, phone number and password, sending the Android ID as device_token. On
 * success it stores the session token and hxUser/hxPass from the response's "data" object.
 */
package com.garvibex.droid.api.auth;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAuthMobileLogin extends Api {

	private static final String API = u("/member/actphone");

	public int areaCode;
	public String mobile;
	public String token;
	public String hxUser;
	public String hxPass;

	protected ApiAuthMobileLogin(Handler handler) {
		super(handler, Shou65Code.API_AUTH_MOBILE_LOGIN);
	}

	public static ApiAuthMobileLogin api(int areaCode, String mobile, String password, Handler handler) {
		ApiAuthMobileLogin api = new ApiAuthMobileLogin(handler);
		// areaCode and mobile are copied to fields so the returned instance carries them alongside
		// the token; the password is only put into the form.
		api.areaCode = areaCode;
		api.mobile = mobile;
		api.putForm("area_code", areaCode);
		api.putForm("phone", mobile);
		api.putForm("password", password);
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

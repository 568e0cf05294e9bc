/*
 * Logs in with email and password, sending the Android ID as device_token. On success onComplete
 * stores the session token and the hxUser/hxPass pair from the response. The email is also kept on
 * the instance so it can be read back with the result, while the password is only placed in the
 * form.
 */
package com.garvibex.droid.api.auth;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAuthMailLogin extends Api {

	private static final String API = u("/member/actemail");

	public String email;
	public String token;
	public String hxUser;
	public String hxPass;

	protected ApiAuthMailLogin(Handler handler, int what) {
		super(handler, what);
	}

	public static ApiAuthMailLogin api(String email, String password, Handler handler) {
		ApiAuthMailLogin api = new ApiAuthMailLogin(handler, Shou65Code.API_AUTH_MAIL_LOGIN);
		api.email = email;
		api.putForm("email", email);
		api.putForm("password", password);
		api.putForm("device_token", Shou65Application.getAndroidId());
		api.post(API, false);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		// Any missing key throws JSONException, leaving the remaining fields null.
		JSONObject dataObj = bodyObj.getJSONObject("data");
		token = dataObj.getString("shou_token");
		hxUser = dataObj.getString("huanxin_id");
		hxPass = dataObj.getString("huanxin_pwd");
	}
}

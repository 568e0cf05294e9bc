/*
 * Logs in with an openid and access_token supplied by the caller plus the Android ID as
 * device_token. On success it fills the session token and hxUser/hxPass from "data". Nothing about
 * the caller's input is kept on the instance.
 */
package com.garvibex.droid.api.auth;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAuthQQLogin extends Api {

	private static final String API = u("/member/actqq");

	public String token;
	public String hxUser;
	public String hxPass;

	protected ApiAuthQQLogin(Handler handler) {
		super(handler, Shou65Code.API_AUTH_QQ_LOGIN);
	}

	public static ApiAuthQQLogin api(String openId, String accessToken, Handler handler) {
		ApiAuthQQLogin api = new ApiAuthQQLogin(handler);
		api.putForm("openid", openId);
		api.putForm("access_token", accessToken);
		api.putForm("device_token", Shou65Application.getAndroidId());
		api.post(API, false);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		// A missing key throws JSONException and stops filling the later fields.
		JSONObject dataObj = bodyObj.getJSONObject("data");
		token = dataObj.getString("shou_token");
		hxUser = dataObj.getString("huanxin_id");
		hxPass = dataObj.getString("huanxin_pwd");
	}
}

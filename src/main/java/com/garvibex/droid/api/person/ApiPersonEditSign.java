/*
 * Posts new signature text under "user_sign", the key that ApiPersonEditInfo reads into sign. The
 * text is kept on the instance, and the response body is not read.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonEditSign extends Api {

	private static final String API = u("/center/actsign");

	public String sign;

	protected ApiPersonEditSign(Handler handler) {
		super(handler, Shou65Code.API_PERSON_EDIT_SIGN);
	}

	public static ApiPersonEditSign api(String sign, Handler handler) {
		ApiPersonEditSign api = new ApiPersonEditSign(handler);
		api.sign = sign;
		api.putForm("user_sign", sign);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

/*
 * Posts a user name to the name-check endpoint with false as the second argument to post. The
 * other requests in this package pass true there. onComplete reads nothing, so the instance holds
 * no parsed result.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonCheckName extends Api {

	private static final String API = u("/member/checkusername");

	/**
	 * Unlike most classes here, the code is passed in by the caller; the factory supplies
	 * API_PERSON_CHECK_USER.
	 */
	protected ApiPersonCheckName(Handler handler, int what) {
		super(handler, what);
	}

	public static ApiPersonCheckName api(String username, Handler handler) {
		ApiPersonCheckName api = new ApiPersonCheckName(handler, Shou65Code.API_PERSON_CHECK_USER);
		api.putForm("user_name", username);
		api.post(API, false);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

/*
 * Posts a new nickname under "user_name" and keeps it on the instance. ApiPersonCheckName sends
 * its name under the same key, and ApiPersonEditInfo reads it back as nickname. The response body
 * is not parsed.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonEditNickname extends Api {

	private static final String API = u("/center/actusername");

	public String nickname;

	protected ApiPersonEditNickname(Handler handler) {
		super(handler, Shou65Code.API_PERSON_EDIT_NICKNAME);
	}

	public static ApiPersonEditNickname api(String nickname, Handler handler) {
		ApiPersonEditNickname api = new ApiPersonEditNickname(handler);
		api.nickname = nickname;
		api.putForm("user_name", nickname);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

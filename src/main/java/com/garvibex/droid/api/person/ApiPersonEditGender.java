/*
 * Posts a gender value as the form field "gender" and keeps it on the instance.
 * ApiPersonFillProfile sends gender under "user_gender" instead. The response body is not read.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonEditGender extends Api {

	private static final String API = u("/center/actgender");

	public int gender;

	protected ApiPersonEditGender(Handler handler, int what) {
		super(handler, what);
	}

	public static ApiPersonEditGender api(int gender, Handler handler) {
		ApiPersonEditGender api = new ApiPersonEditGender(handler, Shou65Code.API_PERSON_EDIT_GENDER);
		api.gender = gender;
		api.putForm("gender", gender);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonEditPassword extends Api {

	private static final String API = u("/center/actpassword");

	protected ApiPersonEditPassword(Handler handler, int what) {
		super(handler, what);
	}

	public static ApiPersonEditPassword api(String old, String newPassword, Handler handler) {
		ApiPersonEditPassword api = new ApiPersonEditPassword(handler, 8547);
		api.putForm("old_password", old);
		api.putForm("new_password", newPassword);
		api.putForm("confirm_password", newPassword);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

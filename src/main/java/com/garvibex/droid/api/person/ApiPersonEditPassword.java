/*
 * Posts a password change with the old password and the new one. Neither value is stored on the
 * instance, and onComplete reads nothing.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonEditPassword extends Api {

	private static final String API = u("/center/actpassword");

	protected ApiPersonEditPassword(Handler handler, int what) {
		super(handler, what);
	}

	public static ApiPersonEditPassword api(String old, String newPassword, Handler handler) {
		ApiPersonEditPassword api = new ApiPersonEditPassword(handler, Shou65Code.API_PERSON_EDIT_PASSWORD);
		api.putForm("old_password", old);
		api.putForm("new_password", newPassword);
		// The same new password is sent as both new_password and confirm_password, so the two
		// always match.
		api.putForm("confirm_password", newPassword);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

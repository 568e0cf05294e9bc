/*
 * Sends the given user id as form field user_id in a POST to the u(...) path, tagged with
 * API_USER_UNLIKE_USER; onComplete then copies data.count and data.message from the reply into the
 * public fields.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserUnLikeUser extends Api {
	private static final String API = u("/user/actuserdiggdel");
	
	public String userId;
	public int like;
	public String message;
	
	protected ApiUserUnLikeUser(Handler handler) {
		super(handler, Shou65Code.API_USER_UNLIKE_USER);
	}
	
	public static ApiUserUnLikeUser api(String id, Handler handler) {
		ApiUserUnLikeUser api = new ApiUserUnLikeUser(handler);
		api.userId = id;
		api.putForm("user_id", id);
		api.post(API, true);
		return api;
	}
	
	@Override
	protected void onComplete(JSONObject data) throws JSONException {
		// A missing data, count or message key throws JSONException out of onComplete.
		JSONObject subData = data.getJSONObject("data");
		like = subData.getInt("count");
		message = subData.getString("message");
	}
}

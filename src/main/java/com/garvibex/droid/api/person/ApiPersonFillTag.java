package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonFillTag extends Api {

	private static final String API = u("/center/actregtag");

	public String tagsString;

	public ApiPersonFillTag(Handler handler) {
		super(handler, 8504);
	}

	public static ApiPersonFillTag api(String tagsString, Handler handler) {
		ApiPersonFillTag api = new ApiPersonFillTag(handler);
		api.tagsString = tagsString;
		api.putForm("tag_id_string", tagsString);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

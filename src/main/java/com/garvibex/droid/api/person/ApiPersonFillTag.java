/*
 * Posts a tag string as the single form field tag_id_string and keeps it on the instance. The
 * string's format is set entirely by the caller and is not checked here. The response body is not
 * parsed.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonFillTag extends Api {

	private static final String API = u("/center/actregtag");

	public String tagsString;

	public ApiPersonFillTag(Handler handler) {
		super(handler, Shou65Code.API_PERSON_FILL_TAG);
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

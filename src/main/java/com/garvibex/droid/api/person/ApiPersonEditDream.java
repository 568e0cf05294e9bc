/*
 * Posts new text under the user_want key, which ApiPersonEditInfo reads back into dreamPlace. The
 * text is kept on the instance. onComplete ignores the response body, so no result is parsed.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonEditDream extends Api {

	private static final String API = u("/center/actwant");

	public String dream;

	protected ApiPersonEditDream(Handler handler) {
		super(handler, Shou65Code.API_PERSON_EDIT_DREAM);
	}

	public static ApiPersonEditDream api(String dream, Handler handler) {
		ApiPersonEditDream api = new ApiPersonEditDream(handler);
		api.dream = dream;
		api.putForm("user_want", dream);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

/*
 * Posts to "/center/actapply" with no form fields and keeps the string at data.message in message,
 * readable once onComplete has run.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonSendApply extends Api {
	
	private static final String API = u("/center/actapply");
	
	public String message;
	
	protected ApiPersonSendApply(Handler handler) {
		super(handler, Shou65Code.API_PERSON_SEND_APPLY);
	}
	
	public static ApiPersonSendApply api(Handler handler) {
		ApiPersonSendApply api = new ApiPersonSendApply(handler);
		api.post(API, true);
		return api;
	}
	
	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		JSONObject dataObj;
		
		dataObj = bodyObj.getJSONObject("data");
		// A reply without data.message makes getString throw JSONException, leaving message null.
		message = dataObj.getString("message");
	}
}

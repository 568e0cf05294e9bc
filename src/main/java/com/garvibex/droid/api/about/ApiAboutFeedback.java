/*
 * Sends a feedback message with the client OS and brand name as form fields; the response body is
 * not read.
 */
package com.garvibex.droid.api.about;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAboutFeedback extends Api {

	private static final String API = u("/about/actfeedback");

	protected ApiAboutFeedback(Handler handler) {
		super(handler, Shou65Code.API_ABOUT_FEEDBACK);
	}

	/**
	 * All three form values are added before post is called, so they are in place when the request
	 * goes out.
	 */
	public static ApiAboutFeedback api(String os, String brand, String message, Handler handler) {
		ApiAboutFeedback api = new ApiAboutFeedback(handler);
		api.putForm("client_os", os);
		api.putForm("brand_name", brand);
		api.putForm("message", message);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}
}

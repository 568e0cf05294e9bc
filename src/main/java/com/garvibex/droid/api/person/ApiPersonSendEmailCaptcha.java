/*
 * Posts an email address to "/center/sendemailcode" and ignores the reply body, since onComplete
 * reads nothing.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonSendEmailCaptcha extends Api {
	
	private static final String API = u("/center/sendemailcode");
	
	public String email;
	
	protected ApiPersonSendEmailCaptcha(Handler handler) {
		super(handler, Shou65Code.API_PERSON_SEND_EMAIL_CAPTCHA);
	}
	
	public static ApiPersonSendEmailCaptcha api(String email, Handler handler) {
		ApiPersonSendEmailCaptcha api = new ApiPersonSendEmailCaptcha(handler);
		// The address is also kept on the instance, so whoever holds this object can tell which
		// email the request was for.
		api.email = email;
		api.putForm("email", email);
		api.post(API, true);
		return api;
	}
	
	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}
}

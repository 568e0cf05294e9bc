/*
 * Posts an area code and phone number to the send-phone-code endpoint and ignores the response
 * body. The static factory builds the request, fills both public fields and form fields, and posts
 * it right away.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonSendMobileCaptcha extends Api {
	
	private static final String API = u("/center/sendphonecode");
	
	public int areaCode;
	public String mobile;
	
	protected ApiPersonSendMobileCaptcha(Handler handler) {
		super(handler, 8539);
	}
	
	public static ApiPersonSendMobileCaptcha api(int areaCode, String mobile, Handler handler) {
		ApiPersonSendMobileCaptcha api = new ApiPersonSendMobileCaptcha(handler);
		api.areaCode = areaCode;
		api.mobile = mobile;
		// Form fields are added before the post call so they go with the request.
		api.putForm("area_code", areaCode);
		api.putForm("phone", mobile);
		api.post(API, true);
		return api;
	}
	
	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}
}

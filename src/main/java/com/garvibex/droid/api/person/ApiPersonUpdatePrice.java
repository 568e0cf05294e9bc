/*
 * Posts a price to "/center/actprice" as a form field and ignores the response body, since
 * onComplete is empty.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonUpdatePrice extends Api {
	
	private static final String API = u("/center/actprice");
	
	protected ApiPersonUpdatePrice(Handler handler) {
		super(handler, Shou65Code.API_PERSON_UPDATE_PRICE);
	}
	
	public static ApiPersonUpdatePrice api(String price, Handler handler) {
		ApiPersonUpdatePrice api = new ApiPersonUpdatePrice(handler);
		// The price goes into the form as the given string, with no parsing or range check here.
		api.putForm("price", price);
		api.post(API, true);
		return api;
	}
	
	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}
}

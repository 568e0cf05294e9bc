/*
 * Sends a refusal for one trade by posting its id and a message as form fields to the trade-refuse
 * endpoint. onComplete reads nothing from the response body, so the trade id copied onto the
 * instance is the only data it carries afterward.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonBookRefuse extends Api {

	private static final String API = u("/center/acttraderefuse");

	public String tradeId;

	protected ApiPersonBookRefuse(Handler handler) {
		super(handler, Shou65Code.API_PERSON_BOOK_REFUSE);
	}

	public static ApiPersonBookRefuse api(String tradeId, String message, Handler handler) {
		ApiPersonBookRefuse api = new ApiPersonBookRefuse(handler);
		api.tradeId = tradeId;
		api.putForm("trade_id", tradeId);
		api.putForm("message", message);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

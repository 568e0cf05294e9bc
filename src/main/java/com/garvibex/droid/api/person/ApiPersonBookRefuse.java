package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonBookRefuse extends Api {

	private static final String API = u("/center/acttraderefuse");

	public String tradeId;

	protected ApiPersonBookRefuse(Handler handler) {
		super(handler, 8528);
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

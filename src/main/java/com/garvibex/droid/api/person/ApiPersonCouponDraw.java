/*
 * Posts a draw request with four form fields: draw_type, account, true_name and phone. The
 * arguments are only placed in the form and not kept on the instance. onComplete ignores the
 * response body, so no result is parsed here.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonCouponDraw extends Api {

	private static final String API = u("/center/actdraw");

	protected ApiPersonCouponDraw(Handler handler, int what) {
		super(handler, what);
	}

	public static ApiPersonCouponDraw api(String type, String account, String name, String phone, Handler handler) {
		// The request code is passed into the constructor, which forwards it unchanged to the base
		// class.
		ApiPersonCouponDraw api = new ApiPersonCouponDraw(handler, Shou65Code.API_PERSON_COUPON_DRAW);
		api.putForm("draw_type", type);
		api.putForm("account", account);
		api.putForm("true_name", name);
		api.putForm("phone", phone);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

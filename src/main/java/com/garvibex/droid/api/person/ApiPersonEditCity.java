/*
 * Posts a new city by sending only the area's numeric id as local_id. The whole AreaModel is kept
 * on the instance, and the response body is not parsed.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonEditCity extends Api {

	private static final String API = u("/center/actlocal");

	public AreaModel city;

	protected ApiPersonEditCity(Handler handler) {
		super(handler, Shou65Code.API_PERSON_EDIT_CITY);
	}

	public static ApiPersonEditCity api(AreaModel city, Handler handler) {
		ApiPersonEditCity api = new ApiPersonEditCity(handler);
		api.city = city;
		// city.id is read before the post, so a null city throws NullPointerException and no
		// request is sent.
		api.putForm("local_id", city.id);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

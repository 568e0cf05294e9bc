/*
 * Fetches history from "/center/getcreditlist" without form fields. It stores a total, an is_apply
 * value as a raw int, and a PointDetailModel array of title and count pairs. api creates the
 * instance and posts, and onComplete fills the fields.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.PointDetailModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonPointHistory extends Api {
	
	private static final String API = u("/center/getcreditlist");
	
	public int total;
	public int isApply;
	public PointDetailModel[] history;
	
	protected ApiPersonPointHistory(Handler handler) {
		super(handler, Shou65Code.API_PERSON_POINT_HISTORY);
	}
	
	public static ApiPersonPointHistory api(Handler handler) {
		ApiPersonPointHistory api = new ApiPersonPointHistory(handler);
		api.post(API, true);
		return api;
	}
	
	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		JSONObject dataObj;
		JSONArray historyArr;
		JSONObject historyObj;
		
		dataObj = bodyObj.getJSONObject("data");
		total = dataObj.getInt("total");
		// is_apply is kept as an int, not converted to a boolean, so callers compare it
		// themselves.
		isApply = dataObj.getInt("is_apply");
		
		historyArr = dataObj.getJSONArray("detail");
		// The array length matches detail, so two entries give two models, each with its title and
		// int count.
		history = new PointDetailModel[historyArr.length()];
		for (int i = 0; i < historyArr.length(); i++) { // [history]
			historyObj = historyArr.getJSONObject(i);
			history[i] = new PointDetailModel();
			history[i].title = historyObj.getString("title");
			history[i].count = historyObj.getInt("count");
		} // [history]
	}
}

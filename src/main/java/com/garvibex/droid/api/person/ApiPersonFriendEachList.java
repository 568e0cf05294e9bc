/*
 * Requests one page of users from the "/center/getfriendeachlist" endpoint and turns the reply
 * into paging counters plus a UserModel array. The static api method creates the instance, adds
 * the optional page, then posts. onComplete fills the public fields from the body, so they hold 0
 * and null until it runs.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonFriendEachList extends Api {
	
	private static final String API = u("/center/getfriendeachlist");
	
	public int page;
	public int size;
	public int totalPage;
	public int totalSize;
	public UserModel[] users;
	
	protected ApiPersonFriendEachList(Handler handler) {
		super(handler, Shou65Code.API_PERSON_FRIEND_EACH_LIST);
	}
	
	public static ApiPersonFriendEachList api(int page, Handler handler) {
		ApiPersonFriendEachList api = new ApiPersonFriendEachList(handler);
		
		// A page of 0 leaves the field out of the form entirely; any other value is sent
		// unchanged.
		if (page != 0) {
			api.putForm("page", page);
		}
		
		api.post(API, true);
		
		return api;
	}
	
	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		JSONObject dataObj;
		JSONArray userArr;
		JSONObject userObj;
		
		dataObj = bodyObj.getJSONObject("data");
		page = dataObj.getInt("page");
		size = dataObj.getInt("page_size");
		totalPage = dataObj.getInt("pages");
		totalSize = dataObj.getInt("count");
		
		userArr = dataObj.getJSONArray("list");
		// An empty list yields a zero-length array, not null.
		users = new UserModel[userArr.length()];
		for (int i = 0; i < userArr.length(); i++) { // [users]
			userObj = userArr.getJSONObject(i);
			users[i] = new UserModel();
			users[i].id = userObj.getString("user_id");
			users[i].nickname = userObj.getString("user_name");
			users[i].avatar = userObj.getString("user_avatar");
		} // [users]
	}
}

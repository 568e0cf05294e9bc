/*
 * Fetches profile data from "/center/getcenter" with no form fields and copies it into a single
 * UserModel, including a nested AreaModel location and an int array of tag ids. api creates the
 * instance and posts. onComplete builds user, so user is null until it runs.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonGetProfile extends Api {
	
	private static final String API = u("/center/getcenter");
	
	public UserModel user;
	
	protected ApiPersonGetProfile(Handler handler) {
		super(handler, Shou65Code.API_PERSON_GET_PROFILE);
	}
	
	public static ApiPersonGetProfile api(Handler handler) {
		ApiPersonGetProfile api = new ApiPersonGetProfile(handler);
		api.post(API, true);
		return api;
	}
	
	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		JSONObject dataObj;
		JSONArray tagArr;
		JSONObject tagObj;
		
		dataObj = bodyObj.getJSONObject("data");
		user = new UserModel();
		user.id = dataObj.getString("user_id");
		user.nickname = dataObj.getString("user_name");
		user.gender = dataObj.getInt("user_gender");
		user.avatar = dataObj.getString("user_avatar");
		user.sign = dataObj.getString("user_sign");
		user.shareUrl = dataObj.getString("share_url");
		// location is built from the flat local_id and local_name keys of the same data object,
		// not from a nested object.
		user.location = new AreaModel();
		user.location.id = dataObj.getInt("local_id");
		user.location.name = dataObj.getString("local_name");
		user.qrCode = dataObj.getString("qr_code");
		user.profileComplete = dataObj.getInt("profile_complete");
		user.profileState = dataObj.getInt("profile_status");
		user.countFriend = dataObj.getInt("count_friend");
		user.countLike = dataObj.getInt("count_digg");
		user.countComment = dataObj.getInt("count_judge");
		user.countTrade = dataObj.getInt("count_trade");
		user.indent = dataObj.getInt("user_indent");
		// Any nonzero value counts as founder: 1 or 2 gives true, and 0 gives false.
		user.isFounder = dataObj.getInt("user_founder") != 0;
		
		tagArr = dataObj.getJSONArray("user_tag");
		user.tags = new int[tagArr.length()];
		// Each tag entry is an object, and only its tag_id is kept, in array order, so
		// [{tag_id:3},{tag_id:7}] gives tags {3, 7}.
		for (int i = 0; i < tagArr.length(); i++) { // [tags]
			tagObj = tagArr.getJSONObject(i);
			user.tags[i] = tagObj.getInt("tag_id");
		} // [tags]
	}
}

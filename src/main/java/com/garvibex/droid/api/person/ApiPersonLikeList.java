/*
 * Requests one page of like records from "/center/getdigglist" and maps the reply into paging
 * counts and a UserLikeModel array. Each entry holds a user id, name, avatar and add_time string.
 * api adds the page when it is nonzero and posts, and onComplete fills the fields.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.UserLikeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonLikeList extends Api {
	
	private static final String API = u("/center/getdigglist");
	
	public int page;
	public int size;
	public int totalPage;
	public int totalSize;
	public UserLikeModel[] likes;
	
	protected ApiPersonLikeList(Handler handler) {
		super(handler, Shou65Code.API_PERSON_LIKE_LIST);
	}
	
	public static ApiPersonLikeList api(int page, Handler handler) {
		ApiPersonLikeList api = new ApiPersonLikeList(handler);
		
		// Page 0 omits the form field; other values are sent as given.
		if (page != 0) {
			api.putForm("page", page);
		}
		
		api.post(API, true);
		
		return api;
	}
	
	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		JSONObject dataObj;
		JSONArray likeArr;
		JSONObject likeObj;
		
		dataObj = bodyObj.getJSONObject("data");
		page = dataObj.getInt("page");
		size = dataObj.getInt("page_size");
		totalPage = dataObj.getInt("pages");
		totalSize = dataObj.getInt("count");
		
		likeArr = dataObj.getJSONArray("list");
		// Zero entries give an empty array, not null.
		likes = new UserLikeModel[likeArr.length()];
		for (int i = 0; i < likeArr.length(); i++) { // [likes]
			likeObj = likeArr.getJSONObject(i);
			likes[i] = new UserLikeModel();
			likes[i].userId = likeObj.getString("user_id");
			likes[i].userNickname = likeObj.getString("user_name");
			likes[i].userAvatar = likeObj.getString("user_avatar");
			// add_time is kept as the raw string, and no date parsing happens here.
			likes[i].time = likeObj.getString("add_time");
		} // [likes]
	}
}

/*
 * Fetches one page of comments and builds a UserCommentModel for each one. Each comment gets a
 * nested UserModel and, inside that, an AreaModel for the author's location. The factory sends a
 * page field only for a non-zero page and posts the request. onComplete copies the paging counters
 * from "data" and then walks "list" by index.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.UserCommentModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonCommentList extends Api {

	private static final String API = u("/center/getjudgelist");

	public UserCommentModel[] comments;
	public int size;
	public int page;
	public int totalSize;
	public int totalPage;

	protected ApiPersonCommentList(Handler handler) {
		super(handler, Shou65Code.API_PERSON_COMMENT_LIST);
	}

	public static ApiPersonCommentList api(int page, Handler handler) {
		ApiPersonCommentList api = new ApiPersonCommentList(handler);
		// A page of 0 sends no page field.
		if (page != 0) {
			api.putForm("page", page);
		}
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		JSONObject dataObj = bodyObj.getJSONObject("data");
		page = dataObj.getInt("page");
		size = dataObj.getInt("page_size");
		totalPage = dataObj.getInt("pages");
		totalSize = dataObj.getInt("count");
		JSONArray commentArr = dataObj.getJSONArray("list");
		// The array matches the list length, so an empty list yields a zero-length array.
		comments = new UserCommentModel[commentArr.length()];
		
		for (int i = 0; i < commentArr.length(); i++) {
			JSONObject commentObj = commentArr.getJSONObject(i);
			comments[i] = new UserCommentModel();
			comments[i].user = new UserModel();
			comments[i].user.id = commentObj.getString("user_id");
			comments[i].user.nickname = commentObj.getString("user_name");
			comments[i].user.avatar = commentObj.getString("user_avatar");
			comments[i].user.location = new AreaModel();
			// local_id is read with getInt, so a value that org.json cannot coerce to an int
			// throws JSONException.
			comments[i].user.location.id = commentObj.getInt("local_id");
			comments[i].user.location.name = commentObj.getString("local_name");
			// The comment text comes from the "message" key and its timestamp from "add_time".
			// Both are kept as raw strings.
			comments[i].content = commentObj.getString("message");
			comments[i].time = commentObj.getString("add_time");
		}
	}

}

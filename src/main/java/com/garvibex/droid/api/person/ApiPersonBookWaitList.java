/*
 * Fetches one page of received trade entries and builds a BookModel with a nested UserModel for
 * each one. The factory posts the request and sends a page field only when page is non-zero.
 * onComplete fills the four paging fields from "data" and then maps every "list" entry in order,
 * so books[i] matches list index i.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.BookModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonBookWaitList extends Api {

	private static final String API = u("/center/gettradereceivelist");

	public BookModel[] books;
	public int size;
	public int page;
	public int totalSize;
	public int totalPage;

	protected ApiPersonBookWaitList(Handler handler) {
		super(handler, Shou65Code.API_PERSON_BOOK_WAIT_LIST);
	}

	public static ApiPersonBookWaitList api(int page, Handler handler) {
		ApiPersonBookWaitList api = new ApiPersonBookWaitList(handler);
		// Passing 0 leaves the page field out of the form entirely.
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
		JSONArray bookArr = dataObj.getJSONArray("list");
		// A zero-length list gives an empty array, not null. A missing key in any entry throws
		// JSONException from inside the loop.
		books = new BookModel[bookArr.length()];
		
		for (int i = 0; i < bookArr.length(); i++) {
			JSONObject bookObj = bookArr.getJSONObject(i);
			books[i] = new BookModel();
			books[i].id = bookObj.getString("trade_id");
			books[i].user = new UserModel();
			books[i].user.id = bookObj.getString("user_id");
			books[i].user.nickname = bookObj.getString("user_name");
			books[i].user.avatar = bookObj.getString("user_avatar");
			books[i].startTime = bookObj.getString("performance_starttime");
			books[i].endTime = bookObj.getString("performance_endtime");
			books[i].price = bookObj.getDouble("performance_price");
			books[i].content = bookObj.getString("performance_desc");
			books[i].time = bookObj.getString("add_time");
		}
	}

}

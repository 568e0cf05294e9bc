/*
 * Requests one page of the current user's posts and fills paging counts plus PostModel entries.
 * api sends only the page; onComplete reads the "data" object for the counts and its "list" array
 * for the posts, keeping their order.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.PostModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonBarList extends Api {
  private static final String API = u("/center/getbarlist");

  public int page;
  public int size;
  public int totalPage;
  public int totalSize;
  public PostModel[] posts;

  protected ApiPersonBarList(Handler handler) {
    super(handler, Shou65Code.API_PERSON_BAR_LIST);
  }

  public static ApiPersonBarList api(int page, Handler handler) {
    ApiPersonBarList api = new ApiPersonBarList(handler);

    // A page of 0 adds no form field, so only non-zero pages are sent.
    if (page != 0) api.putForm("page", page);

    api.post(API, true);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    JSONObject dataObj = bodyObj.getJSONObject("data");

    // page is overwritten with the page the response reports; size, totalPage and totalSize come
    // from page_size, pages and count.
    page = dataObj.getInt("page");
    size = dataObj.getInt("page_size");
    totalPage = dataObj.getInt("pages");
    totalSize = dataObj.getInt("count");

    JSONArray postArr = dataObj.getJSONArray("list");
    posts = new PostModel[postArr.length()];
    for (int i = 0; i < postArr.length(); i++) {
      JSONObject postObj = postArr.getJSONObject(i);
      posts[i] = new PostModel();
      posts[i].id = postObj.getString("thread_id");
      posts[i].subject = postObj.getString("subject");
      // type_id is read as an int, while the post id stays a string.
      posts[i].type = postObj.getInt("type_id");
      posts[i].background = postObj.getString("bar_background");
    }
  }
}

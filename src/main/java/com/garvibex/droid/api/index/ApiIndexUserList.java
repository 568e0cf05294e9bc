/*
 * Requests one page of user entries for an area and turns the response into UserModel objects plus
 * paging counts. The static api method builds the instance, records its arguments, adds the form
 * fields and starts the post. onComplete later parses the body's "data" object into the public
 * fields that callers read after the request finishes.
 */
package com.garvibex.droid.api.index;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiIndexUserList extends Api {
  private static final String API = u("/index/list");

  public int localId;
  public int page;
  public int size;
  public int totalPage;
  public int totalSize;
  public UserModel[] users;

  protected ApiIndexUserList(Handler handler, int what) {
    super(handler, what);
  }

  public static ApiIndexUserList api(int localId, int page, Handler handler) {
    ApiIndexUserList api = new ApiIndexUserList(handler, Shou65Code.API_INDEX_USER_LIST);

    api.localId = localId;
    api.page = page;
    // Zero means "not given": a localId or page of 0 adds no form field at all, so only non-zero
    // values reach the request.
    if (localId != 0) api.putForm("local_id", localId);
    if (page != 0) api.putForm("page", page);

    api.post(API, true);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    JSONObject dataObj = bodyObj.getJSONObject("data");

    // These overwrite the page passed to api with the page the response reports, and fill size and
    // the totals from page_size, pages and count.
    page = dataObj.getInt("page");
    size = dataObj.getInt("page_size");
    totalPage = dataObj.getInt("pages");
    totalSize = dataObj.getInt("count");

    JSONArray listArr = dataObj.getJSONArray("list");
    users = new UserModel[listArr.length()];
    for (int i = 0; i < listArr.length(); i++) {
      JSONObject listObj = listArr.getJSONObject(i);
      users[i] = new UserModel();
      users[i].id = listObj.getString("user_id");
      users[i].nickname = listObj.getString("user_name");
      users[i].avatar = listObj.getString("user_avatar");
      users[i].gender = listObj.getInt("user_gender");
      users[i].sign = listObj.getString("user_sign");
      users[i].background = listObj.getString("user_background");
      users[i].countLike = listObj.getInt("count_digg");
      users[i].countTrade = listObj.getInt("count_trade");
      users[i].shareUrl = listObj.getString("share_url");

      // Each user_tag entry is an object, and only its tag_id is kept, so tags holds plain ids in
      // response order.
      JSONArray tagsArr = listObj.getJSONArray("user_tag");
      users[i].tags = new int[tagsArr.length()];
      for (int j = 0; j < tagsArr.length(); j++) {
        JSONObject tagObj = tagsArr.getJSONObject(j);
        users[i].tags[j] = tagObj.getInt("tag_id");
      }

      // Flags arrive as integers: only 1 gives true, so 0 or 2 both give false.
      users[i].isFounder = listObj.getInt("user_founder") == 1;
      users[i].isLike = listObj.getInt("is_digg") == 1;
      users[i].type = listObj.getString("user_type");
      users[i].birth = listObj.getString("user_birth");

      // Only the area's name is filled from local_name; its other fields keep their defaults.
      users[i].location = new AreaModel();
      users[i].location.name = listObj.getString("local_name");
    }
  }
}

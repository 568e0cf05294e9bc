/*
 * Loads one page of users who liked a given user. It fills the paging counters and an array of
 * UserLikeModel, each holding just a user id and avatar. The target userId is only sent as a form
 * field and is not kept.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.UserLikeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserLikeList extends Api {
    private static final String API = u("/user/getdigg");
    public int page;
    public int size;
    public int totalPage;
    public int totalSize;
    public UserLikeModel[] likes;

    protected ApiUserLikeList(Handler handler) {
        super(handler, Shou65Code.API_USER_LIKE_LIST);
    }

    public static ApiUserLikeList api(String userId, int page, Handler handler) {
        ApiUserLikeList api = new ApiUserLikeList(handler);
        api.putForm("user_id", userId);
        // The page is sent even when it is 0.
        api.putForm("page", page);
        api.post(API, false);

        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");
        this.page = dataObj.getInt("page");
        this.size = dataObj.getInt("page_size");
        this.totalPage = dataObj.getInt("pages");
        this.totalSize = dataObj.getInt("count");

        JSONArray likeArr = dataObj.getJSONArray("list");
        // For example, a reply with count 25, page_size 10 and pages 3 fills totalSize 25, size 10
        // and totalPage 3. Those values are copied as the server gives them, and likes gets as
        // many entries as this page's list holds.
        this.likes = new UserLikeModel[likeArr.length()];
        for (int i = 0; i < likeArr.length(); i++) {
            JSONObject likeObj = likeArr.getJSONObject(i);
            this.likes[i] = new UserLikeModel();
            this.likes[i].userId = likeObj.getString("user_id");
            this.likes[i].userAvatar = likeObj.getString("user_avatar");
        }
    }
}

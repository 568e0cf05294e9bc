/*
 * Loads one page of a user's posts and fills the paging counters and PostModel entries. Each entry
 * gets only id, type, subject and background.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.PostModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserPostList extends Api {
    private static final String API = u("/user/getbar");
    public int page;
    public int size;
    public int totalSize;
    public int totalPage;
    public PostModel[] posts;

    protected ApiUserPostList(Handler handler) {
        super(handler, Shou65Code.API_USER_POST_LIST);
    }

    public static ApiUserPostList api(String userId, int page, Handler handler) {
        ApiUserPostList api = new ApiUserPostList(handler);
        api.putForm("user_id", userId);
        // The page is always sent, including 0. The user id is not kept on the instance.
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

        JSONArray postArr = dataObj.getJSONArray("list");
        // The fields are parsed the same way as the keyword search, minus the author keys. Each
        // post's user field is therefore left unset.
        this.posts = new PostModel[postArr.length()];
        for (int i = 0; i < postArr.length(); i++) {
            JSONObject postObj = postArr.getJSONObject(i);
            this.posts[i] = new PostModel();
            this.posts[i].id = postObj.getString("thread_id");
            this.posts[i].type = postObj.getInt("type_id");
            this.posts[i].subject = postObj.getString("subject");
            this.posts[i].background = postObj.getString("bar_background");
        }
    }
}

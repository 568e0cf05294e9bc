/*
 * Runs a keyword search and turns one page of the reply into paging counters and PostModel
 * entries. The api factory keeps the keyword so the caller can match a reply to its query, adds
 * the form fields and calls post. The onComplete override reads data.page, page_size, pages and
 * count, then converts each list entry. The result is delivered under the API_SEARCH_BAR code that
 * is handed to the base class.
 */
package com.garvibex.droid.api.search;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSearchPost extends Api {
    private static final String API = u("/bar/search");
    public int page;
    public int size;
    public int totalPage;
    public int totalSize;
    public String keyword;
    public PostModel[] posts;

    protected ApiSearchPost(Handler handler, int what) {
        super(handler, what);
    }

    public static ApiSearchPost api(String keyword, int page, Handler handler) {
        ApiSearchPost api = new ApiSearchPost(handler, Shou65Code.API_SEARCH_BAR);
        api.keyword = keyword;
        api.putForm("keyword", keyword);
        // As in the city search, page 0 sends no page field, and any other number is sent as
        // given.
        if (page != 0) {
            api.putForm("page", page);
        }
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

        JSONArray listArr = dataObj.getJSONArray("list");
        // The posts array is sized from the list length before it is filled, so a parse failure
        // partway leaves the trailing entries null.
        this.posts = new PostModel[listArr.length()];
        for (int i = 0; i < listArr.length(); i++) {
            JSONObject listObj = listArr.getJSONObject(i);
            this.posts[i] = new PostModel();
            this.posts[i].id = listObj.getString("thread_id");
            this.posts[i].type = listObj.getInt("type_id");
            this.posts[i].subject = listObj.getString("subject");
            // Each post gets its own UserModel built from the flat user_* keys of the same list
            // entry. Only id, nickname and avatar are set on it.
            this.posts[i].user = new UserModel();
            this.posts[i].user.id = listObj.getString("user_id");
            this.posts[i].user.nickname = listObj.getString("user_name");
            this.posts[i].user.avatar = listObj.getString("user_avatar");
            this.posts[i].background = listObj.getString("bar_background");
            this.posts[i].time = listObj.getString("add_time");
        }
    }
}

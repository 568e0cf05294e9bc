/*
 * Loads one page of comments about a user and maps each to a UserCommentModel. Each model carries
 * a nested author UserModel and that author's AreaModel location. The api factory stores userId
 * for the caller and calls post. The onComplete override fills the paging fields from data and the
 * comments array from data.list.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.UserCommentModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserCommentList extends Api {
    private static final String API = u("/user/getjudge");
    public int page;
    public int size;
    public int totalSize;
    public int totalPage;
    public String userId;
    public UserCommentModel[] comments;

    protected ApiUserCommentList(Handler handler) {
        super(handler, Shou65Code.API_USER_COMMENT_LIST);
    }

    public static ApiUserCommentList api(String userId, int page, Handler handler) {
        ApiUserCommentList api = new ApiUserCommentList(handler);
        api.userId = userId;
        api.putForm("user_id", userId);
        // Here page is always sent, including 0. This differs from the search requests, which drop
        // a zero page.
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

        JSONArray commentArr = dataObj.getJSONArray("list");
        this.comments = new UserCommentModel[commentArr.length()];
        for (int i = 0; i < commentArr.length(); i++) {
            JSONObject commentObj = commentArr.getJSONObject(i);
            this.comments[i] = new UserCommentModel();
            // The author UserModel gets only nickname, avatar and location. Its id is not read
            // from the reply, so it stays at its default.
            this.comments[i].user = new UserModel();
            this.comments[i].user.nickname = commentObj.getString("user_name");
            this.comments[i].user.avatar = commentObj.getString("user_avatar");
            this.comments[i].user.location = new AreaModel();
            // local_id is read with getInt, so a value that cannot be read as an integer makes the
            // whole parse throw.
            this.comments[i].user.location.id = commentObj.getInt("local_id");
            this.comments[i].user.location.name = commentObj.getString("local_name");
            this.comments[i].content = commentObj.getString("message");
            this.comments[i].time = commentObj.getString("add_time");
        }
    }
}

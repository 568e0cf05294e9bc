/*
 * Loads one page of replies for a thread. api keeps the thread id in postId and sends it, with the
 * page number when that is non-zero. onComplete fills the paging counters and builds a
 * PostReplyModel for each list entry.
 */
package com.garvibex.droid.api.bar;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.PostReplyModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiBarPostReplyList extends Api {
    public String postId;
    public PostReplyModel[] replies;

    public int page, size, totalPage, totalSize;

    protected ApiBarPostReplyList(Handler handler, int what) {
        super(handler, what);
    }

    private static final String API = u("/bar/getreplie");

    public static ApiBarPostReplyList api(String thread_id, int page,
            Handler handler) {
        ApiBarPostReplyList api = new ApiBarPostReplyList(handler,
                Shou65Code.API_BAR_POST_REPLY_LIST);
        api.postId = thread_id;
        api.putForm("thread_id", thread_id);
        // A call with page 0 sends thread_id alone; api(id, 3, h) sends thread_id and page=3.
        if (page != 0)
            api.putForm("page", page);
        api.post(API, true);
        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");

        // page, size, totalPage and totalSize mirror page, page_size, pages and count. Comparing
        // page with totalPage shows whether more replies remain; for example, page 3 of 3 is the
        // last.
        page = dataObj.getInt("page");
        size = dataObj.getInt("page_size");
        totalPage = dataObj.getInt("pages");
        totalSize = dataObj.getInt("count");

        JSONArray replyArr = dataObj.getJSONArray("list");
        replies = new PostReplyModel[replyArr.length()];
        for (int i = 0; i < replyArr.length(); i++) {
            JSONObject replyObj = replyArr.getJSONObject(i);

            replies[i] = new PostReplyModel();
            replies[i].id = replyObj.getString("replie_id");
            replies[i].user = new UserModel();
            replies[i].user.id = replyObj.getString("user_id");
            replies[i].user.nickname = replyObj.getString("user_name");
            replies[i].user.avatar = replyObj.getString("user_avatar");
            replies[i].location = new AreaModel();
            replies[i].location.name = replyObj.getString("local_name");
            replies[i].content = replyObj.getString("message");
            replies[i].time = replyObj.getString("add_time");
            // is_myself is an integer flag: 0 maps to false, anything else to true.
            replies[i].isMyself = replyObj.getInt("is_myself") != 0; 
        }
    }
}

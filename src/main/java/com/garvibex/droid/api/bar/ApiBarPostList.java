/*
 * Loads one page of bar threads, optionally narrowed by local id and type. api records localId and
 * type, adds only the non-zero filters to the form and posts. onComplete reads the paging counters
 * and builds a PostModel for each list entry.
 */
package com.garvibex.droid.api.bar;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiBarPostList extends Api {
    public int localId;
    public int type;
    public PostModel[] posts;

    /**
     * Copied from the response's page, page_size, pages and count; all stay 0 until a response is
     * parsed.
     */
    public int page, size, totalPage, totalSize;

    protected ApiBarPostList(Handler handler, int what) {
        super(handler, what);
    }

    private static final String API = u("/bar/list");

    public static ApiBarPostList api(int local_id, int page, int type,
            Handler handler) {
        ApiBarPostList api = new ApiBarPostList(handler, Shou65Code.API_BAR_POST_LIST);
        // Kept even when zero, so the caller can see the filter it asked for; for example api(0,
        // 2, 0, h) stores localId 0 and type 0 and sends only page=2.
        api.type = type;
        api.localId = local_id;
        // zero values are left out of the request
        if (local_id != 0)
            api.putForm("local_id", local_id);
        if (page != 0)
            api.putForm("page", page);
        if (type != 0)
            api.putForm("type_id", type);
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

        JSONArray listArr = dataObj.getJSONArray("list");
        posts = new PostModel[listArr.length()];
        for (int i = 0; i < listArr.length(); i++) {
            JSONObject listObj = listArr.getJSONObject(i);

            // List entries carry a subject and bar_background but no message body, reply count or
            // is_myself, so those PostModel fields are not set here.
            posts[i] = new PostModel();
            posts[i].id = listObj.getString("thread_id");
            posts[i].type = listObj.getInt("type_id");
            posts[i].subject = listObj.getString("subject");
            posts[i].user = new UserModel();
            posts[i].user.id = listObj.getString("user_id");
            posts[i].user.nickname = listObj.getString("user_name");
            posts[i].user.avatar = listObj.getString("user_avatar");
            posts[i].location = new AreaModel();
            posts[i].location.name = listObj.getString("local_name");
            posts[i].background = listObj.getString("bar_background");
            posts[i].time = listObj.getString("add_time");
        }
    }
}

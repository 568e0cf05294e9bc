/*
 * Loads one thread with its first replies. api records thread_id in postId before sending, so the
 * caller knows which thread was asked for even before the response arrives. onComplete builds post
 * and replies from the data object. The thread header, its image list and its reply list all come
 * from that one object, so one missing key anywhere aborts the whole parse.
 */
package com.garvibex.droid.api.bar;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.AttachModel;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.model.PostReplyModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiBarPost extends Api {
    public PostModel post;
    public PostReplyModel[] replies;
    /**
     * Set from the request argument, not the response; post.id holds the server's thread_id once
     * parsed.
     */
    public String postId;

    protected ApiBarPost(Handler handler, int what) {
        super(handler, what);
    }

    private static final String API = u("/bar/getthread");
    
    public static ApiBarPost api(String thread_id, Handler handler) {
        ApiBarPost api = new ApiBarPost(handler, Shou65Code.API_BAR_POST);
        api.postId = thread_id;
        api.putForm("thread_id", thread_id);
        api.post(API, true);
        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");

        post = new PostModel();
        // is_myself arrives as an integer: 0 gives false, and any other value, such as 1, gives
        // true.
        post.isMyself = dataObj.getInt("is_myself") != 0;
        post.id = dataObj.getString("thread_id");
        post.type = dataObj.getInt("type_id");
        post.user = new UserModel();
        post.user.id = dataObj.getString("user_id");
        post.user.nickname = dataObj.getString("user_name");
        post.user.avatar = dataObj.getString("user_avatar");
        // Only the name of this new AreaModel is set here.
        post.location = new AreaModel();
        post.location.name = dataObj.getString("local_name");
        post.countReply = dataObj.getInt("count_replie");
        post.time = dataObj.getString("add_time");
        post.content = dataObj.getString("message");
        post.shareUrl = dataObj.getString("share_url");
        
        // image_list must be present even when empty; an empty array gives a zero-length attaches
        // array rather than null.
        JSONArray attachArr = dataObj.getJSONArray("image_list");
        post.attaches = new AttachModel[attachArr.length()];
        for (int i = 0; i < attachArr.length(); i++) {
            JSONObject attachObj = attachArr.getJSONObject(i);
            post.attaches[i] = new AttachModel();
            post.attaches[i].id = attachObj.getString("atta_id");
            post.attaches[i].url = attachObj.getString("image_url");
        }
        
        // Replies are read with the same keys as in ApiBarPostReplyList, so both paths produce
        // PostReplyModel objects with the same fields set.
        JSONArray replyArr = dataObj.getJSONArray("replie_list");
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
            replies[i].isMyself = replyObj.getInt("is_myself") != 0; 
        }
    }
}

/*
 * Posts a reply to a thread, or to another reply when replie_id is given. api keeps the sent text
 * in content, along with the given replyName. onComplete fills postId, replyId and message from
 * the response.
 */
package com.garvibex.droid.api.bar;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiBarReplyPost extends Api {
    public String message;
    public String content, postId, replyId, replyName;

    protected ApiBarReplyPost(Handler handler) {
        super(handler, Shou65Code.API_BAR_REPLY_POST);
    }

    private static final String API = u("/bar/actreplie");

    public static ApiBarReplyPost api(String thread_id, String message, String replie_id,
            String replyName,
            Handler handler) {
        ApiBarReplyPost api = new ApiBarReplyPost(handler);
        // The text goes in content because the message field is later overwritten with the
        // server's data.message.
        api.content = message;
        // replyName is only stored for the caller and is not sent to the server.
        api.replyName = replyName;
        api.putForm("thread_id", thread_id);
        api.putForm("message", message);
        // only sent when answering another reply
        if (replie_id != null)
            api.putForm("replie_id", replie_id);
        api.post(API, true);
        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");
        postId = dataObj.getString("thread_id");
        replyId = dataObj.getString("replie_id");
        message = dataObj.getString("message");
    }
}

/*
 * Creates a new bar thread: api sends local_id, type_id, the text and atta_id_string as form
 * fields. onComplete then reads the new thread's id into postId and the server's message into
 * message.
 */
package com.garvibex.droid.api.bar;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiBarSendPost extends Api {
    public String message, postId;

    protected ApiBarSendPost(Handler handler) {
        super(handler, Shou65Code.API_BAR_SEND_POST);
    }

    private static final String API = u("/bar/actthread");

    public static ApiBarSendPost api(int local_id, int type_id, String message,
            String atta_id_string, Handler handler) {
        ApiBarSendPost api = new ApiBarSendPost(handler);
        // All four fields are sent on every call, including zero ids, unlike ApiBarPostList, which
        // leaves zeros out.
        api.putForm("local_id", local_id);
        api.putForm("type_id", type_id);
        api.putForm("message", message);
        api.putForm("atta_id_string", atta_id_string);
        api.post(API, true);
        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");
        postId = dataObj.getString("thread_id");
        message = dataObj.getString("message");
    }
}

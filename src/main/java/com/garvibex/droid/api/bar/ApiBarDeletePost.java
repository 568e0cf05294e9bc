package com.garvibex.droid.api.bar;

import android.os.Handler;

import com.garvibex.droid.api.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiBarDeletePost extends Api {
    public String message;

    protected ApiBarDeletePost(Handler handler, int type) {
        super(handler, type);
    }

    private static final String API = u("/bar/delthread");

    public static ApiBarDeletePost api(String thread_id, Handler handler) {
        ApiBarDeletePost api = new ApiBarDeletePost(handler, 8709);
        api.putForm("thread_id", thread_id);
        api.post(API, true);
        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");
        message = dataObj.getString("message");
    }
}

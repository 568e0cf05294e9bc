/*
 * Deletes one bar thread by id: api sends thread_id as a form field, and onComplete keeps the
 * server's data.message text in message.
 */
package com.garvibex.droid.api.bar;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiBarDeletePost extends Api {
    public String message;

    protected ApiBarDeletePost(Handler handler, int what) {
        super(handler, what);
    }

    private static final String API = u("/bar/delthread");

    public static ApiBarDeletePost api(String thread_id, Handler handler) {
        ApiBarDeletePost api = new ApiBarDeletePost(handler, Shou65Code.API_BAR_DELETE_POST);
        api.putForm("thread_id", thread_id);
        api.post(API, true);
        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        // Here data must be an object holding message, not an array as in the banner list;
        // otherwise JSONException is thrown and message stays null.
        JSONObject dataObj = bodyObj.getJSONObject("data");
        message = dataObj.getString("message");
    }
}

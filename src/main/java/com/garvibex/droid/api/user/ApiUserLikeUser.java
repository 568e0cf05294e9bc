/*
 * Sends a like for a user id. It reads back the server's like count and a message, and keeps the
 * userId so the result can be matched to the user it was about.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserLikeUser extends Api {
    private static final String API = u("/user/actuserdigg");
    public String userId;
    public int like;
    public String message;

    protected ApiUserLikeUser(Handler handler) {
        super(handler, Shou65Code.API_USER_LIKE_USER);
    }

    public static ApiUserLikeUser api(String userId, Handler handler) {
        ApiUserLikeUser api = new ApiUserLikeUser(handler);
        api.userId = userId;
        api.putForm("user_id", userId);
        api.post(API, true);

        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");
        // like is the count returned by the server, not a local increment.
        this.like = dataObj.getInt("count");
        this.message = dataObj.getString("message");
    }
}

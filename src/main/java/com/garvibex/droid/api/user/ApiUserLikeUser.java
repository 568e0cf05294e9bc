package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserLikeUser extends Api {
    private static final String API = u("/user/actuserdigg");
    public String userId;
    public int like;
    public String message;

    protected ApiUserLikeUser(Handler handler) {
        super(handler, 8605);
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
        this.like = dataObj.getInt("count");
        this.message = dataObj.getString("message");
    }
}

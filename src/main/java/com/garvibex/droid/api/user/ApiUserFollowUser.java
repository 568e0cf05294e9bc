package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserFollowUser extends Api {
    private static final String API = u("/user/actuserfriendadd");
    public String userId;

    protected ApiUserFollowUser(Handler handler) {
        super(handler, 8606);
    }

    public static ApiUserFollowUser api(String userId, Handler handler) {
        ApiUserFollowUser api = new ApiUserFollowUser(handler);
        api.userId = userId;
        api.putForm("user_id", userId);
        api.post(API, true);

        return api;

    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
    }
}

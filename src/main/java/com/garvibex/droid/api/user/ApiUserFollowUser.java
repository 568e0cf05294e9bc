/*
 * Sends a follow request for a user id and keeps that id on the instance. The reply body is not
 * read.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserFollowUser extends Api {
    private static final String API = u("/user/actuserfriendadd");
    public String userId;

    protected ApiUserFollowUser(Handler handler) {
        super(handler, Shou65Code.API_USER_FOLLOW_USER);
    }

    public static ApiUserFollowUser api(String userId, Handler handler) {
        ApiUserFollowUser api = new ApiUserFollowUser(handler);
        api.userId = userId;
        api.putForm("user_id", userId);
        api.post(API, true);

        return api;

    }

    /**
     * The body is ignored, so the caller learns only whatever the base class reports. No field is
     * set here.
     */
    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
    }
}

/*
 * Sends an unfollow request for a user id and keeps the id on the instance. The reply body is not
 * read.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserUnFollowUser extends Api {
    private static final String API = u("/user/actuserfrienddel");
    public String userId;

    protected ApiUserUnFollowUser(Handler handler) {
        super(handler, Shou65Code.API_USER_UNFOLLOW_USER);
    }

    public static ApiUserUnFollowUser api(String userId, Handler handler) {
        ApiUserUnFollowUser api = new ApiUserUnFollowUser(handler);
        api.userId = userId;
        api.putForm("user_id", userId);
        api.post(API, true);

        return api;
    }

    /**
     * As with the follow request, no part of the body is read, and only the base class's handling
     * informs the caller.
     */
    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
    }
}

/*
 * Looks up a user's id, avatar and nickname from the id given as huanxin_id. It stores the
 * looked-up id in hxUser so the caller can match the reply to its request.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserHxInfo extends Api {
    private static final String API = u("/user/gethuaninfo");
    public UserModel user;
    public String hxUser;

    /**
     * This constructor is public while the others in these files are protected, so callers can
     * build an instance without the api factory.
     */
    public ApiUserHxInfo(Handler handler) {
        super(handler, Shou65Code.API_USER_HX_INFO);
    }

    public static ApiUserHxInfo api(String hxUser, Handler handler) {
        ApiUserHxInfo api = new ApiUserHxInfo(handler);
        api.hxUser = hxUser;
        api.putForm("huanxin_id", hxUser);
        api.post(API, false);

        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");
        // Only id, avatar and nickname are filled on the new UserModel. Every other field keeps
        // its default.
        this.user = new UserModel();
        this.user.id = dataObj.getString("user_id");
        this.user.avatar = dataObj.getString("user_avatar");
        this.user.nickname = dataObj.getString("user_name");
    }
}

/*
 * Sends a like for one picture id and reads back the count and a message from the reply's data
 * object. The pictureId is stored on the instance so the caller can tell which picture the result
 * belongs to.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserAlbumLike extends Api {
    private static final String API = u("/user/actpicdigg");
    public String pictureId;
    public int like;
    public String message;

    protected ApiUserAlbumLike(Handler handler) {
        super(handler, Shou65Code.API_USER_ALBUM_LIKE);
    }

    public static ApiUserAlbumLike api(String pictureId, Handler handler) {
        ApiUserAlbumLike api = new ApiUserAlbumLike(handler);
        api.pictureId = pictureId;
        api.putForm("pic_id", pictureId);
        api.post(API, true);

        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");
        // like holds data.count as returned by the server and is not computed on the client.
        // message is the reply's text.
        this.like = dataObj.getInt("count");
        this.message = dataObj.getString("message");
    }
}

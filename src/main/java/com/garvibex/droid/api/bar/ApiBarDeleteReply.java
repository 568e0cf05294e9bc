/*
 * Deletes one reply by its id: api sends it as the replie_id form field, and onComplete copies
 * data.message into message, which stays null until a response is parsed.
 */
package com.garvibex.droid.api.bar;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiBarDeleteReply extends Api {
    public String message;

    protected ApiBarDeleteReply(Handler handler, int what) {
        super(handler, what);
    }

    private static final String API = u("/bar/delreplie");

    public static ApiBarDeleteReply api(String replie_id,
            Handler handler) {
        ApiBarDeleteReply api = new ApiBarDeleteReply(handler,
                Shou65Code.API_BAR_DELETE_REPLY);
        api.putForm("replie_id", replie_id);
        api.post(API, true);
        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        // Same response shape as thread deletion; a missing data object or message key throws
        // JSONException.
        JSONObject dataObj = bodyObj.getJSONObject("data");
        message = dataObj.getString("message");
    }
}

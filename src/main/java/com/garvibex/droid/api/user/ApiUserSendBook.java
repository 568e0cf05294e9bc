/*
 * Submits a booking for a user with a price, a date range, a description and an optional coupon.
 * It reads back only a message from the reply's data object. Nothing from the request is kept on
 * the instance.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserSendBook extends Api {
    private static final String API = u("/user/actusertrade");
    public String message;

    protected ApiUserSendBook(Handler handler) {
        super(handler, Shou65Code.API_USER_SEND_BOOK);
    }

    public static ApiUserSendBook api(String userId, String price, Calendar startDay,
            Calendar endDay, String content, String couponId, Handler handler) {
        ApiUserSendBook api = new ApiUserSendBook(handler);

        // Only the calendar date is sent, in the form year-month-day. For example, 5 March of a
        // year is sent with the month and day padded, as 03 and 05. Any time of day in startDay or
        // endDay is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        api.putForm("user_id", userId);
        api.putForm("price", price);
        api.putForm("start_time", sdf.format(startDay.getTime()));
        api.putForm("end_time", sdf.format(endDay.getTime()));
        api.putForm("desc", content);
        // A null couponId leaves the coupon_id field out. An empty string is still sent as a
        // field.
        if (couponId != null) {
            api.putForm("coupon_id", couponId);
        }
        api.post(API, true);

        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");
        this.message = dataObj.getString("message");
    }
}

/*
 * Fetches a price and a list of coupons for a user id before a booking. The onComplete override
 * reads data.price as a double. It turns each data.coupon entry into a CouponModel with its id,
 * name and price.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.CouponModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserBookPreview extends Api {
    private static final String API = u("/user/getusertrade");
    public double price;
    public CouponModel[] coupons;

    protected ApiUserBookPreview(Handler handler) {
        super(handler, Shou65Code.API_USER_BOOK_PREVIEW);
    }

    /**
     * Unlike most of the other requests here, the userId is only sent as a form field and is not
     * kept on the instance.
     */
    public static ApiUserBookPreview api(String userId, Handler handler) {
        ApiUserBookPreview api = new ApiUserBookPreview(handler);
        api.putForm("user_id", userId);
        api.post(API, true);

        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");
        this.price = dataObj.getDouble("price");
        JSONArray couponArr = dataObj.getJSONArray("coupon");
        // The coupon array matches the reply's length, so a reply with no coupons gives an empty
        // array. A missing coupon key throws JSONException instead.
        this.coupons = new CouponModel[couponArr.length()];
        for (int i = 0; i < couponArr.length(); i++) {
            JSONObject couponObj = couponArr.getJSONObject(i);
            this.coupons[i] = new CouponModel();
            this.coupons[i].id = couponObj.getString("coupon_id");
            this.coupons[i].name = couponObj.getString("coupon_name");
            this.coupons[i].price = couponObj.getDouble("coupon_price");
        }
    }
}

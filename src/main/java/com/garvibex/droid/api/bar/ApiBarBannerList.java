/*
 * Fetches the bar banner list. The static api factory creates the request and posts it at once.
 * onComplete later turns the response's data array into BarBannerModel objects stored in banners,
 * which stays null until then.
 */
package com.garvibex.droid.api.bar;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.BarBannerModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiBarBannerList extends Api {
    public BarBannerModel[] banners;

    protected ApiBarBannerList(Handler handler) {
        super(handler, Shou65Code.API_BAR_BANNER_LIST);
    }

    private static final String API = u("/bar/banner");

    public static ApiBarBannerList api(Handler handler) {
        ApiBarBannerList api = new ApiBarBannerList(handler);
        api.post(API, false);
        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        // Each array entry must carry banner_id as an integer, plus title, image_url, type and
        // value. A missing key throws JSONException and leaves the remaining slots of banners
        // null.
        JSONArray bannerArr = bodyObj.getJSONArray("data");
        banners = new BarBannerModel[bannerArr.length()];
        for (int i = 0; i < bannerArr.length(); i++) {
            JSONObject bannerObj = bannerArr.getJSONObject(i);
            banners[i] = new BarBannerModel();
            banners[i].id = bannerObj.getInt("banner_id");
            banners[i].title = bannerObj.getString("title");
            banners[i].image = bannerObj.getString("image_url");
            banners[i].type = bannerObj.getString("type");
            banners[i].value = bannerObj.getString("value");
        }
    }
}

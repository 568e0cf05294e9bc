/*
 * Fetches one page of the user's own coupons and maps each entry into a CouponModel. The factory
 * adds a page field only for a non-zero page and posts the request. onComplete reads page,
 * page_size, pages and count from "data", then fills coupons in list order. Each entry gets an id,
 * name, price, a usable time range and a used flag.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.CouponModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonCouponHave extends Api {

	private static final String API = u("/center/getcouponmyself");

	public CouponModel[] coupons;
	public int page;
	public int size;
	public int totalSize;
	public int totalPage;

	protected ApiPersonCouponHave(Handler handler, int what) {
		super(handler, what);
	}

	public static ApiPersonCouponHave api(int page, Handler handler) {
		ApiPersonCouponHave api = new ApiPersonCouponHave(handler, Shou65Code.API_PERSON_COUPON_HAVE);
		// Page 0 omits the field, so the request carries no page number.
		if (page != 0) {
			api.putForm("page", page);
		}
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		JSONObject dataObj = bodyObj.getJSONObject("data");
		page = dataObj.getInt("page");
		size = dataObj.getInt("page_size");
		totalPage = dataObj.getInt("pages");
		totalSize = dataObj.getInt("count");
		JSONArray couponArr = dataObj.getJSONArray("list");
		// An empty list gives a zero-length array. A missing key in any entry throws JSONException
		// partway through the fill.
		coupons = new CouponModel[couponArr.length()];
		
		for (int i = 0; i < couponArr.length(); i++) {
			JSONObject couponObj = couponArr.getJSONObject(i);
			coupons[i] = new CouponModel();
			coupons[i].id = couponObj.getString("coupon_id");
			coupons[i].name = couponObj.getString("coupon_name");
			coupons[i].price = couponObj.getDouble("coupon_price");
			coupons[i].startTime = couponObj.getString("used_start_time");
			coupons[i].endTime = couponObj.getString("used_end_time");
			// Any non-zero is_used counts as used. For example, 1 gives true and 0 gives false.
			coupons[i].isUsed = couponObj.getInt("is_used") != 0;
		}
	}

}

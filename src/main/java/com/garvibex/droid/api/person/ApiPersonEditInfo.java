/*
 * Loads the profile shown for editing. The request has no form fields. onComplete reads everything
 * from the response's "data" object: phone and email go into separate fields, the profile goes
 * into a new UserModel with a nested AreaModel, and two account-binding flags become booleans.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonEditInfo extends Api {

	private static final String API = u("/center/geteditcenter");

	public UserModel user;
	public String email;
	public String mobile;
	public boolean isBindWeibo;
	public boolean isBindQq;

	protected ApiPersonEditInfo(Handler handler) {
		super(handler, Shou65Code.API_PERSON_EDIT_CENTER);
	}

	public static ApiPersonEditInfo api(Handler handler) {
		ApiPersonEditInfo api = new ApiPersonEditInfo(handler);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		// A missing key throws JSONException. Fields assigned before that point keep their new
		// values, and later ones keep whatever they held before.
		JSONObject dataObj = bodyObj.getJSONObject("data");
		mobile = dataObj.getString("phone");
		email = dataObj.getString("email");
		user = new UserModel();
		user.nickname = dataObj.getString("user_name");
		user.avatar = dataObj.getString("user_avatar");
		user.sign = dataObj.getString("user_sign");
		user.dreamPlace = dataObj.getString("user_want");
		user.birthYear = dataObj.getInt("birth_year");
		user.birthMonth = dataObj.getInt("birth_month");
		user.birthDay = dataObj.getInt("birth_day");
		user.location = new AreaModel();
		user.location.id = dataObj.getInt("local_id");
		user.location.name = dataObj.getString("local_name");
		// Each flag is true for any non-zero value. For example, is_bind_weibo 1 gives true and 0
		// gives false.
		isBindWeibo = dataObj.getInt("is_bind_weibo") != 0;
		isBindQq = dataObj.getInt("is_bind_qq") != 0;
	}

}

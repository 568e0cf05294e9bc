/*
 * Posts a full profile in one request: nickname, birth year, month and day, gender and area id.
 * Each value is copied onto the instance and also placed in the form. The constructor is public,
 * unlike most classes here. onComplete reads nothing from the body. Gender goes out as
 * "user_gender", not the "gender" key that ApiPersonEditGender uses.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonFillProfile extends Api {

	private static final String API = u("/center/actreginfo");

	public String nickname;
	public int birthYear;
	public int birthMonth;
	public int birthDay;
	public int gender;
	public int localId;
	public String token;

	public ApiPersonFillProfile(Handler handler) {
		super(handler, Shou65Code.API_PERSON_FILL_PROFILE);
	}

	public static ApiPersonFillProfile api(String nickname, int birthYear, int birthMonth, int birthDay, int gender, int localId, Handler handler) {
		ApiPersonFillProfile api = new ApiPersonFillProfile(handler);
		api.nickname = nickname;
		api.birthYear = birthYear;
		api.birthMonth = birthMonth;
		api.birthDay = birthDay;
		api.gender = gender;
		api.localId = localId;
		api.putForm("user_name", nickname);
		api.putForm("birth_year", birthYear);
		api.putForm("birth_month", birthMonth);
		api.putForm("birth_day", birthDay);
		api.putForm("user_gender", gender);
		// Only the numeric area id is sent here, where ApiPersonEditCity takes a whole AreaModel.
		api.putForm("local_id", localId);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

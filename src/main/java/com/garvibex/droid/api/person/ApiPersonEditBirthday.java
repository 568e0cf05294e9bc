/*
 * Sends a new birth date as three integer form fields and keeps the same three values on the
 * instance. onComplete reads nothing from the response body.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonEditBirthday extends Api {

	private static final String API = u("/center/actbirth");

	public int birthYear;
	public int birthMonth;
	public int birthDay;

	protected ApiPersonEditBirthday(Handler handler) {
		super(handler, Shou65Code.API_PERSON_EDIT_BIRTHDAY);
	}

	public static ApiPersonEditBirthday api(int birthYear, int birthMonth, int birthDay, Handler handler) {
		ApiPersonEditBirthday api = new ApiPersonEditBirthday(handler);
		api.birthYear = birthYear;
		api.birthMonth = birthMonth;
		api.birthDay = birthDay;
		// The values are sent exactly as passed. For example, 1990, 5 and 12 go out as
		// birth_year=1990, birth_month=5 and birth_day=12.
		api.putForm("birth_year", birthYear);
		api.putForm("birth_month", birthMonth);
		api.putForm("birth_day", birthDay);
		api.post(API, true);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
	}

}

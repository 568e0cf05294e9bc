/*
 * Asks the server for the latest app version and, once the response is parsed, exposes its code,
 * name, preview text and download URL as public fields. Callers start the request with the static
 * api method and read the fields only after onComplete has run.
 */
package com.garvibex.droid.api.about;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAboutCheckUpdate extends Api {

	private static final String API = u("/about/getlastversion");

	public int versionCode;
	public String versionName;
	public String preview;
	public String url;

	protected ApiAboutCheckUpdate(Handler handler) {
		super(handler, Shou65Code.API_ABOUT_CHECK_UPDATE);
	}

	public static ApiAboutCheckUpdate api(Handler handler) {
		ApiAboutCheckUpdate api = new ApiAboutCheckUpdate(handler);
		api.post(API, false);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		// Every read below throws JSONException if its key is missing, so a partial response stops
		// parsing and leaves the later fields unset.
		JSONObject dataObj = bodyObj.getJSONObject("data");
		versionCode = dataObj.getInt("code");
		versionName = dataObj.getString("name");
		preview = dataObj.getString("perview");
		url = dataObj.getString("url");
	}
}

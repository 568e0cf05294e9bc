/*
 * Fetches the area-code list grouped by initial letter and builds an ordered map from each letter
 * to its AreaCodeModel entries. The static api method starts the request, and onComplete replaces
 * the map when the "data" object arrives.
 */
package com.garvibex.droid.api.auth;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaCodeModel;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAuthAreaCodeList extends Api {
	private static final String API = u("/member/getarea");

	public LinkedHashMap<Character, AreaCodeModel[]> areaCodes;

	protected ApiAuthAreaCodeList(Handler handler) {
		super(handler, Shou65Code.API_AUTH_AREA_CODE_LIST);
	}

	public static ApiAuthAreaCodeList api(Handler handler) {
		ApiAuthAreaCodeList api = new ApiAuthAreaCodeList(handler);
		api.post(API, false);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		JSONObject dataObj = bodyObj.getJSONObject("data");
		// A new map is built on each completion; LinkedHashMap keeps insertion order, and the loop
		// walks 'A' to 'Z', so keys come out alphabetically. For example, data holding "C" then
		// "A" yields A first, then C.
		areaCodes = new LinkedHashMap<Character, AreaCodeModel[]>();
		for (char c = 'A'; c <= 'Z'; c++) {
			String cKey = String.valueOf(c);
			// Letters missing from data are skipped, and keys other than single uppercase letters
			// are never read.
			if (dataObj.has(cKey)) {
				JSONArray areaCodeArr = dataObj.getJSONArray(cKey);
				AreaCodeModel[] areaCodes = new AreaCodeModel[areaCodeArr.length()];
				for (int i = 0; i < areaCodeArr.length(); i++) {
					JSONObject areaCodeObj = areaCodeArr.getJSONObject(i);
					areaCodes[i] = new AreaCodeModel();
					areaCodes[i].id = areaCodeObj.getInt("area_id");
					areaCodes[i].code = areaCodeObj.getInt("area_code");
					areaCodes[i].nameZh = areaCodeObj.getString("name_chn");
					areaCodes[i].nameEn = areaCodeObj.getString("name_eng");
					areaCodes[i].nameSh = areaCodeObj.getString("name_short");
				}
				// "this." is required because the local array of the same name shadows the field.
				this.areaCodes.put(c, areaCodes);
			}
		}
	}
}

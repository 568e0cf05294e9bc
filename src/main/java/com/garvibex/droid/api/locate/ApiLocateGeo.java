/*
 * Resolves a longitude and latitude pair to an area, sending them as lng and lat and keeping the
 * id and name of the first element of the response's "data" array.
 */
package com.garvibex.droid.api.locate;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLocateGeo extends Api {
  private static final String API = u("/local/geo");

  public AreaModel area;

  protected ApiLocateGeo(Handler handler) {
    super(handler, Shou65Code.API_LOCATE_GEO);
  }

  public static ApiLocateGeo api(double longitude, double latitude, Handler handler) {
    ApiLocateGeo api = new ApiLocateGeo(handler);

    api.putForm("lng", longitude);
    api.putForm("lat", latitude);

    api.post(API, false);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    // data is an array here, not an object; only index 0 is used, and an empty array makes
    // getJSONObject throw JSONException.
    JSONObject dataObj = bodyObj.getJSONArray("data").getJSONObject(0);

    area = new AreaModel();
    area.id = dataObj.getInt("local_id");
    area.name = dataObj.getString("name_chn");
  }
}

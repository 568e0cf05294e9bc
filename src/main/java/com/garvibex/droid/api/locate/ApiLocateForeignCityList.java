/*
 * Loads the cities of one foreign country given its local id. api records the id and sends it as
 * local_id; onComplete builds country from the top level of "data" and cities from its "list"
 * array.
 */
package com.garvibex.droid.api.locate;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiLocateForeignCityList extends Api {
  private static final String API = u("/local/abroadcity");

  public int localId;
  public AreaModel country;
  public AreaModel[] cities;

  protected ApiLocateForeignCityList(Handler handler) {
    super(handler, Shou65Code.API_LOCATE_FOREIGN_CITY_LIST);
  }

  public static ApiLocateForeignCityList api(int localId, Handler handler) {
    ApiLocateForeignCityList api = new ApiLocateForeignCityList(handler);

    api.localId = localId;
    api.putForm("local_id", localId);

    api.post(API, false);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    JSONObject dataObj = bodyObj.getJSONObject("data");

    // country gets only an id and a name; its pinyin is not read.
    country = new AreaModel();
    country.id = dataObj.getInt("local_id");
    country.name = dataObj.getString("name_chn");

    JSONArray cityArr = dataObj.getJSONArray("list");
    cities = new AreaModel[cityArr.length()];
    for (int i = 0; i < cityArr.length(); i++) {
      JSONObject cityObj = cityArr.getJSONObject(i);
      cities[i] = new AreaModel();
      cities[i].id = cityObj.getInt("local_id");
      cities[i].name = cityObj.getString("name_chn");
      cities[i].pinyin = cityObj.getString("name_pinyin");
      // Every city here has contain set to false, while countries from ApiLocateForeignList take
      // contain from the response.
      cities[i].contain = false;
    }
  }
}

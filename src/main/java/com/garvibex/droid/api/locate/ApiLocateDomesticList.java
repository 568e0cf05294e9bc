/*
 * Loads the domestic area picker: a list of hot areas and areas grouped by initial letter.
 * onComplete fills hots in response order, then walks the letters A to Z and stores each letter's
 * array in cities under that letter. Every area gets id, Chinese name and pinyin from the same
 * three keys.
 */
package com.garvibex.droid.api.locate;

import android.os.Handler;
import android.util.SparseArray;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiLocateDomesticList extends Api {
  private static final String API = u("/local/internal");

  public AreaModel[] hots;
  /**
   * Keyed by the letter's char code, so 'A' is stored under 65 and 'Z' under 90; letters absent
   * from the response have no entry, and get returns null for them.
   */
  public SparseArray<AreaModel[]> cities;

  protected ApiLocateDomesticList(Handler handler) {
    super(handler, Shou65Code.API_LOCATE_DOMESTIC_LIST);
  }

  public static ApiLocateDomesticList api(Handler handler) {
    ApiLocateDomesticList api = new ApiLocateDomesticList(handler);

    api.post(API, false);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    JSONObject dataObj = bodyObj.getJSONObject("data");

    JSONArray hotArr = dataObj.getJSONArray("hot_list");
    hots = new AreaModel[hotArr.length()];
    for (int i = 0; i < hotArr.length(); i++) {
      JSONObject cityObj = hotArr.getJSONObject(i);
      hots[i] = new AreaModel();
      hots[i].id = cityObj.getInt("local_id");
      hots[i].name = cityObj.getString("name_chn");
      hots[i].pinyin = cityObj.getString("name_pinyin");
    }

    JSONObject citiesObj = dataObj.getJSONObject("city_list");
    cities = new SparseArray<AreaModel[]>();
    // Only the uppercase keys A to Z are looked up; any other key inside city_list is never read.
    for (char key = 'A'; key <= 'Z'; key++) {
      String skey = Character.toString(key);
      // The has check skips letters with no group instead of letting getJSONArray throw.
      if (citiesObj.has(skey)) {
        JSONArray citiesArr = citiesObj.getJSONArray(skey);
        AreaModel[] city = new AreaModel[citiesArr.length()];
        for (int i = 0; i < citiesArr.length(); i++) {
          JSONObject cityObj = citiesArr.getJSONObject(i);
          city[i] = new AreaModel();
          city[i].id = cityObj.getInt("local_id");
          city[i].name = cityObj.getString("name_chn");
          city[i].pinyin = cityObj.getString("name_pinyin");
        }
        cities.put(key, city);
      }
    }
  }
}

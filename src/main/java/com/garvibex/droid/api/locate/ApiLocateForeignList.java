/*
 * Loads the foreign area picker: a list of hot entries and countries grouped by initial letter.
 * onComplete fills hots in response order, then walks the letters A to Z and stores each letter's
 * country array under that letter. Countries additionally carry a contain flag read from the
 * response.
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

public class ApiLocateForeignList extends Api {
  private static final String API = u("/local/abroad");

  public AreaModel[] hots;
  /**
   * Keyed by char code as in ApiLocateDomesticList, so 'C' is stored under 67; missing letters
   * have no entry.
   */
  public SparseArray<AreaModel[]> countries;

  protected ApiLocateForeignList(Handler handler) {
    super(handler, Shou65Code.API_LOCATE_FOREIGN_LIST);
  }

  public static ApiLocateForeignList api(Handler handler) {
    ApiLocateForeignList api = new ApiLocateForeignList(handler);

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

    JSONObject countriesObj = dataObj.getJSONObject("country_list");
    countries = new SparseArray<AreaModel[]>();
    // Only uppercase A to Z are looked up in country_list; the has check skips letters without a
    // group instead of letting getJSONArray throw.
    for (char key = 'A'; key <= 'Z'; key++) {
      String skey = Character.toString(key);
      if (countriesObj.has(skey)) {
        JSONArray countriesArr = countriesObj.getJSONArray(skey);
        AreaModel[] country = new AreaModel[countriesArr.length()];
        for (int i = 0; i < countriesArr.length(); i++) {
          JSONObject cityObj = countriesArr.getJSONObject(i);
          country[i] = new AreaModel();
          country[i].id = cityObj.getInt("local_id");
          country[i].name = cityObj.getString("name_chn");
          country[i].pinyin = cityObj.getString("name_pinyin");
          // Only is_contain_city equal to 1 sets contain; 0 or any other value leaves it false.
          country[i].contain = cityObj.getInt("is_contain_city") == 1;
        }
        countries.put(key, country);
      }
    }
  }
}

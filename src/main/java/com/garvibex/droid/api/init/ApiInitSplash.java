/*
 * Fetches startup screen content with no form fields and stores the title, image_url, type and
 * value strings from the response's "data" object.
 */
package com.garvibex.droid.api.init;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiInitSplash extends Api {
  private static final String API = u("/init/startup");

  public String title;
  public String image;
  public String type;
  public String value;

  protected ApiInitSplash(Handler handler) {
    super(handler, Shou65Code.API_INIT_SPLASH);
  }

  public static ApiInitSplash api(Handler handler) {
    ApiInitSplash api = new ApiInitSplash(handler);

    api.post(API, false);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    JSONObject dataObj = bodyObj.getJSONObject("data");
    title = dataObj.getString("title");
    image = dataObj.getString("image_url");
    type = dataObj.getString("type");
    // getString throws JSONException on a missing key, so a body lacking value leaves title, image
    // and type already set.
    value = dataObj.getString("value");
  }
}

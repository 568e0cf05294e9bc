/*
 * Sends a token to the check endpoint and copies the account details from the response's "data"
 * object into public fields. The token field ends up holding the response's shou_token, not the
 * argument passed to api, which is only sent as a form field.
 */
package com.garvibex.droid.api.init;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiInitCheckToken extends Api {
  private static final String API = u("/init/checktoken");

  public String type;
  public String token;
  public String userId;
  public String hxUser;
  public String hxPass;

  protected ApiInitCheckToken(Handler handler) {
    super(handler, Shou65Code.API_INIT_CHECK_TOKEN);
  }

  public static ApiInitCheckToken api(String token, Handler handler) {
    ApiInitCheckToken api = new ApiInitCheckToken(handler);

    api.putForm("token", token);

    api.post(API, false);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    JSONObject dataObj = bodyObj.getJSONObject("data");
    type = dataObj.getString("type");
    // getString throws JSONException on a missing key, so fields after the first missing one stay
    // null.
    token = dataObj.getString("shou_token");
    userId = dataObj.getString("user_id");
    hxUser = dataObj.getString("huanxin_id");
    hxPass = dataObj.getString("huanxin_pwd");
  }
}

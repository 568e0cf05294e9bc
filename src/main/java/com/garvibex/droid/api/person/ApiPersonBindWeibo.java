/*
 * Sends an openid and access token to the actbindsn endpoint and keeps the message string from the
 * response's "data" object.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonBindWeibo extends Api {
  private static final String API = u("/center/actbindsn");

  public String message;

  protected ApiPersonBindWeibo(Handler handler) {
    super(handler, Shou65Code.API_PERSON_BIND_WEIBO);
  }

  public static ApiPersonBindWeibo api(String openId, String accessToken, Handler handler) {
    ApiPersonBindWeibo api = new ApiPersonBindWeibo(handler);

    api.putForm("openid", openId);
    api.putForm("access_token", accessToken);

    api.post(API, true);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    // getJSONObject and getString throw JSONException if data or message is missing, leaving
    // message null.
    message = bodyObj.getJSONObject("data").getString("message");
  }
}

/*
 * Binds an email address by sending it with a captcha as form fields; onComplete reads nothing
 * from the response.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonBindEmail extends Api {
  private static final String API = u("/center/actemail");

  protected ApiPersonBindEmail(Handler handler) {
    super(handler, Shou65Code.API_PERSON_BIND_EMAIL);
  }

  /**
   * Neither email nor captcha is stored on the instance; they are only sent.
   */
  public static ApiPersonBindEmail api(String email, String captcha, Handler handler) {
    ApiPersonBindEmail api = new ApiPersonBindEmail(handler);

    api.putForm("email", email);
    api.putForm("captcha", captcha);

    api.post(API, true);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {}
}

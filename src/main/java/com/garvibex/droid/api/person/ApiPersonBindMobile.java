/*
 * Binds a phone number by sending the area code, number and captcha as form fields; onComplete
 * reads nothing from the response.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonBindMobile extends Api {
  private static final String API = u("/center/actphone");

  public int areaCode;
  public String mobile;

  protected ApiPersonBindMobile(Handler handler) {
    super(handler, Shou65Code.API_PERSON_BIND_MOBILE);
  }

  public static ApiPersonBindMobile api(int areaCode, String mobile, String captcha,
      Handler handler) {
    ApiPersonBindMobile api = new ApiPersonBindMobile(handler);

    // areaCode and mobile stay on the instance after sending, while captcha is sent but not
    // stored.
    api.areaCode = areaCode;
    api.mobile = mobile;

    api.putForm("area_code", areaCode);
    api.putForm("phone", mobile);
    api.putForm("captcha", captcha);

    api.post(API, true);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {}
}

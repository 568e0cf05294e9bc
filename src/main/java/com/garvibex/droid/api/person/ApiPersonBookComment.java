/*
 * Posts a comment on a trade with the user id, trade id and message text, then replaces message
 * with the response's data.message. Only tradeId is stored before the request; userId is sent but
 * never kept.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonBookComment extends Api {
  private static final String API = u("/center/actjudge");

  public String tradeId;
  public String message;

  protected ApiPersonBookComment(Handler handler) {
    super(handler, Shou65Code.API_PERSON_BOOK_COMMENT);
  }

  /**
   * The message argument is sent but not stored, so the message field stays null until onComplete
   * fills it from the response.
   */
  public static ApiPersonBookComment api(String userId, String tradeId, String message, Handler handler) {
    ApiPersonBookComment api = new ApiPersonBookComment(handler);

    api.tradeId = tradeId;

    api.putForm("user_id", userId);
    api.putForm("trade_id", tradeId);
    api.putForm("message", message);

    api.post(API, true);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    message = bodyObj.getJSONObject("data").getString("message");
  }
}

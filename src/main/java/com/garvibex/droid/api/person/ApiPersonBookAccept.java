/*
 * Accepts a trade by sending its id as trade_id; the id stays on the instance and the response
 * body is not read.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form carries nothing but trade_id, with the same shape as ApiPersonBookIgnore.
 */
public class ApiPersonBookAccept extends Api {
  private static final String API = u("/center/acttradeaccept");

  public String tradeId;

  protected ApiPersonBookAccept(Handler handler) {
    super(handler, Shou65Code.API_PERSON_BOOK_ACCEPT);
  }

  public static ApiPersonBookAccept api(String tradeId, Handler handler) {
    ApiPersonBookAccept api = new ApiPersonBookAccept(handler);

    api.tradeId = tradeId;

    api.putForm("trade_id", tradeId);

    api.post(API, true);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {}
}

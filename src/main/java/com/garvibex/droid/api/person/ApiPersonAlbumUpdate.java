/*
 * Submits an ordered list of picture ids for the album as indexed form fields, reading nothing
 * back.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonAlbumUpdate extends Api {
  private static final String API = u("/center/actpic");

  protected ApiPersonAlbumUpdate(Handler handler) {
    super(handler, Shou65Code.API_PERSON_ALBUM_UPDATE);
  }

  public static ApiPersonAlbumUpdate api(List<String> attachIds, Handler handler) {
    ApiPersonAlbumUpdate api = new ApiPersonAlbumUpdate(handler);

    // Indexes follow list position, so ["a","b"] becomes pic_id_array[0]=a and pic_id_array[1]=b;
    // an empty list sends no picture ids at all.
    for (int i = 0; i < attachIds.size(); i++) {
      String attach = attachIds.get(i);
      api.putForm("pic_id_array[" + i + "]", attach);
    }

    api.post(API, true);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {}
}

/*
 * Fetches the current user's album pictures with no form fields and turns the response into
 * AttachModel entries holding a picture id and an image URL.
 */
package com.garvibex.droid.api.person;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AttachModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonAlbumInfo extends Api {
  private static final String API = u("/center/geteditpic");

  public AttachModel[] attaches;

  protected ApiPersonAlbumInfo(Handler handler) {
    super(handler, Shou65Code.API_PERSON_ALBUM_INFO);
  }

  public static ApiPersonAlbumInfo api(Handler handler) {
    ApiPersonAlbumInfo api = new ApiPersonAlbumInfo(handler);

    api.post(API, true);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    // Here data is itself the array of pictures, with no paging wrapper; an empty array gives an
    // empty attaches array rather than null.
    JSONArray attachArr = bodyObj.getJSONArray("data");
    attaches = new AttachModel[attachArr.length()];
    for (int i = 0; i < attachArr.length(); i++) {
      JSONObject attachObj = attachArr.getJSONObject(i);
      attaches[i] = new AttachModel();
      // Picture ids stay strings, as ApiPersonAlbumUpdate sends them back as strings.
      attaches[i].id = attachObj.getString("pic_id");
      attaches[i].url = attachObj.getString("image_url");
    }
  }
}

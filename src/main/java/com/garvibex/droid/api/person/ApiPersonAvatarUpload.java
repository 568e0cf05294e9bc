/*
 * Uploads a new avatar as a multipart request. api compresses bitmap to JPEG at quality 75 in
 * memory, wraps the bytes in an input stream and adds it as the avatar_image part with the current
 * token; the response body is not read.
 */
package com.garvibex.droid.api.person;

import android.graphics.Bitmap;
import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPersonAvatarUpload extends Api {
  private static final String API = u("/center/actavatar");

  private InputStream is;
  public Bitmap bitmap;
  /**
   * Kept on the instance only; small is never compressed or sent here.
   */
  public Bitmap small;

  protected ApiPersonAvatarUpload(Handler handler) {
    super(handler, Shou65Code.API_PERSON_AVATAR_UPLOAD);
  }

  public static ApiPersonAvatarUpload api(Bitmap bitmap, Bitmap small, Handler handler) {
    ApiPersonAvatarUpload api = new ApiPersonAvatarUpload(handler);

    api.bitmap = bitmap;
    api.small = small;

    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);

    api.is = new ByteArrayInputStream(os.toByteArray());

    api.putPart("avatar_image", api.is);
    // The token is read from Shou65Application when api runs and is sent as a part alongside the
    // image.
    api.putPart("shou_token", Shou65Application.getToken().token);

    api.post(API, false);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {}
}

/*
 * Uploads one album picture as a multipart request and records the picture id given back. api
 * compresses bitmap to JPEG at quality 75 in memory, wraps the bytes in an input stream and adds
 * it as the image part along with the current token. onComplete reads data.pic_id into attachId.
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

public class ApiPersonAlbumUpload extends Api {
  private static final String API = u("/center/uploadpic");

  private InputStream is;
  public Bitmap bitmap;
  /**
   * Kept on the instance only; small is never compressed or sent here.
   */
  public Bitmap small;
  public String attachId;

  protected ApiPersonAlbumUpload(Handler handler) {
    super(handler, Shou65Code.API_PERSON_ALBUM_UPLOAD);
  }

  public static ApiPersonAlbumUpload api(Bitmap bitmap, Bitmap small, Handler handler) {
    ApiPersonAlbumUpload api = new ApiPersonAlbumUpload(handler);

    api.bitmap = bitmap;
    api.small = small;

    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    // The whole JPEG is built in memory before the request starts, so the stream below holds a
    // complete copy of the bytes.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);

    api.is = new ByteArrayInputStream(os.toByteArray());

    api.putPart("image", api.is);
    // The token is read from Shou65Application when api runs and is sent as a part, not a form
    // field.
    api.putPart("shou_token", Shou65Application.getToken().token);

    api.post(API, false);
    return api;
  }

  @Override
  protected void onComplete(JSONObject bodyObj) throws JSONException {
    attachId = bodyObj.getJSONObject("data").getString("pic_id");
  }
}

/*
 * Uploads one image as a multipart request. api compresses bitmap to JPEG and sends the bytes and
 * the current token as parts. onComplete stores the server's atta_id in attachId.
 */
package com.garvibex.droid.api.bar;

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

public class ApiBarUploadAttach extends Api {
    /**
     * small is only kept on the object for the caller; it is not compressed or sent.
     */
    public Bitmap bitmap, small;
    public String attachId;
    private InputStream is;

    protected ApiBarUploadAttach(Handler handler) {
        super(handler, Shou65Code.API_BAR_UPLOAD_ATTACH);
    }

    private static final String API = u("/bar/uploadpic");

    public static ApiBarUploadAttach api(Bitmap bitmap, Bitmap small,
            Handler handler) {
        ApiBarUploadAttach api = new ApiBarUploadAttach(handler);
        api.bitmap = bitmap;
        api.small = small;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 75 of 100; the whole encoded image is held in memory before the request is
        // built.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
        api.is = new ByteArrayInputStream(os.toByteArray());
        api.putPart("image", api.is);
        // multipart upload carries the token as a part
        api.putPart("shou_token",
                Shou65Application.getToken().token);
        api.post(API, false);
        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        // The id sits directly under data; a missing key throws JSONException and attachId stays
        // null.
        attachId = bodyObj.getJSONObject("data").getString("atta_id");
    }

}

/*
 * Uploads an identity image with a name, type and code as multipart parts, together with the
 * current session token. The response body is not read.
 */
package com.garvibex.droid.api.auth;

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

public class ApiAuthSend extends Api {

	private static String API = u("/center/actident");

	/**
	 * Holds the JPEG bytes handed to putPart, so the stream lives as long as this instance.
	 */
	private InputStream is;

	protected ApiAuthSend(Handler handler, int what) {
		super(handler, what);
	}

	public static ApiAuthSend api(String name, int type, String code, Bitmap image, Handler handler) {
		ApiAuthSend api = new ApiAuthSend(handler, Shou65Code.API_AUTH_SEND);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The bitmap is encoded as JPEG at quality 75 into memory, then wrapped in a stream for
		// the image part.
		image.compress(Bitmap.CompressFormat.JPEG, 75, os);
		api.is = new ByteArrayInputStream(os.toByteArray());
		api.putPart("image", api.is);
		api.putPart("true_name", name);
		api.putPart("ident_type", type);
		api.putPart("ident_code", code);
		// getToken() must return a non-null object here, or the dereference throws
		// NullPointerException before post runs.
		api.putPart("shou_token", Shou65Application.getToken().token);
		api.post(API, false);
		return api;
	}

	@Override
	protected void onComplete(JSONObject bodyObj) throws JSONException {
		// nop
	}
}

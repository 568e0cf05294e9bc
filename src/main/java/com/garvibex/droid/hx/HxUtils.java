/*
 * Builds a short one-line summary of an EMMessage from its type, using string resources for
 * non-text messages and the body text for text ones; a null message or an unhandled type gives an
 * empty string rather than null.
 */
package com.garvibex.droid.hx;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garvibex.droid.R;

public class HxUtils {
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message == null)
			return "";

		String digest = null;
		switch (message.getType()) {
		case LOCATION:
			// Received locations format the sender's id into the resource string; any other
			// direction gets the plain prefix.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = context.getString(R.string.hx_type_location_receive,
						message.getFrom());
			} else {
				digest = context.getString(R.string.hx_type_location_prefix);
			}
			break;
		case IMAGE:
			digest = context.getString(R.string.hx_type_picture);
			break;
		case VIDEO:
			digest = context.getString(R.string.hx_type_video);
			break;
		case VOICE:
			digest = context.getString(R.string.hx_type_voice);
			break;
		case FILE:
			digest = context.getString(R.string.hx_type_file);
			break;
		case TXT:
			// Text carrying a true is_voice_cell attribute gets a resource label before its body;
			// a missing attribute counts as false.
			if (!message.getBooleanAttribute("is_voice_cell", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = context.getString(R.string.hx_type_video_cell)
						+ txtBody.getMessage();
			}
			break;
		}
		if (digest == null)
			digest = "";
		return digest;
	}
}

/*
 * Sends asynchronous results back to MessageChatActivity, writing its fields and adapter directly.
 * A successful user-info reply sets the peer, nickname and avatar; a finished avatar image is
 * processed once and then matched by URL against both the peer's and the current user's avatar
 * address, so a single image can update either side.
 */
package com.garvibex.droid.activity.message.chat;

import android.graphics.Bitmap;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.user.ApiUserHxInfo;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class MessageChatHandler extends BaseHandler<MessageChatActivity> {
	protected MessageChatHandler(MessageChatActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(MessageChatActivity activity, int what, int ret,
			int arg, Object object) {
		switch (what) {
		case Shou65Code.API_USER_HX_INFO:
			ApiUserHxInfo api = (ApiUserHxInfo) object;
			switch (ret) {
			// Only a ret of 0 is handled; any other result leaves mRemoteUser null and the screen
			// unchanged.
			case 0:
				activity.mRemoteUser = api.user;
				activity.tvNickname.setText(api.user.nickname);
				String uAvatar = api.user.avatar + "/big.jpg";
				// Passing this handler means a null return comes back later as an IMAGE_AVATAR
				// message.
				Bitmap bAvatar = activity.mImageLoader.getAvatar(uAvatar, this);
				if (bAvatar != null) {
					bAvatar = ImageFactory
							.getRadiusImage(bAvatar, 0.5f, 0.5f);
					activity.apMessage.setRemoteUserAvatar(bAvatar);
					activity.apMessage.notifyDataSetChanged();
				}
				break;
			}
			break;
		case Shou65Code.IMAGE_AVATAR:
			ImageAsyncTask task = (ImageAsyncTask) object;
			Bitmap bAvatarTemp = ImageFactory.getRadiusImage(task.bitmap,
					0.5f, 0.5f);
			if (activity.mRemoteUser != null) {
				String uAvatarTemp = activity.mRemoteUser.avatar + "/big.jpg";
				// Compares against the same avatar + "/big.jpg" form used when requesting, so only
				// the peer's requested image matches.
				if (task.url.equals(uAvatarTemp)) {
					activity.apMessage.setRemoteUserAvatar(bAvatarTemp);
					activity.apMessage.notifyDataSetChanged();
				}
			}
			if (Shou65Application.getCurrentUser() != null) {
				String uLocalUserAvatar = Shou65Application.getCurrentUser().avatar
						+ "/big.jpg";
				if (uLocalUserAvatar.equals(task.url)) {
					activity.apMessage.setLocalUserAvatar(bAvatarTemp);
					activity.apMessage.notifyDataSetChanged();
				}
			}
			break;
		}
	}
}

/*
 * Applies asynchronous results to MessageFragment. A received chat-user profile is stored in
 * mUsers and the list is refreshed. A finished avatar download is rounded and set on each visible
 * row whose avatar tag equals the task's url.
 */
package com.garvibex.droid.fragment.message;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garvibex.droid.R;
import com.garvibex.droid.api.user.ApiUserHxInfo;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.fragment.FragmentHandler;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class MessageHandler extends FragmentHandler<MessageFragment> {
	
	protected MessageHandler(MessageFragment fragment) {
		super(fragment);
	}
	
	@Override
	protected void handle(int what, int ret, int arg, Object object) {
		switch (what) {
		// 对方资料
		case Shou65Code.API_USER_HX_INFO:{
			ApiUserHxInfo api = (ApiUserHxInfo) object;
			if (ret == 0) {
				fragment.mUsers.put(api.hxUser, api.user);
				fragment.refresh();
			}
			break;
		}
		// 头像下载完成
		case Shou65Code.IMAGE_AVATAR:{
			ImageAsyncTask task = (ImageAsyncTask) object;
			// Skipped when the download failed or the view is gone, so the rows keep the default
			// image.
			if (task.bitmap != null && fragment.view != null) {
				Bitmap bAvatar = ImageFactory.getRadiusImage(task.bitmap, 0.5f, 0.5f);
				// Only rows on screen are checked; rows bound later ask the image loader again in
				// getView.
				for (int i = 0; i < fragment.lvMessage.getChildCount(); i++) {
					ImageView ivAvatar = (ImageView) fragment.lvMessage.getChildAt(i).findViewById(R.id.iv_avatar);
					if (task.url.equals(ivAvatar.getTag())) {
						ivAvatar.setImageBitmap(bAvatar);
					}
				}
			}
			break;
		}
		}
	}
}

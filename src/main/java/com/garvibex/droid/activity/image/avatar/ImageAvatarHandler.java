/*
 * Delivers finished avatar loads to ImageAvatarActivity. Only IMAGE_AVATAR messages are handled,
 * and a result with no bitmap is ignored. A bitmap is applied only while its URL still equals the
 * tag on the activity's image view, so a stale load cannot replace the image shown.
 */
package com.garvibex.droid.activity.image.avatar;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.application.Shou65Code;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.view.ScanImageView;

public class ImageAvatarHandler extends BaseHandler<ImageAvatarActivity>{

	protected ImageAvatarHandler(ImageAvatarActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(ImageAvatarActivity activity, int what, int ret, int arg,Object data) {
		switch (what) {
		case Shou65Code.IMAGE_AVATAR:
			ImageAsyncTask task=(ImageAsyncTask)data;
			if(task.bitmap!=null){
				ScanImageView siImage=activity.siImage;
				if(task.url.equals(siImage.getTag())){
					siImage.setImageBitmap(task.bitmap);
				}
			}
			break;
		}
	}
	
}

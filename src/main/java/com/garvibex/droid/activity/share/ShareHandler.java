/*
 * Completes ShareActivity's deferred share-image load. On an IMAGE_AD message it clips the loaded
 * bitmap to 80x80 into mImage, using the launcher icon instead when no bitmap came back. It then
 * clears isLoading so checkBitmap lets shares through.
 */
package com.garvibex.droid.activity.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.application.Shou65Code;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class ShareHandler extends BaseHandler<ShareActivity> {

    protected ShareHandler(ShareActivity activity) {
        super(activity);
    }

    @Override
    protected void handle(ShareActivity activity, int what, int ret, int arg, Object object) {
        switch (what) {

        case Shou65Code.IMAGE_AD:
            // The loader's task object carries the result. A null bitmap falls back to the same
            // launcher icon that onCreate uses when no image URL is given.
            ImageAsyncTask task = (ImageAsyncTask) object;
            if (task.bitmap != null) {
                activity.mImage = ImageFactory.getCenterClipImage(task.bitmap, 80, 80);

            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                activity.mImage = ImageFactory.getCenterClipImage(bitmap, 80, 80);
            }

            // Cleared on both branches, so a load that produced no bitmap still leaves mImage set
            // and nothing pending.
            activity.isLoading = false;
            break;
        }
    }

}

/*
 * Receives asynchronous results for PersonFragment and applies them to it. A loaded avatar bitmap
 * is rounded and set on the avatar view, and a successful album-info response replaces the
 * fragment's attaches array.
 */
package com.garvibex.droid.fragment.person;

import android.graphics.Bitmap;

import com.garvibex.droid.api.person.ApiPersonAlbumInfo;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.fragment.FragmentHandler;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class PersonHandler extends FragmentHandler<PersonFragment> {

  protected PersonHandler(PersonFragment fragment) {
    super(fragment);
  }

  @Override
  protected void handle(final int what, final int ret, final int arg, final Object object) {
    switch (what) {
      case Shou65Code.IMAGE_AVATAR:
        // avatar image loaded
        final ImageAsyncTask task = (ImageAsyncTask) object;
        if (task.bitmap != null) {
          Bitmap bitmap = ImageFactory.getRadiusImage(task.bitmap, 0.5f, 0.5f);
          fragment.ivAvatar.setImageBitmap(bitmap);
        }
        break;
      case Shou65Code.API_PERSON_ALBUM_INFO:
        // album info result
        final ApiPersonAlbumInfo api = (ApiPersonAlbumInfo) object;
        switch (ret) {
          // Only ret 0 stores the result. Any other code keeps the attaches from an earlier
          // response, or null if none has arrived.
          case 0:
            fragment.attaches = api.attaches;
            break;
        }
        break;
    }
  }
}

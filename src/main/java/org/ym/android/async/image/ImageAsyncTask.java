/*
 * Pairs a URL with the bitmap loaded from it.
 */
package org.ym.android.async.image;

import android.graphics.Bitmap;

public class ImageAsyncTask {
  public String url;
  public Bitmap bitmap;    // 载入失败时为 null
}

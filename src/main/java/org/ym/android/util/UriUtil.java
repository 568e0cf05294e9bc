/*
 * A single static helper that turns a Uri into a path string.
 */
package org.ym.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {

  // file 直接取路径，content 从 MediaStore 的 DATA 列取；取不到返回 null
  public static String getPath(Context context, Uri uri) {
    if ("file".equals(uri.getScheme())) return uri.getPath();
    String path = null;
    // Only the DATA column is requested, so index 0 is that column, and only the first row is
    // read. The cursor is closed whether or not a row was found.
    Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) path = cursor.getString(0);
      cursor.close();
    }
    return path;
  }
}

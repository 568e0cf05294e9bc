/*
 * Loads images by URL into a map of Cache holders. getImage is called on the main thread and
 * returns the existing holder, or creates one and starts a daemon thread. That thread decodes the
 * adapter's cache file if it exists; otherwise it first downloads the adapter's URL into a .tmp
 * file and renames it. Decoding uses a power-of-two sample size. Progress and the result are
 * posted to the main looper, where the holder is filled or, on failure, removed from the map so a
 * later call retries.
 */
package org.ym.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.ym.android.async.image.ImageAsync;
import org.ym.android.async.image.ImageAsyncMd5;

public class ImageManager {

  /**
   * Read and written only in getImage and in the main-thread Runnable, so it stays single-threaded
   * as long as getImage runs on the main thread.
   */
  private final Map<String, Cache> mCaches = new HashMap<>();
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());

  public interface TaskCallback {
    void onImageLoading(String url, int what, int readLen, int totalLen);

    void onImageLoaded(String url, int what, Bitmap bitmap);
  }

  public interface UriAdapter {
    // 由图片地址和需要的尺寸得出下载地址
    String getImageUrl(String address, int outWidth, int outHeight, int desScaleWidth, int desScaleHeight, boolean isPict);

    File getCacheFile(String address);
  }

  public static abstract class BaseUriAdapter implements UriAdapter {
    private final File mCacheDir;

    public BaseUriAdapter(Context context, String cacheDir) {
      // cacheDir is appended to the returned string with no separator added, so one of the two
      // must supply it.
      mCacheDir = new File(new ImageAsync.ImageFile(context).getAvailableDir() + cacheDir);
    }

    @Override
    public File getCacheFile(String address) {
      // Uses the 32-digit MD5 of the address, so one address always maps to the same file.
      return new File(mCacheDir, Md5.md5(address, 32));
    }

    public static class Md5 extends ImageAsyncMd5 {
    }
  }

  /**
   * Returned at once. mImage is set later on the main thread, so isLoaded stays false until the
   * load finishes and stays false after a failed load.
   */
  public static class Cache {
    private Bitmap mImage;

    public boolean isLoaded() {
      return mImage != null;
    }

    public Bitmap getImage() {
      return mImage;
    }
  }

  // 在主线程调用；未载入时在后台下载（回调进度）、按 width x height 解码，完成后在主线程回调
  public Cache getImage(final String url, final int width, final int height, final boolean isPict, final Bitmap.Config config,
                        final UriAdapter adapter, final TaskCallback callback, final int what) {
    Cache cache = mCaches.get(url);
    // A load still in progress also returns its holder here. Later calls for the same URL share
    // that download, and their size, config, adapter and callback are not used.
    if (cache != null) return cache;
    final Cache newCache = new Cache();
    mCaches.put(url, newCache);

    Thread thread = new Thread() {
      @Override
      public void run() {
        File file = adapter.getCacheFile(url);
        // An existing cache file is decoded without downloading; otherwise the download must
        // succeed first. The adapter gets width and height both as output and as scale sizes.
        final Bitmap bitmap = file.exists()
            || download(adapter.getImageUrl(url, width, height, width, height, isPict), file, url, callback, what)
            ? decode(file, width, height, config) : null;
        if (bitmap == null) file.delete();    // 解不开的缓存文件删去，下次重新下载
        mMainHandler.post(new Runnable() {
          @Override
          public void run() {
            newCache.mImage = bitmap;
            if (bitmap == null) mCaches.remove(url);    // 失败时下次重新载入
            if (callback != null) callback.onImageLoaded(url, what, bitmap);
          }
        });
      }
    };
    // Daemon, so a pending load does not keep the process's JVM from exiting.
    thread.setDaemon(true);
    thread.start();
    return newCache;
  }

  private boolean download(String address, File file, final String url, final TaskCallback callback, final int what) {
    // The body goes to a .tmp name and is renamed only after a full read, so the cache file never
    // holds a partial download. mkdirs creates the cache directory on first use.
    File temp = new File(file.getPath() + ".tmp");
    file.getParentFile().mkdirs();
    try {
      URLConnection connection = new URL(address).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      // This is -1 when the server sends no length, and -1 is passed through as totalLen.
      final int total = connection.getContentLength();
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
        byte[] buffer = new byte[8192];
        int read = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, n);
          read += n;
          // Copied into a final local because the Runnable runs later. Progress is posted once per
          // chunk of up to 8192 bytes.
          final int readLen = read;
          if (callback != null) {
            mMainHandler.post(new Runnable() {
              @Override
              public void run() {
                callback.onImageLoading(url, what, readLen, total);
              }
            });
          }
        }
      }
    } catch (IOException e) {
      // Any IO failure removes the partial temp file and returns false, so getImage reports a null
      // bitmap.
      temp.delete();
      return false;
    }
    // If the rename fails, decode is skipped and the load counts as failed.
    return temp.renameTo(file);
  }

  // 按需要的尺寸取采样率解码
  private static Bitmap decode(File file, int width, int height, Bitmap.Config config) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // This pass only fills outWidth and outHeight. For a file that is not an image they are -1,
    // and the second decode returns null.
    BitmapFactory.decodeFile(file.getPath(), options);
    options.inSampleSize = 1;
    // The sample size doubles while halving once more still stays at or above the requested size
    // on both sides. Example: 2000x1500 for 400x300 reaches 2 (1000x750) and then 4 (500x375); 8
    // would give 250 wide, so it stops at 4.
    while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
      options.inSampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    // Without a config, BitmapFactory keeps its default.
    if (config != null) options.inPreferredConfig = config;
    return BitmapFactory.decodeFile(file.getPath(), options);
  }
}

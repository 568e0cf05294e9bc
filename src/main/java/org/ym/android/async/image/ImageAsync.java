/*
 * Loads images by url through a memory cache, a disk cache and a background download. loadImage
 * returns at once from memory or from the cached file. Otherwise it queues a job on one daemon
 * thread that downloads into the disk cache, decodes the file and posts an ImageAsyncTask with the
 * url and bitmap (null on failure) to the caller's handler. close stops the queue and empties the
 * memory cache; the files on disk stay.
 */
package org.ym.android.async.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAsync {

  private final ImageFile mImageFile;
  private final String mCacheDir;
  /**
   * Sized in bytes: one sixteenth of the maximum heap, with each bitmap weighed by its byte count.
   */
  private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
    @Override
    protected int sizeOf(String key, Bitmap value) {
      return value.getByteCount();
    }
  };
  /**
   * A single thread runs the jobs in queue order, so two downloads never run at once; as a daemon
   * it does not keep the process alive.
   */
  private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r);
    thread.setDaemon(true);
    return thread;
  });

  public ImageAsync(Context context, String cacheDir) {
    mImageFile = new ImageFile(context);
    mCacheDir = cacheDir;
  }

  public ImageFile getImageFile() {
    return mImageFile;
  }

  public void close() {
    mExecutor.shutdownNow();
    mMemoryCache.evictAll();
  }

  // 有缓存（内存、磁盘）时直接返回，否则返回 null 并在后台下载，完成后向 handler 发送 what
  public Bitmap loadImage(final String url, final Handler handler, final int what) {
    // Cache files live under the available root plus cacheDir, named by an md5 of the url.
    final File file = new File(mImageFile.getAvailableDir() + File.separator + mCacheDir, ImageAsyncMd5.md5(url, 32));
    Bitmap bitmap = mMemoryCache.get(url);
    if (bitmap == null && file.exists()) bitmap = decode(url, file);
    if (bitmap != null) return bitmap;

    mExecutor.execute(new Runnable() {
      @Override
      public void run() {
        ImageAsyncTask task = new ImageAsyncTask();
        task.url = url;
        // Checks the file again because an earlier queued job for the same url may have saved it
        // in the meantime.
        if (file.exists() || download(url, file)) task.bitmap = decode(url, file);
        if (handler != null) {
          handler.obtainMessage(what, task).sendToTarget();
        }
      }
    });
    return null;
  }

  private Bitmap decode(String url, File file) {
    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
    if (bitmap != null) mMemoryCache.put(url, bitmap);
    else file.delete();    // 损坏的缓存文件，下次重新下载
    return bitmap;
  }

  private static boolean download(String url, File file) {
    // The body goes to a .tmp file that is renamed only after it is fully read, so a partial
    // download never appears under the cache name loadImage tests.
    File temp = new File(file.getPath() + ".tmp");
    file.getParentFile().mkdirs();
    try {
      URLConnection connection = new URL(url).openConnection();
      // 15 s to connect and 30 s per read; a timeout throws an IOException, which returns false.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, n);
        }
      }
    } catch (IOException e) {
      temp.delete();
      return false;
    }
    // The result of the rename is the result of the download.
    return temp.renameTo(file);
  }

  public static class ImageFile {
    private final Context mContext;

    public ImageFile(Context context) {
      mContext = context;
    }

    // 可用的缓存根目录：有 SD 卡时用 SD 卡，否则用应用缓存目录
    public String getAvailableDir() {
      // Uses the external storage root when it is mounted, and the app's own cache directory
      // otherwise.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
      }
      return mContext.getCacheDir().getAbsolutePath();
    }
  }
}

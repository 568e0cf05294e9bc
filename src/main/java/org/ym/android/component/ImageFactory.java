/*
 * Static helpers that take a Bitmap and return a reshaped one: rounded corners drawn through a
 * clamped BitmapShader, centered square or aspect crops, proportional scaling, and a separable box
 * blur. None of them keep state. getZoomImage(int, int) computes a fit scale and hands it to the
 * float version. getBlurImage runs the private blur pass twice over one pixel array, first along
 * rows and then along columns.
 */
package org.ym.android.component;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class ImageFactory {

  // 圆角图：rx、ry 为圆角半径占宽、高的比例，0.5 时为圆形；下载失败时 bitmap 为 null
  public static Bitmap getRadiusImage(Bitmap bitmap, float rx, float ry) {
    if (bitmap == null) return null;
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    // The shader paints the source inside the rounded rect, which matches the bitmap size, so
    // nothing is stretched. Example: 200x100 with rx = ry = 0.5 gives radii 100 and 50, which is a
    // full ellipse.
    new Canvas(output).drawRoundRect(new RectF(0, 0, w, h), w * rx, h * ry, paint);
    return output;
  }

  // 居中裁成正方形
  public static Bitmap getSquareImage(Bitmap bitmap) {
    int w = bitmap.getWidth(), h = bitmap.getHeight(), size = Math.min(w, h);
    // Example: 300x200 gives size 200 and origin (50, 0).
    return Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
  }

  // 按 width:height 居中裁剪，并缩放为 width x height
  public static Bitmap getCenterClipImage(Bitmap bitmap, int width, int height) {
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    // The larger ratio makes the scaled source cover the target in both directions, so the source
    // crop cw x ch has the target's aspect. Example: 400x300 into 100x100 gives scale max(0.25,
    // 0.333), a 300x300 crop at (50, 0).
    float scale = Math.max((float) width / w, (float) height / h);
    int cw = Math.round(width / scale), ch = Math.round(height / scale);
    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // FILTER_BITMAP_FLAG smooths the scaling from the crop rect into the output rect.
    new Canvas(output).drawBitmap(bitmap, new Rect((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2),
        new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
    return output;
  }

  // 按比例缩放
  public static Bitmap getZoomImage(Bitmap bitmap, float scale) {
    // Sizes are rounded. A scale that rounds a side to 0 makes createScaledBitmap throw.
    return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
        Math.round(bitmap.getHeight() * scale), true);
  }

  // 等比缩放到 width x height 之内
  public static Bitmap getZoomImage(Bitmap bitmap, int width, int height) {
    // The smaller ratio keeps the aspect and fits both bounds. Example: 400x300 into 200x200 gives
    // scale 0.5 and a 200x150 result.
    return getZoomImage(bitmap, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
  }

  // 模糊：radius 为均值模糊半径（像素），先横向后纵向
  public static Bitmap getBlurImage(Bitmap bitmap, int radius) {
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    // Horizontal pass: each row is a line of w pixels one index apart, and rows start w apart.
    blur(pixels, w, h, 1, w, radius);
    // Vertical pass: each column is a line of h pixels w apart, and columns start 1 apart. It
    // reads the values already blurred by rows.
    blur(pixels, h, w, w, 1, radius);
    Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    output.setPixels(pixels, 0, w, 0, 0, w, h);
    return output;
  }

  // lines 条长为 len 的像素线，线内间距 step，线间距 next
  private static void blur(int[] pixels, int len, int lines, int step, int next, int radius) {
    // A copy of the current line, so every average reads the line's values from before this pass
    // rather than values already written back into pixels.
    int[] line = new int[len];
    for (int l = 0; l < lines; l++) {
      int base = l * next;
      for (int i = 0; i < len; i++) line[i] = pixels[base + i * step];
      for (int i = 0; i < len; i++) {
        // The window is clipped at both ends and n counts only the pixels inside it, so edge
        // pixels average fewer samples. Example: radius 2 at i = 0 gives from 0, to 2, n 3.
        int from = Math.max(0, i - radius), to = Math.min(len - 1, i + radius), n = to - from + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int k = from; k <= to; k++) {
          int c = line[k];
          // Unsigned shift, so an alpha above 127 is not read as negative.
          a += c >>> 24;
          r += (c >> 16) & 0xff;
          g += (c >> 8) & 0xff;
          b += c & 0xff;
        }
        // Integer division truncates each channel. The window sum is rebuilt for every pixel, so
        // the cost grows with line length times window width.
        pixels[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
      }
    }
  }
}

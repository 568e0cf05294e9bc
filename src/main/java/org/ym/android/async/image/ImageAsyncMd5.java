/*
 * Hashes a string with MD5 over its UTF-8 bytes. ImageManager's adapter uses the full 32-digit
 * form as a cache file name.
 */
package org.ym.android.async.image;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageAsyncMd5 {

  // md5 十六进制串，len 为 16 时取中间 16 位
  public static String md5(String text, int len) {
    try {
      StringBuilder sb = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
        // Masking with 0xff keeps a negative byte from printing as ffffffxx, so each byte gives
        // exactly two digits.
        sb.append(String.format("%02x", b & 0xff));
      }
      // With len 16 this is substring(8, 24). A len above 32 makes the start negative and throws.
      return sb.substring((32 - len) / 2, (32 + len) / 2);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}

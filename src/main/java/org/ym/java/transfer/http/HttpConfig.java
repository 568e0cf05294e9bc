/*
 * Sets http.keepAlive process-wide, for later HttpURLConnection use.
 */
package org.ym.java.transfer.http;

public class HttpConfig {

  // 是否复用HTTP连接 (http.keepAlive)
  public static void keepAlive(boolean keepAlive) {
    System.setProperty("http.keepAlive", String.valueOf(keepAlive));
  }
}

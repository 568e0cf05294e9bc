/*
 * Appends map entries to a URL as &key=value pairs, optionally percent-encoded in UTF-8. encode is
 * package-visible so HttpTransfer can reuse it for form bodies.
 */
package org.ym.java.transfer.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUrl {

  // url 已带 ?ver=，参数以 & 追加；encode 为 true 时按 UTF-8 编码
  public static String buildUp(String url, Map<?, ?> params, boolean encode) {
    // A null map returns url unchanged, and an empty map does too.
    if (params == null) return url;
    StringBuilder sb = new StringBuilder(url);
    for (Map.Entry<?, ?> entry : params.entrySet()) {
      String key = String.valueOf(entry.getKey());
      String value = String.valueOf(entry.getValue());
      // Example: {a: "x y"} on "u?ver=1" with encoding gives u?ver=1&a=x+y, since URLEncoder
      // writes a space as +. A null value becomes the text null.
      sb.append('&').append(encode ? encode(key) : key).append('=').append(encode ? encode(value) : value);
    }
    return sb.toString();
  }

  static String encode(Object o) {
    return URLEncoder.encode(String.valueOf(o), StandardCharsets.UTF_8);
  }
}

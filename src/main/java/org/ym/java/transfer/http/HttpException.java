/*
 * Wraps an IOException as a checked exception and sorts it into one of four kinds by its class.
 */
package org.ym.java.transfer.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpException extends Exception {

  // 网络异常类型，调用方按序号映射错误码
  public enum Type { URL, CONNECT, TIMEOUT, IO }

  private final Type mType;

  public HttpException(IOException e) {
    super(e);
    // The checks run in this order. UnknownHostException and ConnectException both map to CONNECT,
    // and any other IOException falls to IO.
    if (e instanceof MalformedURLException) mType = Type.URL;
    else if (e instanceof UnknownHostException || e instanceof ConnectException) mType = Type.CONNECT;
    else if (e instanceof SocketTimeoutException) mType = Type.TIMEOUT;
    else mType = Type.IO;
  }

  public Type getType() {
    return mType;
  }
}

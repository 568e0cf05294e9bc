/*
 * Makes one HTTP request over an HttpURLConnection opened in the constructor. The body is sent
 * either as a urlencoded form in one sendForm call, or as multipart parts written one after
 * another to a stream opened on the first part. getCode must come after the last part, since it
 * writes the closing boundary, closes that stream and reads the status. getBody then reads the
 * response as UTF-8. IOExceptions leave every public method as HttpException.
 */
package org.ym.java.transfer.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpTransfer {

  private static final String BOUNDARY = "----YmHttpTransferBoundary";
  private static final String CRLF = "\r\n";

  private final HttpURLConnection mConnection;
  private OutputStream mPartOutput;    // multipart 输出流，第一个 part 时打开

  public HttpTransfer(String method, String url) throws HttpException {
    try {
      // openConnection does not connect yet, so the method and the 15 s connect and 30 s read
      // timeouts set here still apply.
      mConnection = (HttpURLConnection) new URL(url).openConnection();
      mConnection.setRequestMethod(method);
      mConnection.setConnectTimeout(15000);
      mConnection.setReadTimeout(30000);
    } catch (IOException e) {
      throw new HttpException(e);
    }
  }

  // application/x-www-form-urlencoded 表单，UTF-8
  public void sendForm(Map<?, ?> forms) throws HttpException {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<?, ?> entry : forms.entrySet()) {
      // Pairs are joined with & in the map's iteration order. Keys and values go through
      // HttpUrl.encode, which turns null into the text null.
      if (sb.length() > 0) sb.append('&');
      sb.append(HttpUrl.encode(entry.getKey())).append('=').append(HttpUrl.encode(entry.getValue()));
    }
    mConnection.setDoOutput(true);
    mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    // Closing this stream ends the request body. The response is read later by getCode or getBody.
    try (OutputStream out = mConnection.getOutputStream()) {
      out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new HttpException(e);
    }
  }

  public void sendPart(String name, File file) throws HttpException {
    try (InputStream in = new FileInputStream(file)) {
      // The part takes the file's own name as filename, and the file stream is closed after
      // copying.
      writePart(name, file.getName(), in);
    } catch (IOException e) {
      throw new HttpException(e);
    }
  }

  public void sendPart(String name, InputStream in) throws HttpException {
    try {
      // The name doubles as the filename, so the stream is sent as a file part. The caller's
      // stream is not closed here.
      writePart(name, name, in);
    } catch (IOException e) {
      throw new HttpException(e);
    }
  }

  public void sendPart(String name, String value) throws HttpException {
    try {
      // A null filename makes this a text part with no Content-Type line.
      writePart(name, null, new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
    } catch (IOException e) {
      throw new HttpException(e);
    }
  }

  // filename 为 null 时是文本 part
  private void writePart(String name, String filename, InputStream in) throws IOException {
    // The header is set only before the first part, since HttpURLConnection rejects request
    // properties once getOutputStream has connected.
    if (mPartOutput == null) {
      mConnection.setDoOutput(true);
      mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
      mPartOutput = mConnection.getOutputStream();
    }
    String head = "--" + BOUNDARY + CRLF + "Content-Disposition: form-data; name=\"" + name + "\""
        + (filename == null ? "" : "; filename=\"" + filename + "\"" + CRLF + "Content-Type: application/octet-stream")
        + CRLF + CRLF;
    mPartOutput.write(head.getBytes(StandardCharsets.UTF_8));
    copy(in, mPartOutput);
    mPartOutput.write(CRLF.getBytes(StandardCharsets.UTF_8));
  }

  // 结束请求体并取响应码
  public int getCode() throws HttpException {
    try {
      if (mPartOutput != null) {
        // The closing delimiter is the boundary followed by two dashes. Nulling the stream keeps a
        // second getCode from writing it again.
        mPartOutput.write(("--" + BOUNDARY + "--" + CRLF).getBytes(StandardCharsets.UTF_8));
        mPartOutput.close();
        mPartOutput = null;
      }
      return mConnection.getResponseCode();
    } catch (IOException e) {
      throw new HttpException(e);
    }
  }

  public String getBody() throws HttpException {
    // HttpURLConnection throws here for status 400 and above, which surfaces as HttpException.
    try (InputStream in = mConnection.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      copy(in, out);
      // All bytes are collected first and decoded once, so UTF-8 characters split across reads
      // stay intact.
      return out.toString("UTF-8");
    } catch (IOException e) {
      throw new HttpException(e);
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, n);
    }
  }
}

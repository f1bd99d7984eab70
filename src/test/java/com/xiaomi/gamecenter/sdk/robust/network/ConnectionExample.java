/*
 * Manual check against a real server: prints the status, the final URL with its query, the headers
 * and the body of a GET, then downloads the same URL to a temporary file.
 */
package com.xiaomi.gamecenter.sdk.robust.network;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A GET with two parameters, then a download, against the URL in the system property url. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionExample {
  @Test
  public void run() throws Exception {
    // Falls back to a local server on port 8000 when no url property is given.
    String url = System.getProperty("url", "http://127.0.0.1:8000/");
    Connection connection = new Connection(url);
    connection.addParamter("game", "demo");
    connection.addParamter("page", "1");
    // Returns null on an error status or when no answer comes, so "null" can be printed.
    String body = connection.execute();
    System.out.println("code: " + connection.getResponseCode());
    System.out.println("asked: " + connection.getUrlString());
    System.out.println("headers: " + connection.getResponseHeader());
    System.out.println("body: " + body);

    File file = File.createTempFile("download", ".tmp");
    // Only the unused name is kept, so a size of 0 afterwards means nothing was written.
    file.delete();
    // The result is the HTTP status; ConnectionTest shows that a 404 writes no file.
    int status = new Connection(url).requestFile(file);
    System.out.println("requestFile status: " + status + ", file size: " + file.length());
    file.delete();
  }
}

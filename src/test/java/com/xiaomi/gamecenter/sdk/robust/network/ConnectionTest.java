/*
 * Checks Connection against a JDK HttpServer started before each test on a free loopback port and
 * stopped after it. The handler records every request's method, URI and body, and can drop
 * requests without answering to force failures. Tests then compare what Connection returns (body,
 * status, headers, final URL) with what the server saw.
 */
package com.xiaomi.gamecenter.sdk.robust.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Against a server on 127.0.0.1 that answers "/missing" with 404 and every other path with 200,
 * the path's last part as the body, and a "Tag" header.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
  /**
   * Gives each test a fresh directory for downloaded files, deleted afterwards.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private HttpServer server;
  private String base;
  /** Method and URI of each request the server got. */
  private final List<String> asked = Collections.synchronizedList(new ArrayList<>());
  /**
   * Volatile because the server thread writes it and the test thread reads it after execute
   * returns.
   */
  private volatile String lastBody;
  /** How many of the next requests the server drops with no answer. */
  private volatile int drops;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port, so parallel runs do not clash.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      // The body is read for every request, so a GET leaves lastBody empty.
      lastBody = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
      // Closing without sending headers looks to the client like a dropped connection.
      if (drops > 0) {
        drops--;
        exchange.close();
        return;
      }
      String path = exchange.getRequestURI().getPath();
      // The body is the last path segment, e.g. "/hello?a=1" gives "hello" and "/" gives an empty
      // body.
      byte[] out = path.substring(path.lastIndexOf('/') + 1).getBytes(UTF_8);
      exchange.getResponseHeaders().add("Tag", "served");
      exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
      exchange.getResponseBody().write(out);
      exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    // Zero delay stops the server at once, without waiting for open exchanges.
    server.stop(0);
  }

  @Test
  public void getSendsSortedEncodedQueryAndReadsBodyCodeAndHeaders() {
    Connection connection = new Connection(base + "/hello");
    // Added out of order with a space in the value, to check that the query is sorted by name and
    // form-encoded.
    connection.addParamter("b", "x y");
    connection.addParamter("a", "1");
    assertEquals("hello", connection.execute());
    assertEquals(200, connection.getResponseCode());
    assertEquals(Arrays.asList("served"), connection.getResponseHeader().get("Tag"));
    assertEquals(Arrays.asList("GET /hello?a=1&b=x+y"), asked);
    // getUrlString gives the full URL with the query that was actually requested.
    assertEquals(base + "/hello?a=1&b=x+y", connection.getUrlString());
  }

  @Test
  public void errorStatusGivesNullBodyAndNoServerGivesMinusOne() throws Exception {
    Connection missing = new Connection(base + "/missing");
    // A 404 gives a null body, but the status code is still recorded.
    assertNull(missing.execute());
    assertEquals(404, missing.getResponseCode());

    int closedPort;
    // Binding and then closing a socket yields a port that nothing is listening on.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    Connection nobody = new Connection("http://127.0.0.1:" + closedPort + "/");
    assertNull(nobody.execute());
    // -1 means no status was received at all.
    assertEquals(-1, nobody.getResponseCode());
  }

  @Test
  public void postSendsContentAsUtf8Body() {
    Connection connection = new Connection(base + "/post");
    // false selects POST; the content passed to execute becomes the request body.
    connection.setMethod(false);
    // The é must reach the server as UTF-8, since the handler decodes the body as UTF-8.
    assertEquals("post", connection.execute("a=\u00e9"));
    assertEquals(Arrays.asList("POST /post"), asked);
    assertEquals("a=\u00e9", lastBody);
  }

  @Test
  public void droppedCallIsRetriedWithTheSameUrlOnlyWhenRetryIsOn() {
    // The JDK retries a dropped GET once by itself, so two drops fail one whole attempt.
    drops = 2;
    Connection once = new Connection(base + "/retry");
    once.addParamter("a", "1");
    assertNull(once.execute());
    assertEquals(-1, once.getResponseCode());
    int askedWithoutRetry = asked.size();
    // At most two requests, because the JDK's own resend may or may not happen.
    assertTrue(askedWithoutRetry <= 2);

    drops = 2;
    asked.clear();
    Connection retried = new Connection(base + "/retry");
    retried.setEnableRetry(true);
    retried.addParamter("a", "1");
    assertEquals("retry", retried.execute());
    assertEquals(200, retried.getResponseCode());
    // Retry adds exactly one request beyond a single failed attempt, and that request succeeds
    // because the drops are used up.
    assertEquals(askedWithoutRetry + 1, asked.size());
    // Every request has the same URL, so a retry does not append the parameters a second time.
    assertEquals(Collections.nCopies(asked.size(), "GET /retry?a=1"), asked);
  }

  @Test
  public void requestFileWritesBodyOnlyOn200() throws Exception {
    File file = new File(folder.getRoot(), "file.txt");
    // requestFile returns the HTTP status and saves the body to the file.
    assertEquals(200, new Connection(base + "/file").requestFile(file));
    assertEquals("file", new String(Files.readAllBytes(file.toPath()), UTF_8));

    File missing = new File(folder.getRoot(), "missing.txt");
    assertEquals(404, new Connection(base + "/missing").requestFile(missing));
    // A non-200 answer leaves no file behind.
    assertFalse(missing.exists());
  }

  @Test
  public void parametersSkipEmptiesAndAreSortedAndEncoded() throws Exception {
    Connection connection = new Connection(base);
    // With no parameters the string form is empty and the JSON form is null.
    assertEquals("", connection.paramsToString());
    assertNull(connection.paramsToJson());

    connection.addParamter("b", "x y");
    // Pairs with an empty name or value are dropped, so only a and b remain.
    connection.addParamter("", "skipped");
    connection.addParamter("c", "");
    List<String> logs = new ArrayList<>();
    HashMap<String, String> map = new HashMap<>();
    map.put("a", "1");
    map.put("d", "");
    // Only the kept pair from the map is logged; the pair d with its empty value is skipped
    // silently.
    connection.addParamterMap(map, (tag, message) -> logs.add(tag + " " + message));
    assertEquals(Arrays.asList("MiPatchManager add param: a-1"), logs);
    assertEquals("a=1&b=x+y", connection.paramsToString());
    JSONObject json = connection.paramsToJson();
    assertEquals(2, json.length());
    assertEquals("1", json.getString("a"));
    // JSON values keep the form encoding, so "x y" appears as "x+y".
    assertEquals("x+y", json.getString("b"));
  }

  @Test(expected = RuntimeException.class)
  public void emptyUrlThrows() {
    // Any RuntimeException passes, not one specific subclass.
    new Connection("");
  }
}

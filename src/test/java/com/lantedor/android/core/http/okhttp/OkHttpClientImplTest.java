/*
 * Drives the HttpManager client against a JDK HttpServer on a free loopback port. The cases cover
 * a form POST echoed back, one retry after a 500, a refused connection, a URL without a scheme,
 * and ErrorCodeMapper's codes for transport exceptions. Each case reads its Result straight after
 * request returns, so the call with a final true must finish, retries included, before it returns.
 */
package com.lantedor.android.core.http.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lantedor.android.core.http.HttpClient;
import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.http.request.ErrorCodeMapper;
import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.core.http.request.callback.CallbackAdapter;
import com.lantedor.android.core.http.request.model.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OkHttpClientImplTest {

  /**
   * Keeps the last callback: the code from either path, the body only on success, and the error
   * only on failure.
   */
  private static class Result extends CallbackAdapter {
    int code;
    String body;
    Throwable error;

    @Override
    public void onSuccess(int statusCode, Headers headers, byte[] bytes) {
      code = statusCode;
      body = new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public void onFailure(int statusCode, Headers headers, byte[] bytes, Throwable throwable) {
      code = statusCode;
      error = throwable;
    }
  }

  private HttpClient client() {
    HttpClient client = HttpManager.getInstance();
    // The client is a shared singleton, initialised again with the application and null on every
    // call.
    client.init(RuntimeEnvironment.getApplication(), null);
    return client;
  }

  @Test
  public void formPostReturnsTheServersBody() throws Exception {
    // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/device/heartbeat", exchange -> {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream req = new ByteArrayOutputStream();
      byte[] buf = new byte[256];
      for (int n; (n = in.read(buf)) != -1; ) {
        req.write(buf, 0, n);
      }
      // The reply echoes the method and the raw body, so the assertion proves a POST with the
      // form-encoded deviceKey=k1.
      byte[] reply = ("{\"got\":\"" + exchange.getRequestMethod() + " " + req.toString("UTF-8") + "\"}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
    try {
      Params params = new Params();
      params.put("deviceKey", "k1");
      Result result = new Result();
      client().request("http://127.0.0.1:" + server.getAddress().getPort() + "/device/heartbeat", params, result, true);
      assertEquals(200, result.code);
      assertEquals("{\"got\":\"POST deviceKey=k1\"}", result.body);
    } finally {
      // Stops at once, in finally, so the port is released even when an assertion fails.
      server.stop(0);
    }
  }

  @Test
  public void failedReplyIsRetriedOnce() throws Exception {
    // Atomic because the handler runs on the server's thread, not the test's.
    final AtomicInteger hits = new AtomicInteger();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/flaky", exchange -> {
      int hit = hits.incrementAndGet();
      byte[] reply = ("try" + hit).getBytes(StandardCharsets.UTF_8);
      // The first hit gets 500 and later hits get 200, so body try2 shows that exactly one retry
      // reached the server.
      exchange.sendResponseHeaders(hit == 1 ? 500 : 200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
    try {
      Result result = new Result();
      client().request("http://127.0.0.1:" + server.getAddress().getPort() + "/flaky", null, result, true);
      assertEquals(200, result.code);
      assertEquals("try2", result.body);
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void refusedConnectionMapsToCode13AfterTheRetry() throws Exception {
    int port;
    // Binds a free port and closes it at once, so nothing listens there and the connect is
    // refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Result result = new Result();
    client().request("http://127.0.0.1:" + port + "/x", new Params(), result, true);
    assertEquals(13, result.code);
    assertNotNull(result.error);
  }

  @Test
  public void urlThatCannotBeBuiltReachesOnFailure() {
    Result result = new Result();
    // Without a scheme the URL cannot be built; the failure still arrives through onFailure, with
    // code 16.
    client().request("127.0.0.1/x", new Params(), result, true);
    assertEquals(16, result.code);
    assertNotNull(result.error);
  }

  @Test
  public void transportErrorsMapToTheirCodes() {
    assertEquals(15, ErrorCodeMapper.toErrorCode(new UnknownHostException()));
    // A refused connection gave 13 above, while a plain SocketException maps to 12.
    assertEquals(12, ErrorCodeMapper.toErrorCode(new SocketException()));
    assertEquals(14, ErrorCodeMapper.toErrorCode(new SocketTimeoutException()));
    // An IllegalStateException maps to 16, the code the unbuildable URL got.
    assertEquals(16, ErrorCodeMapper.toErrorCode(new IllegalStateException()));
  }
}

/*
 * Starts a local echo server for each test and drives AsyncHttpClient requests against it. The
 * server replies with the request method and the decoded query string, or the decoded body when
 * there is no query. The collector handler appends every callback, in order, to the shared results
 * list and keeps the last error. Because callbacks are delivered through the main looper, waitFor
 * must idle that looper until enough entries have arrived.
 */
package com.renlalio.common.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;
import org.apache.http.entity.InputStreamEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every screen's server call goes through AsyncHttpClient and StringMessageHandler. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
	private HttpServer server;
	private String base;
	/**
	 * For a successful request the list holds the reply and then "finish". A failure adds "failure
	 * " followed by its content.
	 */
	private final List<String> results = new ArrayList<String>();
	private Throwable failure;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			// A path ending in /401 answers 401 with no body (length -1), which drives the failure
			// tests.
			if (ex.getRequestURI().getPath().endsWith("/401")) {
				ex.sendResponseHeaders(401, -1);
				ex.close();
				return;
			}
			// The /gbk path makes the server decode with GBK. Every other path is decoded as
			// UTF-8.
			String cs = ex.getRequestURI().getPath().endsWith("/gbk") ? "GBK" : "UTF-8";
			String body = EntityUtils.toString(new InputStreamEntity(ex.getRequestBody()), "UTF-8");
			String query = ex.getRequestURI().getRawQuery();
			// A GET carries its parameters in the query string and a POST in the body, so
			// whichever is present is echoed after the method name.
			byte[] reply = (ex.getRequestMethod() + " " + URLDecoder.decode(query != null ? query : body, cs))
					.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private StringMessageHandler collector() {
		return new StringMessageHandler() {
			@Override
			public void onSuccess(String content) {
				results.add(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				failure = error;
				results.add("failure " + content);
			}

			@Override
			public void onFinish() {
				results.add("finish");
			}
		};
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper so that posted callbacks run. On timeout
	 * it returns quietly, and the assertions that follow then fail.
	 */
	private void waitFor(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (results.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void formPostAndGetDeliverTheBodyToOnSuccess() throws Exception {
		RequestParams params = new RequestParams();
		params.put("username", "张三");
		params.put("client", "android");
		new AsyncHttpClient().post(base, params, collector());
		// Two entries are expected: the echoed reply and "finish".
		waitFor(2);
		RequestParams query = new RequestParams();
		query.put("fn", "cuslist");
		// The query already in the URL stays in front of the added parameters, giving
		// "from=yd&fn=cuslist".
		new AsyncHttpClient().get(base + "?from=yd", query, collector());
		waitFor(4);
		// The Chinese name must round-trip through URL encoding intact.
		assertEquals("POST username=张三&client=android", results.get(0));
		assertEquals("finish", results.get(1));
		assertEquals("GET from=yd&fn=cuslist", results.get(2));
	}

	@Test
	public void gbkParamsReachTheServerDecoded() throws Exception {
		RequestParams params = new RequestParams();
		// The parameters are encoded as GBK, matching the server's GBK decoding on the /gbk path.
		params.setENCODING("GBK");
		params.put("c", "尺寸已确认");
		new AsyncHttpClient().get(base + "/gbk", params, collector());
		waitFor(2);
		new AsyncHttpClient().post(base + "/gbk", params, collector());
		waitFor(4);
		// Indexes 0 and 2 are read because each request's "finish" takes indexes 1 and 3.
		assertEquals("GET c=尺寸已确认", results.get(0));
		assertEquals("POST c=尺寸已确认", results.get(2));
	}

	@Test
	public void unauthorizedAndRefusedConnectionReachOnFailureAndOnFinish() throws Exception {
		new AsyncHttpClient().get(base + "/401", collector());
		waitFor(2);
		// The 401 reply reaches onFailure with null content, which the collector records as
		// "failure null".
		assertTrue(results.contains("failure null") && results.contains("finish"));
		assertEquals(401, ((HttpResponseException) failure).getStatusCode());
		results.clear();
		// The socket is bound and then closed to obtain a port that nothing listens on, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		new AsyncHttpClient().get("http://127.0.0.1:" + closed.getLocalPort() + "/api", collector());
		waitFor(2);
		// The failure is expected as the second entry, and the error must be a ConnectException.
		assertTrue(results.get(1).startsWith("failure ") && results.contains("finish"));
		assertTrue(failure.toString(), failure instanceof ConnectException);
	}

	@Test
	public void aReplyTheHandlerCannotTakeReachesOnFailure() throws Exception {
		// the echo is plain text, not the JSON array this handler casts it to
		new AsyncHttpClient().get(base, new JSONArrayMessageHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				failure = error;
				results.add("failure");
			}
		});
		waitFor(1);
		// Exactly one entry arrives: the plain-text reply cannot be cast to a JSON array, and the
		// resulting ClassCastException goes to onFailure.
		assertEquals("[failure]", results.toString());
		assertTrue(failure.toString(), failure instanceof ClassCastException);
	}
}

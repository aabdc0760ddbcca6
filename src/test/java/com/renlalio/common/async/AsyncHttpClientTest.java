package com.renlalio.common.async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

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
	private final List<String> results = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			String body = EntityUtils.toString(new InputStreamEntity(ex.getRequestBody()), "UTF-8");
			String query = ex.getRequestURI().getRawQuery();
			byte[] reply = (ex.getRequestMethod() + " " + URLDecoder.decode(query != null ? query : body, "UTF-8"))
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
				results.add("failure " + content);
			}
		};
	}

	@Test
	public void formPostAndGetDeliverTheBodyToOnSuccess() throws Exception {
		RequestParams params = new RequestParams();
		params.put("username", "张三");
		params.put("client", "android");
		new AsyncHttpClient().post(base, params, collector());
		long end = System.currentTimeMillis() + 10000;
		while (results.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		RequestParams query = new RequestParams();
		query.put("fn", "cuslist");
		new AsyncHttpClient().get(base + "?from=yd", query, collector());
		while (results.size() < 2 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("POST username=张三&client=android", results.get(0));
		assertEquals("GET from=yd&fn=cuslist", results.get(1));
	}
}

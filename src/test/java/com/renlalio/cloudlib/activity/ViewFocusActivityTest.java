/*
 * Starts the local backend server on a free port and stores the user's details. It also stores the
 * help, feedback and recommendation URLs, rewritten to that port, then opens the web view screen
 * with different extras. Each test reads the URL the WebView loaded last. The first test fetches
 * the same URLs from the server to confirm the pages exist. The second feeds a load error to the
 * WebViewClient and checks the error page and the refresh. The server is stopped after every test.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help, feedback and recommendation pages open from the URL settings and are served by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViewFocusActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A new server is started for each test, with its own temporary data folder.
	 */
	private backend.Main server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, which is read back through port().
		server = backend.Main.start(0, tmp.newFolder("data"));
		app = RuntimeEnvironment.getApplication();
		YFConfig yf = YFConfig.init(app);
		yf.put("userName", "10001");
		yf.put("usernm", "演示设计师");
		yf.put("userBrand", "yf");
		yf.put("notiUserID", "u7");
		// as Global.initConfig copies them, on the stand-in's port
		yf.put(Key.KEY_URL_HELP, url(R.string.key_url_help));
		yf.put(Key.KEY_URL_FEEDBACK, url(R.string.key_url_feedback));
		yf.put(Key.KEY_URL_RECOMMEND_DETAIL, url(R.string.key_url_recommend_detail));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String url(int id) {
		return app.getString(id).replace("127.0.0.1:8765", "127.0.0.1:" + server.port());
	}

	/**
	 * Builds the screen with the given extras and returns its WebView, whose shadow records the
	 * loaded URLs.
	 */
	private WebView open(String to, String cloudId, String url) {
		Intent start = new Intent(app, ViewFocusActivity.class).putExtra("to", to).putExtra("CloudId", cloudId).putExtra("url", url);
		ViewFocusActivity a = Robolectric.buildActivity(ViewFocusActivity.class, start).setup().get();
		return (WebView) a.findViewById(R.id.webview_focus);
	}

	private static String fetch(String url) throws Exception {
		// toASCIIString percent-encodes the Chinese query values before URL opens the stream, and
		// the \A delimiter makes next() return the whole body.
		try (InputStream in = new URL(new URI(url).toASCIIString()).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void eachPageOpensItsUrlWithTheUsersParameters() throws Exception {
		String base = "http://127.0.0.1:" + server.port() + "/api/";
		String help = shadowOf(open("help", null, null)).getLastLoadedUrl();
		// The help page gets only the brand and version, with no user number or name.
		assertEquals(base + "key_url_help?brand=yf&ver=1.0", help);
		assertTrue(fetch(help).contains("品牌 yf，版本 1.0"));

		String feedback = shadowOf(open("feedback", null, null)).getLastLoadedUrl();
		assertEquals(base + "key_url_feedback?n=10001&nm=演示设计师&brand=yf&ver=1.0&uid=u7", feedback);
		assertTrue(fetch(feedback).contains("<title>意见反馈</title>"));

		// With no to extra but a CloudId, the recommendation detail opens with id=3001.
		String recommend = shadowOf(open(null, "3001", null)).getLastLoadedUrl();
		assertEquals(base + "key_url_recommend_detail?n=10001&nm=演示设计师&id=3001&uid=u7", recommend);
		assertTrue(fetch(recommend).contains("简约客厅"));

		// a pushed house link without a scheme gets http://
		assertEquals("http://" + base.substring(7) + "key_url_qrcode?n=10001",
				shadowOf(open("houselink", null, base.substring(7) + "key_url_qrcode?n=10001")).getLastLoadedUrl());
	}

	@Test
	public void aPageThatFailsToLoadShowsTheErrorPage() throws Exception {
		WebView web = open("help", null, null);
		String failing = shadowOf(web).getLastLoadedUrl();
		// A load error is reported for the page's own URL.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", failing);
		assertEquals("file:///android_asset/showerror.html", shadowOf(web).getLastLoadedUrl());
		// The bundled asset is read as well, to confirm it exists and carries the failure text.
		try (Scanner s = new Scanner(app.getAssets().open("showerror.html"), "UTF-8")) {
			assertTrue(s.useDelimiter("\\A").next().contains("页面加载失败"));
		}

		// refresh retries the page that failed, not the error page
		((Header) web.getRootView().findViewById(R.id.header)).getRightButton().performClick();
		assertEquals(failing, shadowOf(web).getLastLoadedUrl());
	}
}

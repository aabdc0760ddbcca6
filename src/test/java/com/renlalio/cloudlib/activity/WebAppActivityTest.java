/*
 * Starts the local backend server on a free port and stores the user's details and token. It also
 * stores the URLs of the works, points, QR, renderings and measuring pages, rewritten to that
 * port. It then opens the web app screen with different to extras. Each page's last loaded URL is
 * compared with the exact query the screen must build, and most are fetched from the server to
 * confirm the page exists. A load error must switch the WebView to the bundled error page. The
 * server is stopped after every test.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.common.YFConfig;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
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

/** The web app's pages (my works, points, QR card, renderings, measuring view) open from the URL settings and are served by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebAppActivityTest {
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
		yf.put("userBrand", "SP");
		yf.put("userToken", "tk9");
		// as Global.initConfig copies them, on the stand-in's port
		yf.put(Key.KEY_URL_WDZP, url(R.string.key_url_wdzp));
		yf.put(Key.KEY_URL_JIFEN, url(R.string.key_url_jifen));
		yf.put(Key.KEY_URL_QRCODE, url(R.string.key_url_qrcode));
		yf.put(Key.KEY_URL_XIAOGUO, url(R.string.key_url_xiaoguo));
		yf.put(Key.KEY_URL_LCCK, url(R.string.key_url_lcck));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String url(int id) {
		return app.getString(id).replace("127.0.0.1:8765", "127.0.0.1:" + server.port());
	}

	/**
	 * The title extra may be null, and the screen is built either way.
	 */
	private WebAppActivity open(String to, String title) {
		Intent start = new Intent(app, WebAppActivity.class).putExtra("to", to).putExtra("title", title);
		return Robolectric.buildActivity(WebAppActivity.class, start).setup().get();
	}

	private static String loaded(WebAppActivity a) {
		// The URL that the screen's WebView loaded last, as recorded by its shadow.
		return shadowOf((WebView) a.findViewById(R.id.webview_webapp)).getLastLoadedUrl();
	}

	private static String fetch(String url) throws Exception {
		// toASCIIString percent-encodes the Chinese query values before the stream opens, and the
		// \A delimiter makes next() return the whole body.
		try (InputStream in = new URL(new URI(url).toASCIIString()).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void eachPageOpensItsUrlWithTheUsersParameters() throws Exception {
		String base = "http://127.0.0.1:" + server.port() + "/api/";
		WebAppActivity works = open("wdzp", "我的作品");
		assertEquals("我的作品", ((TextView) works.findViewById(R.id.web_title)).getText().toString());
		// The works page gets the number, name, brand, token and version, in that order.
		assertEquals(base + "key_url_wdzp?n=10001&nm=演示设计师&brand=SP&auth_token=tk9&ver=1.0", loaded(works));
		assertTrue(fetch(loaded(works)).contains("<title>我的作品</title>"));

		// the points page gets the brand's name
		String points = loaded(open("jifen", null));
		// The brand value comes from the WebAppActivity_0 resource rather than from the stored
		// userBrand SP.
		assertEquals(base + "key_url_jifen?n=10001&brand=" + app.getString(R.string.WebAppActivity_0), points);
		assertTrue(fetch(points).contains("客户 "));

		String qr = loaded(open("qr", null));
		// The QR page gets no name and no token.
		assertEquals(base + "key_url_qrcode?n=10001&brand=SP&ver=1.0", qr);
		assertTrue(fetch(qr).contains("演示设计师 (10001)"));

		// The renderings page gets the same parameters as the works page, and the title extra does
		// not change the URL.
		assertEquals(base + "key_url_xiaoguo?n=10001&nm=演示设计师&brand=SP&auth_token=tk9&ver=1.0", loaded(open("xiaoguo", "个人中心")));

		// the measuring view of a customer, from the room list
		Intent start = new Intent(app, WebAppActivity.class).putExtra("to", "lcck").putExtra("cid", "20001")
				.putExtra("caddr", "北京市朝阳区建国路1号").putExtra("loupan", "阳光小区");
		String lcck = loaded(Robolectric.buildActivity(WebAppActivity.class, start).setup().get());
		// Only caddr is URL-encoded, while loupan is appended as typed, so the two Chinese values
		// appear in different forms.
		assertEquals(base + "key_url_lcck?n=10001&cid=20001&caddr=" + URLEncoder.encode("北京市朝阳区建国路1号", "UTF-8")
				+ "&loupan=阳光小区&brand=SP&ver=1.0", lcck);
		// The server's page for customer 20001 names its contact and repeats the address and
		// estate that were passed in.
		assertTrue(fetch(lcck).contains("张先生 北京市朝阳区建国路1号 阳光小区"));
	}

	@Test
	public void aPageThatFailsToLoadShowsTheErrorPage() {
		WebAppActivity a = open("qr", null);
		WebView web = (WebView) a.findViewById(R.id.webview_webapp);
		// A load error for the loaded URL switches the WebView to the bundled error asset.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", loaded(a));
		assertEquals("file:///android_asset/showerror.html", loaded(a));
	}
}

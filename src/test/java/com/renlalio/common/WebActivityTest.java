package com.renlalio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page's calls to the "yflib" bridge reach the activity, and a download it asks for comes back to its script. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private backend.Main server;

	/** A screen built on WebActivity with the bridge turned on. */
	public static class BridgePage extends WebActivity {
		String html;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			WebView web = new WebView(this);
			web.setId(1);
			setContentView(web);
			enableWebScriptObject(true);
			createMe(1);
		}

		@Override
		public void webGetHtmlContent(String htmlContent) {
			html = htmlContent;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = backend.Main.start(0, tmp.newFolder("data"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void bridgeCallsReachTheAppAndADownloadAnswersThePage() throws Exception {
		BridgePage page = Robolectric.buildActivity(BridgePage.class).setup().get();
		WebView web = (WebView) page.findViewById(1);
		WebScriptObject yflib = (WebScriptObject) shadowOf(web).getJavascriptInterface("yflib");
		// a page reaches only the methods marked for JavaScript
		for (String m : new String[] {"getHtmlContent", "downloadFile", "getLocalFile"}) {
			for (java.lang.reflect.Method method : WebScriptObject.class.getMethods()) {
				if (method.getName().equals(m)) {
					assertNotNull(m, method.getAnnotation(JavascriptInterface.class));
				}
			}
		}

		page.startGetHtmlContent();
		assertEquals("javascript:window.yflib.getHtmlContent(document.getElementsByTagName('html')[0].outerHTML);",
				shadowOf(web).getLastLoadedUrl());
		yflib.getHtmlContent("<html><body>户型</body></html>");
		assertEquals("<html><body>户型</body></html>", page.html);

		String remote = "http://127.0.0.1:" + server.port() + "/api/img/3001.png";
		assertEquals("pic", yflib.downloadFile(remote, "pic", "onSaved"));
		long end = System.currentTimeMillis() + 10000;
		while (!"javascript:onSaved('pic','ok')".equals(shadowOf(web).getLastLoadedUrl()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("javascript:onSaved('pic','ok')", shadowOf(web).getLastLoadedUrl());
		byte[] served;
		try (InputStream in = new URL(remote).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(Paths.get(yflib.getLocalFile("pic"))));
	}
}

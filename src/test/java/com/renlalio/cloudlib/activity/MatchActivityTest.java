/*
 * Starts backend.Main with a temporary data folder and points key_url_match at it, so
 * MatchActivity talks to a real HTTP endpoint. The match test waits for the WebView to be given
 * the URL the backend answered with. It then fetches that page directly to see that it reflects
 * the posted drawing. The designer test checks only the title.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.common.YFConfig;

import java.io.InputStream;
import java.net.URI;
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

/** The matching page posts the room drawing to the backend and shows the page it answers with; the designer page shows its title. */
@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private backend.Main server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Port 0 is passed so the test never fixes a port, and the actual one is read back with
		// port(). The TemporaryFolder rule removes the data folder after each test.
		server = backend.Main.start(0, tmp.newFolder("data"));
		app = RuntimeEnvironment.getApplication();
		YFConfig.init(app).put("key_url_match", "http://127.0.0.1:" + server.port() + "/api/key_url_match");
	}

	@After
	public void tearDown() {
		// The server is stopped after every test, because setUp starts a new one each time.
		server.stop();
	}

	@Test
	public void theDrawingIsMatchedAndTheAnsweredPageShown() throws Exception {
		// A minimal drawing with two EWall elements. The answered page is expected to count them
		// as "EWall × 2".
		String xtd = "<MData version=\"2\"><GeneralSet roomtype=\"65\"/><EWall/><EWall/></MData>";
		Intent start = new Intent(app, MatchActivity.class).putExtra("xtd", xtd).putExtra("type", "match");
		MatchActivity a = Robolectric.buildActivity(MatchActivity.class, start).setup().get();
		assertEquals("云匹配", ((TextView) a.findViewById(R.id.web_title)).getText().toString());
		WebView web = (WebView) a.findViewById(R.id.webview_focus);
		// Polls up to 500 times with 10 ms sleeps (about 5 s), idling the main looper each time,
		// until the WebView has been told to load a URL.
		for (int i = 0; i < 500 && shadowOf(web).getLastLoadedUrl() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:" + server.port() + "/api/key_url_match?plan=1", url);
		try (InputStream in = new URI(url).toURL().openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			assertTrue(s.useDelimiter("\\A").next().contains("EWall × 2"));
		}
	}

	@Test
	public void theDesignerPageShowsTheGivenTitle() {
		Intent start = new Intent(app, NDesignerXYActivity.class).putExtra("title", "设计师坐标");
		NDesignerXYActivity a = Robolectric.buildActivity(NDesignerXYActivity.class, start).setup().get();
		assertEquals("设计师坐标", ((TextView) a.findViewById(R.id.web_title)).getText().toString());
	}
}

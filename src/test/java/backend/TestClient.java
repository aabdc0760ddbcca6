/*
 * HTTP helpers for tests, built on a plain URL stream.
 */
package backend;

import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;

/** What the tests ask the backend stand-in directly: a page's body, and the seeded demo user's session token. */
public final class TestClient {

	public static String get(String url) throws Exception {
		try (InputStream in = new URI(url).toURL().openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the first token the whole stream.
			return s.useDelimiter("\\A").next();
		}
	}

	/** Logs demo/123456 in at base + "url_yf_login" and returns the reply's token. */
	public static String demoToken(String base) throws Exception {
		// If the reply has no tk element, the whole reply is returned unchanged.
		return get(base + "url_yf_login?username=demo&password=123456").replaceAll("(?s).*<tk>([^<]*)</tk>.*", "$1");
	}
}

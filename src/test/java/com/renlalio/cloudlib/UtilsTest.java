/*
 * Feeds Utils.xml2JSON a login-shaped reply and two bad inputs, checking the JSON shape its
 * callers read.
 */
package com.renlalio.cloudlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every server reply is read through xml2JSON; the login reply's resources list becomes the config. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void loginReplyKeepsItsShapeForTheCallers() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mobileapi><retcode>SUCCESS</retcode>"
				+ "<interface><tk>t9</tk><cid>0012</cid><list/><operation><code>1</code></operation>"
				+ "<resources><string name=\"key_url_customer\">http://127.0.0.1:8765/c?a=1&amp;b=2</string>"
				+ "<string name=\"USER_REMPASS\">false</string></resources></interface></mobileapi>";
		JSONObject api = Utils.xml2JSON(xml).getJSONObject("mobileapi");
		assertTrue("SUCCESS".equals(api.get("retcode")));
		JSONObject in = api.getJSONObject("interface");
		// Element text stays a string, so "0012" keeps its leading zeros.
		assertEquals("0012", in.get("cid"));
		// An empty element such as list becomes an empty string, not an object or null.
		assertEquals("", in.get("list"));
		assertEquals(1, in.getJSONObject("operation").getInt("code"));
		// Repeated string elements collect into an array in document order. Each keeps its name
		// attribute and puts its text under "content", with &amp; decoded to &.
		JSONArray strings = in.getJSONObject("resources").getJSONArray("string");
		assertEquals(2, strings.length());
		assertEquals("key_url_customer", strings.getJSONObject(0).getString("name"));
		assertEquals("http://127.0.0.1:8765/c?a=1&b=2", strings.getJSONObject(0).getString("content"));
		assertEquals("false", strings.getJSONObject(1).getString("content"));

		JSONObject one = Utils.xml2JSON("<root><case><cloudID>7</cloudID></case></root>").getJSONObject("root");
		// A single child stays a JSONObject rather than a one-item array, so readers meet both
		// forms.
		assertTrue(one.get("case") instanceof JSONObject);
	}

	@Test
	public void aReplyThatIsNoXmlGivesNull() {
		// Truncated markup and null input both yield null rather than an exception.
		assertNull(Utils.xml2JSON("<html><body>502 Bad Gateway"));
		assertNull(Utils.xml2JSON(null));
	}
}

/*
 * Runs a local HTTP server that streams 100,000 bytes without a Content-Length header. It then
 * checks that YfHttpClient saves the whole body under the observer's output folder, using the file
 * name from the URL, and leaves no ".tmp" file behind.
 */
package com.renlalio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web page's downloads: a file is fetched to the observer's folder. */
@RunWith(RobolectricTestRunner.class)
public class YfHttpClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aReplyWithoutContentLengthIsDownloadedWhole() throws Exception {
		final byte[] body = new byte[100000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			// A length of 0 makes the server send the body chunked, so the reply carries no
			// Content-Length.
			ex.sendResponseHeaders(200, 0); // chunked
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		final File dir = tmp.newFolder("dl");
		try {
			// The observer supplies the target folder, ignores progress and never asks to stop, so
			// only the download itself can end the transfer.
			YfHttpClient client = new YfHttpClient(null, new YfHttpClient.Observer() {
				public String getOutputPath() {
					return dir.getPath();
				}

				public void showProgress(String filename, long total, long current) {
				}

				public boolean shouldContinue() {
					return true;
				}
			});
			assertTrue(client.downloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/files/plan.pdf"));
		} finally {
			server.stop(0);
		}
		// All 100,000 bytes must arrive, not just a first chunk or a guessed length.
		assertEquals(body.length, Files.readAllBytes(new File(dir, "plan.pdf").toPath()).length);
		assertFalse(new File(dir, "plan.pdf.tmp").exists());
	}
}

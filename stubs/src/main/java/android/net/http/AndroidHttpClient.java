/*
 * Stand-in for android.net.http.AndroidHttpClient, the Android platform's Apache HttpClient wrapper
 * that was removed from the SDK (API 23) and is missing from the android-all jar. Only the members
 * the app calls, on the Apache HttpClient 4.5 of the class path.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient delegate = new DefaultHttpClient();

	/**
	 * Unlike the platform class, which turns redirect handling off, this client keeps
	 * DefaultHttpClient's default of following redirects.
	 */
	private AndroidHttpClient(String userAgent) {
		delegate.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		HttpConnectionParams.setConnectionTimeout(delegate.getParams(), 60 * 1000);
		HttpConnectionParams.setSoTimeout(delegate.getParams(), 60 * 1000);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}

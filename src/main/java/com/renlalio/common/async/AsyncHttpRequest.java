/*
 * Runs one HTTP request on a worker thread and reports its progress to a response handler as a
 * start message, then success or failure, plus a finish message. If a local response listener is
 * set, no network call is made. Instead the POST body or GET URL goes to the listener, and its
 * reply is wrapped as a UTF-8 entity and delivered as success after a pause. Otherwise the client
 * executes the request, retrying while the client's retry handler agrees. Any exception yields a
 * finish message followed by a failure message.
 */
package com.renlalio.common.async;

import android.accounts.NetworkErrorException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

//异步，带进度请求
class AsyncHttpRequest implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final AsyncAbsHttpResponseHandler responseHandler;
	/**
	 * Attempts made so far; it is pre-incremented before each retry decision, so the retry handler
	 * sees 1 after the first failure.
	 */
	private int executionCount;

	public AsyncHttpRequest(AbstractHttpClient client, HttpContext context,
			HttpUriRequest request, AsyncAbsHttpResponseHandler responseHandler) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
	}
	
	/**
	 * Runs one attempt and hands the raw response to the handler; an IOException goes back to the
	 * retry loop.
	 */
	private void makeRequest() throws IOException, NetworkErrorException {
		HttpResponse response = null;
		response = client.execute(request, context);
		if (responseHandler != null) {
			responseHandler.sendResponseMessage(response);
		}
	}


	/**
	 * Loops until an attempt returns normally or the retry handler refuses; the last IOException
	 * then becomes the cause of a ConnectException.
	 */
	private void makeRequestWithRetries(AsyncAbsHttpResponseHandler ProgressMessageHandler)
			throws ConnectException, NetworkErrorException {
		boolean retry = true;
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = client
				.getHttpRequestRetryHandler();
		while (retry) {
			try {
				makeRequest();
				return;
			} catch (IOException e) {
				cause = e;
				retry = retryHandler.retryRequest(cause, ++executionCount,
						context);
			} catch (NullPointerException e) {
				cause = new IOException("NPE in HttpClient" + e.getMessage());
				retry = retryHandler.retryRequest(cause, ++executionCount,
						context);
			}
		}
		ConnectException ex = new ConnectException();
		ex.initCause(cause);
		throw ex;
	}

	
	/**
	 * Only sets the handler's cancel flag; this method does not abort the request itself.
	 */
	public void cancle(){
		responseHandler.setCanced(true);
	}
	
	@Override
	public void run() {
		try {
			Log.d("AsyncHttpRequest", Thread.currentThread().getId() + "");
			if (responseHandler != null) {
				responseHandler.sendStartMessage();
			}
			// Local mode: the listener builds the reply text from the URL and, for a POST, the
			// request body.
			if(localResponseListner!=null){
				String response = null;
				String url = null;
				if (request instanceof HttpPost) {
					HttpPost post = (HttpPost) request;
	                InputStream in = post.getEntity().getContent();
	                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
	                byte[] b = new byte[2048];
	                // n starts at 0, so the first pass writes nothing; a 5000-byte body is then
	                // copied as chunks of 2048, 2048 and 904.
	                for (int n = 0; n != -1; n = in.read(b)) {
	                        if (n != -1) {
	                        	arrayOutputStream.write(b, 0, n);
	                        }
	                 }
	                // Decodes the bytes with the platform default charset.
	                response = arrayOutputStream.toString();
	                url = post.getURI().toString();
				}else if(request instanceof HttpGet){
					// For a GET the body stays null, so the listener receives only the URL.
					url = request.getURI().toString();
				}
				StringEntity entry = new StringEntity(localResponseListner.getResponse(url, response),"UTF-8");
				// Waits 1.5 seconds before the local reply is delivered.
				Thread.sleep(1500);
				if (responseHandler != null) {
					responseHandler.sendSuccessMessage(entry);
				}
			}else
				makeRequestWithRetries(responseHandler);
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
			}
		}catch (Exception e){
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();

				// Wrapped exceptions, such as the ConnectException from the retry loop, are
				// reported by their cause.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				String msg = "";
				// Timeouts, protocol errors, a missing target host and host-connect failures get
				// the message set here; all other cases use the cause's message.
				if (e instanceof ConnectTimeoutException
						|| e instanceof SocketTimeoutException
						|| e.getCause() instanceof SocketTimeoutException) {
					msg = "";
				} else if (e instanceof ClientProtocolException) {
					msg = "";
				} else if (e instanceof IllegalStateException) {
					if (e.getMessage().indexOf(
							"Target host must not be null") != -1) {
						msg = "";
					} else {
						msg = e.getMessage();
					}
				} else if (e instanceof ConnectException) {
					if (e.getCause() instanceof HttpHostConnectException) {
						msg = "";
					} else {
						msg = cause.getMessage();
					}
				} else {
					msg = cause.getMessage();
				}

				if (responseHandler != null) {
					responseHandler.sendFailureMessage(cause, msg);
				}
			}
		}
	}

	/**
	 * When this is null, run performs the real network request.
	 */
	private LocalResponseListner localResponseListner;
	public void setLocalResponseListner(LocalResponseListner localResponseListner) {
		this.localResponseListner = localResponseListner;
	}
}

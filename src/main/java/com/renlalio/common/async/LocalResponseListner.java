package com.renlalio.common.async;

/**
 * An interface used to intercept and manually handle the response.
 */
public interface LocalResponseListner {

	/**
	 * Handle the response
	 * 
	 * @param result
	 *            The response from the request
	 * @param err
	 *            The error description in case of an error
	 */
	public String getResponse(String result, String err);
}

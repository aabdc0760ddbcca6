/*
 * Reads the whole response body as text, parses it with JSONTokener and sends the result as a
 * JSONArray in a SUCCESS_OK message, which handleMessage then hands to onSuccess for subclasses to
 * override. ParseException, IOException and JSONException are each reported through
 * sendFailureMessage instead of a success message.
 */
package com.renlalio.common.async;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parses the response as a JSON array and passes it on to
 * {@link #onSuccess(JSONArray)}, which is designed to be overridden with your
 * own response handling code.
 */
public class JSONArrayMessageHandler extends AsyncAbsHttpResponseHandler {

	@Override
	protected void handleSuccessMessage(HttpEntity response) {
		try {
			

			String jsonString = EntityUtils.toString(response);
			Log.i("<SPAN style='BACKGROUND-COLOR: #ffffff'>TAG</SPAN>", "Return JSON String: " + jsonString);
			Object jsonObj = null;

			// A null, empty or whitespace-only body skips parsing, so jsonObj stays null and
			// onSuccess receives null.
			if (jsonString != null && jsonString.trim().length() > 0) {
				jsonObj = new JSONTokener(jsonString).nextValue();
			}
			sendSuccessOKMessage((JSONArray)jsonObj);
		} catch (ParseException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// Every other message code, failures included, is left to the parent class.
		if (msg.what == SUCCESS_OK) {
			onSuccess((JSONArray) msg.obj);
		} else {
			super.handleMessage(msg);
		}
	}

	public void onSuccess(JSONArray array) {
		
	}
}

/*
 * Reads the whole response body as text and parses it with JSONTokener. The result is sent as a
 * JSONObject in a SUCCESS_OK message, which handleMessage then passes to onSuccess for subclasses
 * to override. ParseException, IOException and JSONException are each reported through
 * sendFailureMessage.
 */
package com.renlalio.common.async;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the response as a JSON object and passes it on to
 * {@link #onSuccess(JSONObject)}, which is designed to be overridden with
 * your own response handling code.
 */
public class JSONMessageHandler extends AsyncAbsHttpResponseHandler {

	@Override
	protected void handleSuccessMessage(HttpEntity response) {
		try {
			
			// UTF-8 applies only when the entity declares no charset of its own.
			String jsonString = EntityUtils.toString(response, "UTF-8");
			Log.i("json data", "Return JSON String: " + jsonString);
			Object jsonObj = null;
			
			// A null, empty or whitespace-only body leaves jsonObj null, so onSuccess receives
			// null.
			if (jsonString != null && jsonString.trim().length() > 0) {
				jsonObj = new JSONTokener(jsonString).nextValue();
			}
			
			sendSuccessOKMessage((JSONObject)jsonObj);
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
		// Every other message code is left to the parent class.
		if (msg.what == SUCCESS_OK) {
			onSuccess((JSONObject) msg.obj);
		} else {
			super.handleMessage(msg);
		}
	}

	public void onSuccess(JSONObject obj) {
		
	}
}

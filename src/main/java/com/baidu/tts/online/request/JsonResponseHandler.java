/*
 * Handles a text-to-speech server response by keeping its entity and JSON content type in two
 * fields, then passing both to the subclass's handleSuccess or handleFailure. sendResponseMessage
 * must run first: it fills the fields and chooses the outcome from the status code, and onSuccess
 * and onFailure read the fields back.
 */
package com.baidu.tts.online.request;

import com.baidu.tts.loopj.AsyncHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public abstract class JsonResponseHandler extends AsyncHttpResponseHandler {

    public abstract void handleSuccess(int statusCode, Header[] headers, String type, HttpEntity entity);

    public abstract void handleFailure(int statusCode, Header[] headers, String type, HttpEntity entity, Throwable throwable);

    private String contentType;
    private HttpEntity entity;
    
    /**
     * Returns the JSON type only for an exact header match, so a value such as "application/json;
     * charset=utf-8" gives null.
     */
    String getJsonContentType(HttpEntity entity) {
        Header contentType = entity.getContentType();
        if (contentType != null && "application/json".equals(contentType.getValue())) {
            return "application/json";
        }
        return null;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        handleFailure(statusCode, headers, contentType, entity, error);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        handleSuccess(statusCode, headers, contentType, entity);
    }

    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        StatusLine status = response.getStatusLine();

        // The entity is kept without reading its content, and the success and failure messages
        // carry a null body, so handlers read the stream from the entity itself.
        entity = response.getEntity();
        contentType = getJsonContentType(entity);
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // Any status of 300 or above is a failure, e.g. 404 gives an HttpResponseException with
        // that code and reason phrase.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), null, new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
        } else {
            sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), null);
        }
    }
}

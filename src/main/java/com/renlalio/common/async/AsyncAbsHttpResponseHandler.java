package com.renlalio.common.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * 处理http请求的响应，可按需覆盖 {@link #onStart()}、{@link #onFinish()}、
 * {@link #onResponse(HttpResponse)} 和 {@link #onFailure(Throwable, String)} 等方法
 */
public abstract class AsyncAbsHttpResponseHandler {
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;
	protected static final int SUCCESS_OK = 4;
	
	protected static final int USER_MESSAGE = 10;
	protected static final int RESPONSE_MESSAGE = 5;  //返回的是httpresponse
	
	public static final int RESPONSE_TYPE_STRING = 1; 
	public static final int RESPONSE_TYPE_JSON_ARRAY = 2;
	public static final int RESPONSE_TYPE_JSON_OBJECT = 3;
	public static final int RESPONSE_TYPE_STREAM = 4;
	public static final int RESPONSE_TYPE_HTTPENTITY = 5;  //返回的是httpentity

	private Handler handler;
	private String requestId; //http请求的id
	
	protected boolean isCanced = false; //是否此请求被取消

	public AsyncAbsHttpResponseHandler() {
		
    	// Set up message handler
	      if (Looper.myLooper() != null) {
	            // A handler is created only when the constructing thread has a Looper, and
	            // callbacks are then delivered on that thread. Without a Looper, messages are
	            // handled synchronously on the sending thread.
	            handler = new Handler() {
	                @Override
	                public void handleMessage(Message msg) {
	                	AsyncAbsHttpResponseHandler.this.handleMessage( msg);
	                }
	            };
	        }
	      
	      isCanced = false;
	}
	
	/**
	 * 取得请求的id，缺省可能为null
	 * @return
	 */
	public String getId()
	{
		return requestId;
	}
	
    /**
     * Fired when the request is started, override to handle in your own code
     */
    public void onStart() {};

    /**
     * Fired when the request is finished, override to handle in your own code
     */
    public void onFinish() {};

    /**
     * Fired when the HTTP response is received, override to handle in your own code
     * @param content the HTTP response from the server
     */
    public void onResponse(HttpResponse content) {};
    
	/**
	 * 对获得的信息进行描述
	 *
	 */
	public static class ProgressValue
	{
		public long downloadedSize;
		public long totalSize;
		
		public ProgressValue(long downLoadedSize, long totalSize)
		{
			this.downloadedSize = downLoadedSize;
			this.totalSize = totalSize;
		}

		public long getDownloadedSize() {
			return downloadedSize;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public void setDownloadedSize(long downloadedSize) {
			this.downloadedSize = downloadedSize;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}	
	}
	
    /**
     * Fired when the request returns successfully, override to handle in your own code
     * @param responseBody the response entity
     */
	protected void handleSuccessMessage(HttpEntity responseBody) {
    }

    /**
     * Fired when a request fails, override to handle in your own code
     * @param content the response body, if any
     */
    public void onFailure(String content) {}

    /**
     * Fired when a request fails, override to handle in your own code
     * @param error the underlying cause of the failure
     * @param content the response body, if any
     */
    public void onFailure(Throwable error, String content) {
    	onFailure(content );
    	
    }
	
    protected void handleFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }	
    
    void sendResponseMessage(HttpResponse response) {
    	StatusLine status = response.getStatusLine();
    	HttpEntity entity = response.getEntity();
    	
    	// The raw response and the success entity go straight to handleMessage on the calling
    	// thread, bypassing both the handler and the cancel check. Only the failure path is posted
    	// and skipped when the request is cancelled.
    	handleMessage( obtainMessage( RESPONSE_MESSAGE, response));

        // Any status of 300 or above, redirects included, is reported as a failure with a null
        // body.
        if(status.getStatusCode() >= 300) {
        	sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), null);
        } else {
        	sendSuccessMessage(entity );
        }
    }
    
    protected void sendFailureMessage(Throwable e, String responseBody) {
    	if((!isCanced()))
    	{
    		this.sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));	
    	}
    }

    protected void sendSuccessOKMessage(Object o)
    {
    	if((!isCanced()))
    	{
    		// No case in handleMessage handles SUCCESS_OK, so this message reaches no callback
    		// here unless a subclass overrides handleMessage.
    		sendMessage( obtainMessage( SUCCESS_OK,o));
    	}
    }

    protected void sendSuccessMessage(HttpEntity  o) {
    	handleMessage(obtainMessage(SUCCESS_MESSAGE, o));
    }    

    protected void sendStartMessage() {
    	// The start message still passes through sendMessage, so a request cancelled before start
    	// receives no onStart.
    	sendMessage(obtainMessage(START_MESSAGE, null));
    }

    
    protected void sendFinishMessage() {
    	if((!isCanced()))
    	{
    		sendMessage(obtainMessage(FINISH_MESSAGE, null));
    	}
    }

    protected void handleMessage(Message msg) {
        Object response;
        
        
        switch(msg.what) {
            case SUCCESS_MESSAGE:
            	handleSuccessMessage( (HttpEntity)msg.obj);
                break;
            case FAILURE_MESSAGE:
                response = msg.obj;
                // FAILURE_MESSAGE obj must be Object[]{Throwable, String}, as built in
                // sendFailureMessage.
                handleFailureMessage((Throwable) ((Object[]) response)[0], (String) ((Object[]) response)[1]);
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            case RESPONSE_MESSAGE:
            	onResponse( (HttpResponse)msg.obj);
            	break;
        }
    }	
    
	protected void sendMessage(Message msg) {
		// Dropped at send time once cancelled; messages already queued in the handler are still
		// delivered.
		if (isCanced())
			return;

		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}
	
	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			// A plain Message is used when no handler exists, because it is only handled directly
			// and never enqueued.
			msg = new Message();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}
	

	
	/**
	 * 判断请求是否已经被取消了
	 * @return the isCanced
	 */
	public boolean isCanced() {
		return isCanced;
	}
	/**
	 * 设置请求标志为取消，缺省为false
	 * @param isCanced the isCanced to set
	 */
	public void setCanced(boolean isCanced) {
		this.isCanced = isCanced;
	}
	
    /**
     * 设定请求的标志
     * @param id
     */
    public void setId(String id){
    	this.requestId = id;
    }
}

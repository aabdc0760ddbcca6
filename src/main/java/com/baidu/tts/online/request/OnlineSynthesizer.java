/*
 * Sends text-to-speech requests to the online server and returns the error recorded for them, or
 * null. synthesize builds a SynthesizeTask, whose execute sends a request with index 1 under a
 * fresh serial number. Each SendTask runs on the calling thread, builds a form body from the
 * request and a copy of the params, and posts it through a SyncHttpClient with a ResultHandler
 * tied to the task's callback. A response with code 0 is dispatched and, unless its index is
 * negative, the next index is requested in the same session. SynthesizerParams holds the request
 * settings and client limits set through setParams.
 */
package com.baidu.tts.online.request;

import android.text.TextUtils;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.answer.auth.AuthJury;
import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.common.environment.AppEnvironment;
import com.baidu.tts.common.error.ErrorFactory;
import com.baidu.tts.constants.ApCollector;
import com.baidu.tts.constants.AudioBitrate;
import com.baidu.tts.constants.AudioEncode;
import com.baidu.tts.constants.AuthErrorCode;
import com.baidu.tts.constants.AuthTimeout;
import com.baidu.tts.constants.ParamKey;
import com.baidu.tts.constants.ServerUrl;
import com.baidu.tts.exception.TokenException;
import com.baidu.tts.loopj.SyncHttpClient;
import com.baidu.tts.model.BaseParams;
import com.baidu.tts.model.ModelQuery;
import com.baidu.tts.model.ParamQuery;
import com.baidu.tts.model.StatusQuery;
import com.baidu.tts.model.SynthesisResult;
import com.baidu.tts.model.TextParams;
import com.baidu.tts.util.SerialNumberUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class OnlineSynthesizer extends SynthesizerBase {

    /**
     * Set by setParams and read by every request; it must be set before synthesize, since
     * buildRequestEntity calls getCharset on it.
     */
    private SynthesizerParams params;

    /**
     * One request and response: it builds the form body, posts it, and turns a missing token or a
     * client exception into a failed SynthesisResult sent to the callback.
     */
    private class SendTask implements Runnable {

        private int type;
        /**
         * Holds the serial number that sendRequest passes in, and goes to buildRequestEntity as
         * the session id.
         */
        private String text;
        private TextParams request;
        private SynthesizerParams params;
        private ResultHandler.ResultCallback callback;

        public SendTask(int type, String text, TextParams request, SynthesizerParams params,
                        ResultHandler.ResultCallback callback) {
            super();
            this.type = type;
            this.text = text;
            this.request = request;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Works on params.copy() rather than the shared object, which buildRequestEntity
            // changes no further than this request.
            SynthesizerParams params = this.params.copy();
            HttpEntity entity = null;
            try {
                entity = buildRequestEntity(type, text, request, params);
            } catch (TokenException e) {
                // buildRequestEntity throws TokenException only when authentication fails for a
                // request with no product id.
                TtsError error = ErrorFactory.getInstance().createError(AuthErrorCode.ONLINE_TOKEN_IS_NULL);
                SynthesisResult onlineFinalResult = SynthesisResult.createFrom(request);
                onlineFinalResult.setError(error);
                callback.onFailure(onlineFinalResult);
                return;
            }

            SyncHttpClient client = new SyncHttpClient();
            // Retry count and retry timeout come from maxRetries and timeout (defaults 5 and
            // 1500); the socket timeout is set on its own.
            client.setMaxRetriesAndTimeout(params.getMaxRetries(), params.getTimeout());
            client.setTimeout(params.getSocketTimeout());
            ResultHandler handler = new ResultHandler();
            handler.setCallback(callback);
            handler.setParams(params);
            try {
                // An interrupted thread sends nothing, so the callback is never called and execute
                // returns whatever error it already had.
                if (!Thread.currentThread().isInterrupted()) {
                    client.post(null, ServerUrl.TTS_SERVER.getUrl(), entity, null, handler);
                }
            } catch (Exception e) {
                // Exceptions from the client are logged and reported through the callback as
                // ONLINE_ENGINE_CALL_EXCEPTION.
                LoggerProxy.e("OnlineSynthesizer", "loopj exception = " + e.getMessage());
                TtsError error = ErrorFactory.getInstance().createExceptionError(
                        AuthErrorCode.ONLINE_ENGINE_CALL_EXCEPTION, e);
                SynthesisResult onlineFinalResult = SynthesisResult.createFrom(request);
                onlineFinalResult.setError(error);
                callback.onFailure(onlineFinalResult);
            }
        }

    }

    /**
     * Holds one synthesis session: the serial number is made once, so every request in a chain of
     * follow-up requests shares it.
     */
    private class SynthesizeTask implements Callable {
        private TextParams request;
        private int type;
        private String sessionId;
        private TtsError error;
        private ResultHandler.ResultCallback callback;

        public SynthesizeTask(TextParams request) {
            this.request = request;
            sessionId = SerialNumberUtil.generate();
            // Index 1 marks the first request, the only one that carries the text and synthesis
            // settings.
            type = 1;
        }

        /**
         * The returned error is whatever the callbacks stored while sendRequest ran; a fully
         * successful chain leaves it null.
         */
        public TtsError execute() throws Exception {
            callback = new ResultHandler.ResultCallback() {

                @Override
                public void onResponse(SynthesisResult firstResult) {
                    firstResult.setTextParams(request);
                    // Code 0 means success; any other code keeps the result's error and ends the
                    // chain.
                    if (firstResult.getCode() == 0) {
                        OnlineSynthesizer.this.dispatchResult(firstResult);
                        // The response's index decides the next request, e.g. a reply with index 1
                        // leads retry to send index 2, and a reply with index -1 stops.
                        int retryType = firstResult.getIndex();
                        // a negative index means no further request is needed
                        if (retryType < 0) {
                            error = null;
                            return;
                        }
                        // Each follow-up runs nested inside this callback on the same thread, so a
                        // long chain deepens the call stack.
                        retry(retryType, sessionId, request, callback);
                    } else {
                        error = firstResult.getError();
                    }
                }

                @Override
                public void onFailure(SynthesisResult firstResult) {
                    error = firstResult.getError();
                }

            };

            // Runs the whole chain before returning, since sendRequest calls SendTask.run directly
            // rather than on another thread.
            sendRequest(type, sessionId, request, callback);

            return error;
        }

        @Override
        public Object call() throws Exception {
            return execute();
        }

    }

    /**
     * Raises the index by one and sends under the same session id and callback.
     */
    private void retry(int type, String sessionId, TextParams request, ResultHandler.ResultCallback callback) {
        type += 1;
        sendRequest(type, sessionId, request, callback);
    }

    private void sendRequest(int type, String sessionId, TextParams request, ResultHandler.ResultCallback callback) {
        // The interrupt check runs before each request, so an interrupted thread cuts a chain off
        // between requests.
        if (!Thread.currentThread().isInterrupted()) {
            Runnable sendTask = new SendTask(type, sessionId, request, params, callback);
            sendTask.run();
        }
    }

    @Override
    public TtsError synthesize(TextParams request) {
        try {
            // Any exception thrown by the task becomes ONLINE_ENGINE_CALL_EXCEPTION instead of
            // leaving this method.
            SynthesizeTask synthesizeTask = new SynthesizeTask(request);
            TtsError callResult = synthesizeTask.execute();
            return callResult;
        } catch (Exception e) {
            return ErrorFactory.getInstance().createExceptionError(AuthErrorCode.ONLINE_ENGINE_CALL_EXCEPTION, e);
        }
    }

    @Override
    public <OnlineSynthesizerParams> void setParams(OnlineSynthesizerParams params) {
        this.params = (SynthesizerParams) params;
    }


    /**
     * Builds the form body: index and serial number always, and on the first request also the
     * text, environment values, credentials and voice settings.
     */
    private HttpEntity buildRequestEntity(int type, String sessionId, TextParams request,
                                                 SynthesizerParams params) throws TokenException {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair(ParamKey.INDEX.getRequestKey(), String.valueOf(type)));
        headers.add(new BasicNameValuePair(ParamKey.SERIAL_NUMBER.getRequestKey(), sessionId));
        // The request's charset comes from the params and is used both for the text and for the
        // whole form body.
        request.setCharset(params.getCharset());
        String encoding = request.getCharset();

        // only the first request carries the text and the synthesis parameters
        if (type == 1) {
            String text = null;
            try {
                // The text is URL-encoded here, and UrlEncodedFormEntity encodes the pair again
                // when the body is built.
                text = URLEncoder.encode(request.getText(), encoding);

                headers.add(new BasicNameValuePair(ParamKey.TEXT.getRequestKey(), text));

                AppEnvironment environment = AppEnvironment.getInstance();

                String ctp = environment.getParam(ParamKey.CTP.getRequestKey());
                String version = environment.getParam(ParamKey.VERSION.getRequestKey());

                headers.add(new BasicNameValuePair(ParamKey.CTP.getRequestKey(), ctp));

                // The cuid field is left out when the environment has none, while ctp and version
                // are added even if null.
                String cuid = environment.getCuid();
                if (cuid != null) {
                    headers.add(new BasicNameValuePair(ParamKey.CUID.getRequestKey(), cuid));
                }

                headers.add(new BasicNameValuePair(ParamKey.VERSION.getRequestKey(), version));

                if (params != null) {

                    String productId = params.getProductId();
                    String token = null;
                    // A product id is sent in place of a token; only when it is empty does
                    // authentication run, and its failure throws TokenException.
                    if (TextUtils.isEmpty(productId)) {
                        // no product id, authenticate to get a token
                        AuthInfo authInfo = AuthJury.getInstance().authenticate(params);
                        if (!authInfo.isSuccess()) {
                            throw new TokenException();
                        }
                        token = authInfo.getOnlineAuthBean().getToken();
                        headers.add(new BasicNameValuePair(ParamKey.TOKEN.getRequestKey(), token));
                    } else {
                        headers.add(new BasicNameValuePair(ParamKey.PRODUCT_ID.getRequestKey(), productId));
                    }

                    // Enum-backed settings are sent by their value names, e.g. AMR, AMR_15K85 and
                    // FEMALE by default, and string settings as stored, possibly null.
                    headers.add(new BasicNameValuePair(ParamKey.TEXT_ENCODE.getRequestKey(), params.getTextEncode()));
                    headers.add(new BasicNameValuePair(ParamKey.AUDIO_ENCODE.getRequestKey(), params.getAudioEncodeName()));
                    headers.add(new BasicNameValuePair(ParamKey.BITRATE.getRequestKey(), params.getBitrateName()));
                    headers.add(new BasicNameValuePair(ParamKey.SPEAKER.getRequestKey(), params.getSpeakerName()));
                    headers.add(new BasicNameValuePair(ParamKey.NUMBER.getRequestKey(), params.getNumber()));
                    headers.add(new BasicNameValuePair(ParamKey.ENGINE.getRequestKey(), params.getEngine()));
                    headers.add(new BasicNameValuePair(ParamKey.STYLE.getRequestKey(), params.getStyle()));
                    headers.add(new BasicNameValuePair(ParamKey.BACKGROUND.getRequestKey(), params.getBackground()));
                    headers.add(new BasicNameValuePair(ParamKey.TERRITORY.getRequestKey(), params.getTerritory()));
                    headers.add(new BasicNameValuePair(ParamKey.PUNCTUATION.getRequestKey(), params.getPunctuation()));
                    headers.add(new BasicNameValuePair(ParamKey.LANGUAGE.getRequestKey(), params.getLanguage()));
                    headers.add(new BasicNameValuePair(ParamKey.SPEED.getRequestKey(), params.getSpeed()));
                    headers.add(new BasicNameValuePair(ParamKey.PITCH.getRequestKey(), params.getPitch()));
                    headers.add(new BasicNameValuePair(ParamKey.VOLUME.getRequestKey(), params.getVolume()));
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        try {

            // The token value is logged as "***" so the debug line never prints it; all other
            // pairs are logged as they are.
            StringBuffer sb = new StringBuffer();
            for (NameValuePair nameValuePair : headers) {

                sb.append(nameValuePair.getName());
                sb.append("=");
                if (ParamKey.TOKEN.getRequestKey().equals(nameValuePair.getName())) {
                    sb.append("***");
                } else {
                    sb.append(nameValuePair.getValue());
                }
                sb.append(",");
            }

            LoggerProxy.d("OnlineSynthesizer", "request params: " + sb);

            return new UrlEncodedFormEntity(headers, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when the charset is unsupported, so SendTask then posts a null entity.
        return null;
    }

    public static class SynthesizerParams extends BaseParams<SynthesizerParams> {

        /**
         * Holds the name of the speed parameter, filled once when the class loads.
         */
        private static Set<String> keys = new HashSet<String>();

        static {
            keys.add(ParamKey.SPEED.getParamName());
        }

        private String productId;
        /**
         * Defaults used when no setter is called: AMR audio, AMR_15K85 bitrate and a female
         * speaker.
         */
        private AudioEncode audioEncode = AudioEncode.AMR;
        private AudioBitrate bitrate = AudioBitrate.AMR_15K85;
        private ApCollector speaker = ApCollector.FEMALE;
        private String number;
        private String engine;
        private String style;
        private String background;
        private String territory;
        private String punctuation;

        private String accessToken;
        private String appId;

        /**
         * Client limits read by SendTask: retries and timeout go to setMaxRetriesAndTimeout, and
         * socketTimeout, from AuthTimeout.DEFAULT, goes to setTimeout.
         */
        private int maxRetries = 5;
        private int timeout = 1500;
        private int socketTimeout = AuthTimeout.DEFAULT.getMillis();

        public String getAccessToken() {
            return accessToken;
        }

        public void setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        public void setAudioEncode(AudioEncode audioEncode) {
            this.audioEncode = audioEncode;
        }

        public void setBitrate(AudioBitrate bitrate) {
            this.bitrate = bitrate;
        }

        public void setSpeaker(ApCollector speaker) {
            this.speaker = speaker;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public AudioEncode getAudioEncode() {
            return audioEncode;
        }

        public void setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        /**
         * Returns the enum's string value, which is what goes into the request body.
         */
        public String getAudioEncodeName() {
            return audioEncode.getValue();
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getProductId() {
            return productId;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public String getBitrateName() {
            return bitrate.getValue();
        }

        public void setTerritory(String territory) {
            this.territory = territory;
        }

        public String getSpeakerName() {
            return speaker.getValue();
        }

        public void setPunctuation(String punctuation) {
            this.punctuation = punctuation;
        }

        public String getNumber() {
            return number;
        }

        public String getEngine() {
            return engine;
        }

        public String getStyle() {
            return style;
        }

        public String getBackground() {
            return background;
        }

        public String getTerritory() {
            return territory;
        }

        public String getPunctuation() {
            return punctuation;
        }

        public int getMaxRetries() {
            return maxRetries;
        }

        public int getTimeout() {
            return timeout;
        }

        public int getSocketTimeout() {
            return socketTimeout;
        }

    }

    /**
     * The online engine answers no status, parameter, count or numeric queries; each of these
     * methods throws UnsupportedOperationException.
     */
    @Override
    public int queryStatus(StatusQuery queryType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int queryParam(ParamQuery queryType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int queryCount(ModelQuery queryType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int queryNumeric(ModelQuery queryType) {
        throw new UnsupportedOperationException();
    }


}

/*
 * Produces an OnlineAuthBean whenever the answer manager evaluates this question. getValue calls
 * fetchToken, which either skips fetching because a product id is present or asks the shared
 * TokenClient for a token using the request's access token and app id. A missing token is reported
 * through the bean's error rather than thrown.
 */
package com.baidu.tts.answer.auth;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.answer.Answer;
import com.baidu.tts.answer.BaseQuestion;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.engine.synthesizer.request.online.OnlineAuthRequest;
import com.baidu.tts.enumtype.AuthErrorCode;
import com.baidu.tts.global.app.AppEnvironment;
import com.baidu.tts.global.error.ErrorFactory;
import com.baidu.tts.token.TokenClient;

/**
 * 在线鉴权的问题，一般提供token
 * 
 *
 */
public class OnlineAuthQuestion extends BaseQuestion {

    private OnlineAuthRequest request;

    public OnlineAuthQuestion(String name, OnlineAuthRequest request) {
        super(name);
        this.request = request;
    }

    @Override
    public Answer<OnlineAuthBean> createAnswer(Object... params) {
        return new AuthAnswer<OnlineAuthBean>();
    }

    @Override
    public Object getValue() {
        OnlineAuthBean result = fetchToken();
        return result;
    }

    public OnlineAuthBean fetchToken() {
        OnlineAuthBean result = new OnlineAuthBean();

        // 已提供productId时不需要获取token
        String productId = request.getProductId();
        // A non-empty product id short-circuits the method: no token request and no error, with
        // the id stored as appId.
        if (!TextUtils.isEmpty(productId)) {
            result.setAppId(productId);
            return result;
        }

        String sn = request.getAccessToken();
        String appId = request.getAppId();

        Context context = AppEnvironment.getInstance().getContext();

        TokenClient tokenClient = TokenClient.getInstance(context);
        // The token is read from the same client right after this request, so getToken returns
        // what that request left behind.
        tokenClient.requestToken(sn, appId);
        String tokenStr = tokenClient.getToken();

        LoggerProxy.d("OnlineAuthQuestion", "token = " + tokenStr);

        result.setToken(tokenStr);

        // Only a null token counts as failure here; an empty string is stored without an error.
        if (tokenStr == null) {
            TtsError ttsError = ErrorFactory.getInstance().getError(AuthErrorCode.ONLINE_ENGINE_AUTH_FAILURE);
            result.setError(ttsError);
        }

        return result;
    }

}

/*
 * Shared base of the online and offline results; the error stays null unless some step sets one.
 */
package com.baidu.tts.answer.auth;

import com.baidu.tts.aop.tts.TtsError;

/**
 * 鉴权时的结果
 * 
 *
 */
public class AuthBean {

    protected TtsError error;

    public TtsError getError() {
        return error;
    }

    public void setError(TtsError error) {
        this.error = error;
    }

}

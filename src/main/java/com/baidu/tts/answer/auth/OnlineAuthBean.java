/*
 * Result of one online check: the token from the token client or, when a product id was given,
 * that id stored as appId with no token.
 */
package com.baidu.tts.answer.auth;

/**
 * 在线鉴权的结果，包括错误信息和token
 * 
 *
 */
public class OnlineAuthBean extends AuthBean {

    private String appId;

    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

}

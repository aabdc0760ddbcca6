// Stand-in for the Baidu speech SDK's OnlineAuthRequest: what online auth asks the token server with.
package com.baidu.tts.engine.synthesizer.request.online;

public class OnlineAuthRequest {
	private final String productId;
	private final String accessToken;
	private final String appId;

	public OnlineAuthRequest(String productId, String accessToken, String appId) {
		this.productId = productId;
		this.accessToken = accessToken;
		this.appId = appId;
	}

	public String getProductId() {
		return productId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAppId() {
		return appId;
	}
}

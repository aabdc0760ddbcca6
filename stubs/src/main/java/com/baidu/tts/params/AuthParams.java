// Stand-in for the Baidu speech SDK's AuthParams: the online and offline auth requests of one run.
package com.baidu.tts.params;

import com.baidu.tts.engine.synthesizer.request.offline.OfflineAuthRequest;
import com.baidu.tts.engine.synthesizer.request.online.OnlineAuthRequest;

public class AuthParams {
	private final OnlineAuthRequest onlineAuthRequest;
	private final OfflineAuthRequest offlineAuthRequest;

	public AuthParams(OnlineAuthRequest onlineAuthRequest, OfflineAuthRequest offlineAuthRequest) {
		this.onlineAuthRequest = onlineAuthRequest;
		this.offlineAuthRequest = offlineAuthRequest;
	}

	public OnlineAuthRequest getOnlineAuthRequest() {
		return onlineAuthRequest;
	}

	public OfflineAuthRequest getOfflineAuthRequest() {
		return offlineAuthRequest;
	}
}

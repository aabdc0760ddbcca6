// Stand-in for the Baidu speech SDK's OfflineAuthRequest: the app code and licence file offline auth
// verifies.
package com.baidu.tts.engine.synthesizer.request.offline;

public class OfflineAuthRequest {
	private final String appCode;
	private final String licenseFilePath;

	public OfflineAuthRequest(String appCode, String licenseFilePath) {
		this.appCode = appCode;
		this.licenseFilePath = licenseFilePath;
	}

	public String getAppCode() {
		return appCode;
	}

	public String getLicenseFilePath() {
		return licenseFilePath;
	}
}

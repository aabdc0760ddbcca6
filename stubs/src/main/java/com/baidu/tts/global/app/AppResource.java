// Stand-in for the Baidu speech SDK's AppResource: the licence file and device id offline auth uses.
package com.baidu.tts.global.app;

public class AppResource {
	private final String licenseFilePath;
	private final String cuid;

	public AppResource(String licenseFilePath, String cuid) {
		this.licenseFilePath = licenseFilePath;
		this.cuid = cuid;
	}

	public String getLicenseFilePath() {
		return licenseFilePath;
	}

	public String getCuid() {
		return cuid;
	}
}

// Stand-in for the Baidu speech SDK's engine mode type (the package TtsMode imports): the modes the
// public TtsMode wraps, with the id and description TtsMode forwards.
package com.baidu.tts.types;

public enum EngineMode {
	ONLINE(0, "在线模式"), MIX(1, "离线和在线混合模式");

	private final int mode;
	private final String description;

	private EngineMode(int mode, String description) {
		this.mode = mode;
		this.description = description;
	}

	public int getMode() {
		return mode;
	}

	public String getDescription() {
		return description;
	}
}

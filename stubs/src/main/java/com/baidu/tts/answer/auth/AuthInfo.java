// Stand-in for the Baidu speech SDK's AuthInfo: what one auth run found, per engine mode.
package com.baidu.tts.answer.auth;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.enumtype.EngineMode;

public class AuthInfo {
	private EngineMode ttsEnum;
	private OnlineAuthBean onlineAuthBean;
	private OfflineAuthBean offlineAuthBean;
	private TtsError ttsError;

	public void setTtsEnum(EngineMode ttsEnum) {
		this.ttsEnum = ttsEnum;
	}

	public OnlineAuthBean getOnlineAuthBean() {
		return onlineAuthBean;
	}

	public void setOnlineAuthBean(OnlineAuthBean onlineAuthBean) {
		this.onlineAuthBean = onlineAuthBean;
	}

	public OfflineAuthBean getOfflineAuthBean() {
		return offlineAuthBean;
	}

	public void setOfflineAuthBean(OfflineAuthBean offlineAuthBean) {
		this.offlineAuthBean = offlineAuthBean;
	}

	public void setTtsError(TtsError ttsError) {
		this.ttsError = ttsError;
	}
}

/*
 * Public engine modes, each wrapping an EngineMode; the description and numeric id come straight
 * from the wrapped value, and getTtsEnum exposes that value itself.
 */
package com.baidu.tts.client;

import com.baidu.tts.types.EngineMode;

public enum TtsMode {
    /**
     * 在线模式
     */
    ONLINE(EngineMode.ONLINE),
    /**
     * 离线和在线混合模式
     */
    MIX(EngineMode.MIX);

    /**
     * Fixed per constant, so every getter on a given mode always returns the same results.
     */
    private final EngineMode engineMode;

    private TtsMode(EngineMode ttsEnum) {
        this.engineMode = ttsEnum;
    }

    /**
     * 获取当前模式的具体描述
     */
    public String getDescription() {
        return engineMode.getDescription();
    }

    /**
     * 获取当前模式的id
     */
    public int getMode() {
        return engineMode.getMode();
    }

    public EngineMode getTtsEnum() {
        return engineMode;
    }
}

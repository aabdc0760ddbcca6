// Stand-in for the Baidu speech SDK's engine-mode type in the package TtsAdapter imports; TtsAdapter
// only passes it along and names no mode.
package com.baidu.tts.constants;

public enum EngineMode {
}

// Stand-in for the Baidu speech SDK's parameter keys in the package TtsAdapter imports; TtsAdapter
// only passes a key along and names none.
package com.baidu.tts.constants;

public enum ParamKey {
}

// Stand-in for the Baidu speech SDK's engine listener type; the tree only passes it along, so it
// declares no members.
package com.baidu.tts.aop.ttslistener;

public interface TtsListener {
}

// Stand-in for the Baidu speech SDK's SpeechError, the error type SpeechSynthesizerListener.onError
// takes; nothing in the project reads its members.
package com.baidu.tts.client;

public class SpeechError {
}

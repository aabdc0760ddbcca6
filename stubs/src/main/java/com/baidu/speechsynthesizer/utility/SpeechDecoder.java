// Stand-in for the Baidu speech SDK's native audio decoder that VoiceDecoder uses; decode stays
// native (no native library is in the project).
package com.baidu.speechsynthesizer.utility;

public class SpeechDecoder {
	public native int decode(byte[] input, int inputSize, short[] output, int[] outputSize, int capacity, int flag);
}

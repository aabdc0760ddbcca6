// Stand-in for the Baidu speech SDK's DataConverter: 16-bit PCM samples to little-endian bytes.
package com.baidu.tts.tools;

public class DataConverter {
	public static byte[] shortsToBytes(short[] shorts) {
		byte[] bytes = new byte[shorts.length * 2];
		for (int i = 0; i < shorts.length; i++) {
			bytes[2 * i] = (byte) shorts[i];
			bytes[2 * i + 1] = (byte) (shorts[i] >> 8);
		}
		return bytes;
	}
}

/*
 * Decodes a compressed byte block to PCM bytes with SpeechDecoder, allowing up to 50 output bytes
 * per input byte. It then trims the output to the length the decoder reports, and returns an empty
 * array on failure.
 */
package com.baidu.tts.codec;

import android.util.Log;

import com.baidu.speechsynthesizer.utility.SpeechDecoder;
import com.baidu.tts.tools.DataConverter;

public class VoiceDecoder implements Codec<byte[], byte[]> {
    @Override
    public byte[] process(byte[] data) {
        byte[] leftOverOutput = new byte[0];
        int data_size = data.length;
        // 25 shorts per input byte equals the 50-byte capacity passed to decode, e.g. 10 bytes in
        // gives 250 shorts (500 bytes).
        short[] outBuffer = new short[((data_size * 50) / 2)];
        int[] size = new int[1];
        try {
            if (new SpeechDecoder().decode(data, data_size, outBuffer, size, data_size * 50, 0) != 0) {
                Log.e("VoiceDecoderAdapter", "ret != 0");
            } else {
                // size[0] is a byte count, so halving it gives shorts, e.g. 640 bytes becomes 320
                // shorts.
                int len = size[0] / 2;
                short[] tmp = new short[len];
                System.arraycopy(outBuffer, 0, tmp, 0, len);
                return DataConverter.shortsToBytes(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return leftOverOutput;
    }

    @Override
    public void reset() {
    }
}

/*
 * Forwards process and reset to the codec given to setCodec. Calling either before setCodec throws
 * NullPointerException.
 */
package com.baidu.tts.codec;

public class CodecAdapter<S, T> {
    private Codec<S, T> codec;

    public S process(T input) {
        return this.codec.process(input);
    }

    public void reset() {
        this.codec.reset();
    }

    public void setCodec(Codec<S, T> codec) {
        this.codec = codec;
    }
}

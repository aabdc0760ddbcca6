/*
 * Generic converter from T input to S output, with reset between uses.
 */
package com.baidu.tts.codec;

public interface Codec<S, T> {
    S process(T t);

    void reset();
}

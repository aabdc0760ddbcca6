/*
 * Holder that the answer manager names at registration and later fills with a computed value.
 */
package com.baidu.tts.answer;

/**
 * 答案接口
 *
 */
public interface Answer<T> {

    void setValue(T value);

    void setName(String name);
}

/*
 * Stores the value and name written by the answer manager; only the value has a getter, and it
 * reads null until updateAnswers has run.
 */
package com.baidu.tts.answer;

/**
 * 答案的基类
 *
 * @param <T> 答案的值类型
 * 
 */
public abstract class BaseAnswer<T> implements Answer<T> {

    private T value;

    private String name;

    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

}

/*
 * Keeps the fixed name the answer manager uses as the key for this question and its answer;
 * subclasses supply getValue and createAnswer.
 */
package com.baidu.tts.answer;

/**
 * 问题类的基类
 *
 * @param <T> 问题类的答案
 * 
 */
public abstract class BaseQuestion<T> implements Question<T> {

    private String name = null;

    /**
     * 初始化一个问题
     *
     * @param name
     */
    public BaseQuestion(String name) {
        super();
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

}

package com.baidu.tts.answer;

/**
 * 问题接口
 *
 * @param <T> 问题类的答案
 * 
 */
public interface Question<T> {

    String getName();

    /**
     * This may do real work each time it is called, such as a license check or a token request.
     */
    T getValue();

    /**
     * 问题提供创建答案的方法
     *
     * @return 答案，其实现类一般是AuthAnswer
     */
    Answer<T> createAnswer(Object... params);

}

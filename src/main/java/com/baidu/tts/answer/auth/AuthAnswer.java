package com.baidu.tts.answer.auth;

import com.baidu.tts.answer.BaseAnswer;

/**
 * 鉴权返回值的辅助，主要有答案的名字和值
 * 
 *
 */
public class AuthAnswer<T> extends BaseAnswer<T> {

}

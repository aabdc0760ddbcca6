package com.baidu.tts.l;

/**
 * 定义异常类
 */
public class a extends Throwable {

}

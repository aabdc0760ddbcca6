package com.baidu.tts.chainofresponsibility.logger;

/**
 * CoR设计结构使用的；通常为最后一个；
 * 
 *
 */
public class NullLogger extends AbstractLogger {

    /***
     * 不做任何事；
     */
    @Override
    public void handle(LogRecord record, Void data, ChainLogger chain) {

    }

}

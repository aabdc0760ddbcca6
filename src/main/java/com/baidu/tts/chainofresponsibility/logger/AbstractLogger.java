/*
 * Base for the log handlers, sharing one priority rule: a record flagged ALL_PRINT_ERROR prints at
 * Log.ERROR, and any other or null flag keeps the record's own priority.
 */
package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.ChainLogger.LogFlag;

/**
 * 各个日志处理者的公共基类。
 * 
 * <p>
 * 提供根据日志标志调整输出级别的方法。
 */

public abstract class AbstractLogger implements LogHandler {

    protected int resolvePriority(int priority, LogFlag logmode) {
        if (logmode != null) {
            switch (logmode) {
            case ALL_PRINT_ERROR:
                return Log.ERROR;

            default:
                return priority;
            }
        }
        return priority;
    }

}

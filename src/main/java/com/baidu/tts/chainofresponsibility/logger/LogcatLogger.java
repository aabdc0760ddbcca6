/*
 * Prints every record to logcat with its tag and message, raising the priority to Log.ERROR when
 * flagged; it does no filtering and adds no class name.
 */
package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

public class LogcatLogger extends AbstractLogger {

    @Override
    public void handle(LogRecord record, Void data, ChainLogger chain) {
        int priority = record.getLevel();
        String tag = record.getTag();
        String message = record.getMessage();

        int newPriority = resolvePriority(priority, record.getFlag());

        Log.println(newPriority, tag, message);
    }

}

/*
 * Handler that prints a record to logcat only if it passes an allow step and then a block step,
 * each matching the exact tag or a substring of the message. Before matching and printing, the
 * message gets the caller class name in parentheses as a prefix, so list entries can also match
 * that name.
 */
package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FilterLogger extends AbstractLogger {

    /**
     * Entries are compared with the tag by equality and with the prefixed message by substring.
     */
    private List<String> allowList = new ArrayList<String>();

    private List<String> blockList = new ArrayList<String>();

    /**
     * 只打印tag或消息命中allowlist、且未命中blocklist的日志；allowlist为空时不打印;
     * 
     */
    @Override
    public void handle(LogRecord record, Void data, ChainLogger chain) {
        boolean isLog = true;
        String tag = record.getTag();
        String message = record.getMessage();
        String className = record.getClassName();
        if (className != null) {
            // Example: class Foo and message hello become (Foo)hello.
            className = "(" + className + ")";
            message = className + message;
        }
        int level = record.getLevel();

        // A tag listed exactly passes; otherwise the record passes only if some entry occurs in
        // the message.
        if (allowList != null && !allowList.isEmpty()) {
            if (!allowList.contains(tag)) {
                isLog = false;

                boolean inner = false;
                for (String allow : allowList) {
                    if (allow != null && message != null && message.contains(allow)) {
                        inner = true;
                    }
                }

                /**
                 * 当且仅当有匹配了的才打印；如果全部都不匹配，则维持不打印；
                 */
                if (inner) {
                    isLog = true;
                }
            }
        } else {
            isLog = false;
        }

        // The block step runs second and always wins: with allow TTS and block secret, tag TTS and
        // message load secret pass by tag but are then blocked by the substring.
        if (blockList != null && !blockList.isEmpty()) {
            if (blockList.contains(tag)) {
                isLog = false;
            } else {
                for (String block : blockList) {
                    if (block != null && message != null && message.contains(block)) {
                        /**
                         * 当且仅当所有的message都没有blocked的字符，才打印； 只要有任一一个匹配，就不打印；
                         */
                        isLog = false;
                    }
                }
            }
        }

        // message 使用了className的前缀；
        if (isLog) {
            int newPriority = resolvePriority(level, record.getFlag());
            Log.println(newPriority, tag, message);
        }
    }

    public void clearAll() {
        if (allowList != null) {
            allowList.clear();
        }
        if (blockList != null) {
            blockList.clear();
        }
    }

    public void addAllowed(String allowed) {
        if (allowList != null && !allowList.contains(allowed)) {
            allowList.add(allowed);
        }
    }

    /**
     * Unlike addAllowed, entries are appended without a duplicate check.
     */
    public void addAllowedAll(List<String> allowedAll) {
        if (allowList != null) {
            allowList.addAll(allowedAll);
        }
    }

    public void addBlocked(String blocked) {
        if (blockList != null && !blockList.contains(blocked)) {
            blockList.add(blocked);
        }
    }

}

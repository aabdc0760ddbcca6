/*
 * Mutable record that ChainLogger fills per log call and hands unchanged to each handler: a
 * priority, tag and message, an optional caller class name, and an optional flag that changes the
 * printed priority.
 */
package com.baidu.tts.chainofresponsibility.logger;

import com.baidu.tts.chainofresponsibility.logger.ChainLogger.LogFlag;
import com.baidu.tts.model.BaseModel;

public class LogRecord extends BaseModel<LogRecord> {

    /**
     * An android.util.Log priority, which handlers pass through resolvePriority to Log.println.
     */
    private int level;

    private String tag;

    private String message;

    /**
     * Null unless logWithSource was given a caller; FilterLogger shows it as a message prefix.
     */
    private String className;
    /***
     * 如果在初始化的时候没有传递flag，则认为是正常的；
     */
    private LogFlag flag;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFlag(LogFlag flag) {
        this.flag = flag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public LogFlag getFlag() {
        return flag;
    }

    public String getClassName() {
        return className;
    }
    
    
}

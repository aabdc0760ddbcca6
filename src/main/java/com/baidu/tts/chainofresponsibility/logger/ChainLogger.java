/*
 * Process-wide logging front end that builds a LogRecord for each call, marks it according to the
 * current mode, and hands it to one background thread that passes it to every handler in the list,
 * in list order. Because a single thread does all dispatch, records reach handlers in the order
 * they were submitted, and the copy-on-write list lets callers add or remove handlers while a
 * dispatch is iterating. The handler list and the filter rules are shared mutable state on the
 * singleton; reset and clearHandlers empty the list, and records then reach no handler until one
 * is added.
 */
package com.baidu.tts.chainofresponsibility.logger;

import com.baidu.tts.tools.thread.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 责任链日志工具类；<br>
 * 使用CopyOnWriteArrayList保存和读取各个责任者；<br>
 * 使用单线程的线程池来进行异步处理；
 * 
 *
 */
public class ChainLogger {

    private List<LogHandler> handlers;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ChainLogger instance = null;

    private LogcatLogger logcatLogger;

    private FilterLogger filterLogger;

    private NullLogger nullLogger;

    /**
     * Only reset assigns this field, and only to RELEASE, so the constructor and publish take
     * their RELEASE paths.
     */
    private LogMode mode = LogMode.RELEASE;

    private ExecutorService executor;

    // 单线程线程池使用CopyOnWriteArrayList
    private ChainLogger() {
        this.handlers = newHandlerList();
        logcatLogger = new LogcatLogger();
        filterLogger = new FilterLogger();
        nullLogger = new NullLogger();
        // With mode at its RELEASE start value only the null handler ends up in the list; DEVELOP
        // would put the logcat and filter handlers ahead of it.
        switch (mode) {
        case DEVELOP:
            handlers.add(logcatLogger);
            handlers.add(filterLogger);
            break;
        case RELEASE:

            break;
        default:

            break;
        }
        handlers.add(nullLogger);
        // One named worker thread keeps dispatch off the caller's thread and handles records one
        // at a time.
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("LoggerChainPoolThread"));
    }

    public static ChainLogger getInstance() {
        if (instance == null) {
            synchronized (ChainLogger.class) {
                if (instance == null) {
                    instance = new ChainLogger();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the cached logcat handler at most once, or removes it; the same instance is reused
     * across toggles.
     */
    public void setLogcatEnabled(boolean enabled) {
        if (enabled) {
            if (logcatLogger == null) {
                logcatLogger = new LogcatLogger();
            }

            addHandler(logcatLogger);
        } else {
            if (logcatLogger != null) {
                removeHandler(logcatLogger);
            }
        }
    }

    /**
     * Clears every handler, the null one included, so later records go to no handler until some
     * are added again; filter rules are kept.
     */
    public void reset() {
        mode = LogMode.RELEASE;
        try {
            handlers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRelease() {
        // A null mode counts as release.
        if (mode == null || mode == LogMode.RELEASE) {
            return true;
        }
        return false;
    }

    /**
     * 在发布和处理之前对日志处理等级进行调整;
     */
    public void publish(LogRecord record) {
        // Null records are dropped. In DEVELOP the ALL_PRINT_ERROR flag makes every handler print
        // at Log.ERROR through resolvePriority; in RELEASE any flag already on the record is left
        // as is.
        if (record != null) {
            switch (mode) {
            case RELEASE:
                break;
            // print error的逻辑注入到LogRecord；
            case DEVELOP:
                record.setFlag(LogFlag.ALL_PRINT_ERROR);
                break;
            default:

                break;
            }
            executeAsync(record);
        }
    }

    /**
     * Fills level, tag and message into the given record, creating one if it is null, then
     * publishes it.
     */
    private void publishRecord(LogRecord loggerRecord, int level, String tag, String message) {
        if (loggerRecord == null) {
            loggerRecord = new LogRecord();
        }
        loggerRecord.setLevel(level);
        loggerRecord.setTag(tag);
        loggerRecord.setMessage(message);
        publish(loggerRecord);
    }

    /**
     * 使用单线程线程池异步调用CPC
     */
    private class DispatchTask implements Runnable {

        private LogRecord record;

        public DispatchTask(LogRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            // The copy-on-write iterator walks a snapshot, so handlers added or removed meanwhile
            // take effect from the next record; data is always null and the chain passed is the
            // singleton.
            for (LogHandler handler : handlers) {
                // data对于logger没用;
                handler.handle(record, null, instance);
            }
        }

    }

    private void executeAsync(LogRecord record) {
        // Once the executor is shut down, records are dropped without notice.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new DispatchTask(record));
        }
    }

    /**
     * Returns the existing list unchanged, so calling it while a list is in place never replaces
     * the handlers.
     */
    private List<LogHandler> newHandlerList() {
        if (handlers == null) {
            // 如果不是原子操作，应该使用CopyOnWriteArrayList;
            return new CopyOnWriteArrayList<LogHandler>();
        } else {
            return handlers;
        }
    }

    /**
     * 
     * @param level
     * @param tag
     * @param caller
     *            如果caller是null，则把className设置为null；否则匿名类使用其全限定名，其他类使用简单类名;
     * @param msg
     */
    public void logWithSource(int level, String tag, Object caller, String msg) {
        LogRecord record = new LogRecord();
        if (caller != null) {
            Class clazz = caller.getClass();
            String className;
            // Anonymous classes have an empty simple name, so their binary name, such as
            // com.example.Foo$1, is used instead.
            if (clazz.isAnonymousClass()) {
                className = clazz.getName();
            } else {
                className = clazz.getSimpleName();
            }
            record.setClassName(className);
        }

        publishRecord(record, level, tag, msg);
    }

    public void log(int level, String tag, String msg) {
        publishRecord(new LogRecord(), level, tag, msg);
    }

    public void addHandler(LogHandler handler) {
        // Adding a handler that is already present does nothing.
        if (handlers != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * These filter rules only change output while filterLogger is in the handler list, which
     * within this class happens only in the DEVELOP branch of the constructor.
     */
    public void addAllowed(String allowed) {
        if (filterLogger != null) {
            filterLogger.addAllowed(allowed);
        }
    }

    public void addAllowedAll(List<String> allowedAll) {
        if (filterLogger != null) {
            filterLogger.addAllowedAll(allowedAll);
        }
    }

    public void addBlocked(String blocked) {
        if (filterLogger != null) {
            filterLogger.addBlocked(blocked);
        }
    }

    public void removeHandler(LogHandler handler) {
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    public void removeLogcatHandlers() {
        if (handlers != null) {
            // Removing inside the loop works because the iterator walks a snapshot; every
            // LogcatLogger is removed, not just the cached one.
            for (LogHandler handler : handlers) {
                if (handler instanceof LogcatLogger) {
                    handlers.remove(handler);
                }
            }
        }
    }

    public void addLogcatHandler() {
        if (handlers == null) {
            handlers = newHandlerList();
        } else {
            // Returns if any LogcatLogger is already present; otherwise adds a fresh instance
            // rather than the cached logcatLogger.
            for (LogHandler handler : handlers) {
                if (handler instanceof LogcatLogger) {
                    return;
                }

            }
        }
        addHandler(new LogcatLogger());
    }

    public void clearFilters() {
        if (filterLogger != null) {
            filterLogger.clearAll();
        }
    }

    public void clearHandlers() {
        if (handlers != null) {
            handlers.clear();
        }
    }

    private enum LogMode {
        /**
         * develop mode adds the logcat and filter handlers and prints all records as errors.
         */
        DEVELOP,
        /**
         * release mode only keeps the null handler.
         */
        RELEASE
    }

    /**
     * ALL_PRINT_ERROR makes resolvePriority return Log.ERROR whatever the record's level.
     */
    public enum LogFlag {
        ALL_PRINT_ERROR
    }
}

/*
 * Installs a single shared handler as the process-wide default for uncaught exceptions and
 * remembers the handler that was there before. init needs a context before any crash, since the
 * log uses the version name. On a crash the log file is written first and the previous handler
 * runs afterwards, so normal crash handling still follows.
 */
package com.renlalio.cloudlib;

import android.content.Context;
import android.os.Build;

import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常的处理：把崩溃日志写成 FileUtil.getCrashPath() 下的 .txt 文件（第一行版本号，第二行系统信息，
 * 之后是异常堆栈），联网后由 NetWorkListenerService 上传；然后交给原来的处理者。
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static ExceptionHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefault;

	public static synchronized ExceptionHandler getInstance() {
		if (instance == null) {
			instance = new ExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this object as its own previous handler,
		// and a crash would then recurse endlessly.
		if (current != this) {
			mDefault = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing the log is swallowed, so the previous handler is still
		// reached.
		try {
			saveCrashLog(ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		String log = Util.getVersionName(mContext) + "\n"
				+ "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ") " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
				+ trace;
		// The timestamp goes down to milliseconds, which keeps file names from separate crashes
		// apart.
		String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".txt";
		FileUtil.save2Local(log, new File(FileUtil.getCrashPath(), name).getAbsolutePath(), false);
	}
}

/*
 * Installs ExceptionHandler over a recording default handler and feeds it one RuntimeException.
 * The test expects the same Throwable to reach the recorder and exactly one .txt crash log to
 * appear in FileUtil's crash directory, with the trace starting on its third line.
 */
package com.renlalio.cloudlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A crash leaves a log that NetWorkListenerService uploads: version, system, then the trace. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

	@Test
	public void crashIsWrittenForUploadAndHandedOn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFConfig.init(RuntimeEnvironment.getApplication());
		final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		// The earlier default handler is kept so the finally block can restore it for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The recorder must be in place before init, since it is the handler the crash is expected
		// to be handed on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.set(e);
			}
		});
		try {
			ExceptionHandler.getInstance().init(RuntimeEnvironment.getApplication());
			RuntimeException crash = new RuntimeException("boom");
			// After init the default handler is ExceptionHandler's, and calling it directly
			// reports the crash without any thread dying.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}

		File[] logs = FileUtil.getCrashPath().listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().endsWith(".txt"));
		String[] lines = FileUtil.getFromLocal(logs[0]).split("\n");
		assertTrue(lines.length > 2);
		assertEquals("1.0", lines[0]);
		assertTrue(lines[1].startsWith("Android "));
		assertTrue(lines[2].contains("boom"));
	}
}

// Stand-in for the Baidu speech SDK's LoggerProxy: debug lines go through the tree's ChainLogger.
package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

public class LoggerProxy {
	public static void d(String tag, String msg) {
		ChainLogger.getInstance().log(Log.DEBUG, tag, msg);
	}
}

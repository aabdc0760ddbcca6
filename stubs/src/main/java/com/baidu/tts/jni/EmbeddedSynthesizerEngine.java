// Stand-in for the Baidu speech SDK's JNI engine class: the licence entry points offline auth calls,
// left native. No native library is in the project, so a call fails and the licence check stays in
// force.
package com.baidu.tts.jni;

import android.content.Context;

public class EmbeddedSynthesizerEngine {
	public static native int bdTTSGetLicense(Context context, String appCode, String cuid, String type,
			String extra, String licensePath);

	public static native int bdTTSVerifyLicense(Context context, String appCode, String cuid, String licensePath,
			byte[] sign);
}

// Stand-in for the Baidu speech SDK's engine modes as the auth manager names them.
package com.baidu.tts.enumtype;

public enum EngineMode {
	ONLINE, OFFLINE, MIX
}

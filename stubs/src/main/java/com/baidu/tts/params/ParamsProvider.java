// Stand-in for the Baidu speech SDK's ParamsProvider: where the auth manager takes its parameters.
package com.baidu.tts.params;

public interface ParamsProvider {
	AuthParams getAuthParams();
}

// Stand-in for the Baidu speech SDK's Lifecycle; resume has a default because AuthJury has no
// paused state to leave, while the engines that have one override it.
package com.baidu.tts.lifecycle;

public interface Lifecycle {
	void create();

	void start();

	void pause();

	default void resume() {
	}

	void stop();

	void destroy();
}

// Stand-in for the Baidu speech SDK's NamedThreadFactory in the package ChainLogger imports; it is
// the one in thread.factory.
package com.baidu.tts.tools.thread;

public class NamedThreadFactory extends com.baidu.tts.thread.factory.NamedThreadFactory {
	public NamedThreadFactory(String name) {
		super(name);
	}
}

// Stand-in for the Baidu speech SDK's LogHandler: one link of the ChainLogger's chain.
package com.baidu.tts.chainofresponsibility.logger;

public interface LogHandler {
	void handle(LogRecord record, Void data, ChainLogger chain);
}

// Stand-in for the Baidu speech SDK's ModelParams; the tree only passes it to an engine, so it has no
// members.
package com.baidu.tts.params;

public class ModelParams {
}

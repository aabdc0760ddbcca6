// Stand-in for the Baidu speech SDK's CustomResourceParams; the tree only passes it to an engine, so it has no
// members.
package com.baidu.tts.params;

public class CustomResourceParams {
}

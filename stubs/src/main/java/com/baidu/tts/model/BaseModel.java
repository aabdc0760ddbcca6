// Stand-in for the Baidu speech SDK's BaseModel, the base of its data carriers such as LogRecord;
// nothing calls a member of it.
package com.baidu.tts.model;

public abstract class BaseModel<T> {
}

/*
 * Implemented by the screen that hosts the photo view, which calls these methods back; the
 * interface holds no state.
 */
package com.renlalio.cloudlib;

/**
 * Calls from the photo view back to its screen: refresh the toolbars after a selection change,
 * show the page "cur/total", reset the brightness/contrast bars.
 */
public interface PNumber {
	void callback();

	void show(int cur, int total);

	void resetTsq();

	void tyCallback();

	void tsqCallback();
}

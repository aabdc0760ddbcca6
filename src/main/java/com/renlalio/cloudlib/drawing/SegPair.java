/*
 * Pairs an integer segment type with an integer length.
 */
package com.renlalio.cloudlib.drawing;

class SegPair {
	 SegPair(int segType,int segLen) {
		 type = segType;
		 length = segLen;
	 }
	 int type;
	 int length;
}

/*
 * Groups two walls and a room as one result, with every field starting as null.
 */
package com.renlalio.cloudlib.drawing;

class NearWallResult {
	NearWallResult() {
		pNE = null;
		pNS = null;
		pRoom = null;
	}
	GMWall pNE;
	GMWall pNS;
	GMRoom pRoom;
}

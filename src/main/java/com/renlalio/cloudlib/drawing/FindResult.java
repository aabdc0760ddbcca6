/*
 * Pairs an int index with a GMDWin reference, defaulting to 0 and null.
 */
package com.renlalio.cloudlib.drawing;

class FindResult
{
	int nIndex;
	GMDWin pStartDWin;

	FindResult()
	{
		nIndex = 0;
		pStartDWin = null;
	}

	FindResult(int _nIndex, GMDWin _pStartDWin)
	{
		nIndex = _nIndex;
		pStartDWin = _pStartDWin;
	}
}

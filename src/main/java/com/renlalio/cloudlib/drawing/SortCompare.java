package com.renlalio.cloudlib.drawing;

import java.util.Comparator;

class SortCompare implements Comparator<Object> {
	int m_bSmall;

	SortCompare(int bSmall) {
		this.m_bSmall = bSmall;
	}

	/**
	 * Bit 1 of m_bSmall compares by the longer side instead of the shorter; bit 2 sorts ascending
	 * instead of descending. Equal values give 0.
	 */
	public int compare(Object object1, Object object2) {
		boolean bFalse = false;
		double v1 = 0.0, v2 = 0.0;
		AngleStruct as1 = (AngleStruct) object1;
		AngleStruct as2 = (AngleStruct) object2;
		
		if((1 & m_bSmall) == 1) {
			v1 = Math.max( as1.m_dLen1 , as1.m_dLen2 );
			v2 = Math.max( as2.m_dLen1 , as2.m_dLen2 );		
		} else {
			v1 = Math.min( as1.m_dLen1 , as1.m_dLen2 );
			v2 = Math.min( as2.m_dLen1 , as2.m_dLen2 );
		}

		if ((2 & m_bSmall) == 2) {
			bFalse = v1 > v2;
		} else {
			bFalse = v1 < v2;
		}
		if(bFalse)
			return 1;
		else if (v1 == v2) {
			return 0;
		} else {
			return -1;
		}
			
	}

}

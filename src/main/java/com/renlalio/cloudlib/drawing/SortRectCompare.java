package com.renlalio.cloudlib.drawing;

import java.util.Comparator;

class SortRectCompare implements Comparator<Object> {
	int m_bSmall;

	SortRectCompare(int bSmall) {
		this.m_bSmall = bSmall;
	}

	/**
	 * Orders by area; bit 2 of m_bSmall sorts ascending instead of descending. Equal areas give
	 * 0.
	 */
	public int compare(Object object1, Object object2) {
		boolean bFalse = false;

		GPolyline as1 = (GPolyline) object1;
		GPolyline as2 = (GPolyline) object2;
		
		double v1 = as1.getArea();
		double v2 = as2.getArea();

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

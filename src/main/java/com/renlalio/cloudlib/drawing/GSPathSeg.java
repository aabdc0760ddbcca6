/*
 * Extends the base segment with links to the nodes at its ends and to the cells on its left and
 * right, plus a side marker. Every constructor starts the links null, so copies made by the copy
 * constructor or clone carry none of the source's node or cell links.
 */
package com.renlalio.cloudlib.drawing;

public class GSPathSeg extends GSSeg {
	GMSegOnPt		m_pStartNode = null;
	GMSegOnPt		m_pEndNode;

	GSCell			m_pLCell;
	GSCell			m_pRCell;
	public int		m_nCurSide;

	GSPathSeg( GSPathSeg oSrc ) {
		super( oSrc );

		m_pEndNode = null;
		m_pLCell = null;
		m_pRCell = null;
		m_nCurSide = 0;
	}

	@Override
	protected GSPathSeg clone( ) {
		return new GSPathSeg( this );
	}

	GSPathSeg( ) {
		m_pEndNode = null;
		m_pLCell = null;
		m_pRCell = null;
		m_nCurSide = 0;
	}

	// 直线线段的构造函数
	GSPathSeg( Point3d start, Point3d end ) {
		super( start, end );
		m_pEndNode = null;
		m_pLCell = null;
		m_pRCell = null;
		m_nCurSide = 0;
	}
	
	GSPathSeg( Point3d ptC, Point3d ptS, Point3d ptE, boolean bClockWise ) {
		super( ptC, ptS, ptE, bClockWise );
		m_pEndNode = null;
		m_pLCell = null;
		m_pRCell = null;
		m_nCurSide = 0;
	}
}

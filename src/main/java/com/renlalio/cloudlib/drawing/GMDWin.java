/*
 * Models a door, window or wall opening set into a wall, holding its position, width, height, kind
 * code and facing direction. Geometry methods find the opening's two end points by stepping half
 * the width each way along the host wall's direction, flattened to z = 0. Extents and hit testing
 * then add a band along the facing direction, sized by the kind. GInfo records added through
 * addHitInfo are later found and removed by the identity of their m_pRef. getExtents reads m_pWall
 * unchecked, so the wall must be set before it is called.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMDWin {

	/**
	 * Kind codes stored in m_DwKind; isDoor treats WIN0, WIN1, WALLHOLE and CORWIN as non-doors
	 * and every other code as a door.
	 */
	static final int DW_WIN0 = 0;
	static final int DW_DOOR0 = 1;
	static final int DW_DOOR1 = 2;
	static final int DW_DOOR2 = 3;
	static final int DW_DOOR3 = 4;
  	static final int DW_DOOR4 = 5;
	static final int DW_WIN1 = 6;
	static final int DW_WALLHOLE = 7;
	static final int DW_CORWIN = 8;
	static final int DW_GRIDDOOR = 9;

	public int m_handle;
	public Point3d m_ptPosition;
	public double m_dWidth = 900;
	public Vector3d m_Direction;
	public double m_dHeight = 2000;
	public int m_DwKind = DW_DOOR0; 
	public int m_nLeftOrRight = 1;
	public double m_dThick;
	public double m_dAngle = 0;
	public int m_nHasCover = 0;
	public int m_nHasDoorStone = 0;
	public boolean m_bSurePar = false;
	public int m_nSurePos = 0;
	GMCorWin m_pRef = null;
	ArrayList<GInfo> m_lstInfo = new ArrayList<GInfo>();
	
	public double GetDWCoverWidth()
	{
		return 0;
	}

	/**
	 * Appends without checking for an existing record, so the same entity handle can be recorded
	 * more than once.
	 */
	public GInfo addHitInfo( String strEntityHandle,
			int nSegIndex,
			Point3d blockPosition_nt ) {

		GInfo pHit = new GInfo( nSegIndex, strEntityHandle,blockPosition_nt );

		m_lstInfo.add( pHit );
		return pHit;

	}

	/**
	 * Matches by reference (==), not equals, and returns the first match or null.
	 */
	public GInfo findInfo(GMSegOnPt pt)
	{
		GInfo pFind = null;
		for (int i = 0; i < m_lstInfo.size(); i++)
		{
			pFind = m_lstInfo.get(i);
			if (pFind.m_pRef == pt)
				return pFind;
		}
		
		return null;
	}

	/**
	 * Removes only the first record that references pt, and reports whether one was found.
	 */
	public boolean removeInfo(GMSegOnPt pt)
	{
		GInfo pFind = null;
		pFind = findInfo(pt);
		if (pFind != null)
		 {
			  m_lstInfo.remove(pFind);
			  return true;
		 }
		 
		 return false;
	}
	
	/**
	 * Position and direction are copied, then z is replaced by dElevation; m_pWall stays null
	 * here, so only methods with a null-wall path work until it is set.
	 */
	public GMDWin(Point3d ptPosition, double dWidth, Vector3d vDirect,
			double dHeight, int nDwKind, int nLeftOrRight, double dElevation, int nHasCover )
	{
		m_bSurePar = false;
		m_nSurePos = 0;
		m_pRef = null;
		m_lstInfo = new ArrayList<GInfo>();
		m_handle = 0;
		m_ptPosition = new Point3d(ptPosition);
		m_dWidth = dWidth;
		m_Direction = new Vector3d(vDirect);
		m_dHeight = dHeight;
		m_DwKind = nDwKind;
		m_nLeftOrRight = nLeftOrRight;
		m_ptPosition.z = dElevation;
		m_nHasCover = nHasCover;
		m_dThick = 0;
		m_dAngle = 90;
	}
	/**
	 * Writes into the caller's points. Example: width 900, offset 100, wall direction (1,0,0)
	 * gives pos minus (550,0,0) and pos plus (550,0,0). Without a wall, the perpendicular of
	 * m_Direction is used.
	 */
	public void GetSidePoint(double dOffset,Point3d ptStart,Point3d ptEnd)
	{
		Vector3d vPerp = new Vector3d();//垂直于窗的向量
		if (m_pWall == null)
		{
			vPerp = m_Direction.perpVector();
		}
		else
			vPerp = m_pWall.Direct();
		Vector3d vExpend = vPerp.scale(dOffset+m_dWidth/2.0);
		ptStart.set(m_ptPosition.subtract(vExpend));
		ptEnd.set(m_ptPosition.plus(vExpend));
		ptEnd.z = 0;
		ptStart.z = 0;
	}
	/**
	 * Kinds DW_DOOR0 and DW_DOOR1 add a full-width band along m_Direction. DW_WIN1 adds a band of
	 * m_dThick. Other kinds add only the two end points.
	 */
	public void getExtents(GExtents extents)
	{
		Point3d ptStart = new Point3d();
		Point3d ptEnd = new Point3d();

		Vector3d vPerp = m_pWall.Direct();

		Vector3d vExpend = vPerp.scale(m_dWidth/2.0);
		ptStart.set(m_ptPosition.subtract(vExpend));
		ptEnd.set(m_ptPosition.plus(vExpend));
		ptEnd.z = 0;
		ptStart.z = 0;

		if (m_DwKind == DW_DOOR0
				|| m_DwKind == DW_DOOR1)
		{
			extents.addPoint(ptStart.plus(m_Direction.scale(m_dWidth)));
			extents.addPoint(ptEnd.plus(m_Direction.scale(m_dWidth)));
		}
		else if (m_DwKind == DW_WIN1)
		{
			extents.addPoint(ptStart.plus(m_Direction.scale(m_dThick)));
			extents.addPoint(ptEnd.plus(m_Direction.scale(m_dThick)));
		}
		extents.addPoint(ptStart);
		extents.addPoint(ptEnd);
	}
	/**
	 * Returns false without a wall. On a hit, ptOut gets the position with z = 0.
	 */
	public boolean hitTest(Point3d ptClick,Point3d ptOut,double dScale)
	{
		GMWall pWall = m_pWall;
		if (pWall == null)
			return false;
		Point3d ptStart = new Point3d();
		Point3d ptEnd = new Point3d();

		Vector3d vPerp = pWall.Direct();

		Vector3d vExpend = vPerp.scale(m_dWidth/2.0);
		ptStart.set(m_ptPosition.subtract(vExpend));
		ptEnd.set(m_ptPosition.plus(vExpend));
		ptEnd.z = 0;
		ptStart.z = 0;

		ArrayList<Point3d> lstPt = new ArrayList<Point3d>();
		lstPt.add(ptStart);
		if (m_DwKind == DW_DOOR0
				|| m_DwKind == DW_DOOR1)
		{
			lstPt.add(ptStart.plus(m_Direction.scale(m_dWidth)));
			lstPt.add(ptEnd.plus(m_Direction.scale(m_dWidth)));
			lstPt.add(ptEnd);
		}
		else if (m_DwKind == DW_WIN1)
		{
			lstPt.add(ptStart.plus(m_Direction.scale(m_dThick)));
			lstPt.add(ptEnd.plus(m_Direction.scale(m_dThick)));
			lstPt.add(ptEnd);
		}
		else
		{
			// Dropping the ptStart added earlier lets the four corners be added in order: half a
			// wall width in front of the opening and a full wall width behind it.
			lstPt.clear();
			lstPt.add(ptStart.plus(m_Direction.scale(m_pWall.m_dWidth/2.0)));
			lstPt.add(ptEnd.plus(m_Direction.scale(m_pWall.m_dWidth/2.0)));
			lstPt.add(ptEnd.subtract(m_Direction.scale(m_pWall.m_dWidth)));
			lstPt.add(ptStart.subtract(m_Direction.scale(m_pWall.m_dWidth)));
		}
		if (GGeFunc.IsPointIn(lstPt,ptClick,dScale) != 0)
		{
			ptOut.set(m_ptPosition.x,m_ptPosition.y,0);
			return true;
		}
		return false;
	}
	public boolean isDoor()
	{
		if (m_DwKind == DW_WIN0
				|| m_DwKind == DW_WIN1
				|| m_DwKind == DW_WALLHOLE
				|| m_DwKind == DW_CORWIN)
			return false;
		return true;
	}

	/**
	 * Zero offset tests only the opening's own span, with a tolerance of 10, and also works
	 * without a wall.
	 */
	public boolean isPointIn(Point3d ptClick)
	{
		Point3d ptStart = new Point3d();
		Point3d ptEnd = new Point3d();
		GetSidePoint(0, ptStart, ptEnd);
		ptEnd.z = 0;ptStart.z = 0;
		if (GGeFunc.IsPointOnLineSeg(ptClick, ptStart, ptEnd, 10))
			return true;
		return false;
	}

	/**
	 * Keeps the field defaults: width 900, height 2000, kind DW_DOOR0, angle 0.
	 */
	GMDWin()
	{
		m_bSurePar = false;
		m_nSurePos = 0;
		m_pRef = null;
		m_lstInfo = new ArrayList<GInfo>();
		m_handle = 0;
		m_ptPosition = new Point3d();
		m_Direction = new Vector3d();
		m_pWall = null;
	}
	/**
	 * Height and angle keep their defaults of 2000 and 0.
	 */
	GMDWin(Point3d ptPos,Vector3d vt,double dWid,int nDWKind, GMWall pHitWall)
	{
		m_bSurePar = false;
		m_nSurePos = 0;
		m_pRef = null;
		m_lstInfo = new ArrayList<GInfo>();
		m_handle = 0;
		m_ptPosition = new Point3d(ptPos);
		m_Direction = new Vector3d(vt);
		m_pWall = pHitWall;
		m_DwKind = nDWKind;m_dWidth = dWid;
		m_pRef = null;
	}
	public GMWall m_pWall;
}

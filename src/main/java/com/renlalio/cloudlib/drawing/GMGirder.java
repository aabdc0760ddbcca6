/*
 * Models a girder as a path segment with a width and height. Its side lines lie half the width
 * either side of the centreline. It is linked to walls at its start (m_pParWall1) and end
 * (m_pParWall2), and keeps a list of GInfo records. GetOffsetPts builds the side lines, and the
 * InIntWith overloads intersect side lines of two girders to find an inner corner for a room.
 * getNearDist and setNearDist measure or shift the girder along the room-facing segment of
 * m_pParWall1. setNearDist commits a shift only when both ends stay within 50 of their walls.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMGirder extends GSPathSeg
{
	/**
	 * Every constructor shown overwrites this default: the no-arg and two-point ones set 120, and
	 * the copy constructor takes the source's width.
	 */
	double m_dWidth = 200;	
	double m_dHeight = 2600;
	
	boolean m_bSurePar = false;
	
	/**
	 * Searched by identity of GInfo.m_pRef; nothing prevents two entries with the same reference.
	 */
	ArrayList<GInfo>	m_lstInfo = new ArrayList<GInfo>();
	
	//平行墙
	GMWall	m_pParWall1 = null;
	GMWall	m_pParWall2 = null;
	
	GMGirder()
	{
		m_dWidth = 120;
	}
	
	/**
	 * Only width and height are copied here, so the copy gets a new empty m_lstInfo and null
	 * parallel-wall links; clone() inherits this.
	 */
	GMGirder(GMGirder girder)
	{
		super(girder);
		m_dWidth = girder.m_dWidth;
		m_dHeight = girder.m_dHeight;
	}
	
	@Override
	protected  GMGirder clone()
	{
		 return new GMGirder(this);
	}

	GMGirder(Point3d pt1, Point3d pt2)
	{
		super(pt1, pt2);
		m_dWidth = 120;
	}
	
	/**
	 * pWall must be m_pParWall1 or m_pParWall2. The reference point is moved inward along the
	 * girder by half the wall's width, forward from the start for wall 1 or back from the end for
	 * wall 2. pt1 and pt2 are then that point minus and plus half the girder width along the wall
	 * direction, giving where the girder's sides meet the wall.
	 */
	public  void getSidePoint(GMWall pWall, Point3d pt1, Point3d pt2)
	{
		Vector3d vd = pWall.Direct();
		Point3d ptRef = null;
		if(m_pParWall1 == pWall)
		{
			ptRef = this.m_ptStart.plus(Direct().scale(pWall.m_dWidth / 2.0));
		}
		else if(m_pParWall2 == pWall)
			ptRef = this.m_ptEnd.subtract(Direct().scale(pWall.m_dWidth / 2.0));
		
		pt1.set(ptRef.subtract(vd.scale(m_dWidth / 2.0)));
		pt2.set(ptRef.plus(vd.scale(m_dWidth / 2.0)));
		
		return;
	}
	
	/**
	 * Moves both ends by half the width along the perpendicular of the normalized direction, to
	 * the perpVector side when bLeft and the opposite side otherwise; with width 120 each end
	 * moves 60.
	 */
	public void GetOffsetPts(boolean bLeft, Point3d pt1, Point3d pt2)
	{
		Vector3d vdir = this.Direct();
		vdir.normalize();
		Vector3d vp = vdir.perpVector();	//方向为正
		if(!bLeft)
		{
			vp.x = -vp.x; vp.y = -vp.y; vp.z = -vp.z;
		} 
		double k = 0.5 * this.m_dWidth;  
		pt1.set(m_ptStart.x + k * vp.x, m_ptStart.y + k * vp.y, m_ptStart.z + k * vp.z);
		pt2.set(m_ptEnd.x + k * vp.x, m_ptEnd.y + k * vp.y, m_ptEnd.z + k * vp.z);
	}
	
	/**
	 * Each girder's side is chosen by which of its cells is pRoom. The method returns false at
	 * once when pRoom is neither the left nor the right cell of either girder.
	 */
	public boolean InIntWith(GMGirder pGirder, GMRoom pRoom, Point3d ptCenter, Point3d pt)
	{
		boolean bLeft1 = false, bLeft2 = false;
		if(m_pLCell == pRoom) bLeft1 = true;
		else if(m_pRCell == pRoom) bLeft1 = false;
		else return false;
		if(pGirder.m_pLCell == pRoom) bLeft2 = true;
		else if(pGirder.m_pRCell == pRoom) bLeft2 = false;
		else return false;
		
		return InIntWith(pGirder, ptCenter, pt, bLeft1, bLeft2);
	}
	
	//是否与梁有内交点，交点存入pt
	public boolean InIntWith(GMGirder pGirder, Point3d ptCenter, Point3d pt, boolean bLeft, boolean bLeft2)
	{
		Point3d pt11 =  new Point3d(), pt12 =  new Point3d(), pt21 =  new Point3d(), pt22 =  new Point3d();
		GetOffsetPts(bLeft, pt11, pt12);
		GSPathSeg pathSeg = new GSPathSeg(pt11, pt12);
		pGirder.GetOffsetPts(bLeft2, pt21, pt22);
		GSPathSeg pathSeg1 = new GSPathSeg(pt21, pt22);
		
		int[] nums = new int[1];
		Point3d ptOther = new Point3d();
		// Side lines that share an endpoint within 1e-6 return that endpoint directly, checking
		// pt11 before pt12; only otherwise is a segment intersection computed.
		if(pt11.distanceTo(pt21)<1e-06 || pt11.distanceTo(pt22)<1e-06)
		{
			pt.set(pt11);
			return true;
		}
		else if(pt12.distanceTo(pt21)<1e-06 || pt12.distanceTo(pt22)<1e-06)
		{
			pt.set(pt12);
			return true;
		}
		else
		{
			return pathSeg.intersectWith(pathSeg1,  pt, ptOther, nums, 3);
		}
	}
	
	public GInfo addHitInfo(String name, int adsk, Point3d pt)
	{
		GInfo info = new GInfo(adsk, name, pt);
		m_lstInfo.add(info);
		return info;
	}
	
	public boolean hitTest(Point3d pt1, Point3d pt2, double dTol)
	{
		 return IsPointOn(pt1, pt2, dTol);
	 }
	 
	 /**
	  * Returns the first record whose m_pRef is pRef, or null; removeInfo therefore drops only
	  * that first match.
	  */
	 public GInfo findInfo(GMSegOnPt pRef)
	 {
		 GInfo info = null;
		 for(int i = 0; i < m_lstInfo.size(); i++)
		 {
			 GInfo info1 = m_lstInfo.get(i);
			 if(info1.m_pRef == pRef)
			 {
				 info = info1;
				 break;
			 }
		 }
		 return info;
	 }
	
	 public boolean removeInfo(GMSegOnPt pRef)
	 {
		GInfo info = findInfo(pRef);
		if(info != null)
		{
			m_lstInfo.remove(info);
			return true;
		}
		else return false;
	 }
	 
	//计算梁到平行墙的距离
	 double getNearDist(GMRoom pRoom)
	 {
		 // Stays 0 when m_pParWall1 yields no segment for pRoom.
		 double d = 0;
		 GSPathSeg ps = new GSPathSeg();
		 GMWall pWall = this.m_pParWall1;
		 Point3d ptRef = m_ptStart;
		 if(pWall.GetToCellSeg(pRoom, ps))
		 {
			 Point3d pt = new Point3d();
			 ps.IsPointOn(ptRef, pt, pWall.m_dWidth);
			 // The gap is measured from the girder start's foot on the wall segment to the nearer
			 // end of that segment, minus half the girder width: a foot 500 from the start and
			 // 3000 from the end with width 120 gives 440.
			 double d1 = pt.distanceTo(ps.m_ptStart),  d2 = pt.distanceTo(ps.m_ptEnd);
			 d = d1< d2 ? d1:d2;
			 d = d - m_dWidth / 2.0;
			 // A slightly negative gap (above -1) snaps to 0; larger negatives are returned
			 // unchanged.
			 if(d < 0.0)
			 {
				 if(Math.abs(d) < 1.0) return 0.0;
			 }
		 }
		 return d;
	 }
	 
	public boolean setNearDist(double dist, GMRoom pRoom)
	{
		GSPathSeg ps = new GSPathSeg();
		GMWall pWall1 = this.m_pParWall1;
		if(pWall1.GetToCellSeg(pRoom, ps))	
		{
			Point3d pt11 = new Point3d(), pt12 = new Point3d(), pt21 = new Point3d(), pt22 = new Point3d();
			getSidePoint(pWall1, pt11, pt12);
			
			GGeFunc.ProjectToLine(pt11, ps.m_ptStart, ps.m_ptEnd, pt21);
			GGeFunc.ProjectToLine(pt12, ps.m_ptStart, ps.m_ptEnd, pt22);
			// d1 and d2 are the distances from the two side points to the segment's start and end.
			// Each is positive when IsPointOn (tolerance 1) accepts the projected point, and
			// negative otherwise.
			double d1 = 0, d2 = 0;
			{
				if(ps.IsPointOn(pt21, pt11, 1.0))
					d1 = pt11.distanceTo(ps.m_ptStart);
				else
					d1 = -pt11.distanceTo(ps.m_ptStart);
					
				if(ps.IsPointOn(pt22, pt12, 1.0))
					d2 = pt12.distanceTo(ps.m_ptEnd);
				else
					d2 = -pt12.distanceTo(ps.m_ptEnd);
			}
			Point3d pt = new Point3d();
			ps.IsPointOn(m_ptStart, pt, pWall1.m_dWidth);
			Vector3d v;
			double ds = 0;
			// The smaller of d1 and d2 picks the segment end to measure from. The shift runs along
			// the line from that end toward the girder start's foot, with length dist minus that
			// gap. For example, d1=440 and dist=600 move the girder 160 further from the segment
			// start.
			if (d1 < d2) 
			{
				v = pt.SubPoint(ps.m_ptStart); // 投左点
				ds = dist - d1;
			}
			else 
			{
				v = pt.SubPoint(ps.m_ptEnd); // 投右点
				ds = dist - d2;
			}
			v = v.normalize().scale(ds);
			Point3d ptStart = m_ptStart.plus(v);
			Point3d ptEnd = m_ptEnd.plus(v);
			
			GMWall pWall2 = this.m_pParWall2;
			// Both girder ends move by the same vector. They are stored only if the new start lies
			// within 50 of m_pParWall1 and the new end within 50 of m_pParWall2; otherwise nothing
			// changes and false is returned.
			if (pWall1.IsPointOn(ptStart, pt, 50.0) && pWall2.IsPointOn(ptEnd, pt, 50.0)) 
			{
				// New point objects replace the old ones, so references held elsewhere to the
				// previous start and end keep the old coordinates.
				this.m_ptStart = ptStart;
				this.m_ptEnd = ptEnd;
				return true;
			}
			else return false;
		}
		else return false;
	}
	  
	/**
	 * Returns five x,y pairs tracing the outline: start and end offset to the perpVector side,
	 * then end and start offset to the other side, then the first corner repeated to close the
	 * ring. z is dropped.
	 */
	public double[] genPolyPt()
	{
		double[] pts = new double[10];
		Vector3d vd = Direct().perpVector();
		Point3d pt1 = m_ptStart.plus(vd.scale(m_dWidth / 2.0));
		pts[0] = pt1.x;  pts[1] = pt1.y;
		Point3d pt2 = m_ptEnd.plus(vd.scale(m_dWidth / 2.0));
		pts[2] = pt2.x;  pts[3] = pt2.y;
		Point3d pt3 = m_ptEnd.subtract(vd.scale(m_dWidth / 2.0));
		pts[4] = pt3.x;  pts[5] = pt3.y;
		Point3d pt4 = m_ptStart.subtract(vd.scale(m_dWidth / 2.0));
		pts[6] = pt4.x;  pts[7] = pt4.y;
		pts[8] = pts[0];  pts[9] = pts[1];
		return pts;
	}
	
}

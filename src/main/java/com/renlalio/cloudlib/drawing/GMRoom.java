/*
 * Represents a room as a cell whose m_lstSeg entries are all cast to GMWall, plus free-standing
 * walls in m_lstAloneWall. getRoomInnerPoly walks consecutive walls, asks each for its inner
 * intersection with the next one for this room, and builds a closed polyline; GetArea uses it for
 * the non-cell area. GetExtents reads a cached vertex list from the cell polyline. GetOppWall and
 * IsPointNearWall query walls by ray and by distance. SortWall flips wall directions so
 * consecutive walls meet end to start.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMRoom extends GSCell 
{
	public static final int R_None = 0;
	public static final int R_MainBedRoom = 1;
	public static final int R_LivingRoom = 2;
	public static final int R_DiningRoom = 3;
	public static final int R_KidRoom = 4;
	public static final int R_Sanctum = 5;
	public static final int R_GuestRoom = 6;
	public static final int R_Kitchen = 7;
	public static final int R_Toilet = 8;
	public static final int R_SavingRoom = 9;	//储物间
	public static final int R_Parlor = 10;	//会客室
	
	public int m_nRoomType;
	/**
	 * Filled lazily by GenShapePts; once non-empty, GetExtents reuses it without regenerating.
	 */
	public ArrayList<Point3d> m_lstShapePts = new ArrayList<Point3d>();
	/**
	 * Consulted only by IsPointNearWall when bAlone is true.
	 */
	public ArrayList<GMWall> m_lstAloneWall;
	
	GMRoom()
	{
		m_lstAloneWall = new ArrayList<GMWall>();
	}
	
	public GMRoom(ArrayList<GSPathSeg> lstSeg)
	{
		super(lstSeg);
		m_lstAloneWall = new ArrayList<GMWall>();
	}
	
	/**
	* 生成多边形头尾相连的顶点集合，存入m_lstShapePts
	* 返回值： true:获取成功 false:获取失败
	**/
	
	private boolean GenShapePts()
	{
		// When GetCellPoly returns null, the previous shape points are kept and false is returned.
		boolean bSuc = false;
		GPolyline polyline = GetCellPoly(10);
		if (polyline != null )
		{
			m_lstShapePts.clear();
			polyline.getSplitPoints(m_lstShapePts, 16);
			bSuc = true;
		}
		return bSuc;
	}
	
	public void CollectDWin(ArrayList<GMDWin> lstDWin)
	{
		for(int i = 0; i < this.m_lstSeg.size(); i++)
		{
			GMWall pWall = (GMWall)m_lstSeg.get(i);
			lstDWin.addAll(pWall.m_lstDWin);
		}
	}
	
	public float GetArea(boolean bCell)
	{
		float area = 0;
		// The inner-polyline area is divided by 1,000,000, so 12,000,000 becomes 12.0; a null
		// polyline leaves the area 0.
		if(bCell)
		{
			area = (float)this.CellArea();
		}
		else
		{
			GPolyline pPoly = getRoomInnerPoly(10.0);
			if(pPoly!= null) area = (float)(pPoly.getArea() / 1000000.0);
		}
		return area;
	}
	
	public void GetExtents(Point3d pt1, Point3d pt2)
	{
		// Leaves pt1 and pt2 untouched when no shape points can be produced; otherwise they become
		// the componentwise minimum and maximum.
		if ((m_lstShapePts.size() != 0 || GenShapePts() == true)) 
		{
			pt1.set(m_lstShapePts.get(0));
			pt2.set(m_lstShapePts.get(0));
			for (int i = 1; i < m_lstShapePts.size(); i++)
			{
				pt1.ptmin(m_lstShapePts.get(i));
				pt2.ptmax(m_lstShapePts.get(i));
			}
		}
	}
	
	GMWall GetOppWall(Point3d startPt, Vector3d vDir, GMWall pIgnore, Point3d endPt)
	{
		// Casts a segment 900000 long from startPt along vDir. The nearest intersected wall, other
		// than pIgnore, wins and endPt gets its hit point. With no hit the method returns null and
		// endPt is unchanged.
		GSPathSeg pathSeg = new GSPathSeg(startPt, startPt.plus(vDir.scale(900000.0)));
		int[] nums = new int[2];
		GMWall pFind = null;
		double d = 1e20;
		Point3d pt = new Point3d();
				
		Point3d pt1 = new Point3d(), pt2 = new Point3d();
		for(int i = 0; i < m_lstSeg.size(); i++)
		{
			GMWall pWall = (GMWall)m_lstSeg.get(i);
			if(pWall == pIgnore) continue;
			if(pathSeg.intersectWith(pWall, pt1, pt2, nums,1))
			{
				GSPathSeg pathSeg1 = new GSPathSeg(startPt, pt1);
				double d1 = startPt.distanceTo(pt1);
				if(d1 < d)
				{
					pFind = pWall; d = d1;
					endPt.set(pt1.x, pt1.y, pt1.z);
				}
			}
		}
		return pFind;
	}
	
	GMWall IsPointNearWall(Point3d pt, Point3d ptRet, double fW, boolean bAlone)
	{
		// Modifies the caller's point by zeroing its z.
		pt.z = 0;
		double[] d = new double[2];
		double d1 = fW;
		GMWall pFind = null;
		Point3d ret = new Point3d();
		for(int i = 0; i < this.m_lstSeg.size(); i++)
		{
			GMWall pWall = (GMWall)m_lstSeg.get(i);
			// A wall qualifies only when its distance is strictly below fW and below the best so
			// far. Alone walls are checked after room walls, so on a tie the room wall is kept.
			if(pWall.distanceTo(pt, ret, d) && d[0] < d1 && d[0] < fW)
			{
				d1 = d[0]; pFind = pWall; 
				ptRet.set(ret.x, ret.y, ret.z);
			}
		}
		
		if(bAlone)
		{
			for(int i = 0; i < m_lstAloneWall.size(); i++)
			{
				GMWall pWall = m_lstAloneWall.get(i);
				if(pWall.distanceTo(pt, ret,d) && d[0] < d1 && d[0] < fW)
				{
					d1 = d[0]; pFind = pWall;
					ptRet.set(ret.x, ret.y, ret.z);
				}
			}	
		}
		
		// ptRet is moved from the reported point by half the winning wall's width to whichever
		// perpendicular side is closer to pt, giving a point on that wall face.
		if(pFind!=null)
		{
			Vector3d dir = pFind.Direct().perpVector();
			Point3d pt1 = ptRet.plus(dir.scale(pFind.m_dWidth / 2.0));
			Point3d pt2 = ptRet.subtract(dir.scale(pFind.m_dWidth / 2.0));
			if(pt.distanceTo(pt1) < pt.distanceTo(pt2) ) ptRet.set(pt1.x, pt1.y, pt1.z);
			else ptRet.set(pt2.x, pt2.y, pt2.z);
		}
		
		return pFind;
	}
	
	/**
	* 函数说明：对房间内的墙排序，墙的头尾相接，同时交换反向墙的左右侧面。
	**/
	public void SortWall()
	{
		// Only directions are changed; the order of walls in the list stays the same. Endpoints
		// count as touching within 10.
		Point3d pt = new Point3d();
		for(int i = 0; i < this.m_lstSeg.size()-1; i++)
		{
			GMWall pWall1 = (GMWall)m_lstSeg.get(i), pWall2 = (GMWall)m_lstSeg.get(i+1);
			if(i == 0)
			{
				// If the first wall's start touches the second wall, the first wall is reversed in
				// place so its end leads into the chain. Its points are swapped by value and its
				// left and right cells exchanged so the room stays on the same side.
				if(pWall1.m_ptStart.distanceTo(pWall2.m_ptStart) < 10
				|| pWall1.m_ptStart.distanceTo(pWall2.m_ptEnd) < 10)
				{
					pt.set(pWall1.m_ptStart);
					pWall1.m_ptStart.set(pWall1.m_ptEnd);
					pWall1.m_ptEnd.set(pt);
					GSCell  pCell = pWall1.m_pLCell;
					pWall1.m_pLCell = pWall1.m_pRCell;
					pWall1.m_pRCell = pCell;
				}
			}
			
			// A next wall whose end touches the current wall's end is reversed by swapping point
			// references and cells. Pairs that touch neither way are left as they are.
			if(pWall1.m_ptEnd.distanceTo(pWall2.m_ptEnd) < 10)
			{
				pt = pWall2.m_ptStart;
				pWall2.m_ptStart = pWall2.m_ptEnd;
				pWall2.m_ptEnd = pt;
				GSCell  pCell = pWall2.m_pLCell;
				pWall2.m_pLCell = pWall2.m_pRCell;
				pWall2.m_pRCell = pCell;
			}
			else if(pWall1.m_ptEnd.distanceTo(pWall2.m_ptStart) < 10)
			{
				//正确位置不需要调整
			}
		}
	}
	
	//缺省情况，墙头尾相连
	GPolyline getRoomInnerPoly(double RDIS)
	{
		GPolyline pPoly = null;
		int iSeg = this.m_lstSeg.size();
		// Needs at least two walls. pt3 starts as the endpoint of wall 0 that coincides, within
		// 1e-6, with either end of wall 1, otherwise wall 0's end.
		GMWall pWall = (GMWall)m_lstSeg.get(0);
		Point3d pt1 = pWall.m_ptStart;
		Point3d pt2 = pWall.m_ptEnd;		
		GMWall pWall1 = (GMWall)m_lstSeg.get(1);
		Point3d ptTemp1 = pWall1.m_ptStart; 
		Point3d ptTemp2 = pWall1.m_ptEnd;		
		Point3d pt3;		
		if(pt1.distanceTo(ptTemp1)<1e-06 || pt1.distanceTo(ptTemp2)<1e-06)
		{
			pt3 = pt1;
		}
		else pt3 = pt2;
		
		//求相邻墙的内交点
		ArrayList<Point3d> ptArr = new ArrayList<Point3d>();
		Point3d ptCen = new Point3d();
		for(int i = 0; i < iSeg; i++)
		{
			GMWall pWall0 = (GMWall)m_lstSeg.get(i);
			GMWall  pWall2 = (GMWall)m_lstSeg.get(i+1==iSeg?0:i+1);		
			Point3d  pt4 = pWall2.m_ptStart;
			Point3d  pt5 = pWall2.m_ptEnd;		
			if(!pWall0.InIntWith(pWall2, this, pt3, ptCen))
			{
				return pPoly;	
			}
			else
			{		
				// The method gives up and returns null when any pair has no inner corner or the
				// corner lies more than RDIS*100 from the joint (1000 for RDIS 10).
				if(ptCen.distanceTo(pt3) > RDIS * 100.0)
				{		
					return pPoly;	
				}
				else
				{
					// The corner of the last wall with wall 0 goes to the front. After the loop
					// ptArr[k] is the corner where wall k-1 meets wall k, and ptArr[k+1] is wall
					// k's other corner.
					if(i+1==iSeg)
	                    ptArr.add(0, new Point3d(ptCen));
					else  ptArr.add(new Point3d(ptCen));
                	
                	//取下一面墙的另一端点
                	if(pt4.distanceTo(pt3)<RDIS) pt3 = pt5;
                	else pt3 = pt4;
				}
			}
		}
		pPoly = new GPolyline(iSeg);
		int i1 = 0;
		for(; i1 < iSeg; i1++)
		{
			GMWall ppWall = (GMWall)m_lstSeg.get(i1);
			double bulge = 0.0;
			// Straight walls get bulge 0. Arc walls get a bulge from their centre and two corners,
			// ordered by which wall end ptArr[k] is nearer. The sign is negated once when that end
			// is the wall's end and again for clockwise arcs.
			if(!ppWall.m_bIsLine)
			{
				if(ptArr.get(i1).distanceTo(ppWall.m_ptStart)<ptArr.get(i1).distanceTo(ppWall.m_ptEnd))
					bulge = GGeFunc.PtsToBulge(ptArr.get(i1), ptArr.get(i1+1==iSeg?0:i1+1), ppWall.m_ptCen);
				else bulge = GGeFunc.PtsToBulge(ptArr.get(i1+1==iSeg?0:i1+1), ptArr.get(i1), ppWall.m_ptCen);
					if(ptArr.get(i1).distanceTo(ppWall.m_ptStart) > ptArr.get(i1).distanceTo(ppWall.m_ptEnd))
						bulge = -bulge;
				if(ppWall.m_bIsCW) bulge = -bulge;
			}
			pPoly.addVertexAt(i1, new Point2d(ptArr.get(i1).x, ptArr.get(i1).y), bulge);
		}
		pPoly.setClosed(true); pPoly.Optmize();
		// Null is also returned when fewer than two vertices remain after Optmize.
		if(pPoly.numVerts() < 2) pPoly = null;		
		return pPoly;
	}
	
	
}

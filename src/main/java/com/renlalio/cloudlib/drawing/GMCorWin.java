/*
 * Models a corner window as a polyline of points in m_Pts, either a plain line (m_nType 0) or an
 * outlined window (m_nType 1), with height, elevation, offset and a side flag. It finds the walls
 * its segments lie on and builds one GMDWin proxy per segment. Through getCurDir it offsets the
 * polyline into an outline that getExtents and hitTest use. movePt keeps the window point and the
 * kind-8 proxies in step when a wall end moves. Several methods edit the Point3d objects in m_Pts
 * in place, and most assume at least two points.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMCorWin {
	// 窗点，也可能是线，比如飘窗
	public ArrayList<Point3d> m_Pts; 

	int		m_nType;			// 0--线，1--窗点
	double   m_dHeight = 1800;
	double   m_dElev = 400;
	double   m_dOffset = 600;	//转角飘窗，与墙轴线的距离
	/**
	 * getCurDir negates its perpendiculars when this is false, and GetOffsetPtRefs swaps its two
	 * points to match it.
	 */
	boolean m_bLeft = false;			// 飘出方向是否靠左
	/* 由于修改墙导致可能碰撞到墙时的标志, 0--正常, -1--点移动修正到墙内
	 * m_dOffset -= 1 --点移动超过另一端点, 
	 * m_dHeight -=1  -- 点移动超过另一端点同时形成窗户被面积窗户覆盖,
	 */
	int      m_nHasCover;	
	
	/**
	 * Entries are looked up by identity of their m_pRef in findInfo and removeInfo.
	 */
	ArrayList<GInfo> m_lstInfo = new ArrayList<GInfo>();

	boolean m_bSurePar = false;
	int m_nSurePos = 0;     // 修正点(0~n-1)位于对面墙(在转角窗两侧存在与转角窗同向墙), -1直角短点for m_nType == 1

	/**
	 * m_Pts starts empty; callers must add at least two points before calling methods that read
	 * m_Pts.get(1).
	 */
	GMCorWin () {
		m_Pts = new ArrayList<Point3d>();
		m_bSurePar = false;
		m_nSurePos = 0;
		m_nHasCover = 0;
	}

	/**
	 * The lists are new, but addAll puts the same Point3d and GInfo objects in them, so in-place
	 * edits such as transformBy affect both objects; m_bSurePar, m_nSurePos and m_nHasCover are
	 * reset, not copied.
	 */
	GMCorWin(GMCorWin other) {
		m_Pts = new ArrayList<Point3d>();
		m_lstInfo = new ArrayList<GInfo>();
		m_bSurePar = false;
		m_nSurePos = 0;
		m_nHasCover = 0;

		m_Pts.addAll(other.m_Pts);
		m_nType = other.m_nType;
		m_lstInfo.addAll(other.m_lstInfo);

		m_dHeight = other.m_dHeight;
		m_dElev = other.m_dElev;
		m_dOffset = other.m_dOffset;
		m_bLeft = other.m_bLeft;
	}

	/**
	 * Returns the first wall whose interior window point, from getPointAtWall, lies within 1 unit
	 * of either end of seg, or null.
	 */
	private GMWall getHitWall(ArrayList<GMWall> lst, GSPathSeg seg) {
		for (int i=0; i<lst.size(); i++) {
			GMWall pWall = lst.get(i);
			Point3d pt = getPointAtWall(pWall);
			if(pt == null)
				continue;
			if(seg.m_ptStart.distanceTo(pt) < 1.0)
				return pWall;
			if(seg.m_ptEnd.distanceTo(pt) < 1.0)
				return pWall;
		}
		return null;
	}

	// 查找转角窗所在的墙列表
	boolean CollectWall(ArrayList<GMWall> lstWall, ArrayList<GMWall> lstHit) {
		Point3d pt1 = new Point3d();
		Point3d pt2 = new Point3d();

		// A wall is added once if any segment lies on it, and hits are appended to whatever lstHit
		// already held, so three points need exactly two walls for true.
		for(int i=0; i<lstWall.size(); ++i) {
			// 墙与窗段共线
			if(IsCorWinOnWall(lstWall.get(i), pt1, pt2))
				lstHit.add(lstWall.get(i));
		}

		// 每段窗都要对应一面墙
		if (lstHit.size() != (m_Pts.size()-1))
			return false;
		return true;
	}

	public void CreateCorwinProxy(ArrayList<GMDWin> lstWin) {
		// Each proxy is centred on its segment with width equal to the segment length; kind 8 and
		// m_pRef = this let movePt find it again.
		for (int i=0; i<m_Pts.size()-1; i++) {
			Point3d pt1 = m_Pts.get(i);
			Point3d pt2 = m_Pts.get(i+1);
			Point3d pt = GGeFunc.MidPoint(pt1, pt2);
						
			Vector3d dir = m_Pts.get(i+1).SubPoint(m_Pts.get(i));
			double dLen = dir.length();
			dir = dir.normalize();
			Vector3d axisZ = dir.perpVector();
			GMDWin pData = new GMDWin(pt, dLen, axisZ, m_dHeight, 
				8, 1,
				m_dElev, 1);
			pData.m_dThick = m_dOffset;
			pData.m_pRef = this;
			lstWin.add(pData);
		}
	}

	/**
	 * Each vertex moves outward by m_dOffset and inward by dGap + wallWidth/2 along getCurDir;
	 * with getExtents' 120 and 10 the inner side sits 70 from the axis; the result is always true.
	 */
	boolean GetOffsetOuterPoly(double wallWidth, double dGap, 
		ArrayList<Point3d> pts, ArrayList<Point3d> lstInner) {
		
		// 求外轮廓点pts及内侧点lstInner
		double dOff = m_dOffset;
		double dOffSub = dGap + wallWidth/2;

		for(int i=0; i<m_Pts.size(); i++) {
			Vector3d v = getCurDir(i);
			Point3d basePt = m_Pts.get(i);
			lstInner.add(basePt.subtract(v.scale(dOffSub)));
			pts.add(basePt.plus(v.scale(dOff)));
		}
		return true;
	}

	/**
	 * Both points are m_dOffset + 200 from the first point, 800 with the default 600, flattened to
	 * z 0, then swapped so left lies on the side m_bLeft names.
	 */
	void GetOffsetPtRefs(Point3d left, Point3d right) {
		Vector3d v = m_Pts.get(1).SubPoint(m_Pts.get(0));
		v = v.normalize();

		Vector3d perpv = v.perpVector();

		double dTmp = 200;
		left.set(m_Pts.get(0).plus(perpv.scale(m_dOffset+dTmp)));
		right.set(m_Pts.get(0).subtract(perpv.scale(m_dOffset+dTmp)));
		right.z = 0.0;
		left.z = 0.0;

		boolean bLeft = GGeFunc.IsPointLeft(m_Pts.get(0), v, left);
		if (bLeft != (m_bLeft == true ? true : false)) {
			Point3d tmp = new Point3d(right);
			right.set(left);
			left.set(tmp);
		}
	}

	/**
	 * Both sides sit dGap/2 from each vertex, left against the getCurDir direction and right along
	 * it.
	 */
	void GetWinPoly(double dGap, ArrayList<Point3d> left, ArrayList<Point3d> right) {
		double w1 = dGap/2;
		for(int i=0; i<m_Pts.size(); i++) {
			Vector3d v = getCurDir(i);
			Point3d basePt = m_Pts.get(i);
			left.add(basePt.subtract(v.scale(w1)));
			right.add(basePt.plus(v.scale(w1)));
		}
	}

	// 探测当前对象是否布置在墙上
	GMWall IsCorWinOnValid(ArrayList<GMWall> lstCorWall) {
		GMWall pWall = null;

		for (int i=0; i<m_Pts.size()-1; i++) {
			Point3d pt1 = m_Pts.get(i);
			Point3d pt2 = m_Pts.get(i+1);
			Vector3d dir = pt2.SubPoint(pt1);
			dir = dir.normalize();

			int k=0;
			for(k=0; k<lstCorWall.size(); ++k) {
				GMWall p = lstCorWall.get(k);

				if(p.m_bIsLine == false)
					continue;

				if(p.Direct().crossProduct(dir).length() < 0.001) {
					// 检测线上点是否需要Z == 0.0
					pt2.z = pt1.z = p.m_ptStart.z;
					Point3d res1 = new Point3d();
					Point3d res2 = new Point3d();
					if(p.IsPointOn(pt1, res1, p.m_dWidth/2) && 
						(p.IsPointOn(pt2, res2, p.m_dWidth/2))) {
						if(i==0)
							pWall = lstCorWall.get(k);
						break;
					}
				}
			}

			if(k == lstCorWall.size())
				return null;
		}

		return pWall;
	}
	
	/**
	 * Heights are checked first: the default window spans 400 to 2200, so a wall from 0 to 3000
	 * passes, while spans that only touch are rejected.
	 */
	boolean IsCorWinOnWall(GMWall pWall, Point3d startPt, Point3d endPt)
	{
		if (pWall.m_bIsLine == false)
			return false;

		double dBottom = pWall.m_ptStart.z;
		double dTop = pWall.m_ptStart.z+pWall.m_dHeight;
		Vector3d wallDir = pWall.Direct();

		if ((m_dElev+m_dHeight <= dBottom) || (m_dElev >= dTop))
			return false;

		for (int i=0; i<m_Pts.size()-1; i++) {
			Point3d pt1 = m_Pts.get(i);
			Point3d pt2 = m_Pts.get(i+1);

			Point3d ptSEStart = new Point3d();
			Point3d ptSEEnd = new Point3d();
			Vector3d v = pt2.SubPoint(pt1);
			v = v.normalize();

			if(wallDir.crossProduct(v).length() < 0.001) {
				// 检测线上点是否需要Z == 0.0
				pt2.z = pt1.z = pWall.m_ptStart.z;
				if(pWall.IsPointOn(pt1, ptSEStart, pWall.m_dWidth/2) &&
					(pWall.IsPointOn(pt2, ptSEEnd, pWall.m_dWidth/2))) {
					// 返回窗段在墙上的投影点
					startPt.set(ptSEStart);
					endPt.set(ptSEEnd);
					return true;
				}
			}
		}
		return false;
	}
	
	public GInfo addHitInfo(String strText, int dimType, Point3d pt) {
		GInfo pInfo = new GInfo(dimType, strText, pt);
		m_lstInfo.add(pInfo);
		return pInfo;
	}

	/**
	 * Insertion by ascending length; a segment goes after existing ones of equal length, so a new
	 * 500 lands after an old 500.
	 */
	public void collectSortSeg(ArrayList<GSPathSeg> lstSeg) {
		for (int i=0; i<m_Pts.size()-1; i++) {
			GSPathSeg seg = new GSPathSeg(m_Pts.get(i), m_Pts.get(i+1));
			
			int k = 0;
			double dLen = seg.length();
			
			for (; k<lstSeg.size(); k++) {
				double dTmp = lstSeg.get(k).length();
				if (dTmp <= dLen)
					continue;
				lstSeg.add(k, seg);
				break;
			}
			
			// Reached when no longer segment exists, so it goes at the end.
			if (k == lstSeg.size())
				lstSeg.add(k, seg);
		}
	}
	
	public GInfo findInfo(GMSegOnPt pt) {
		for (int i=0; i<m_lstInfo.size(); i++) {
			GInfo info = m_lstInfo.get(i);
			if (info.m_pRef == pt)
				return info;
		}
		return null;
	}

	/**
	 * Returns the live point from m_Pts, so callers such as movePt change the window itself.
	 */
	public Point3d getCornerPointAtWall(GMWall pWall)
	{
		for (int i=0; i<m_Pts.size(); i++) {
			Point3d pt = m_Pts.get(i);

			if ((pt.distanceTo(pWall.m_ptStart) < 1.0) || 
				(pt.distanceTo(pWall.m_ptEnd) < 1.0))
				return pt;
		}
		return null;
	}

	// 返回nIndex点的飘窗轮廓拐点的方向矢量
	Vector3d getCurDir(int nIndex)
	{
		Vector3d v1 = null, vpt1, vpt2, v2;
		
		if ((nIndex == 0) || (nIndex == m_Pts.size()-1)) {
			if (nIndex == 0) 
				v1 = m_Pts.get(1).SubPoint(m_Pts.get(0));
			else if (nIndex == m_Pts.size()-1) 
				v1 = m_Pts.get(nIndex).SubPoint(m_Pts.get(nIndex-1));

			v1 = v1.normalize();
			v2 = v1.perpVector();
			if (m_bLeft == false)
				v2.set(-v2.x, -v2.y, -v2.z);
			return v2;
		}
		
		v1 = m_Pts.get(nIndex).SubPoint(m_Pts.get(nIndex-1));
		v2 = m_Pts.get(nIndex+1).SubPoint(m_Pts.get(nIndex));

		v1 = v1.normalize();
		v2 = v2.normalize();

		vpt1 = v1.perpVector();
		vpt2 = v2.perpVector();
		
		if (m_bLeft == false) {
			vpt1.set(-vpt1.x, -vpt1.y, -vpt1.z);
			vpt2.set(-vpt2.x, -vpt2.y, -vpt2.z);
		}
		
		GSPathSeg seg1 = new GSPathSeg();
		GSPathSeg seg2 = new GSPathSeg();
		
		seg1.m_ptStart = m_Pts.get(nIndex).plus(vpt1);
		seg1.m_ptEnd = m_Pts.get(nIndex-1).plus(vpt1);
		
		seg2.m_ptStart = m_Pts.get(nIndex).plus(vpt2);
		seg2.m_ptEnd = m_Pts.get(nIndex+1).plus(vpt2);
		
		Point3d ptRes = new Point3d();
		Point3d ptStd1 = new Point3d();
		int[] nCount = new int[1];
		
		boolean bIntersect = seg1.intersectWith(seg2, ptRes, ptStd1, nCount, 3);
		if (bIntersect)
			return ptRes.SubPoint(m_Pts.get(nIndex));
		
		// Used when the offset lines do not intersect, for example on collinear segments.
		Vector3d vpt = new Vector3d((vpt1.x+vpt2.x)/2, (vpt1.y+vpt2.y)/2, (vpt1.z+vpt2.z)/2);
		
		return vpt;
	}

	// 取得轮廓的范围,为了取到合适的查找范围
	public void getExtents(GExtents ext) {
		// Line type adds every point.
		if (m_nType == 0) {
			for (int i=0; i<m_Pts.size(); i++)
				ext.addPoint(m_Pts.get(i));
			return;
		}

		// 考虑到合理的墙厚
		double dWallW = 120;
		// The outer points come first and the inner points are appended in reverse, so together
		// they trace one closed ring.
		double dGap = 10;
		ArrayList<Point3d> lstLeft = new ArrayList<Point3d>();
		ArrayList<Point3d> lstRight = new ArrayList<Point3d>();	
		if (GetOffsetOuterPoly(dWallW, dGap, lstLeft, lstRight) == false)
			return;
		
		for (int i=lstRight.size()-1; i>=0; i--)
			lstLeft.add(lstRight.get(i));
		for (int i=0; i<lstLeft.size(); i++)
			ext.addPoint(lstLeft.get(i));
	}
	
	/**
	 * Skips points within 1 of either wall end and returns the first one on the wall within 60,
	 * which is the window point inside the wall, not a shared corner.
	 */
	public Point3d getPointAtWall(GMWall pWall) {
		for (int i=0; i<m_Pts.size(); i++) {
			Point3d pt = m_Pts.get(i);

			if ((pt.distanceTo(pWall.m_ptStart) < 1.0) || 
				(pt.distanceTo(pWall.m_ptEnd) < 1.0))
				continue;
			if (pWall.IsPointOn(pt, new Point3d(), 60))
				return pt;
		}
		return null;
	}

	// 返回pt所命中线段所在的墙, res返回线段上的对应点
	public GMWall hitTest(Point3d pt, Point3d res, double dDist, ArrayList<GMWall> lstWall) {
		// The result of CollectWall is ignored; tmpWalls holds whatever walls matched.
		ArrayList<GMWall> tmpWalls = new ArrayList<GMWall>();
		CollectWall(lstWall, tmpWalls);

		if (m_nType == 0) {
			GSPathSeg seg;

			ArrayList<GSPathSeg> lstSeg = new ArrayList<GSPathSeg>();
			// Shortest segments are tested first, so a point near two segments picks the shorter
			// one.
			collectSortSeg(lstSeg);

			for (int i=0; i<lstSeg.size(); i++) {
				seg = lstSeg.get(i);
				if (seg.IsPointOn(pt, res, dDist))
					return getHitWall(tmpWalls, seg);
			}
			return null;
		}

		// 考虑到合理的墙厚
		double dWallW = 120;
		double dGap = 10;
		ArrayList<Point3d> lstLeft = new ArrayList<Point3d>();
		ArrayList<Point3d> lstRight = new ArrayList<Point3d>();	
		if (GetOffsetOuterPoly(dWallW, dGap, lstLeft, lstRight) == false)
			return null;
		
		for (int i=lstRight.size()-1; i>=0; i--)
			lstLeft.add(lstRight.get(i));

		Point3d[] ts = new Point3d[lstLeft.size()];
		lstLeft.toArray(ts);

		// Results of zero or less mean the point is outside the outline.
		if (GGeFunc.IsPointIn(ts, lstLeft.size(), pt, 100) <= 0) {
			return null;
		}
		
		// 落在轮廓内部
		double dMin = 1000*1000;
		int k = -1;
		Point3d ptTmp = new Point3d();
		for (int i=0; i<m_Pts.size()-1; i++) {
			double[] d = new double[1];
			int n = GGeFunc.Zptlndist(pt, m_Pts.get(i), m_Pts.get(i+1), d, ptTmp);
			if (n == 1) {
				if (d[0] < dMin) {
					dMin = d[0];
					k = i;
					res.set(ptTmp);
				}
			}
		}
		
		// If no segment qualified, it falls back to the plain segment test used for line type.
		if (k < 0) {
			// 开一般的计算
			ArrayList<GSPathSeg> lstSeg = new ArrayList<GSPathSeg>();
			collectSortSeg(lstSeg);

			GSPathSeg seg;
			for (int i=0; i<lstSeg.size(); i++) {
				seg = lstSeg.get(i);
				if (seg.IsPointOn(pt, res, dDist))
					return getHitWall(tmpWalls, seg);
			}
			return null;
		}
		
		GSPathSeg seg = new GSPathSeg(m_Pts.get(k), m_Pts.get(k+1));
		return getHitWall(tmpWalls, seg);
	}

	// 门窗所在墙要更新
	public boolean movePt(GMWall pWall, Point3d ptStart, Point3d ptEnd) {
		// If no corner matches, the moved end from ptStart to ptEnd is applied to a clone of the
		// wall and the corner search runs again.
		Point3d cur = getCornerPointAtWall(pWall);
			
		if (cur == null) {
			// 转角点移动情形
			GMWall tmp = pWall.clone();
			if (tmp.m_ptStart.distanceTo(ptStart) < 1.0) {
				tmp.m_ptStart.set(ptEnd);
			} else {
				tmp.m_ptEnd.set(ptEnd);					
			}

			cur = getCornerPointAtWall(tmp);
			if (cur == null)
				return false;
		}
			
		Point3d pt = getPointAtWall(pWall);
		if (pt == null)
			return false;
		
		// 取到当前点变化前的相关点
		double dLen = cur.distanceTo(pt);
		Vector3d v1 = pt.SubPoint(cur);
		v1 = v1.normalize();

		if (cur.distanceTo(ptStart) < 1.0)
			cur.set(ptEnd);

		// 当前正在移动的端点坐标计算
		Vector3d v2;
		if (pWall.m_ptStart.distanceTo(ptStart) < 1.0) 
			v2 = pWall.m_ptEnd.SubPoint(ptEnd).normalize();
		else
			v2 = ptEnd.SubPoint(pWall.m_ptStart).normalize();

		// This is the length left between the new end and the wall's other end.
		double dLenTo;
		if (ptStart.distanceTo(pWall.m_ptStart) < 1.0)
			dLenTo = ptEnd.distanceTo(pWall.m_ptEnd);
		else
			dLenTo = ptEnd.distanceTo(pWall.m_ptStart);

		// 墙变短到放不下原窗长时收缩窗长
		if (dLen > dLenTo) {
			// For example, with dLenTo 1000 and dLen 1200 the length becomes 895; with dLenTo 80
			// it becomes 65.
			dLen = dLenTo - 105;
			if(dLen < 0)
				dLen = 65;
		}

		// The sign keeps the window point on the same side of the corner as before.
		if (v1.dotProduct(v2) > 0)
			pt.set(cur.plus(v2.scale(dLen)));
		else
			pt.set(cur.subtract(v2.scale(dLen)));	
			
		// 修正墙上的窗点
		for (int i=0; i<pWall.m_lstDWin.size(); i++) {
			GMDWin pDw = pWall.m_lstDWin.get(i);
			// Proxies keep their own z; only the centre and width follow the new pair of points.
			if (pDw.m_DwKind == 8 && pDw.m_pRef == this) {
				Point3d Center = GGeFunc.MidPoint(pt, cur);
				pDw.m_ptPosition.set(Center.x, Center.y, pDw.m_ptPosition.z);
				pDw.m_dWidth = pt.distanceTo(cur);
			}
		}
		return true;
	}
		
	/**
	 * Removes only the first info found for pt and reports whether one existed.
	 */
	public boolean removeInfo(GMSegOnPt pt) {
		GInfo pInfo = findInfo(pt);
		if (pInfo != null) {
			m_lstInfo.remove(pInfo);
			return true;
		}
		return false;
	}

	/**
	 * Points are changed in place, so any copy that shares them moves too.
	 */
	void transformBy(Matrix3d mat) {
		for (int i=0; i<m_Pts.size(); i++) {
			Point3d pt = m_Pts.get(i);
			pt.transformBy(mat);
		}
	}
}
